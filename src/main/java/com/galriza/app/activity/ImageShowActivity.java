/*
 * Shows one remote image full screen, with the zoomable PhotoView. onCreate reads the "remote_url"
 * extra and loads it through the shared ImageLoader, caching it in memory and on disc. A tap on
 * the image closes the screen.
 */
package com.galriza.app.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageShowActivity extends BaseActivity {

	private PhotoView photoview;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_show);
		initView();
		url = getIntent().getStringExtra("remote_url");
		// Without a URL nothing is loaded and the view stays blank.
		if(url!=null){
			showImage();
		}
	}

	private void showImage() {
		ImageLoader mImageLoader = ImageLoader.getInstance();
        DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.pic_thumb)
                .showImageForEmptyUri(R.drawable.pic_thumb)
                .showImageOnFail(R.drawable.pic_thumb)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        mImageLoader.displayImage(url, photoview, mOptions, new ImageLoadingListener() {
			public void onLoadingStarted(String imageUri, View view) {
			}

			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Sets the decoded bitmap on the PhotoView again once loading completes.
				photoview.setImageBitmap(loadedImage);
			}

			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
        
	}

	private void initView() {
		photoview = (PhotoView) findViewById(R.id.photoview);
		// A tap anywhere on the image finishes the activity.
		photoview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				ImageShowActivity.this.finish();
			}
		});
	}

}
