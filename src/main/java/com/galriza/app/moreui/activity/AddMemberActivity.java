/*
 * Lets the user add a family member in one of two modes: an adult, linked by that person's account
 * and password, or a child, entered by name, gender choice, birth date and an optional head photo.
 * onClick toggles the mode through the index field, and the commit button sends the matching
 * HttpRequestAPI call; both calls report to the same mHandler. The photo comes from the camera
 * (capture, then a square crop saved as PNG) or from InWatchApp.headPath read in onResume. Either
 * way uploadPath holds the file to send and imgLoaderListener shows a rounded copy in
 * mChildPhotoView.
 */
package com.galriza.app.moreui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.PhotoChooseActivity;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.newui.activity.ServicePackActivity;
import com.galriza.app.utils.FileUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;
import com.gartenix.lib.util.ValueStorage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
public class AddMemberActivity extends BaseActivity implements OnClickListener {
	public static final String TAG = AddMemberActivity.class.getSimpleName();
	private TextView mTitleView;
	private EditText mAcountView;
	private EditText mPwdView;
	private Button mCommitView;
	private View mAddPeopleView;
	private View mAddChildView;
	private View mPeopleInputView;
	private View mChileInputView;
	private TextView mHelpView;
	private ImageView mAddPeopleImg;
	private TextView mAddPeopleText;
	private ImageView mAddChildImg;
	private TextView mAddChildText;
	/**
	 * Selects the form: 1 submits the adult fields through commit(), 2 submits the child fields
	 * through commitChild(); onClick sets it from the two tabs.
	 */
	private int index = 1;
	private static final int CROP_PICTURE = 1;
	private static final int TAKE_PICTURE = 0;
	/**
	 * Starts at 0; switching to the child tab turns 0 into 1 so a child request never sends 0, and
	 * the two radio rows set it to 1 or 2.
	 */
	private int gender = 0;
	private SharedPreferences spf;
	private Dialog dialog;
	private DisplayImageOptions options;
	private ImageView mChildPhotoView;
	private TextView mNameView;
	private TextView mAgeView;
	/**
	 * Birth date in yyyy-MM-dd form for the request, kept apart from the text shown in mAgeView;
	 * commitChild refuses to submit while it is empty.
	 */
	private String mChildBirth;
	/**
	 * File sent with the child request, set from InWatchApp.headPath in onResume or from the saved
	 * crop; it stays null if no photo was picked.
	 */
	private String uploadPath;

