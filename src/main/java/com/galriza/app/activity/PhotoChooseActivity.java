/*
 * Lists the phone's image buckets in a grid and, when one is tapped, hands that bucket's image
 * list to PhotoGirdActivity for picking. The bucket list is loaded once in onCreate and shared by
 * the click listener and BucketAdapter, so a grid position indexes straight into dataList. A
 * result code of 200 from the picker is passed back unchanged to whoever started this screen,
 * which then closes; any other result leaves the bucket grid open for another choice.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.data.model.ImageBucket;

import java.io.Serializable;
import java.util.List;

/**
 * 相册列表：选一个相册进入 PhotoGirdActivity 选图（并裁剪）。
 * PhotoGirdActivity 以 200 返回时把结果原样转给调用者并关闭。
 */
public class PhotoChooseActivity extends BaseActivity {

	/**
	 * Request code matched in onActivityResult, so only the picker's answer is forwarded.
	 */
	private static final int REQUEST_IMAGE = 100;

	private List<ImageBucket> dataList;// 相册列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_bucket);
		AlbumHelper helper = AlbumHelper.getHelper();
		// The helper is initialised with the application context before the bucket list is read
		// from it.
		helper.init(getApplicationContext());
		dataList = helper.getImagesBucketList(true);

		((TextView) findViewById(R.id.tv_title)).setText("相册");
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(new BucketAdapter());
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PhotoChooseActivity.this, PhotoGirdActivity.class);
				// putExtra needs the list as a Serializable, so the list and its items must
				// serialize for the launch to succeed.
				intent.putExtra(PhotoGirdActivity.EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				startActivityForResult(intent, REQUEST_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only code 200 for this request is forwarded; a back press in the picker returns
		// RESULT_CANCELED and keeps this screen open.
		if (requestCode == REQUEST_IMAGE && resultCode == 200) {
			setResult(200, data);
			finish();
		}
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoChooseActivity.this).inflate(
						R.layout.item_image_bucket, parent, false);
			}
			ImageBucket bucket = dataList.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(bucket.bucketName);
			((TextView) convertView.findViewById(R.id.count)).setText(bucket.count + "");
			ImageView imageView = (ImageView) convertView.findViewById(R.id.image);
			// An empty bucket clears the recycled ImageView; without this a reused row would keep
			// the previous bucket's cover.
			if (bucket.imageList.size() > 0) {
				getImageLoader().displayImage("file://" + bucket.imageList.get(0).imagePath, imageView);
			} else {
				imageView.setImageDrawable(null);
			}
			return convertView;
		}
	}
}
