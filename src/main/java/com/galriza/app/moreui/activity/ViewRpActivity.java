/*
 * Shows the details of one reward ("red packet") message. The user's own avatar, name line and
 * comment come from the login user and the intent. A server lookup then decides what else appears.
 * onCreate binds views, wires the back button and calls initData, which fires
 * HttpRequestAPI.viewRedPack with mHandler. On success mHandler either reveals the receiver block,
 * filled by initDoctorInfo, or shows a hint line, while two ImageLoadingListener fields round the
 * downloaded photos or fall back to default drawables.
 */
package com.galriza.app.moreui.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DateUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.Utils;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.ToastUtils;

import io.rong.imkit.RpMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewRpActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mMyHeadView;
	private ImageView mBackView;
	private ImageView mDoctorPhotoView;
	private TextView mContentView;
	private TextView mCommentView;
	private TextView mSendTime;
	private TextView mDoctorName;
	private TextView mPriceView;
	private TextView mHintText;
	private RpMessage mRpmessage;
	private View mDoctorInfoLayout;
	/**
	 * Shared by both avatar loads: missing URIs show the default patient photo, results are cached
	 * in memory and on disk, and images fade in over 100 ms.
	 */
	private DisplayImageOptions options;
	/**
	 * Receiver gender from the last successful lookup, read by doctorImgLoaderListener's
	 * fallbacks. Starts at 1, which setDefaultPhoto maps to the male drawable.
	 */
	private int gender =1;
	/**
	 * Created on the first request start and reused afterwards.
	 */
	private Dialog mSearchDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_view_rp_layout);
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.petient_default_man_photo)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new FadeInBitmapDisplayer(100)).build();
		// initView must run first, because initEvent and initData dereference the view fields it
		// assigns.
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		// Both extras are required; the request below needs the reward ID from the parcel.
		mRpmessage = getIntent().getExtras().getParcelable("rpMessage");
		// The call is asynchronous, so the fields set below show first and mHandler may later
		// replace the send time.
		HttpRequestAPI.viewRedPack(getAuth(), mRpmessage.getRewardID(), mHandler);
		String sendTime = getIntent().getExtras().getString("sendTime");
		
		mContentView.setText(InWatchApp.app.getLoginUser().realname + "的打赏");
		mCommentView.setText(mRpmessage.getContent());
		// Time from the intent, overwritten with the server's update_time when the receiver block
		// is shown.
		mSendTime.setText(sendTime);
		

	 
		if (InWatchApp.app.getLoginUser() != null) {
			// The literal string "null" is treated like an empty photo URL.
			if (TextUtils.isEmpty(InWatchApp.app.getLoginUser().userPhoto) || InWatchApp.app.getLoginUser().userPhoto.equals("null")) {
				Utils.setDefaultPhoto(mMyHeadView);
			} else
				getImageLoader().loadImage(InWatchApp.app.getLoginUser().userPhoto, options, imgLoaderListener);
		}
		
	}

	private void initEvent() {
		mBackView.setOnClickListener(this);
		
	}

	private void initView() {
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mMyHeadView = (ImageView) findViewById(R.id.my_photo);
		mContentView = (TextView) findViewById(R.id.content);
		mCommentView = (TextView) findViewById(R.id.comment);
		mHintText = (TextView) findViewById(R.id.hint_text);
		mDoctorInfoLayout = findViewById(R.id.doctor);
		mDoctorName = (TextView) findViewById(R.id.doctorName);
		mSendTime = (TextView) findViewById(R.id.sendTime);
		mPriceView = (TextView) findViewById(R.id.price);
		mDoctorPhotoView = (ImageView) findViewById(R.id.head);
		mDoctorInfoLayout = findViewById(R.id.doctorinfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
 
		default:
			break;
		}
	}

	/**
	 * Receives the viewRedPack response; onStart opens the progress dialog and onSuccess or
	 * onFailure closes it.
	 */
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			if (mSearchDialog == null) {
				mSearchDialog = ToastUtils.showToastDialogNoClose(ViewRpActivity.this, "正在查询红包信息...", 1, true);
			} else
				mSearchDialog.show();
		}

		@Override
		public void onSuccess(JSONObject response) {
			mSearchDialog.dismiss();
			try {
				// A status other than "ok" changes nothing on screen beyond closing the dialog.
				if (response.getString("status").equals("ok")) {
					// Three outcomes: is_discard nonzero gives the expired hint (amount returned
					// after 24 hours), is_discard 0 with is_del nonzero gives the unclaimed hint,
					// and both 0 reveal the receiver block with amount and time.
					if (response.getJSONObject("data").getJSONObject("info").getInt("is_discard") == 0) {
						if (response.getJSONObject("data").getJSONObject("info").getInt("is_del") == 0) {
							mDoctorInfoLayout.setVisibility(View.VISIBLE);
							initDoctorInfo(response.getJSONObject("data").getJSONObject("receiver"));
							mPriceView.setText(response.getJSONObject("data").getJSONObject("info").getString("amount"));
							// The server time is in seconds; multiplying by 1000 gives
							// milliseconds, e.g. 90 becomes 90000, before formatting as month-day
							// hour:minute.
							mSendTime.setText(DateUtils.convertToDateString("MM-dd HH:mm", response.getJSONObject("data").getJSONObject("info").getLong("update_time")*1000));
						} else {
							mHintText.setText("未领取：红包金额" + response.getJSONObject("data").getJSONObject("info").getString("amount")
									+ "，等待对方领取");
							mHintText.setVisibility(View.VISIBLE);
						}

					} else {
						mHintText.setText("已过期：红包金额" + response.getJSONObject("data").getJSONObject("info").getString("amount")
								+ "，超过24小时未领取，已返还至余额");
						mHintText.setVisibility(View.VISIBLE);
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(Throwable error, String content) {
			mSearchDialog.dismiss();
			ToastUtil.showToast(ViewRpActivity.this, "红包信息查看失败");
		}
	};

	/**
	 * Fills the receiver block from the "receiver" object: name and gender, then either a default
	 * drawable or an asynchronous photo load.
	 */
	protected void initDoctorInfo(JSONObject obj) throws JSONException {

		mDoctorName.setText(obj.getString("realname"));
		// Stored before the load starts so a later failure or empty cancel picks the matching
		// default.
		gender = obj.getInt("gender");
		if (StringUtils.isEmpty(obj.getString("url"))) {
			setDefaultPhoto(obj.getInt("gender"));
		} else {
			getImageLoader().loadImage(obj.getString("url"), options, doctorImgLoaderListener);
		}

	}

	/**
	 * Loads the login user's avatar into mMyHeadView; failures use Utils.setDefaultPhoto.
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

			Log.d("MainActivity", imageUri + "    " + "    start");

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			Log.d("MainActivity", imageUri + "    " + "    failed");
			Utils.setDefaultPhoto(mMyHeadView);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Log.d("MainActivity", "successs");
			if (loadedImage != null) {
				// Scales to a square of main_photo_size, then rounds it with radius half the
				// width, e.g. 100 px wide gives radius 50.
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int) getResources().getDimension(R.dimen.main_photo_size),
						(int) getResources().getDimension(R.dimen.main_photo_size), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth() / 2, -1);
				// createScaledBitmap can return the source when the size already matches, so only
				// a separate copy is recycled.
				if (btm != loadedImage)
					btm.recycle();
				mMyHeadView.setImageBitmap(null);
				mMyHeadView.setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

			Log.d("MainActivity", imageUri + "    " + "    cancel");
			// A cancelled load with a URI is restarted with this same listener; an empty URI falls
			// back to the default.
			if (!StringUtils.isEmpty(imageUri)) {
				ImageLoader.getInstance().loadImage(imageUri, options, this);
			} else {
				Utils.setDefaultPhoto(mMyHeadView);
			}

		}
	};

	/**
	 * Same handling as imgLoaderListener but targets mDoctorPhotoView and uses the gender-based
	 * defaults.
	 */
	private ImageLoadingListener doctorImgLoaderListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {

			Log.d("MainActivity", imageUri + "    " + "    start");

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

			Log.d("MainActivity", imageUri + "    " + "    failed");
			setDefaultPhoto(gender);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Log.d("MainActivity", "successs");
			if (loadedImage != null) {
				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int) getResources().getDimension(R.dimen.main_photo_size),
						(int) getResources().getDimension(R.dimen.main_photo_size), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth() / 2, -1);
				if (btm != loadedImage)
					btm.recycle();
				mDoctorPhotoView.setImageBitmap(null);
				mDoctorPhotoView.setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

			Log.d("MainActivity", imageUri + "    " + "    cancel");
			if (!StringUtils.isEmpty(imageUri)) {
				ImageLoader.getInstance().loadImage(imageUri, options, this);
			} else {
				setDefaultPhoto(gender);
			}

		}
	};

	/**
	 * Gender 1 selects the male drawable; any other value, including 0, selects the female one.
	 */
	private void setDefaultPhoto(int gender) {
		if (gender == 1)
			mDoctorPhotoView.setImageResource(R.drawable.doctor_default_man_photo);
		else
			mDoctorPhotoView.setImageResource(R.drawable.doctor_default_women_photo);
	}

}