	private OnDateSetListener onDateSetListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker dg, int year, int monthOfYear,
							  int dayOfMonth) {
			// monthOfYear is zero-based, so the label adds 1 (0 is shown as 1), while
			// Calendar.MONTH takes the zero-based value as is.
			String date = new StringBuilder()
					.append(year)
					.append("年")
					.append(monthOfYear + 1)
					.append("月")
					.append(dayOfMonth)
					.append("日")
					.toString();

			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, monthOfYear);
			c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			mChildBirth = sdf.format(c.getTime());
			mAgeView.setText(date);
		}
	};

	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			// dialog is the progress dialog that commit() or commitChild() creates just before
			// sending, so it exists whenever either callback runs.
			dialog.dismiss();
			try {
				// Only a status of "ok" counts as success; result 200 tells the caller a member
				// was added. Any other status shows the server's message after the failure text.
				if (response != null
						&& response.getString("status").equals("ok")) {
					ToastUtil.showToast(AddMemberActivity.this, "添加成功！");
					setResult(200);
					finish();
				} else {
					ToastUtil.showToast(AddMemberActivity.this, "添加失败！"
							+ (response != null ? response.getString("message") : ""));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(AddMemberActivity.this, "添加失败！");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			dialog.dismiss();
			ToastUtil.showToast(AddMemberActivity.this, "添加失败！");
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_member_layout);
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		initViews();
		initEvents();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty headPath is loaded into the photo view and kept as uploadPath. It is then
		// cleared so the same picture is not applied again on the next resume.
		if (!InWatchApp.headPath.equals("")) {
			getImageLoader().loadImage("file://" + InWatchApp.headPath,
					options, imgLoaderListener);
			uploadPath = InWatchApp.headPath;
			InWatchApp.headPath = "";
		}
	}

	private void initViews() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mAcountView = (EditText) findViewById(R.id.acount);
		mPwdView = (EditText) findViewById(R.id.pwd);
		mCommitView = (Button) findViewById(R.id.commit_btn);
		mAddPeopleView = findViewById(R.id.add_people);
		mAddChildView = findViewById(R.id.add_child);
		mPeopleInputView = findViewById(R.id.ly_people);
		mChileInputView = findViewById(R.id.ly_child);
		mNameView = (TextView) findViewById(R.id.name);
		mAgeView = (TextView) findViewById(R.id.age);
		mHelpView = (TextView) findViewById(R.id.help);
		mAddPeopleImg = (ImageView) findViewById(R.id.img_add_people);
		mAddPeopleText = (TextView) findViewById(R.id.tx_add_people);
		mAddChildImg = (ImageView) findViewById(R.id.img_add_child);
		mAddChildText = (TextView) findViewById(R.id.tx_add_child);
		mChildPhotoView = (ImageView) findViewById(R.id.add_head_photo);
	}

	private void initDatas() {
		mTitleView.setText("添加家人");
		spf = getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		mCommitView.setOnClickListener(this);
		mAddChildView.setOnClickListener(this);
		mAddPeopleView.setOnClickListener(this);
		mAgeView.setOnClickListener(this);
		mHelpView.setOnClickListener(this);
		findViewById(R.id.ly_mail).setOnClickListener(this);
		findViewById(R.id.ly_fmail).setOnClickListener(this);
		mChildPhotoView.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
			// Adult tab: shows the help link, highlights this tab's text and icon, dims the child
			// tab, and swaps the visible input block.
			case R.id.add_people:
				mHelpView.setVisibility(View.VISIBLE);
				index = 1;
				mAddPeopleText.setTextColor(0xFF000000);
				mAddChildText.setTextColor(Color.parseColor("#a1a1a1"));
				mAddPeopleImg.setImageResource(R.drawable.add_member_pressed);
				mAddChildImg.setImageResource(R.drawable.add_child_default);
				mPeopleInputView.setVisibility(View.VISIBLE);
				mChileInputView.setVisibility(View.GONE);
				break;
			case R.id.add_child:
				mHelpView.setVisibility(View.GONE);
				// The warning is only a toast; the code below still switches to child mode, so a
				// child can be submitted anyway.
				if (!StringUtils
						.isEmpty(ValueStorage.getString("isHasChild"))) {
					ToastUtil.showToast(AddMemberActivity.this,
							"每名成人仅可添加一个儿童附属账号，您可在其他成人家人帐号中添加儿童成员.");
				}
				index = 2;

				if (gender == 0) {
					gender = 1;
				}
				mAddChildText.setTextColor(0xFF000000);
				mAddPeopleText.setTextColor(Color.parseColor("#a1a1a1"));
				mAddPeopleImg.setImageResource(R.drawable.add_member_adult);
				mAddChildImg.setImageResource(R.drawable.add_child_pressed);
				mPeopleInputView.setVisibility(View.GONE);
				mChileInputView.setVisibility(View.VISIBLE);
				break;
			case R.id.add_head_photo:
				// The popup shows itself from its constructor, so no reference to it needs to be
				// kept.
				new PopupWindows(this, mChildPhotoView, mChildPhotoView);
				break;
			case R.id.ly_mail:
				gender = 1;
				((ImageView) findViewById(R.id.imgMail))
						.setImageResource(R.drawable.drawable_radio_selected);
				((ImageView) findViewById(R.id.img_fmail))
						.setImageResource(R.drawable.drawable_radio_normal);
				break;
			case R.id.ly_fmail:
				gender = 2;
				((ImageView) findViewById(R.id.img_fmail))
						.setImageResource(R.drawable.drawable_radio_selected);
				((ImageView) findViewById(R.id.imgMail))
						.setImageResource(R.drawable.drawable_radio_normal);
				break;
			case R.id.age:
				// The picker opens on today's date, and back or outside taps cannot cancel it, so
				// it closes only through its buttons.
				DatePickerDialog dialog = new DatePickerDialog(
						this,
						onDateSetListener,
						Calendar.getInstance().get(Calendar.YEAR),
						Calendar.getInstance().get(Calendar.MONTH),
						Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
				break;
			case R.id.commit_btn:
				// index is only ever 1 or 2, so exactly one submit path runs.
				if (index == 1) {
					commit();
				} else if (index == 2) {
					commitChild();
				}
				break;
			case R.id.help:
				Intent _intent = new Intent(this, ServicePackActivity.class);
				_intent.putExtra("from", TAG);
				startActivity(_intent);
				// Result 200 is the same code a successful add returns, so the caller responds the
				// same way after this screen closes for the service page.
				setResult(200);
				finish();
				break;
			case R.id.btn_back:
				finish();
				break;
		}
	}

	private void commit() {
		String acount = mAcountView.getText().toString();
		String pwd = mPwdView.getText().toString();
		// Checks run in order and stop at the first empty field, so only one message is shown at a
		// time.
		if (TextUtils.isEmpty(acount)) {
			ToastUtil.showToast(AddMemberActivity.this, "请输入关联人的账号");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(AddMemberActivity.this, "请输入关联人的密码");
		} else {
			// The account is compared with the logged-in user's mobile as an exact string, so
			// spaces or another format will not match.
			if (acount.equals(InWatchApp.app.getLoginUser().mobile)) {
				ToastUtil.showToast(AddMemberActivity.this, "不能添加自己");
				return;
			}
			// The dialog must be stored before the request starts, because mHandler dismisses it
			// in both callbacks.
			dialog = ToastUtils.showToastDialogNoClose(this, "正在保存...",
					1, true);
			// The auth token is read from the "user" preferences and sent as an empty string when
			// it is missing.
			HttpRequestAPI.addMember(spf.getString("auth", ""), acount, pwd,
					mHandler);
		}
	}

	private void commitChild() {
		String name = mNameView.getText().toString();

		mAgeView.getText().toString();

		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(AddMemberActivity.this, "请输入孩子的姓名");
		} else if (StringUtils.isEmpty(mChildBirth)) {
			ToastUtil.showToast(AddMemberActivity.this, "请选择孩子的出生日期");
		} else {
			dialog = ToastUtils.showToastDialogNoClose(this, "正在保存...",
					1, true);
			HttpRequestAPI.addchild(spf.getString("auth", ""),
					String.valueOf(gender), name, mChildBirth, uploadPath,
					mHandler);
		}
	}

	/**
	 * 拍照
	 */
	private String path = "";

	/**
	 * Makes an empty, time-named .jpg in a photo folder on external storage and asks the camera to
	 * write into it. The path is kept in the path field so that onActivityResult can find the
	 * picture once the camera returns.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		String saveDic = Environment.getExternalStorageDirectory()
				+ "/photo/";
		File file = new File(saveDic);
		// mkdir creates only the last folder level, which is enough here because the parent is the
		// storage root.
		if (!file.exists()) {
			file.mkdir();// 如果不存在该路径，则创建一个这样的路径
		}
		// 将文件名设为当前系统的时间
		File file1 = new File(saveDic, String.valueOf(System
				.currentTimeMillis())
				+ ".jpg");

		if (file1.exists()) {
			file1.delete();
		}
		try {
			file1.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "保存图片失败：" + e.getMessage(), Toast.LENGTH_SHORT)
					.show();
			return;
		}
		// Saved in a field because the camera's result intent is not read for the file location;
		// onActivityResult rebuilds the URI from this path.
		path = file1.getPath();
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file1));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The result code is checked first: a cancelled camera or crop does nothing, and the
		// request code is only read on RESULT_OK.
		switch (resultCode) {

			// resultCode==0
			case Activity.RESULT_CANCELED:

				break;
			// resultCode==-1
			case Activity.RESULT_OK:
				// 通过requestCode判断是拍照返回还是裁剪返回
				if (requestCode == TAKE_PICTURE) {

					String imgPath = "file://" + path;
					Uri imgUri = Uri.parse(imgPath);
					if (imgUri != null) {
						Intent intent = new Intent();
						/* 开启Pictures画面Type设定为image */
						intent.setAction("com.android.camera.action.CROP");
						intent.setDataAndType(imgUri, "image/*");
						/* 取得相片后返回本画面 */
						intent.putExtra("crop", "true");
						intent.putExtra("aspectX", 1);
						intent.putExtra("aspectY", 1);
						intent.putExtra("outputX", 100);
						intent.putExtra("outputY", 100);
						intent.putExtra("return-data", true);
						startActivityForResult(intent, CROP_PICTURE);
					}
				} else if (requestCode == CROP_PICTURE) {
					// The cropped bitmap is written to disk so that it has a file path to upload.
					Bitmap bmap = (Bitmap) data.getParcelableExtra("data");
					String rotatedImageDir = Environment
							.getExternalStorageDirectory().toString()
							+ File.separator
							+ "GalriZa"
							+ File.separator
							+ "RotaedImages" + File.separator;
					FileUtils.createFileDir(rotatedImageDir);
					// The crop is stored as a PNG named with the current milliseconds. uploadPath
					// points to it once it is written.
					String mRealAlbumImagePath = rotatedImageDir
							+ System.currentTimeMillis() + ".png";
					FileOutputStream foutput = null;
					try {
						foutput = new FileOutputStream(mRealAlbumImagePath);
						// PNG is lossless, so the quality value of 100 has no effect on the
						// output.
						bmap.compress(Bitmap.CompressFormat.PNG, 100, foutput);
						// Runs only after the stream opened, so uploadPath keeps its old value if
						// the file could not be created.
						uploadPath = mRealAlbumImagePath;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (foutput != null) {
							try {
								foutput.close();
								// The preview loads only after close() succeeds, so the loader
								// reads a complete file.
								getImageLoader().loadImage(
										"file://" + mRealAlbumImagePath, options,
										imgLoaderListener);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				break;
		}
	}

	/**
	 * Rotates around the bitmap's center, with filtering, into a new bitmap; it returns null when
	 * memory runs out.
	 */
	public static Bitmap adjustPhotoRotation(Bitmap bm,
											 final int orientationDegree) {
		Matrix m = new Matrix();
		m.setRotate(orientationDegree, (float) bm.getWidth() / 2,
				(float) bm.getHeight() / 2);
		Bitmap bitmap = null;
		try {
			bitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(),
					bm.getHeight(), m, true);
		} catch (OutOfMemoryError ex) {
		}
		return bitmap;
	}

	/**
	 * Copies the picture into the rotated-images folder through FileUtils.newImagePath and makes
	 * that copy the uploadPath. Its bounds are read with inJustDecodeBounds, the smallest
	 * power-of-two sample size that brings both sides to 500 or less is picked, and the bitmap is
	 * decoded from the given path.
	 */
	public Bitmap revitionImageSize(Context context, String path)
			throws IOException {
		String rotatedImageDir = Environment.getExternalStorageDirectory()
				.toString()
				+ File.separator
				+ "GalriZa"
				+ File.separator
				+ "RotaedImages" + File.separator;
		FileUtils.createFileDir(rotatedImageDir);
		String mRealAlbumImagePath = FileUtils.newImagePath(context, path,
				rotatedImageDir);

		uploadPath = mRealAlbumImagePath;
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(mRealAlbumImagePath)));

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();
		int i = 0;
		// Example: 1200x800 gives 600x400 at i=1, still over 500, then 300x200 at i=2, so
		// inSampleSize becomes 4. If the bounds could not be read, outWidth is -1, the test passes
		// at i=0 and the size stays 1.
		while (true) {
			if ((options.outWidth >> i <= 500)
					&& (options.outHeight >> i <= 500)) {
				break;
			}
			i += 1;
		}
		in = new BufferedInputStream(new FileInputStream(new File(path)));
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		Bitmap bmap = BitmapFactory.decodeStream(in, null, options);
		in.close();
		return bmap;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
									  Bitmap loadedImage) {
			L.d("mAvatar.getMeasuredHeight():"
					+ mChildPhotoView.getMeasuredHeight());
			// The bitmap is scaled to the main_photo_size square, then rounded with a radius of
			// half its width.
			if (loadedImage != null) {
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage,
						(int) getResources().getDimension(R.dimen.main_photo_size),
						(int) getResources().getDimension(R.dimen.main_photo_size),
						false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm,
						btm.getWidth() / 2, -1);
				// createScaledBitmap can hand back the source itself when the size already
				// matches, so only a separate copy is recycled, never the loader's bitmap.
				if (btm != loadedImage)
					btm.recycle();
				mChildPhotoView.setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * A full-screen sheet, shown from the bottom of the window, offering camera, gallery or
	 * cancel. Every button dismisses it after acting.
	 */
	public class PopupWindows extends PopupWindow {

		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent, ImageView iv) {

			View view = View.inflate(mContext, R.layout.item_popupwindows,
					null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_2));

			setWidth(LayoutParams.FILL_PARENT);
			setHeight(LayoutParams.FILL_PARENT);
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(iv, Gravity.BOTTOM, 0, 0);
			update();

			Button btnCamera = (Button) view.findViewById(R.id.item_popupwindows_camera);
			btnCamera.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// photo() starts the camera with TAKE_PICTURE, so the capture comes back
					// through onActivityResult and goes on to the crop step.
					photo();
					dismiss();
				}
			});
			Button btnPhoto = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			btnPhoto.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AddMemberActivity.this, PhotoChooseActivity.class);
					// Request code 100 matches neither TAKE_PICTURE nor CROP_PICTURE in
					// onActivityResult.
					startActivityForResult(intent, 100);
					dismiss();
				}
			});

			Button btnCancel = (Button) view
					.findViewById(R.id.item_popupwindows_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Draws a circle r pixels wide, where r is the photo view's height, then paints the bitmap
	 * over it in SRC_IN mode. Only pixels inside the circle are kept, giving a round r-by-r image.
	 * Before layout the height is 0, and createBitmap does not accept a zero size.
	 */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int r = mChildPhotoView.getHeight();
		// 圆形的边长
		Bitmap backgroundBmp = Bitmap.createBitmap(r, r, Config.ARGB_8888);
		Canvas canvas = new Canvas(backgroundBmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		RectF rect = new RectF(0, 0, r, r);
		canvas.drawRoundRect(rect, r / 2, r / 2, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, null, rect, paint);
		return backgroundBmp;

	}
}
