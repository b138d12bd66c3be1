/*
 * Shows the images passed in under EXTRA_IMAGE_LIST in a grid, lets the user pick one, and returns
 * it either as a file path or as a cropped bitmap saved to external storage. The item field holds
 * the single current selection and is shared by the grid listener and the confirm button. Unless
 * the launching intent carries "isCrop" set to false, confirming starts the system crop action,
 * and onActivityResult writes the returned bitmap to a PNG file and publishes its path through
 * InWatchApp.headPath.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.ImageItem;
import com.galriza.app.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class PhotoGirdActivity extends BaseActivity {

	public static final String EXTRA_IMAGE_LIST = "imagelist";

	List<ImageItem> dataList;// 相册数据
	GridView gridView;
	PhotoGirdAdapter adapter;// 自定义的适配器
	AlbumHelper helper;
	Button bt;
	private ImageItem item = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_grid);
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// The list arrives as a serialized extra and is handed to the adapter unchanged; selection
		// flags are then toggled on these same objects.
		dataList = (List<ImageItem>) getIntent().getSerializableExtra(
				EXTRA_IMAGE_LIST);
		initView();
		bt = (Button) findViewById(R.id.bt);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button does nothing until an image has been tapped in the grid.
				if (item != null) {
					Uri imgUri = Uri.parse("file://" + item.imagePath);
					if (imgUri != null) {
						// The path is returned directly only when "isCrop" is present and false; a
						// missing extra falls through to cropping.
						if (getIntent().getExtras() != null
								&& getIntent().getExtras().containsKey("isCrop")
								&& !getIntent().getExtras().getBoolean("isCrop")) {
							Intent data = new Intent();
							data.putExtra("path", item.imagePath);
							setResult(200, data);
							finish();
						} else {
							Intent intent = new Intent();
							// Requests a square crop scaled to 100 by 100 pixels, and return-data
							// makes the cropped bitmap come back in the result's "data" extra.
							intent.setAction("com.android.camera.action.CROP");
							intent.setDataAndType(imgUri, "image/*");
							intent.putExtra("crop", "true");
							intent.putExtra("aspectX", 1);
							intent.putExtra("aspectY", 1);
							intent.putExtra("outputX", 100);
							intent.putExtra("outputY", 100);
							intent.putExtra("return-data", true);
							startActivityForResult(intent, 200);
						}
					}
				}
			}
		});

		((TextView) findViewById(R.id.tv_title)).setText("相册");
		TextView txtCancel = ((TextView) findViewById(R.id.iv_right));
		txtCancel.setText("取消");
		// The back arrow is hidden, and the cancel text finishes without setting a result.
		findViewById(R.id.btn_back).setVisibility(View.GONE);
		txtCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 初始化，设置 适配器
	 */
	private void initView() {
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new PhotoGirdAdapter(this, dataList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Only one image stays selected: the previous item is cleared before the new one
				// is toggled. Tapping the selected item A again clears A and then toggles it back
				// to true, so a second tap does not deselect it.
				if (item == null) {
					item = (ImageItem) adapter.getItem(position);
					item.isSelected = !item.isSelected;
				} else {
					item.isSelected = false;
					item = (ImageItem) adapter.getItem(position);
					item.isSelected = !item.isSelected;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the crop is started for a result here, so any OK result is read as the crop's
		// bitmap in the "data" extra, without checking requestCode.
		if (resultCode == RESULT_OK) {
			Bitmap bmap = data.getParcelableExtra("data");

			String rotatedImageDir = Environment.getExternalStorageDirectory()
					.toString()
					+ File.separator
					+ "HealthApp"
					+ File.separator + "RotaedImages" + File.separator;
			FileUtils.createFileDir(rotatedImageDir);

			// Each crop gets a new file named with the current time in milliseconds, so earlier
			// crops are not overwritten.
			String mRealAlbumImagePath = rotatedImageDir
					+ System.currentTimeMillis() + ".png";
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(mRealAlbumImagePath);
				// If compression fails or the file cannot be opened, the method returns before
				// setting a result, and the grid stays open.
				if (!bmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
					return;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// The saved path is published through the static headPath field, because the result
			// 200 carries no intent data.
			InWatchApp.headPath = mRealAlbumImagePath;
			PhotoGirdActivity.this.setResult(200);
			PhotoGirdActivity.this.finish();
		}
	}
}
