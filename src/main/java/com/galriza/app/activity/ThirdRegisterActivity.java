/*
 * Completes sign-up for a user arriving from a third-party login: the caller's Intent supplies
 * openid, nickname and sex, which prefill the form. The send-code button starts a 60-second
 * countdown and requests an SMS code. Submit checks that phone, code and name are non-empty and
 * posts them together with the openid. mRegiHandler saves the returned username and auth, then
 * finishes with result 101 carrying the first callback URL and the auth, but rejects accounts
 * whose modelid is present and not 10.
 */
package com.galriza.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信登录的新用户绑定手机号：手机号 + 短信验证码 + 姓名、性别，提交到 openRegi。
 * 成功后保存登录状态，以 101 返回 LoginActivity，带上 SSO 回调地址 callback 和 eauth。
 */
public class ThirdRegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mPhoneView, mCodeView, mNameView;

	private RadioButton mManView, mWoManView;

	private Button mSendCodeButton;

	/**
	 * Counts down the wait before another code can be sent; it is cancelled in onDestroy so ticks
	 * stop touching a destroyed screen's button.
	 */
	private CountDownTimer mTimer;

	private Dialog dialog;

	/**
	 * Identifier taken from the caller's Intent and sent unchanged with the registration.
	 */
	private String openid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_third_register);
		initViews();
		initDatas();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("绑定手机号");
		mPhoneView = (EditText) findViewById(R.id.phone);
		mCodeView = (EditText) findViewById(R.id.code);
		mNameView = (EditText) findViewById(R.id.name);
		mManView = (RadioButton) findViewById(R.id.man);
		mWoManView = (RadioButton) findViewById(R.id.woman);
		mSendCodeButton = (Button) findViewById(R.id.sendCode);
		mSendCodeButton.setOnClickListener(this);
		findViewById(R.id.btn_nextstep).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initDatas() {
		openid = getIntent().getStringExtra("openid");
		mNameView.setText(getIntent().getStringExtra("wechat_nickname"));
		// 微信的性别：1 男，2 女，0 未知（按男）
		if ("2".equals(getIntent().getStringExtra("wechat_sex"))) {
			mWoManView.setChecked(true);
		} else {
			mManView.setChecked(true);
		}
		// 60000 ms in total with a tick every 1000 ms; the label shows whole seconds left by
		// integer division, so 59999 ms left shows 59.
		mTimer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				mSendCodeButton.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				mSendCodeButton.setEnabled(true);
				mSendCodeButton.setText("获取验证码");
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.sendCode:
			getCode();
			break;
		case R.id.btn_nextstep:
			commit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTimer.cancel();
	}

	private void getCode() {
		String _phone = mPhoneView.getText().toString().trim();
		if (TextUtils.isEmpty(_phone)) {
			ToastUtil.showToast(this, "请输入您的手机号码");
		} else {
			// The button is disabled and the timer started before the request, so a second code
			// cannot be requested until onFinish re-enables the button, even if the request fails.
			mSendCodeButton.setEnabled(false);
			mTimer.start();
			CommonAPI.getVerifyCode(_phone, "1", mVerifyHandler);
		}
	}

	private void commit() {
		String _telphone = mPhoneView.getText().toString().trim();
		String _verfly = mCodeView.getText().toString().trim();
		String _name = mNameView.getText().toString().trim();
		if (TextUtils.isEmpty(_telphone)) {
			ToastUtil.showToast(this, "请输入您的手机号码");
		} else if (TextUtils.isEmpty(_verfly)) {
			ToastUtil.showToast(this, "请输入您收到的验证码");
		} else if (TextUtils.isEmpty(_name)) {
			ToastUtil.showToast(this, "请输入您的姓名");
		} else {
			// Sex is sent as 1 when the man button is checked and as 2 otherwise.
			String _sex = mManView.isChecked() ? "1" : "2";
			// Stored in dialog so both registration callbacks can dismiss it.
			dialog = ToastUtils.showToastDialogNoClose(this, "正在提交...", 1, true);
			HttpRequestAPI.openRegi(_telphone, _verfly, _sex, _name, openid, "1", mRegiHandler);
		}
	}

	private JsonHttpResponseHandler mVerifyHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response.getString("status").toLowerCase(Locale.getDefault()).equals("ok")) {
					ToastUtil.showToast(ThirdRegisterActivity.this, "验证码已发送至您的手机，请注意查收");
				} else {
					ToastUtil.showToast(ThirdRegisterActivity.this, "出错了," + response.getString("message"));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(ThirdRegisterActivity.this, "出错了");
				e.printStackTrace();
			}
		}
	};

	private JsonHttpResponseHandler mRegiHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			// Dismissed first, so every outcome below, a parse error included, leaves no spinner
			// showing.
			dialog.dismiss();
			try {
				if (response.getString("status").toLowerCase(Locale.getDefault()).equals("ok")) {
					JSONObject data = response.getJSONObject("data");
					// An absent modelid is accepted, as is 10; any other value shows the
					// patient-only message and stores nothing.
					if (!data.has("modelid") || data.getInt("modelid") == 10) {
						String eauth = data.getString("auth");
						// 与账号密码登录一样保存登录状态
						getSharedPreferences("patient_acount", Context.MODE_PRIVATE).edit()
								.putString("acount", data.getString("username")).commit();
						// The username goes to one preference file and the auth, login flag and
						// login time to another; commit writes synchronously before the result is
						// returned.
						SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
						sp.edit().putString("auth", eauth).putBoolean("isLogin", true)
								.putLong("last_login_time", System.currentTimeMillis()).commit();
						Intent intent = new Intent();
						// Only the first element of the callback array is passed on; an empty
						// array throws JSONException and shows the generic error.
						intent.putExtra("callback", data.getJSONArray("callback").getString(0));
						intent.putExtra("eauth", eauth);
						setResult(101, intent);
						finish();
					} else {
						ToastUtil.showToast(ThirdRegisterActivity.this, "患者端必须患者账号登陆！");
					}
				} else {
					ToastUtil.showToast(ThirdRegisterActivity.this, "出错了," + response.getString("message"));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(ThirdRegisterActivity.this, "出错了");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			dialog.dismiss();
			ToastUtil.showToast(ThirdRegisterActivity.this, "网络错误,请检查网络设置");
		}
	};
}
