package com.galriza.app.moreui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.newui.activity.AssessActivity;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ScreenUtil;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoctorSuggestActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTitleView;
	private String mNcdId;

	private TextView mNameText;
	private ImageView mPhotoView;
	private TextView mDepartment;

	private TextView mSuggestTitle;
	private TextView mSuggestDate;
	private TextView mSuggestContent;

	private TextView mTranseTitle;
	private TextView mTranseDate;
	private TextView mTranseContent;

	private Button mAddOrder;
	private Button mRefuseBtn;
	private Button mStarsBtn;
	private String notification_id = "";
	private int adviceId = 0;

	private Dialog mProgressDialog;

	private SharedPreferences spf;

	private View mDoctorInfoView;
	private TextView tv_patient_count;
	private TextView tv_consultation_count;
	private TextView tv_unit;
	private DisplayImageOptions options;
	private MediaPlayer mediaPlayer;
	private int consuiltationId = 0;

	private LinearLayout ll_voice_container;

	private boolean isEval = false;

	private List<String> audioList = new ArrayList<String>();

	private List<String> audioTimeList = new ArrayList<String>();

	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			// The dialog is created in initDatas during onCreate, before the first request in
			// onResume, so it exists here.
			mProgressDialog.dismiss();
			try {
				// "data" itself must be present. A missing "data" throws JSONException, which is
				// only printed, and the dialog is already dismissed.
				if (response == null
						|| !response.getJSONObject("data").has("doctor")) {
					mSuggestContent.setText("暂无医生建议");
					mTranseContent.setText("暂无转诊记录");
				} else {
					mDoctorInfoView.setVisibility(View.VISIBLE);
					handResponse(response.getJSONObject("data"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			mProgressDialog.dismiss();
		}
	};

	private JsonHttpResponseHandler refuseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			if (mProgressDialog == null)
				mProgressDialog = ToastUtils.showToastDialogNoClose(
						DoctorSuggestActivity.this, "正在提交拒绝会诊...",
						Toast.LENGTH_LONG, true);
			else
				mProgressDialog.show();
		}

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			mProgressDialog.dismiss();
			try {
				// Only status "ok" counts as success. Both buttons are hidden so the same
				// consultation cannot be refused or booked again from this screen until the next
				// reload.
				if (response != null && response.has("status")
						&& response.getString("status").equals("ok")) {
					ToastUtil.showToast(DoctorSuggestActivity.this, "已拒绝会诊");
					mAddOrder.setVisibility(View.GONE);
					mRefuseBtn.setVisibility(View.GONE);
				} else {
					ToastUtil.showToast(DoctorSuggestActivity.this,
							"出错了，重新试试");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(DoctorSuggestActivity.this, "出错了，重新试试");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			mProgressDialog.dismiss();
			ToastUtil.showToast(DoctorSuggestActivity.this, "出错了，重新试试");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored early, but a reload with is_consultation other than 1 overwrites it from
		// is_evaluated.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey("isEval")) {
			isEval = savedInstanceState.getBoolean("isEval");
		}
		setContentView(R.layout.activity_doctor_suggest_layout);
		initViews();
		initEvents();
		initDatas();
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();

	}

	private void initViews() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		mTitleView = (TextView) findViewById(R.id.tv_title);

		mNameText = (TextView) findViewById(R.id.name);
		mDepartment = (TextView) findViewById(R.id.department);
		mPhotoView = (ImageView) findViewById(R.id.my_pic);

		mSuggestTitle = (TextView) findViewById(R.id.suggest_title);
		mSuggestDate = (TextView) findViewById(R.id.suggest_time);
		mSuggestContent = (TextView) findViewById(R.id.suggest_content);

		mTranseTitle = (TextView) findViewById(R.id.transe_title);
		mTranseDate = (TextView) findViewById(R.id.transe_date);
		mStarsBtn = (Button) findViewById(R.id.btn_add_stars);

		mTranseContent = (TextView) findViewById(R.id.transe_content);

		mAddOrder = (Button) findViewById(R.id.btn_add);
		mRefuseBtn = (Button) findViewById(R.id.btn_refuse);

		mDoctorInfoView = findViewById(R.id.rl_doctor);
		tv_patient_count = (TextView) findViewById(R.id.tv_patient_count);
		tv_consultation_count = (TextView) findViewById(R.id.tv_consultation_count);
		tv_unit = (TextView) findViewById(R.id.address);

		ll_voice_container = (LinearLayout) findViewById(R.id.ll_voice_container);
	}

	private void initDatas() {
		mProgressDialog = ToastUtils.showToastDialogNoClose(
				DoctorSuggestActivity.this, "正在获取医生建议...", Toast.LENGTH_LONG,
				true);

		mTitleView.setText("医生建议");

		// The extras must be present and carry ncd_id. notification_id is optional and stays ""
		// when absent.
		mNcdId = getIntent().getExtras().getString("ncd_id");
		if (getIntent().getExtras().containsKey("notification_id"))
			notification_id = getIntent().getExtras().getString(
					"notification_id");

		String name = getIntent().getExtras().getString("ncd_name");
		mSuggestTitle.setText(name + "管理建议");
		mTranseTitle.setText(name + "转诊建议");

		spf = getSharedPreferences("user", MODE_PRIVATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		InWatchApp app = (InWatchApp) getApplicationContext();
		app.isExpire();
		// Reloads on every resume, including the return from AssessActivity, so buttons and the
		// evaluation label follow the server rather than only local state.
		HttpRequestAPI.doctorSuggestion(getAuth(), mNcdId, notification_id,
				mHandler);
	}

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		mAddOrder.setOnClickListener(this);
		mRefuseBtn.setOnClickListener(this);
		mStarsBtn.setOnClickListener(this);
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

			// Scaled to a square of map_photo_size, then rounded with radius half the width. The
			// scaled bitmap is recycled right after the rounded one is made from it.
			if (loadedImage != null) {
				Bitmap btm = Bitmap
						.createScaledBitmap(
								loadedImage,
								(int) getResources().getDimension(
										R.dimen.map_photo_size),
								(int) getResources().getDimension(
										R.dimen.map_photo_size), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm,
						btm.getWidth() / 2, Color.WHITE);
				if (btm != loadedImage)
					btm.recycle();
				mPhotoView.setImageBitmap(null);
				mPhotoView.setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	private void handResponse(JSONObject obj) {
		try {
			// Cleared first because handResponse runs on every onResume and the consultation note
			// below is appended to whatever text is already here; without this the note would
			// repeat on each return to the screen.
			mTranseContent.setText("");
			if (obj.has("consultation_id"))
				consuiltationId = obj.getInt("consultation_id");
			JSONObject doctor = obj.getJSONObject("doctor");
			String name = doctor.getString("doctor_realname");
			final String avatar = doctor.getString("doctor_avatar");
			final String department = doctor.getString("rank");
			doctor.getInt("doctor_star");

			tv_patient_count.setText("拥有会员： " + doctor.getString("patient_count")
					+ "名");
			tv_consultation_count.setText("会诊次数： "
					+ doctor.getString("consultation_count") + "次");
			tv_unit.setText(doctor.getString("doctor_unit"));

			if (!TextUtils.isEmpty(name))
				mNameText.setText(name);

			if (!TextUtils.isEmpty(department))
				mDepartment.setText(department);

			// getString yields the text "null" for a JSON null, so that value is excluded as well
			// as the empty string.
			if (!TextUtils.isEmpty(avatar) && !avatar.equals("null")) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						getImageLoader().loadImage(avatar, options,
								imgLoaderListener);
					}
				}, 500);
			}

			// A key that is present but holds something other than an object, such as JSON null,
			// is skipped instead of throwing.
			if (obj.has("doctor_advise")
					&& (obj.get("doctor_advise") instanceof JSONObject)) {
				JSONObject advice = obj.getJSONObject("doctor_advise");
				String date = advice.getString("create_date");
				if (!TextUtils.isEmpty(date))
					mSuggestDate.setText(date);
				adviceId = advice.getInt("id");
				String content = advice.getString("proposal");
				if (!TextUtils.isEmpty(content))
					mSuggestContent.setText(content);

				// Lists and bubbles are reset for the same reason: each reload would otherwise add
				// a second set of voice bubbles.
				audioList.clear();
				audioTimeList.clear();
				if (ll_voice_container.getChildCount() > 0) {
					ll_voice_container.removeAllViews();
				}

				JSONArray audio = advice.getJSONArray("suggest_audio_arr");
				int lenAudio = audio.length();
				for (int i = 0; i < lenAudio; i++) {
					audioList.add(audio.getJSONObject(i).getString("audio"));
					audioTimeList.add(audio.getJSONObject(i).getString("size"));
				}

				for (int i = 0; i < audioList.size(); i++) {
					handleVoice(audioList.get(i), audioTimeList.get(i),
							ll_voice_container);
				}
			}

			if (obj.has("transfer_treatment")
					&& (obj.get("transfer_treatment") instanceof JSONObject)) {
				JSONObject transe = obj.getJSONObject("transfer_treatment");
				String date = transe.getString("create_time");
				// Each field is added only if present, non-null and non-empty. Example: doctor X
				// and department Y give "转诊医生:  X\n转诊科室:  Y". The advance_check and apply_notes
				// parts carry an extra leading "\n", so a blank line comes before them.
				String content = "";
				if (transe.has("doctor") && !transe.isNull("doctor")
						&& !TextUtils.isEmpty(transe.getString("doctor")))
					content += "转诊医生:  " + transe.getString("doctor");
				if (transe.has("department") && !transe.isNull("department")
						&& !TextUtils.isEmpty(transe.getString("department"))) {
					if (!StringUtils.isEmpty(content))
						content += "\n";
					content += "转诊科室:  " + transe.getString("department");
				}
				if (transe.has("advance_check")
						&& !transe.isNull("advance_check")
						&& !TextUtils.isEmpty(transe.getString("advance_check"))) {
					if (!StringUtils.isEmpty(content))
						content += "\n";
					content += "\n提前检查:  " + transe.getString("advance_check");
				}
				if (transe.has("apply_notes") && !transe.isNull("apply_notes")
						&& !TextUtils.isEmpty(transe.getString("apply_notes"))) {
					if (!StringUtils.isEmpty(content))
						content += "\n";
					content += "\n注意事项:  " + transe.getString("apply_notes");
				}
				if (!TextUtils.isEmpty(date))
					mTranseDate.setText(date);
				if (!TextUtils.isEmpty(content))
					mTranseContent.setText(content);
			}

			// Both flags are required; if one is missing, the JSONException leaves the buttons as
			// they were.
			if (obj.getInt("is_consultation") == 1) {
				mAddOrder.setVisibility(View.VISIBLE);
				mRefuseBtn.setVisibility(View.VISIBLE);
				String str = mTranseContent.getText().toString();
				if (!TextUtils.isEmpty(str))
					str += "\n如有需要，您可以选择众医帮提供的名院专科线上会诊服务，避免奔波劳累、排队等待，足不出户接受便捷优质的名院专科服务。";
				else
					str += "如有需要，您可以选择众医帮提供的名院专科线上会诊服务，避免奔波劳累、排队等待，足不出户接受便捷优质的名院专科服务。";
				mTranseContent.setText(str);
			} else {
				mAddOrder.setVisibility(View.GONE);
				mRefuseBtn.setVisibility(View.GONE);
				if (obj.getInt("is_evaluated") == 0) {
					mStarsBtn.setText("评价本次服务");
					isEval = false;
				} else {
					mStarsBtn.setText("已评价");
					isEval = true;
				}
				mStarsBtn.setVisibility(View.VISIBLE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_refuse:
			// consuiltationId stays 0 when the response had no consultation_id.
			HttpRequestAPI.refuseConsultation(consuiltationId + "",
					refuseHandler);
			break;

		case R.id.btn_add_stars:
			Intent starIntent = new Intent(this, AssessActivity.class);
			starIntent.putExtra("from", "ncd");
			// "2" opens an existing evaluation, "1" starts a new one. Both use adviceId, which is
			// 0 if no advice object was received.
			if (isEval)
				starIntent.putExtra("type", "2");
			else
				starIntent.putExtra("type", "1");
			starIntent.putExtra("id", adviceId + "");
			startActivityForResult(starIntent, 19);
			break;
		case R.id.btn_add:
			Intent intent = new Intent(this, FuruiWebActivity.class);
			// adviceId is used as reason_id with reason_type fixed at 1.
			String url = HttpManager.host + HttpManager.onlineHuiZhen
					+ "?reason_id=" + adviceId + "&reason_type=1";
			intent.putExtra("loadURL", url);
			intent.putExtra("title",
					getResources().getString(R.string.online_huizhen));
			startActivity(intent);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any RESULT_OK marks the service as evaluated. The label
		// set here is replaced with "已评价" by the next reload.
		switch (resultCode) {
		case Activity.RESULT_OK:
			isEval = true;
			mStarsBtn.setText("查看评价");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isEval", isEval);
	}

	private void playMedia(String voicePath) {
		// Only one player is kept. The previous one is released before the new one is created, so
		// only one recording plays at a time.
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		} else {
			mediaPlayer.release();
			mediaPlayer = null;
			mediaPlayer = new MediaPlayer();
		}

		try {
			mediaPlayer.setDataSource(DoctorSuggestActivity.this,
					Uri.parse(voicePath));
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The listener is attached even when preparing or starting failed above.
		try {
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
		} catch (IllegalArgumentException e) {
			Toast.makeText(DoctorSuggestActivity.this,
					getString(R.string.common_recode_tip_3), Toast.LENGTH_SHORT)
					.show();
		} catch (IllegalStateException e) {
			Toast.makeText(DoctorSuggestActivity.this,
					getString(R.string.common_recode_tip_3), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void handleVoice(final String url, String time,
			LinearLayout ll_contain) {
		View view = getLayoutInflater().inflate(
				R.layout.view_huizhendan_record, null);
		ImageView iv_blue = (ImageView) view.findViewById(R.id.iv_blue);
		TextView tv_record_time = (TextView) view
				.findViewById(R.id.tv_record_time);
		// Shown as seconds, for example 5".
		tv_record_time.setText(time + "\"");

		ImageView iv_delete_record = (ImageView) view
				.findViewById(R.id.iv_delete_record);
		iv_delete_record.setVisibility(View.GONE);

		// The size must be numeric text. A NumberFormatException here is not caught by the
		// JSONException handler around handResponse.
		float len = Float.parseFloat(time);

		float density = ScreenUtil.getScreenDensity(this);
		int maxWidth = (int) (ScreenUtil.getScreenWidth(this) * 0.7);

		// bubble width grows with the recording length, capped at 70% of the screen
		int width = (int) (150 + (len * density * 10));
		if (width > maxWidth) {
			width = maxWidth;
		}
		// 40 dp, so 80 px at density 2.
		int height = (int) (40 * density);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		iv_blue.setLayoutParams(params);

		iv_blue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				playMedia(url);

			}
		});
		ll_contain.addView(view);
	}
}
