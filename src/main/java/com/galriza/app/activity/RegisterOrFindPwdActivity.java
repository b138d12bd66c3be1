/*
 * Runs one screen that either creates an account or resets a password, depending on the "mode"
 * extra in the launching intent. onCreate binds the views, then sets up the form and two 60-second
 * countdowns for that mode, then registers click listeners and an SMS receiver. Asking for a code
 * disables both code buttons, starts the matching countdown and calls the verify-code API. An
 * incoming SMS holding four or more digits in a row is sent through mHandler to fill the code
 * field. The finish button checks the form locally before sending the register or reset request,
 * whose handler shows a toast and, on an "ok" status, closes the screen.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.network.CommonAPI;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterOrFindPwdActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * onClick acts only on this value and MODE_FIND_PWD, while initDatas hides the
	 * registration-only fields for any mode other than this one.
	 */
	public static final String MODE_REGISTER = "register";

	public static final String MODE_FIND_PWD = "findPwd";

	/**
	 * Read from the intent extras in initDatas and dereferenced in onClick, so it must be non-null
	 * before any click arrives.
	 */
	private String mode = null;

	private EditText mPhoneView, mCodeView, mNameView, mPwdView, mConFirePwdView,
	et_invitate_code;

	private EditText mSuggestPhone;

	private Button mSendCodeButton, mFinishButton, mSendCodeVoice;

	private ImageView mBackView;

	private TextView mTitleView;

	private View mSexView;

	private RadioButton mManView, mWoManView;

	/**
	 * mTimer drives the SMS button label and mTimer2 the voice button label; each onFinish
	 * re-enables both buttons so either kind of code can be asked for again.
	 */
	private CountDownTimer mTimer,mTimer2;

	/**
	 * Loading dialog created in register() after the request is sent; the registration handlers
	 * dismiss it when a response or failure arrives.
	 */
	private Dialog dialog;

	private IntentFilter filter2; 
	private	SmsBroadcastReceiver smsReceiver;
	/**
	 * Together with SIGNLE_TIME this gives a 60 000 ms countdown with one tick per 1 000 ms.
	 */
	private final long TOTAL_TIME=60000;
	private final long SIGNLE_TIME=1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registerorfindpwd_layout);
		initViews();
		initDatas();
		initEvents();

	}

	/**
	 * The SMS receiver is registered here and unregistered in onDestroy, so the two calls must
	 * stay paired; the priority is set to the highest int value.
	 */
	private void initEvents() {
		filter2 = new IntentFilter(); 
		filter2.addAction("android.provider.Telephony.SMS_RECEIVED"); 
		filter2.setPriority(Integer.MAX_VALUE); 
		smsReceiver = new SmsBroadcastReceiver(); 
		registerReceiver(smsReceiver, filter2); 
		mFinishButton.setOnClickListener(this);
		mSendCodeButton.setOnClickListener(this);
		mSendCodeVoice.setOnClickListener(this);
		mBackView.setOnClickListener(this);

	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onResume() {
		super.onResume();
	}


	/**
	 * Both timers are built in initDatas, which onCreate runs before initEvents, so they and the
	 * receiver all exist by the time this runs.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(smsReceiver);
		mTimer.cancel();
		mTimer2.cancel();
	}


	/**
	 * In find-password mode the name, sex, referrer phone and invitation code fields are hidden,
	 * since resetPwd reads only phone, code and the two password fields.
	 */
	private void initDatas() {
		mode = getIntent().getExtras().getString("mode");
		if(!mode.equals(MODE_REGISTER)){
			mNameView.setVisibility(View.GONE);
			mSexView.setVisibility(View.GONE);
			mSuggestPhone.setVisibility(View.GONE);
			et_invitate_code.setVisibility(View.GONE);
			mTitleView.setText("找回密码");
			mFinishButton.setText("完成");
		}else{
			mTitleView.setText("新用户注册");
			mFinishButton.setText("完成注册");
		}

		mTimer = new CountDownTimer(TOTAL_TIME, SIGNLE_TIME) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division cuts off the fraction, so a tick at 59 980 ms left shows "59秒".
				mSendCodeButton.setText( millisUntilFinished/1000+"秒");
			}

			@Override
			public void onFinish() {
				mSendCodeButton.setEnabled(true);
				mSendCodeButton.setBackgroundResource(R.drawable.login_btn_bg);
				mSendCodeButton.setTextColor(Color.parseColor("#ffffff"));
				mSendCodeVoice.setBackgroundResource(R.drawable.login_btn_bg);
				mSendCodeVoice.setClickable(true);
				mSendCodeButton.setText("短信证码");
			}
		};
		// Same 60-second countdown as mTimer, but it writes its seconds onto the voice button.
		mTimer2 = new CountDownTimer(TOTAL_TIME, SIGNLE_TIME) {
			@Override
			public void onTick(long millisUntilFinished) {
				mSendCodeVoice.setText( millisUntilFinished/1000+"秒");
			}

			@Override
			public void onFinish() {
				mSendCodeButton.setEnabled(true);
				mSendCodeVoice.setClickable(true);
				mSendCodeButton.setBackgroundResource(R.drawable.login_btn_bg);
				mSendCodeVoice.setTextColor(Color.parseColor("#ffffff"));
				mSendCodeVoice.setBackgroundResource(R.drawable.login_btn_bg);
				mSendCodeVoice.setText("语音验证");
			}
		};
	}

	/**
	 * Binds every widget used later; the male radio button is checked by default, so register()
	 * sends sex "1" unless the other option is chosen.
	 */
	private void initViews() {
		mPhoneView = (EditText)findViewById(R.id.phone);
		mCodeView = (EditText) findViewById(R.id.code);
		mNameView = (EditText) findViewById(R.id.name);
		mSexView = (View)findViewById(R.id.ra_sex);
		mPwdView = (EditText) findViewById(R.id.pwd);
		mManView = (RadioButton) findViewById(R.id.man);
		mManView.setChecked(true);
		mConFirePwdView = (EditText) findViewById(R.id.comfirepwd);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mSendCodeButton = (Button) findViewById(R.id.sendCode);
		mFinishButton = (Button) findViewById(R.id.btn_nextstep);
		mSuggestPhone = (EditText) findViewById(R.id.suggest);
		mSendCodeVoice = (Button) findViewById(R.id.sendCodeVoice);
		et_invitate_code = (EditText) findViewById(R.id.et_invitate_code);
	}

	/**
	 * The two code buttons share getCode and differ only in the type string: "1" for a text
	 * message, "2" for a voice call.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_nextstep:
			if(mode.equals(MODE_REGISTER)){
				register();
			}else if(mode.equals(MODE_FIND_PWD)){
				resetPwd();
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.sendCode:
			getCode("1");
			break;
		case R.id.sendCodeVoice:
			getCode("2");
			break;

		default:
			break;
		}

	}

	/**
	 * An empty phone number only shows a toast: no timer starts and no request is sent.
	 */
	private void getCode(String smsType){
		String _phone = mPhoneView.getText().toString().trim();
		if(TextUtils.isEmpty(_phone)){
			ToastUtil.showToast(this, "请输入您的手机号码");
		}else{
			if("1".equals(smsType)){
				// Disables both code buttons at once so a second request of either kind can't
				// start while a countdown runs.
				mSendCodeButton.setEnabled(false);
				mSendCodeButton.setBackgroundResource(R.drawable.login_btn_bg_enable);
				mSendCodeButton.setTextColor(Color.parseColor("#2886e4"));
				mSendCodeVoice.setBackgroundResource(R.drawable.login_btn_bg_enable);
				mSendCodeVoice.setClickable(false);
				mTimer.start();
			}else{
				mSendCodeButton.setEnabled(false);
				mSendCodeVoice.setClickable(false);
				mSendCodeButton.setBackgroundResource(R.drawable.login_btn_bg_enable);
				mSendCodeVoice.setBackgroundResource(R.drawable.login_btn_bg_enable);
				mSendCodeVoice.setTextColor(Color.parseColor("#2886e4"));
				mTimer2.start();
				// The voice path also shows a notice dialog telling the user a phone call with the
				// code will follow.
				alertDialog();
			}
			// The request goes out after the countdown has started, so the buttons stay locked for
			// the full 60 seconds whatever the server answers.
			CommonAPI.getVerifyCode(_phone, smsType, mVerifyHandler);
		}

	}

	/**
	 * Compares "status" with "ok" after lowercasing, so "OK" also counts as success; a missing
	 * "status" or "message" key raises JSONException and gives the generic error toast, and a null
	 * response does nothing.
	 */
	public JsonHttpResponseHandler mVerifyHandler = new JsonHttpResponseHandler(){
		public void onSuccess(JSONObject response) {
			if(response != null){
				try {
					if(response.getString("status").toLowerCase(Locale.getDefault()).equals("ok")){
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "验证码已发送至您的手机，请注意查收");
					}else{
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了," + response.getString("message"));
					}
				} catch (JSONException e) {
					ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * Same status check as mVerifyHandler, but on success it also closes the screen so the user
	 * goes back to log in.
	 */
	public JsonHttpResponseHandler mSetNewPwdHandler = new JsonHttpResponseHandler(){
		public void onSuccess(JSONObject response) {
			if(response != null){
				try {
					if(response.getString("status").toLowerCase(Locale.getDefault()).equals("ok")){
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "密码已经重置成功，请妥善保管");
						RegisterOrFindPwdActivity.this.finish();
					}else{
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了," + response.getString("message"));
					}
				} catch (JSONException e) {
					ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
					e.printStackTrace();
				}
			}
		};
	};

	/**
	 * A "false" status means the referrer was not found; any other status reads the form again
	 * and, when an invitation code is present, sends the registration with mRegisterHandler as the
	 * callback.
	 */
	private JsonHttpResponseHandler mOldUserHandler = new JsonHttpResponseHandler() { 
		@Override 
		public void onSuccess(JSONObject response) {  
			try {

				if(response.getString("status").toLowerCase(Locale.getDefault()).equals("false"))
				{
					ToastUtil.showToast(RegisterOrFindPwdActivity.this, "推荐人不存在");
					dialog.dismiss();
				}
				else
				{
					String _telphone = mPhoneView.getText().toString().trim();
					String _verfly = mCodeView.getText().toString().trim();
					String _name = mNameView.getText().toString().trim();
					String _sex = "";
					String _password = mPwdView.getText().toString().trim();
					String _suggest = mSuggestPhone.getText().toString().trim();
					// Not trimmed, unlike the other fields, so a code made only of spaces passes
					// the emptiness check.
					String _invitate_code = et_invitate_code.getEditableText().toString();

					if(TextUtils.isEmpty(_invitate_code))
					{
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "当前为邀请注册制,请填写邀请码");
					}
					else {
						HttpRequestAPI.openRegister(_telphone, _verfly, _name, _sex, _password, _invitate_code, _suggest, mRegisterHandler);
					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
				dialog.dismiss();
			}
		}
		@Override 
		public void onFailure(Throwable error) {   
			dialog.dismiss();
			ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
		}
	};

	/**
	 * On "ok" the phone and password are put on the launching intent and returned with RESULT_OK,
	 * so the calling screen can read them from the result.
	 */
	public JsonHttpResponseHandler mRegisterHandler = new JsonHttpResponseHandler() { 
		public void onSuccess(JSONObject response) { 
			dialog.dismiss();
			if(response != null){
				try {
					if(response.getString("status").toLowerCase(Locale.getDefault()).equals("ok")){
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "注册成功");
						Intent intent = RegisterOrFindPwdActivity.this.getIntent();
						intent.putExtra("phone", mPhoneView.getText().toString().trim());
						intent.putExtra("pwd", mPwdView.getText().toString().trim());
						RegisterOrFindPwdActivity.this.setResult(Activity.RESULT_OK, intent);
						RegisterOrFindPwdActivity.this.finish();
					}
					else{
						ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了," + response.getString("message"));
					}
				} catch (JSONException e) {
					ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
					e.printStackTrace();
				}
			}  
		} 

		@Override 
		public void onFailure(Throwable error, String content) { 
			// The two-argument failure callback hands off to the one-argument one, so both failure
			// paths dismiss the loading dialog and show the same toast.
			onFailure(error);
		} 

		@Override 
		public void onFailure(Throwable error) {    
			dialog.dismiss();
			ToastUtil.showToast(RegisterOrFindPwdActivity.this, "出错了");
		}
	}; 

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast each: phone,
	 * code, name, name format, password, confirmation, invitation code.
	 */
	private void register()
	{
		String _telphone = mPhoneView.getText().toString().trim();
		String _verfly = mCodeView.getText().toString().trim();
		String _name = mNameView.getText().toString().trim();
		String _sex = "";
		String _password = mPwdView.getText().toString().trim();
		String _confirPassword = mConFirePwdView.getText().toString().trim();
		String _suggest = mSuggestPhone.getText().toString().trim();
		String _invitate_code = et_invitate_code.getEditableText().toString();

		if(TextUtils.isEmpty(_telphone)){
			ToastUtil.showToast(this, "请输入您的手机号码");
		}else if(TextUtils.isEmpty(_verfly)){
			ToastUtil.showToast(this, "请输入您收到的验证码");
		}else if(TextUtils.isEmpty(_name)){
			ToastUtil.showToast(this, "请输入您的姓名");
		}else{

			// Accepts only characters in U+4E00–U+9FFF; combined with the length check, a
			// one-character name or any name with Latin letters or spaces is rejected.
			Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FFF]+$");

			Matcher matcher = pattern.matcher(_name);

			if (!matcher.matches() || _name.length() < 2) {
				ToastUtil.showToast(this, "请输入正确的姓名");
			}else{
				if(mManView.isChecked()){
					_sex = "1";
				}else
				{
					_sex = "2";
				}

				// Password length must be 6 to 16 characters inclusive: "abc12" fails the lower
				// bound and a 17-character string fails the upper one.
				if(TextUtils.isEmpty(_password)){
					ToastUtil.showToast(this, "请输入您的密码");
				}else if(_password.length() < 6){
					ToastUtil.showToast(this, "密码不能小于6位");
				}else if(_password.length() > 16){
					ToastUtil.showToast(this, "密码不能大于16位");
				}else if(TextUtils.isEmpty(_confirPassword)){
					ToastUtil.showToast(this, "请再次输入您的密码");
				}else if(!_password.equals(_confirPassword)){
					ToastUtil.showToast(this, "两次输入的密码不一致");
				}else if(TextUtils.isEmpty(_invitate_code)){
					ToastUtil.showToast(this, "邀请码不能为空，请向朋友索取");
				}else {
					HttpRequestAPI.openRegister(_telphone, _verfly, _name, _sex, _password, _invitate_code, _suggest, mRegisterHandler);
					// Created just after the request is sent and dismissed by mRegisterHandler on
					// success or failure.
					dialog = ToastUtils.showToastDialogNoClose(this, "正在加载...", 1,true);
				}
			}
		}
	}

	/**
	 * Same phone, code and confirmation checks as register(), but only a minimum password length
	 * of 6 is enforced and no name or invitation code is read.
	 */
	private void resetPwd(){
		String _phone = mPhoneView.getText().toString().trim();
		String _pwd = mPwdView.getText().toString().trim();
		String _conPwd = mConFirePwdView.getText().toString().trim();
		String _code =  mCodeView.getText().toString().trim();
		if(TextUtils.isEmpty(_phone)){
			ToastUtil.showToast(this, "请输入您的手机号码");
		}else if(TextUtils.isEmpty(_code)){
			ToastUtil.showToast(this, "请输入您收到的验证码");
		}else if(TextUtils.isEmpty(_pwd)){
			ToastUtil.showToast(this, "请输入您的密码");
		}else if(_pwd.length() < 6){
			ToastUtil.showToast(this, "密码不能小于6位");
		}else if(TextUtils.isEmpty(_conPwd)){
			ToastUtil.showToast(this, "请再次输入您的密码");
		}else if(!_pwd.equals(_conPwd)){
			ToastUtil.showToast(this, "两次输入的密码不一致");
		} else{
			CommonAPI.setNewPwd(_phone, _code, _pwd, mSetNewPwdHandler);
		}
	}

	
	/**
	 * Message 100 carries the code string taken from an SMS and writes it into the code field; any
	 * other message is ignored.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				String code =(String) msg.obj;
				mCodeView.setText(code);
				break;

			default:
				break;
			}
		}
	};

	private class SmsBroadcastReceiver extends BroadcastReceiver
	{
		@Override 
		public void onReceive(Context context, Intent intent) { 
			// The "pdus" extra holds one raw PDU per message part; each part is parsed and
			// searched separately, so a later matching part overwrites the code set by an earlier
			// one.
			Object[] objs = (Object[]) intent.getExtras().get("pdus"); 
			for (Object obj : objs) { 
				byte[] pdu = (byte[]) obj; 
				SmsMessage sms = SmsMessage.createFromPdu(pdu); 
				String message = sms.getMessageBody(); 
				String from = sms.getOriginatingAddress();
				Log.d("logo", "from     "+from);		
				// Only messages with a non-empty sender are searched for a code.
				if (!TextUtils.isEmpty(from)) { 
					String code = patternCode(message); 
					if (!TextUtils.isEmpty(code)) {
						Message msg = new Message();
						msg.what = 100;
						msg.obj = code;
						mHandler.sendMessage(msg);
					} 
				} 
			} 
		} 
	}



	/**
	 *匹配短信中至少4位的连续数字（验证码等）
	 * @param patternContent
	 * @return
	 */
	private String patternCode(String patternContent) { 
		// Takes the first run of four or more digits, and the match is greedy: "code 123456, valid
		// 5 min" gives "123456", while "ref 12 and 345" gives null.
		String patt ="[0-9]{4,}";
		String dynamicPassword=null;
		if (TextUtils.isEmpty(patternContent)) { 
			return null; 
		} 
		Pattern p = Pattern.compile(patt); 
		Matcher matcher = p.matcher(patternContent); 
		if (matcher.find()) { 
			dynamicPassword = matcher.group(); 
		} 
		return dynamicPassword; 
	}

	/**
	 * Purely a notice: the only button has an empty listener, so pressing it just closes the
	 * dialog and starts nothing.
	 */
	private void alertDialog(){
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setTitle("温馨提示"); //设置对话框标题
		builder.setMessage("众医帮将给您拨打电话，通过语音播报验证码，请注意来电"); //设置提示内容
		builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() { //设置对话框的按钮
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
			}
		});
		builder.create().show(); //生成显示对话框
	}
}
