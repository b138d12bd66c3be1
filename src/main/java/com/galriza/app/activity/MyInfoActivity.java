/*
 * Shows the signed-in user's profile (avatar, name, mobile, balance, credit count, registration
 * date and service packages) from InWatchApp.app.getLoginUser(), and lets the user replace the
 * avatar. onResume fills the views each time the screen returns. A camera shot goes through the
 * system crop action and is saved as a PNG. A gallery choice arrives through the shared
 * InWatchApp.headPath. Both set headPath and clear isSave, so back or the back button routes
 * through check(), which offers to upload via HttpRequestAPI.update; mRespondHandler then updates
 * the stored user and the chat cache before closing.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.model.ServiceItem;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.data.user.UserDao;
import com.galriza.app.data.user.model.User;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.FileUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;

import io.rong.imkit.RongIM;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoActivity extends BaseActivity {

	private ImageView ivBack;

	private TextView tv_mobile;
	private TextView tv_registerTime;
	private TextView tvTurnCount;
	private TextView tvEndTime;
	private TextView mEndTimeTitle;

	private ListViewForScrollView mServiceList;
	private List<ServiceItem> mServiceDataList = new ArrayList<ServiceItem>();

	private static final int TAKE_PICTURE = 0;
	private static final int CROP_PICTURE = 1;
	private ImageView my_pic;

	private boolean isSave = true;
	private Dialog uploadDialog;
	private String headPath = "";

	private DisplayImageOptions options;

	/**
	 * Only completion does work: a loaded avatar is scaled to the map_photo_size dimension, cut
	 * into a circle and put into my_pic; start, failure and cancel leave the current image as is.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int) getResources().getDimension(R.dimen.map_photo_size),
						(int) getResources().getDimension(R.dimen.map_photo_size), false);
				// The radius is half the scaled width, so the result is a full circle, for example
				// radius 40 for an 80-pixel square.
				Bitmap roundBtm = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth() / 2, -1);
				// createScaledBitmap can return its input when the size already matches, so only a
				// separate intermediate copy is recycled, never the loader's own bitmap.
				if (btm != loadedImage)
					btm.recycle();
				my_pic.setImageBitmap(roundBtm);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	private TextView mNameView;
	private TextView mMoneyView;

	/**
	 * One listener serves back, the avatar row and the account row; back goes through check() so
	 * an unsaved avatar is not dropped silently.
	 */
	private final OnClickListener clickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				check();
				break;
			case R.id.ly_photo:
				new PopupWindows(MyInfoActivity.this, my_pic, my_pic);
				break;
			case R.id.acount_layout:
				startActivity(new Intent(MyInfoActivity.this,
						EditNameActivity.class));
				break;
			}
		}
	};

	@Override
	@SuppressLint("SimpleDateFormat")
	protected void onResume() {
		super.onResume();

		// A non-empty InWatchApp.headPath is read as a newly picked local image: it is shown,
		// copied into headPath, marked unsaved and reset to "" so the same pick is not handled
		// twice on a later resume.
		if (!InWatchApp.headPath.equals("")) {
			getImageLoader().loadImage("file://" + InWatchApp.headPath, options, imgLoaderListener);
			headPath = InWatchApp.headPath;
			isSave = false;
			InWatchApp.headPath = "";
		} else if (InWatchApp.app.getLoginUser().userPhoto != null
				&& !InWatchApp.app.getLoginUser().userPhoto.equals("")
				&& !InWatchApp.app.getLoginUser().userPhoto.equals("null")) {
			getImageLoader().loadImage(InWatchApp.app.getLoginUser().userPhoto, options, imgLoaderListener);
		} else {
			Utils.setDefaultPhoto(my_pic);
		}
		// create_time is a string of seconds; empty, "null" or zero all show "0" instead of a
		// date.
		if (!TextUtils.isEmpty(InWatchApp.app.getLoginUser().create_time)
				&& !InWatchApp.app.getLoginUser().create_time.equals("null")) {
			if (Long.valueOf(InWatchApp.app.getLoginUser().create_time) != 0) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Seconds become milliseconds for Date, so a stored 1500000000 is formatted from
				// 1500000000000 ms.
				String time = sdf.format(new Date(Long.valueOf(InWatchApp.app
						.getLoginUser().create_time) * 1000));
				tv_registerTime.setText(time);
			} else {
				tv_registerTime.setText("0");
			}

		} else {
			tv_registerTime.setText("0");
		}

		mMoneyView.setText(InWatchApp.app.getLoginUser().balance);

		String name = InWatchApp.app.getLoginUser().realname;
		mNameView.setText(name);
		tv_mobile.setText(InWatchApp.app.getLoginUser().mobile);

		// A zero end_time means no service, shown as the not-opened text; otherwise the date is
		// shown either alone in tvEndTime or as a list of packages.
		if (InWatchApp.app.getLoginUser().end_time != 0) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String time = sdf.format(new Date(InWatchApp.app.getLoginUser().end_time * 1000));
			
			// When ncdCaseStr holds a non-empty JSON array, the list starts with one basic package
			// row and gets one row per array element, each using that element's ncd_name and its
			// end_time in seconds.
			if (!StringUtils.isEmpty(InWatchApp.app.getLoginUser().ncdCaseStr) && !InWatchApp.app.getLoginUser().ncdCaseStr.equals("[]")) {
				// Clearing first keeps repeated resumes from stacking duplicate rows in the shared
				// list.
				mServiceDataList.clear();
				ServiceItem _serviceItem = new ServiceItem("众医帮基础服务包", time);
				mServiceDataList.add(_serviceItem);
				try {
					JSONArray arr = new JSONArray(InWatchApp.app.getLoginUser().ncdCaseStr);
					for (int i=0; i<arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						ServiceItem _caseService = new ServiceItem(obj.getString("ncd_name") + "管理方案服务包", sdf.format(Long.valueOf(obj.getLong("end_time") * 1000)));
						mServiceDataList.add(_caseService);
					}
				} catch (JSONException e) {
					// A malformed element stops the loop, but the rows added before it are still
					// shown by the adapter set below.
					e.printStackTrace();
				}
				
				mServiceList.setAdapter(new ServiceAdapter());
			} else {
				tvEndTime.setText(time);
			}
		} else {
			tvEndTime.setText("未开通");
		}

		tvTurnCount.setText(String.valueOf(InWatchApp.app.getLoginUser().credit_total));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);

		// Images with an empty URI fall back to the launcher icon; memory and disc caching keep
		// repeated resumes from reloading the avatar, and each shown image fades in over 100 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100)).build();

		initView();
	}

	private void initView() {
		ivBack = (ImageView) findViewById(R.id.btn_back);
		ivBack.setOnClickListener(clickListener);

		my_pic = (ImageView) findViewById(R.id.my_pic);
		mMoneyView = (TextView) findViewById(R.id.tv_money);

		findViewById(R.id.ly_photo).setOnClickListener(clickListener);
		findViewById(R.id.acount_layout).setOnClickListener(clickListener);

		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_registerTime = (TextView) findViewById(R.id.tv_register_time);
		tvEndTime = (TextView) findViewById(R.id.tv_past_time);
		tvTurnCount = (TextView) findViewById(R.id.tv_turn_count);
		mEndTimeTitle = (TextView) findViewById(R.id.title_endtime);
		mServiceList = (ListViewForScrollView) findViewById(R.id.service_group);
		
		mNameView = (TextView) findViewById(R.id.tv_acount);
		findViewById(R.id.btn_back).setOnClickListener(clickListener);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * The constructor both builds and shows the full-screen chooser, so creating an instance is
	 * enough to open it; each button dismisses it after acting.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent, ImageView iv) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			// Anchored to the avatar view with bottom gravity, so the sheet appears at the bottom
			// of the window.
			showAtLocation(iv, android.view.Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			btnCamera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			btnPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// This is started without a request code, so onActivityResult never sees it;
					// any result is picked up by onResume when this screen returns.
					Intent intent = new Intent(MyInfoActivity.this,
							PhotoChooseActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			Button btnCancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}

	/**
	 * Makes an empty, uniquely named JPEG under the external photo folder and asks the camera to
	 * write into it; path records that file for onActivityResult.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String saveDic = Environment.getExternalStorageDirectory() + "/photo/";
		File file = new File(saveDic);
		if (!file.exists()) {
			file.mkdir();
		}
		// The current time in milliseconds names the file, so a leftover file with that name is
		// removed before a fresh one is created.
		File file1 = new File(saveDic, String.valueOf(System.currentTimeMillis()) + ".jpg");
		if (file1.exists()) {
			file1.delete();
		}
		try {
			file1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
			// If the file cannot be created the camera is not launched and path keeps its old
			// value.
			return;
		}
		path = file1.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	/**
	 * Absolute path of the last camera output file, read when TAKE_PICTURE returns.
	 */
	private String path = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a cancelled camera or crop leaves the avatar and isSave
		// unchanged.
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == TAKE_PICTURE) {// 拍照功能
				Uri imgUri = Uri.parse("file://" + path);

				if (imgUri != null) {
					// 开始裁剪功能
					Intent intent = new Intent();
					// The crop request asks for a 1:1 square at 100 by 100 pixels and, with
					// return-data, gets the bitmap back in the result Intent rather than as a
					// file.
					intent.setAction("com.android.camera.action.CROP");
					intent.setDataAndType(imgUri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 100);
					intent.putExtra("outputY", 100);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, CROP_PICTURE);
				}
			} else if (requestCode == CROP_PICTURE) {
				// The cropped image comes back as the "data" parcelable because return-data was
				// set on the crop request.
				Bitmap bmap = data.getParcelableExtra("data");

				String rotatedImageDir = Environment.getExternalStorageDirectory().toString()
						+ File.separator + "GalriZa" + File.separator + "RotaedImages" + File.separator;
				FileUtils.createFileDir(rotatedImageDir);
				String mRealAlbumImagePath = rotatedImageDir + System.currentTimeMillis() + ".png";
				
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(mRealAlbumImagePath);
					bmap.compress(Bitmap.CompressFormat.PNG, 100, output); // save
																			// png
																			// format
																			// avoid
																			// lost
																			// data
					// headPath now names the PNG that check() uploads.
					headPath = mRealAlbumImagePath;
					// Marks the avatar unsaved once a crop has returned, so back will prompt.
					isSave = false;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if ((output != null))
						try {
							output.close();
							
							// The file is loaded into the avatar only after the stream is closed,
							// so the loader reads the complete PNG.
							getImageLoader().loadImage("file://" + mRealAlbumImagePath, options, imgLoaderListener);
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

			}
			break;
		}
	}

	/**
	 * Rotates about the image centre by the given degrees and returns a new bitmap, or null if
	 * memory runs out while creating it.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
		}
		return bitmap;
	}

	/**
	 * Copies the image into the rotated-images folder through FileUtils.newImagePath, records that
	 * copy as headPath, then decodes a downsampled bitmap.
	 */
	public Bitmap revitionImageSize(Context context, String path) throws IOException {
		String rotatedImageDir = Environment.getExternalStorageDirectory().toString()
				+ File.separator + "GalriZa" + File.separator + "RotaedImages" + File.separator;
		FileUtils.createFileDir(rotatedImageDir);
		String mRealAlbumImagePath = FileUtils.newImagePath(context, path, rotatedImageDir);
		headPath = mRealAlbumImagePath;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(new File(mRealAlbumImagePath)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass decodes only the bounds, so outWidth and outHeight are known without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		while (true) {
			// Finds the smallest power-of-two shrink that fits both sides within 500: for 1200 by
			// 800, i=0 and i=1 fail (1200 and 600 exceed 500) and i=2 gives 300 by 200, so
			// inSampleSize becomes 4.
			if ((options.outWidth >> i <= 500) && (options.outHeight >> i <= 500)) {
				in = new BufferedInputStream(new FileInputStream(new File(path)));
				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				Bitmap bitmap;
				try {
					bitmap = BitmapFactory.decodeStream(in, null, options);
				} finally {
					in.close();
				}
				return bitmap;
			}
			i += 1;
		}
	}

	/**
	 * Masks the bitmap into a circle as large as my_pic's current height, so my_pic must already
	 * be laid out with a positive height.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int r = my_pic.getHeight();
		Bitmap backgroundBmp = Bitmap.createBitmap(r, r, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, r, r);
		canvas.drawRoundRect(rect, r / 2, r / 2, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, leaving the
		// corners transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return backgroundBmp;
	}

	/**
	 * With an unsaved avatar it asks whether to save: cancel closes without uploading, save starts
	 * the upload and leaves closing to mRespondHandler; with nothing pending it simply finishes.
	 */
	private void check() {
		if (!isSave) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.app_name))
					.setMessage("\r\n是否保存头像？\r\n")
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									MyInfoActivity.this.finish();
								}
							})
					.setPositiveButton("保存",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The auth token comes from the private "user" preferences and
									// defaults to "" when absent.
									SharedPreferences share = getSharedPreferences("user", MODE_PRIVATE);
									String auth = share.getString("auth", "");
									// uploadDialog is assigned before the request is sent, because
									// every response callback dismisses it.
									uploadDialog = ToastUtils.showToastDialogNoClose(MyInfoActivity.this,
											"正在上传头像...请稍后", 1, true);
									HttpRequestAPI.update(auth, InWatchApp.app.getLoginUser().realname,
											String.valueOf(InWatchApp.app.getLoginUser().gender),
											String.valueOf(InWatchApp.app.getLoginUser().userBirthday),
											String.valueOf(InWatchApp.app.getLoginUser().furuiId),
											"", "", headPath, mRespondHandler);
								}
							}).show();
		} else {
			finish();
		}
	}

	/**
	 * On status "ok", the new avatar is stored as a file URI on the login user and saved, the
	 * cached local row for this user is deleted, the chat user cache is refreshed with the new
	 * photo, and the screen closes. Any other status or a failure keeps the screen open with
	 * isSave still false, so back asks again.
	 */
	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			uploadDialog.dismiss();
			L.d(response.toString());
			try {
				if (response.getString("status").equals("ok")) {
					InWatchApp.app.getLoginUser().userPhoto = "file://" + headPath;
					UserInfo.saveUser();
					Toast.makeText(MyInfoActivity.this, R.string.modified_success, Toast.LENGTH_SHORT).show();
					
					// The DAO row is matched by furuiId as a string and removed, and is not
					// rewritten here.
					UserDao userDao = CommonDaoMaster.getDefaultDaoSession(MyInfoActivity.this).getUserDao();
					User user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(InWatchApp.app.getLoginUser().furuiId + "")).unique();
					if (user != null) {
						userDao.delete(user);
					}
					
					io.rong.imlib.model.UserInfo userinfo = new io.rong.imlib.model.UserInfo(
							InWatchApp.app.getLoginUser().furuiId + "",
							InWatchApp.app.getLoginUser().realname,
							Uri.parse(InWatchApp.app.getLoginUser().userPhoto));
					RongIM.getInstance().refreshUserInfoCache(userinfo);
					
					// Set before finish() so that a back press reaching check() during closing
					// does not show the dialog again.
					isSave = true;
					finish();
				} else {
					Toast.makeText(MyInfoActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(MyInfoActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
			uploadDialog.dismiss();
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(MyInfoActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
			uploadDialog.dismiss();
		}
	};

	/**
	 * Hardware back follows the same save check as the on-screen back button.
	 */
	@Override
	public void onBackPressed() {
		check();
	}
	
    /**
     * Feeds mServiceDataList to the service list; the position serves as the row id, and recycled
     * rows reuse their cached ViewHolder instead of looking up views again.
     */
    private class ServiceAdapter extends BaseAdapter {
    	
		@Override
		public int getCount() {
			return mServiceDataList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mServiceDataList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyInfoActivity.this).inflate(R.layout.listitem_service_item_layout, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			holder.name.setText(mServiceDataList.get(position).getServiceName());
			holder.date.setText(mServiceDataList.get(position).getServiceDate());
			
			return convertView;
		}
		
		private class ViewHolder {
			TextView name, date;
		}
		
	}
}
