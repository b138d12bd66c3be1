/*
 * Shows the logged-in user's profile summary (name, photo, points, balance, expiry date, sign-in
 * streak and mNcdIcon badge) and sends taps on its entries to other screens. onCreate builds the
 * photo options and binds views, then wires clicks, in that order. onResume first draws from the
 * login user held by InWatchApp.app, then requests fresh user info using the "auth" value in the
 * "user" preferences. mResponseHandler copies the reply into that same shared user and redraws
 * from it. signHandler changes the shared user's check-in fields and saves them, and
 * imgLoaderListener shapes the loaded photo into a round avatar.
 */
package com.galriza.app.newui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.AloneDoctorActivity;
import com.galriza.app.activity.DietSportActivity;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.activity.InvitationCodeActivity;
import com.galriza.app.activity.MyInfoActivity;
import com.galriza.app.activity.SettingsActivity;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.moreui.activity.MyDeviceActivity;
import com.galriza.app.moreui.activity.MyOrderActivity;
import com.galriza.app.moreui.activity.PayActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DateUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.Utils;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so one onClick method serves every view registered in
 * initEvents, told apart by view id.
 */
public class MoreActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTitleView;
	private ImageView mPhotoView;//个人照片
	private TextView mNameView;//个人姓名
	private TextView mAcountView;//个人账户
	private TextView mDateView;//个人到期时间
	private TextView mRecordView;//个人积分
	private ImageView mNcdIcon;//慢病套餐
	private ImageView mTipsView;//小提示
	private TextView mTextPayView;//交费
	private DisplayImageOptions options;
	private View mSignView;
	private ImageView mSignIcon;
	private TextView mSignTextView;
	private AlertDialog mAlertDialog;
	/**
	 * Text of the dialog opened from mNcdIcon; it stays "" until onResume or mResponseHandler
	 * parses ncdCaseStr, and it keeps its previous value when that parse fails.
	 */
	private String mShowStr = "";
	private SharedPreferences spf;
	/**
	 * Handles the sign-in request that onClick sends only while checkIn is "0"; a status other
	 * than "ok" just closes the progress dialog and leaves the user unchanged.
	 */
	private JsonHttpResponseHandler signHandler = new JsonHttpResponseHandler() {
		// Made lazily in onStart and reused on later sign-ins; onSuccess and onFailure dismiss it,
		// so they rely on onStart having run first.
		private Dialog _dialog;

		@Override
		public void onSuccess(JSONObject response) {
			_dialog.dismiss();
			try {
				// getString throws JSONException when "status" is missing, and the catch below
				// then leaves the check-in state untouched.
				if(response.getString("status").equals("ok")){
					ToastUtil.showToast(MoreActivity.this, "签到成功");
					// The in-memory user is changed before UserInfo.saveUser so the saved copy
					// holds the new values; for example a streak of 4 becomes 5 and the label
					// reads 连续签到5天.
					InWatchApp.app.getLoginUser().checkIn = "1";
					InWatchApp.app.getLoginUser().continue_times = InWatchApp.app.getLoginUser().continue_times +1;
					UserInfo.saveUser();
					mSignTextView.setText("连续签到" +InWatchApp.app.getLoginUser().continue_times+ "天");
					mSignTextView.setTextColor(0xffffffff);
					mSignIcon.setImageResource(R.drawable.qiandao);
					// After a successful sign-in the sign-in web page opens at once, without the
					// slide animation used in onClick.
					Intent intent = new Intent(MoreActivity.this,FuruiWebActivity.class);
					intent.putExtra("contentType",1);
					intent.putExtra("loadURL", HttpManager.host+HttpManager.h5_signin);					
					startActivity(intent);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {
			if (_dialog == null) {
				_dialog = ToastUtils.showToastDialogNoClose(MoreActivity.this,
						"正在签到...", Toast.LENGTH_LONG, true);
			} else {
				_dialog.show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			_dialog.dismiss();
		}
	};
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("ddd", "onCreate MoreActivity................");
		// An empty image URI shows the default man photo; images are cached in memory and on disc
		// and fade in over 100 ms.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.petient_default_man_photo).cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100)).build();
		// The layout must be set before initViews looks up views, and initEvents uses mNcdIcon,
		// mTipsView and mSignView assigned there, so these three calls keep this order.
		setContentView(R.layout.fragment_more_layout);
		initViews();
		initEvents();
		initDatas();
	}
	
	private void initViews() {
		mSignView = findViewById(R.id.sign_view);
		mSignIcon = (ImageView) findViewById(R.id.sign_icon);
		mSignTextView = (TextView) findViewById(R.id.signin);
		mTitleView = (TextView)findViewById(R.id.tv_title);
		mNameView = (TextView)findViewById(R.id.name);
		mRecordView = (TextView)findViewById(R.id.record);
		mDateView = (TextView)findViewById(R.id.date);
		mAcountView = (TextView)findViewById(R.id.tx_acount);
		mTipsView = (ImageView)findViewById(R.id.tips);
		mPhotoView=(ImageView)findViewById(R.id.my_pic);
		mNcdIcon = (ImageView) findViewById(R.id.ncd_icon);
		mTextPayView = (TextView)findViewById(R.id.tx_pay);
		String content;
		String commit;
		String cancel;
		// The dialog text is fixed once here from isSelectedDoctor; if the flag later changes
		// while this activity lives, the text stays as built but the positive button checks the
		// flag again when clicked.
		if(InWatchApp.app.getLoginUser().isSelectedDoctor){
			content = "您已有一个订单等待医生确认，是否取消原订单并重新选择医生？";
			commit = "更换医生";
			cancel = "不做更改";
		}else{
			content = "您当前未选择医管家，选择医管家后将获得一对一专属医管家咨询服务.";
			commit = "选择医管家";
			cancel = "再逛逛";
		}
		// Shown from the tx_pay entry when check_queue is not 0.
		mAlertDialog = new AlertDialog.Builder(this).create();
		mAlertDialog.setTitle("众医帮");
        mAlertDialog.setMessage(content);
        mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, commit, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Read at click time, not at build time, so the screen opened follows the user's
				// current state.
				if(InWatchApp.app.getLoginUser().isSelectedDoctor){
					Intent _intent = new Intent(MoreActivity.this,ServicePackActivity.class);
					_intent.putExtra("is_jump_doctor",true);
					_intent.putExtra("flag",0);
					startActivity(_intent);			
				}else{
					Intent _intent = new Intent(MoreActivity.this,AloneDoctorActivity.class);
					_intent.putExtra("quickly",true);
					_intent.putExtra("flag",0);
					startActivity(_intent);				
				}
			}
		});
		 
		 // The negative button only closes the dialog.
		 mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		 });
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public void onResume() {
		super.onResume();
		// Only "0" gives the sign-in prompt; any other value shows the stored streak count.
		if(InWatchApp.app.getLoginUser().checkIn.equals("0")){
			mSignTextView.setText("今日签到");
			mSignTextView.setTextColor(0xffffffff);
			mSignIcon.setImageResource(R.drawable.sign_in);
		}else{
			mSignTextView.setText("连续签到" +InWatchApp.app.getLoginUser().continue_times+ "天");
			mSignTextView.setTextColor(0xffffffff);
			mSignIcon.setImageResource(R.drawable.qiandao);
		}
		if(!TextUtils.isEmpty(InWatchApp.app.getLoginUser().realname)){
			mNameView.setText(InWatchApp.app.getLoginUser().realname);
		}
		
		if(InWatchApp.app.getLoginUser().credit_total != 0){
			mRecordView.setText("我的积分：" +InWatchApp.app.getLoginUser().credit_total);
		}else{
			mRecordView.setText("我的积分：0");
		}
		
		// The badge is hidden for an empty ncdCaseStr or "[]"; otherwise only the first array
		// element is read, and its times are seconds, multiplied by 1000 into milliseconds before
		// formatting.
		if(StringUtils.isEmpty(InWatchApp.app.getLoginUser().ncdCaseStr) || InWatchApp.app.getLoginUser().ncdCaseStr.equals("[]")){
			mNcdIcon.setVisibility(View.GONE);
		}else{
			mNcdIcon.setVisibility(View.VISIBLE);
			try {
				JSONArray ncdCaseArray = new JSONArray(InWatchApp.app.getLoginUser().ncdCaseStr);
				JSONObject obj = ncdCaseArray.getJSONObject(0);

				mShowStr = "您已购买" + obj.getString("ncd_name") + "定制管理方案,有效期"
						+ DateUtils.convertToDateString("yyyy/MM/dd", obj.getLong("start_time") * 1000) + "-" 
						+ DateUtils.convertToDateString("yyyy/MM/dd", obj.getLong("end_time")*1000)
						+ ",完成方案任务可获最高" + obj.getString("total") + "元奖励,目前已获得" + obj.getString("amount")
						+ "元.";

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			
		// The auth value defaults to "" when absent; the request runs on each resume, so coming
		// back from another screen refreshes the data.
		spf = getSharedPreferences("user", Context.MODE_PRIVATE);
		HttpRequestAPI.getUserInfo2(spf.getString("auth", ""),
				mResponseHandler);
		
		// A photo URL that is null, empty or the literal text "null" counts as missing.
		if(InWatchApp.app.getLoginUser().userPhoto != null && !InWatchApp.app.getLoginUser().userPhoto.equals("") && !InWatchApp.app.getLoginUser().userPhoto.equals("null"))
			getImageLoader().loadImage(InWatchApp.app.getLoginUser().userPhoto, options,imgLoaderListener);
		else{
			Utils.setDefaultPhoto(mPhotoView);
		}
	}
	
	/**
	 * Only sets the title; the user data is filled in onResume.
	 */
	private void initDatas() {
		mTitleView.setText("更多");
		
	}

	/**
	 * Every entry below calls this activity's onClick.
	 */
	private void initEvents() {
		findViewById(R.id.my_report).setOnClickListener(this);
		findViewById(R.id.my_acount).setOnClickListener(this);
		findViewById(R.id.my_order).setOnClickListener(this);
		findViewById(R.id.my_device).setOnClickListener(this);
		findViewById(R.id.my_sport).setOnClickListener(this);
		findViewById(R.id.my_health).setOnClickListener(this);
		findViewById(R.id.my_setting).setOnClickListener(this);
		findViewById(R.id.my_info).setOnClickListener(this);
		findViewById(R.id.tx_pay).setOnClickListener(this);
		findViewById(R.id.record).setOnClickListener(this);
		findViewById(R.id.pay).setOnClickListener(this);
		findViewById(R.id.my_record).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.my_code).setOnClickListener(this);
		mNcdIcon.setOnClickListener(this);
		mTipsView.setOnClickListener(this);
		mSignView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Destinations stored in in are started at the end with the slide transition; cases that
		// call startActivity themselves open without it.
		Intent in = null;
		switch (v.getId()) {
		case R.id.ncd_icon:
			// Shows mShowStr as filled by the latest resume or user-info reply, with a button that
			// opens the plan web page with the auth value.
			new AlertDialog.Builder(MoreActivity.this)
					.setIcon(R.drawable.ic_launcher)
					.setTitle("众医帮")
					.setMessage("\n"+mShowStr+"\n")
					.setNegativeButton("取消", null)
					.setPositiveButton("查看方案", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									Intent intent = new Intent(
											MoreActivity.this,
											FuruiWebActivity.class);
									intent.putExtra("contentType", 1);
									intent.putExtra("auth", getAuth());
									intent.putExtra("loadURL", HttpManager.host
											+ "/index.php/ncdCase/patientView?ncd_id=28");
									startActivity(intent);
								}
							}).show();
			break;
		case R.id.tips:
			new AlertDialog.Builder(MoreActivity.this)
			.setIcon(R.drawable.ic_launcher)
			.setTitle("小提示")
			.setMessage("\n冻结部分余额将在订单确认后扣除，若取消订单该部分余额将解冻。\n")
			.setNegativeButton("确定", null)
			.show();
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.sign_view:
			// Not yet signed in sends the sign-in request; already signed in opens the sign-in
			// page directly.
			if(InWatchApp.app.getLoginUser().checkIn.equals("0")){
				HttpRequestAPI.signIn(getAuth(), signHandler);
			}else{
				in = new Intent(this, FuruiWebActivity.class).putExtra(
						"contentType", 1).putExtra(
						"loadURL",
						HttpManager.host + HttpManager.h5_signin);
			}
			break;
		case R.id.my_info:
			in = new Intent(this, MyInfoActivity.class);
			break;
		case R.id.record:
			in = new Intent(this, FuruiWebActivity.class).putExtra(
					"contentType", 1).putExtra(
							"loadURL",
					HttpManager.host + HttpManager.h5_record);
			break;
		case R.id.tx_pay:
			// check_queue 0 goes straight to ServicePackActivity; any other value shows
			// mAlertDialog from initViews.
			if(InWatchApp.app.getLoginUser().check_queue == 0){
				Intent _intentMsg = new Intent(this,ServicePackActivity.class);
				startActivity(_intentMsg);
			}else{
				mAlertDialog.show();
			}
			break;
		case R.id.pay:{
			Intent payIntent = new Intent(this,PayActivity.class);
			startActivity(payIntent);
			break;
		}	
		case R.id.my_report:
			in = new Intent(this, FuruiWebActivity.class)
			.putExtra(
					"contentType", 1)
			.putExtra("loadURL",
					HttpManager.host + HttpManager.myinfo)
			.putExtra("title", getString(R.string.my_archives));
			break;
		case R.id.my_acount: // 账户余额
			in = new Intent(this, FuruiWebActivity.class)
			.putExtra(
					"contentType", 1)
					.putExtra("loadURL",
					HttpManager.host + HttpManager.myHuiZhen);
			break;
		case R.id.my_record:{//我的咨询
			Intent _intentMsg = new Intent(this,MyOrderActivity.class);
			startActivity(_intentMsg);
			break;
		}	
		case R.id.my_order:{ // 预约列表
			Intent intent = new Intent(
					this,
					FuruiWebActivity.class);
			intent.putExtra("loadURL", HttpManager.host + HttpManager.myOrder);
			intent.putExtra("title", "预约列表");
			startActivity(intent);
			break;
		}		
		case R.id.my_code:
			in = new Intent(this, InvitationCodeActivity.class);
			break;
		case R.id.my_device:
			in = new Intent(this, MyDeviceActivity.class);
			break;
		case R.id.my_health: // 健康资讯

			in = new Intent(this, FuruiWebActivity.class)
			.putExtra(
					"contentType", 1)
					.putExtra("loadURL",
					HttpManager.host +HttpManager.healthknonalage)
			.putExtra("title", getString(R.string.health_consult));
			break;
		case R.id.my_setting:
			in = new Intent(this, SettingsActivity.class);
			break;
		case R.id.my_sport:
			in = new Intent(this, DietSportActivity.class);
			break;
		}
		// Cases that only show a dialog, send a request or finish leave in null, so nothing starts
		// here.
		if (in != null) {
			startActivity(in);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
	
	/**
	 * Replies to getUserInfo2 sent from onResume; refreshUserInfo updates the shared user first,
	 * and every label below is then drawn from it, including balance and expiry that onResume does
	 * not set.
	 */
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				// A null reply changes nothing; a JSONException thrown anywhere in this block
				// skips every update after it.
				if (response != null) {
					InWatchApp.app.refreshUserInfo(response);
					if(InWatchApp.app.getLoginUser().credit_total != 0){
						mRecordView.setText("我的积分：" +InWatchApp.app.getLoginUser().credit_total);
					}else{
						mRecordView.setText("我的积分：0");
					}
					if(StringUtils.isEmpty(InWatchApp.app.getLoginUser().ncdCaseStr) || InWatchApp.app.getLoginUser().ncdCaseStr.equals("[]")){
						mNcdIcon.setVisibility(View.GONE);
					}else{
						mNcdIcon.setVisibility(View.VISIBLE);
						// This inner catch keeps a bad ncdCaseStr from stopping the balance and
						// expiry updates that follow.
						try {
							JSONArray ncdCaseArray = new JSONArray(InWatchApp.app.getLoginUser().ncdCaseStr);
							JSONObject obj = ncdCaseArray.getJSONObject(0);

							mShowStr = "您已购买" + obj.getString("ncd_name") + "定制管理方案，有效期"
									+ DateUtils.convertToDateString("yyyy/MM/dd", obj.getLong("start_time") * 1000) + "-" 
									+ DateUtils.convertToDateString("yyyy/MM/dd", obj.getLong("end_time")*1000)
									+ "完成方案任务可获最高" + obj.getString("total") + "元奖励,目前已获得" + obj.getString("amount")
									+ "元";

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					if (!TextUtils.isEmpty(InWatchApp.app.getLoginUser().realname)) {
						mNameView.setText(InWatchApp.app.getLoginUser().realname);
					}

					if (InWatchApp.app.getLoginUser().userPhoto != null
							&& !InWatchApp.app.getLoginUser().userPhoto.equals("")
							&& !InWatchApp.app.getLoginUser().userPhoto.equals("null")) {
						getImageLoader().loadImage(InWatchApp.app.getLoginUser().userPhoto, MoreActivity.this.options,
								imgLoaderListener);
					} else {
						// With no photo URL, gender 1 gets the man photo and any other value the
						// woman photo.
						if (InWatchApp.app.getLoginUser().gender == 1){
							
							mPhotoView.setImageResource(R.drawable.petient_default_man_photo);
						}
						else 
							mPhotoView.setImageResource(R.drawable.patient_default_women_photo);
					}
					// frozen "0" hides mTipsView and shows only the balance; any other value adds
					// the frozen amount and shows mTipsView, whose dialog explains it.
					if(InWatchApp.app.getLoginUser().frozen.equals("0")){
						mAcountView.setText("可用余额: " +
								Utils.getFormatDouble(Double.valueOf(InWatchApp.app.getLoginUser().balance), "0") + "元");
						mTipsView.setVisibility(View.GONE);
					}else{
						mAcountView.setText("可用余额: " +
								Utils.getFormatDouble(Double.valueOf(InWatchApp.app.getLoginUser().balance), "0")+" (冻结"+ 
								Utils.getFormatDouble(Double.valueOf(InWatchApp.app.getLoginUser().frozen), "0")+"元)");
						mTipsView.setVisibility(View.VISIBLE);
					}
					// end_time is in seconds, and 0 means the service is not open; otherwise it is
					// formatted as yyyy-MM-dd.
					if(InWatchApp.app.getLoginUser().end_time != 0){
						SimpleDateFormat sdf =   new SimpleDateFormat("yyyy-MM-dd");
				        String time = sdf.format(new Date(InWatchApp.app.getLoginUser().end_time*1000));
				        mDateView.setText(time);
				        // A countDays result of 0 or more labels the button 开通 and a negative
				        // result 续费, so the label depends on where the end date falls against
				        // countDays.
				        if(DateUtils.countDays(time,"yyyy-MM-dd") >= 0){
				        	mTextPayView.setText("开  通");
				        }else{
				        	mTextPayView.setText("续  费");
				        }

					}else{
						mDateView.setText("未开通");
						mTextPayView.setText("开  通");

					}
						
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Only logs the teardown; the handlers and the dialog are not released here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("ddd", "onDestroy MoreActivity................");
	}
	
	/**
	 * 图片加载监听
	 */
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			// On failure the default photo goes on mPhotoView, since loadImage reports no view.
			Utils.setDefaultPhoto(mPhotoView);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// Debug log of the avatar view's measured height, taken before the bitmap is set.
			L.d("mAvatar.getMeasuredHeight():" + mPhotoView.getMeasuredHeight());
				Bitmap btm = null;
				if (loadedImage != null) {
					// Scales to a square of main_photo_size, then rounds with radius half that
					// size, e.g. 80 px gives radius 40. A separate scaled copy is recycled because
					// only the rounded bitmap is displayed.
					btm = Bitmap.createScaledBitmap(loadedImage,
							(int) getResources().getDimension(
									R.dimen.main_photo_size),
							(int) getResources().getDimension(
									R.dimen.main_photo_size), false);
					Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm,
							(int) getResources().getDimension(
									R.dimen.main_photo_size) / 2, Color.WHITE);
					if (btm != loadedImage) {
						btm.recycle();
					}

					// Only the rounded bitmap is shown; when loadedImage is null the view keeps
					// what it had.
					mPhotoView.setImageBitmap(btm1);
				}

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
