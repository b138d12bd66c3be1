/*
 * Collects either an existing account's phone number or a new person's registration details, sends
 * them to the server through HttpRequestAPI, and returns the resulting Family to the caller as the
 * activity result. Two tabs switch between the existing-user form and the new-user form, and the
 * commit button's label records which form is showing, so onClick reads that label to choose
 * between oldUser and register. Each request opens a progress dialog that cannot be closed, stored
 * in the dialog field, and the matching response handler dismisses it before parsing. When the
 * launching intent carries the boolean extra "only" set to true, the tabs are hidden and only
 * registration is offered.
 */
package com.galriza.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.common.model.Family;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 付费注册
 */
public class PayRegisterActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * mPhone1 and mPhone2 belong to the existing-user form and must hold the same number; the
	 * other four edit fields belong to the new-user form.
	 */
	private EditText mEditPhone, mEditName, mEditPwd, mEditComPwd, mPhone1,
			mPhone2;
	private TextView mTitleView, mServiceComment, mLeftTab, mRightTab,
			mTitleLady, mTitleGent;
	private Button mCommitBtn;
	private RadioButton mRadioGent, mRadioLady;
	private View mCheckUserLayout, mLeftView, mRightView;
	private ImageView mBackView;
	private CheckBox mServiceCheckBox;
	/**
	 * Progress dialog for the request in flight; oldUser or register sets it just before sending,
	 * and whichever handler answers dismisses it.
	 */
	private Dialog dialog;
	/**
	 * Gender code sent to the server and stored in the Family: 1 for the gentleman row, 2 for the
	 * lady row; it starts at 1, matching the gentleman choice.
	 */
	private int gender = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_register_layout);
		// Views must be looked up first because initEvents and initDatas both use the fields
		// filled by initViews.
		initViews();
		initEvents();
		initDatas();
	}

	private void initViews() {
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mEditPhone = (EditText) findViewById(R.id.ed_phone);
		mPhone1 = (EditText) findViewById(R.id.phone1);
		mPhone2 = (EditText) findViewById(R.id.phone2);
		mLeftTab = (TextView) findViewById(R.id.left);
		mRightTab = (TextView) findViewById(R.id.right);
		mLeftView = findViewById(R.id.old_user_view);
		mRightView = findViewById(R.id.new_user_view);
		mEditName = (EditText) findViewById(R.id.ed_name);
		mEditPwd = (EditText) findViewById(R.id.ed_pwd);
		mServiceComment = (TextView) findViewById(R.id.user_paper);
		mCommitBtn = (Button) findViewById(R.id.register);
		mEditComPwd = (EditText) findViewById(R.id.ed_comfire_pwd);
		mRadioGent = (RadioButton) findViewById(R.id.radio_gentman);
		mRadioLady = (RadioButton) findViewById(R.id.radio_lady);
		mCheckUserLayout = findViewById(R.id.check_old_or_new);
		mTitleLady = (TextView) findViewById(R.id.title_lady);
		mTitleGent = (TextView) findViewById(R.id.title_gentman);
		mServiceCheckBox = (CheckBox) findViewById(R.id.checkbox);
	}

	private void initEvents() {
		mBackView.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.ly_gentman).setOnClickListener(this);
		findViewById(R.id.ly_lady).setOnClickListener(this);
		mServiceComment.setOnClickListener(this);
		mLeftTab.setOnClickListener(this);
		mRightTab.setOnClickListener(this);
	}

	private void initDatas() {
		mTitleView.setText("快速注册");
		// In "only" mode the tab bar is hidden and the new-user form is forced visible with the
		// register label, so every commit goes to register.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("only")
				&& getIntent().getExtras().getBoolean("only")) {
			mCheckUserLayout.setVisibility(View.GONE);
			mCommitBtn.setText("注    册");
			mLeftView.setVisibility(View.GONE);
			mRightView.setVisibility(View.VISIBLE);
		}
		/*
		 * 使《会员服务协议》蓝色显示
		 */
		String content = mServiceComment.getText().toString();
		SpannableStringBuilder builder = new SpannableStringBuilder(content);
		ForegroundColorSpan span1 = new ForegroundColorSpan(Color.BLACK);
		ForegroundColorSpan span2 = new ForegroundColorSpan(
				Color.parseColor("#005fff"));
		// Characters 0–1 are colored black and 2–7 blue, so the layout text must be at least eight
		// characters long or setSpan throws.
		builder.setSpan(span1, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(span2, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mServiceComment.setText(builder);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switching to the existing-user form also changes the button label away from the register
		// text, which routes later commits to oldUser.
		case R.id.left:
			mLeftTab.setBackgroundResource(R.drawable.button_left_selected);
			mLeftTab.setTextColor(Color.WHITE);
			mRightTab.setTextColor(Color.parseColor("#000000"));
			mRightTab.setBackgroundResource(R.drawable.button_right);
			mLeftView.setVisibility(View.VISIBLE);
			mRightView.setVisibility(View.GONE);
			mCommitBtn.setText("确    定");
			break;
		case R.id.right:
			mLeftTab.setBackgroundResource(R.drawable.button_left);
			mRightTab
					.setBackgroundResource(R.drawable.button_right_selected);
			mLeftTab.setTextColor(Color.parseColor("#000000"));
			mRightTab.setTextColor(Color.WHITE);
			mLeftView.setVisibility(View.GONE);
			mRightView.setVisibility(View.VISIBLE);
			mCommitBtn.setText("注    册");
			break;
		case R.id.user_paper:
			Intent intent = new Intent(this, FuruiWebActivity.class);
			intent.putExtra("contentType", 0);
			intent.putExtra("title", "会员服务协议");
			intent.putExtra("loadURL", "http://www.healthapp.example/handbook.html");
			startActivity(intent);
			break;
		case R.id.btn_back:
			// The chooser layout is gone only in "only" mode, so backing out there reports result
			// code 80 instead of the default result.
			if (mCheckUserLayout.getVisibility() == View.GONE) {
				setResult(80);
			}
			finish();
			break;
		case R.id.ly_gentman:
			Log.d("ddd", "选择男");
			mRadioGent.setChecked(true);
			mRadioLady.setChecked(false);
			gender = 1;
			mTitleGent.setTextColor(Color.parseColor("#000000"));
			mTitleLady.setTextColor(Color.parseColor("#696969"));
			break;
		case R.id.ly_lady:
			Log.d("ddd", "选择女");
			mRadioGent.setChecked(false);
			mRadioLady.setChecked(true);
			gender = 2;
			mTitleGent.setTextColor(Color.parseColor("#696969"));
			mTitleLady.setTextColor(Color.parseColor("#000000"));
			break;
		// Dispatch depends on the exact label text, including its inner spaces, as set in
		// initDatas and the tab cases; a label that differs by even one space sends commits to
		// oldUser.
		case R.id.register:
			if (mCommitBtn.getText().toString().equals("注    册")) {
				register();
			} else {
				oldUser();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加老用户
	 */
	private void oldUser() {
		String phone1 = mPhone1.getText().toString().trim();
		String phone2 = mPhone2.getText().toString().trim();
		if (TextUtils.isEmpty(phone1)) {
			ToastUtil.showToast(this, "请输入手机号");
			return;
		}
		// Compares against the logged-in user's number so that users cannot add their own account;
		// this check runs before the second entry is read.
		if(phone1.equals(InWatchApp.app.getLoginUser().mobile)){
			ToastUtil.showToast(this, "不能添加自己");
			return;
		}
		if (TextUtils.isEmpty(phone2)) {
			ToastUtil.showToast(this, "请再次输入手机号");
			return;
		}
		if (!phone1.equals(phone2)) {
			ToastUtil.showToast(this, "两次输入不一致");
			return;
		}
		dialog = ToastUtils.showToastDialogNoClose(this, "正在验证手机号...",
				1, false);
		// The outcome arrives in mOldUserHandler, which builds the Family from the server's record
		// rather than from the form.
		HttpRequestAPI.checkPhone(phone1, mOldUserHandler);
	}

	private void register() {
		String phone = mEditPhone.getText().toString().trim();
		String name = mEditName.getText().toString().trim();
		String pwd = mEditPwd.getText().toString().trim();
		String cmfPwd = mEditComPwd.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, "请输入手机号");
			return;
		}
		if (phone.equals(InWatchApp.app.getLoginUser().mobile)) {
			ToastUtil.showToast(this, "不能注册自己账号");
			return;
		}
		// Only the length is checked, so any 11-character entry passes; the self-registration
		// check above runs first.
		if (phone.length() != 11) {
			ToastUtil.showToast(this, "请输入正确的手机号");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this, "请输入您的姓名");
			return;
		}
		// Accepts only characters in the CJK Unified Ideographs range U+4E00–U+9FFF, at least two
		// of them, so a two-character Chinese name passes while "Li" or a name with an inner space
		// fails.
		Pattern pattern = Pattern.compile("^[\u4e00-\u9fff]+$");
		Matcher matcher = pattern.matcher(name);
		if (matcher.matches() && name.length() >= 2) {
		} else {
			ToastUtil.showToast(this, "请输入正确的姓名");
			return;
		}
		if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(this, "请输入密码");
			return;
		}
		// After trimming, lengths 6 through 16 are accepted; a 5-character password stops here and
		// a 17-character one at the next check.
		if (pwd.length() < 6) {
			ToastUtil.showToast(this, "密码必须大于6位");
			return;
		}
		if (pwd.length() > 16) {
			ToastUtil.showToast(this, "密码必须小于16位");
			return;
		}
		if (TextUtils.isEmpty(cmfPwd)) {
			ToastUtil.showToast(this, "请再次输入密码");
			return;
		}
		if (!pwd.equals(cmfPwd)) {
			ToastUtil.showToast(this, "两次密码输入不一致");
			return;
		}
		if (!mServiceCheckBox.isChecked()) {
			ToastUtil.showToast(this, "请同意会员服务");
			return;
		}
		dialog = ToastUtils.showToastDialogNoClose(this, "正在验证手机号...",
				1, false);
		// Gender is sent as its decimal string, "1" or "2"; the response arrives in mHandler.
		HttpRequestAPI.payRegister(getAuth(), phone, name,
				gender + "", pwd, mHandler);
	}

	/**
	 * Both handlers share the dialog field and dismiss it before parsing, so a JSON error leaves
	 * the screen open with a general error toast.
	 */
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error) {
			dialog.dismiss();
			ToastUtil.showToast(PayRegisterActivity.this, "出错了");
		}

		@Override
		public void onSuccess(JSONObject response) {
			dialog.dismiss();
			try {
				if (response.getString("status").equals("ok")) {

					// The Family is built from the form fields as they read when the response
					// arrives, not from the values captured when the request was sent.
					Family mFamily = new Family();
					mFamily.setGender(gender + "");
					mFamily.setName(mEditName.getText().toString().trim());
					mFamily.setPhone(mEditPhone.getText().toString().trim());
					mFamily.setPwd(mEditPwd.getText().toString().trim());
					mFamily.setIsPerfect(0);
					// The new account's id sits at data.info.patient_info.user_id; if any step of
					// that path is missing, a JSONException is thrown and the general error toast
					// is shown.
					mFamily.setId(response.getJSONObject("data")
							.getJSONObject("info")
							.getJSONObject("patient_info")
							.getString("user_id"));
					// The launching intent itself is reused as the result intent that carries the
					// Family.
					Intent _intent = PayRegisterActivity.this.getIntent();
					_intent.putExtra("family", mFamily);
					if (getIntent().getExtras() != null
							&& getIntent().getExtras().containsKey("only")
							&& getIntent().getExtras().getBoolean("only")) {
						// In "only" mode, success is followed by a prompt offering to open
						// membership, and the user's answer decides which result code is returned.
						new AlertDialog.Builder(PayRegisterActivity.this)
								.setIcon(R.drawable.ic_launcher)
								.setTitle("健康助手")
								.setMessage(
										"\n注册成功！为家人开通会员服务，可享受专属医管家一对一咨询、长期健康管理等多重特权，现在开通吗？\n")
								.setPositiveButton("开通",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Accepting returns code 80 with no intent, so the
												// caller does not receive the new Family here.
												setResult(80);
												finish();
											}

										})
								.setNegativeButton("取消",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int whichButton) {
												// Declining returns code 23 together with the intent
												// carrying the Family.
												setResult(23, _intent);
												finish();
											}

										}).show();
					} else {
						// In tab mode, a new registration returns code 22 with the Family, the
						// same code the existing-user path uses.
						setResult(22, _intent);
						finish();
					}
				} else {
					// Any status other than "ok" shows the server's text from data.message; if
					// that key is missing, the catch below shows the general error instead.
					ToastUtil.showToast(PayRegisterActivity.this, response
							.getJSONObject("data").getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(PayRegisterActivity.this, "出错了");
			}
		}
	};

	private JsonHttpResponseHandler mOldUserHandler = new JsonHttpResponseHandler() {

		@Override
		public void onFailure(Throwable error) {
			dialog.dismiss();
			ToastUtil.showToast(PayRegisterActivity.this, "出错了");
		}

		@Override
		public void onSuccess(JSONObject response) {
			dialog.dismiss();
			try {
				// Only a status equal to "false", in any letter case, means not found; every other
				// value is treated as an existing account.
				if (response.getString("status").toLowerCase().equals("false")) {
					ToastUtil.showToast(PayRegisterActivity.this,
							"账户不存在，请检查输入或添加新用户");
				} else {
					JSONObject data = response.getJSONObject("data");
					Family mFamily = new Family();
					// Every field is read from data with a required getter, so one missing key
					// aborts the whole result through the catch below.
					mFamily.setAvatar(data.getString("avatar"));
					mFamily.setName(data.getString("realname"));
					mFamily.setGender(data.getString("gender"));
					mFamily.setPhone(data.getString("username"));
					mFamily.setId(data.getString("user_id"));
					mFamily.setIsPerfect(data.getInt("is_perfect"));
					Intent _intent = PayRegisterActivity.this.getIntent();
					_intent.putExtra("family", mFamily);
					// Returns code 22 with the server's record, the same code the tab-mode
					// registration path uses.
					setResult(22, _intent);
					finish();
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(PayRegisterActivity.this, "出错了");
			}
		}
	};
}
