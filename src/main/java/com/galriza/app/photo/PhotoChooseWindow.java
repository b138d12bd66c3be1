/*
 * Shows a full-screen popup with camera, album and cancel buttons, anchored at the bottom of the
 * given WebView as soon as it is constructed. The camera button creates an empty file, records its
 * path in InWatchApp and starts the system camera writing into it. The album button gathers every
 * image from AlbumHelper into one list for PhotoGirdActivity. Both start activities on the host
 * activity, whose onActivityResult receives request code 0 or 1, and each button then dismisses
 * the popup.
 */
package com.galriza.app.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.AlbumHelper;
import com.galriza.app.activity.PhotoGirdActivity;
import com.galriza.app.data.model.ImageBucket;
import com.galriza.app.data.model.ImageItem;
import com.galriza.app.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 网页上传图片时弹出的拍照/相册选择菜单，创建即显示。
 * 拍照：照片路径记在 InWatchApp 的 imgPath，以请求码 0 打开相机；
 * 相册：打开相册网格(不裁剪)，选中后以结果码 200 带回 "path"。结果都由宿主界面的 onActivityResult 处理。
 */
public class PhotoChooseWindow extends PopupWindow {

	/** 拍照的请求码，宿主界面据此读取 InWatchApp 的 imgPath */
	private static final int TAKE_PICTURE = 0;
	/**
	 * Request code for the album grid.
	 */
	private static final int CHOOSE_PICTURE = 1;

	private Activity mActivity;

	/**
	 * The WebView serves only as the anchor for showAtLocation.
	 */
	public PhotoChooseWindow(Activity activity, WebView webView) {
		mActivity = activity;
		View view = View.inflate(activity, R.layout.item_popupwindows, null);
		view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_bottom_in_2));

		// Matching the parent in both directions lets the inflated layout cover the whole screen
		// while the menu panel animates in from the bottom.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		showAtLocation(webView, Gravity.BOTTOM, 0, 0);
		update();

		Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
		btnCamera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				dismiss();
			}
		});
		Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choosePhoto();
				dismiss();
			}
		});
		Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 在应用目录的 photo 下建一个以当前毫秒命名的空文件作为相机的输出
	 */
	private void takePhoto() {
		// SDPATH ends with a separator, so dir is a folder path that ends in one too.
		String dir = FileUtils.SDPATH + "photo" + File.separator;
		FileUtils.createFileDir(dir);
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			// If the file can't be created, the camera is not started and imgPath keeps its
			// previous value.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(mActivity, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			return;
		}
		// Stored before the camera starts, because the host reads the photo's location back from
		// here when the result comes in.
		InWatchApp.app.setImgPath(file.getPath());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		mActivity.startActivityForResult(intent, TAKE_PICTURE);
	}

	/**
	 * 相册中的全部图片放进一个网格，选中一张后直接返回路径，不裁剪
	 */
	private void choosePhoto() {
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(mActivity.getApplicationContext());
		ArrayList<ImageItem> images = new ArrayList<ImageItem>();
		// Buckets are flattened in the order returned, so the grid shows all albums as one list.
		for (ImageBucket bucket : helper.getImagesBucketList(true)) {
			images.addAll(bucket.imageList);
		}
		Intent intent = new Intent(mActivity, PhotoGirdActivity.class);
		intent.putExtra(PhotoGirdActivity.EXTRA_IMAGE_LIST, images);
		// false asks the grid to return the chosen path as is rather than crop it.
		intent.putExtra("isCrop", false);
		mActivity.startActivityForResult(intent, CHOOSE_PICTURE);
	}
}
