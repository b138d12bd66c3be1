/*
 * Collects a person to hand back to the calling screen: either an existing account found by phone
 * number, or the details for a new account. Two tabs switch between an old-user panel and a
 * new-user panel. The commit button's label decides whether onClick runs oldUser or register. Each
 * path validates its own fields, stores a blocking dialog in the shared dialog field and asks the
 * server about the phone number. The matching handler dismisses that dialog, then either finishes
 * with result code 22 plus an Intent, or 21 with the data left in a static field, or shows a
 * message.
 */
package com.galriza.app.newui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.newui.activity.ServicePackActivity;
import com.galriza.app.data.common.model.Family;
import com.galriza.app.network.HttpRequestAPI;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PayRegisterActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackView;
	private TextView mTitleView;
	private EditText mPhone1, mPhone2;
	private View mLeftView, mRightView;
	private EditText mEditPhone, mEditName, mEditPwd, mEditComPwd;
	private TextView mLeftTab, mRightTab;
	private Button mCommitBtn;
	private RadioButton mRadioGent, mRadioLady;
	private TextView mTitleLady, mTitleGent;
	/**
	 * Gender code stored on a new account: 1 after the gentleman row is tapped, 2 after the lady
	 * row; it starts at 1, so an untouched choice submits 1.
	 */
	private int gender = 1;

	/**
	 * Progress dialog for the phone check; both handlers dismiss it on reply, so it is assigned
	 * before each request is sent.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_register_layout);
		// Order matters: initEvents attaches listeners to the views initViews found, and initDatas
		// writes to mTitleView.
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
		mLeftView = (View) findViewById(R.id.old_user_view);
		mRightView = (View) findViewById(R.id.new_user_view);
		mEditName = (EditText) findViewById(R.id.ed_name);
		mEditPwd = (EditText) findViewById(R.id.ed_pwd);
		mCommitBtn = (Button) findViewById(R.id.register);
		mEditComPwd = (EditText) findViewById(R.id.ed_comfire_pwd);
		mRadioGent = (RadioButton) findViewById(R.id.radio_gentman);
		mRadioLady = (RadioButton) findViewById(R.id.radio_lady);
		mTitleLady = (TextView) findViewById(R.id.title_lady);
		mTitleGent = (TextView) findViewById(R.id.title_gentman);
	}

	private void initEvents() {
		mBackView.setOnClickListener(this);
		findViewById(R.id.register).setOnClickListener(this);
		findViewById(R.id.ly_gentman).setOnClickListener(this);
		findViewById(R.id.ly_lady).setOnClickListener(this);
		mLeftTab.setOnClickListener(this);
		mRightTab.setOnClickListener(this);
	}

	private void initDatas() {
		mTitleView.setText("快速注册");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The old-user tab sets the button label to "确定", which is what later sends a
		// register-button click to oldUser.
		case R.id.left:
			mLeftTab.setBackgroundResource(R.drawable.button_left_selected);
			mLeftTab.setTextColor(Color.WHITE);
			mRightTab.setTextColor(Color.parseColor("#000000"));
			mRightTab.setBackgroundResource(R.drawable.button_right);
			mLeftView.setVisibility(View.VISIBLE);
			mRightView.setVisibility(View.GONE);
			mCommitBtn.setText("确定");
			break;
		// The new-user tab sets the label to "注册"; the button text is the only record of which tab
		// is active, so changing either label string changes the routing below.
		case R.id.right:
			mLeftTab.setBackgroundResource(R.drawable.button_left);
			mRightTab.setBackgroundResource(R.drawable.button_right_selected);
			mLeftTab.setTextColor(Color.parseColor("#000000"));
			mRightTab.setTextColor(Color.WHITE);
			mLeftView.setVisibility(View.GONE);
			mRightView.setVisibility(View.VISIBLE);
			mCommitBtn.setText("注册");
			break;
		case R.id.btn_back:
			finish();
			break;
		// Each gender row keeps both radio buttons, the gender field and the two title colours in
		// step, since the radios are set here rather than grouped.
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
		case R.id.register:
			// Exact comparison with the new-user label; any other text, including the initial
			// layout text, goes to oldUser.
			if (mCommitBtn.getText().toString().equals("注册"))
				register();
			else
				oldUser();
			break;
		default:
			break;
		}
	}

	/**
	 * 确定老用户
	 */
	private void oldUser() {
		String phone1 = mPhone1.getText().toString().trim();
		String phone2 = mPhone2.getText().toString().trim();
		// Checks run in order and the first failure shows its message and sends nothing; the
		// self-check compares with the logged-in user's mobile, and unlike register there is no
		// length check.
		if (TextUtils.isEmpty(phone1)) {
			ToastUtil.showToast(this, "请输入手机号");
		} else if (phone1.equals(InWatchApp.app.getLoginUser().mobile)) {
			ToastUtil.showToast(this, "不能添加自己");
		} else if (TextUtils.isEmpty(phone2)) {
			ToastUtil.showToast(this, "请再次输入手机号");
		} else if (!phone1.equals(phone2)) {
			ToastUtil.showToast(this, "两次输入不一致");
		} else {
			dialog = ToastUtils.showToastDialogNoClose(this, "正在验证手机号...", 1,
					false);
			HttpRequestAPI.checkPhone(phone1, mOldUserHandler);
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		String phone = mEditPhone.getText().toString().trim();
		String name = mEditName.getText().toString().trim();
		String pwd = mEditPwd.getText().toString().trim();
		String comPwd = mEditComPwd.getText().toString().trim();

		// Example: "13800000000" passes the 11-character check, and a password "12345" fails the
		// minimum while "123456" passes.
		if (TextUtils.isEmpty(phone)) {
			ToastUtil.showToast(this, "请输入手机号");
		} else if (phone.equals(InWatchApp.app.getLoginUser().mobile)) {
			ToastUtil.showToast(this, "不能注册自己账号");
		} else if (phone.length() != 11) {
			ToastUtil.showToast(this, "请输入正确的手机号");
		} else if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this, "请输入姓名");
		} else if (TextUtils.isEmpty(pwd)) {
			ToastUtil.showToast(this, "请输入密码");
		} else if (pwd.length() < 6) {
			ToastUtil.showToast(this, "密码必须大于6位");
		} else if (TextUtils.isEmpty(comPwd)) {
			ToastUtil.showToast(this, "请再次输入密码");
		} else if (!pwd.equals(comPwd)) {
			ToastUtil.showToast(this, "两次密码输入不一致");
		} else {

			dialog = ToastUtils.showToastDialogNoClose(this, "正在验证手机号...", 1,
					false);
			// mHandler does not receive these values; on reply it reads the name, phone and
			// password fields again.
			HttpRequestAPI.checkPhone(phone, mHandler);
		}
	}

	/**
	 * Reply to the new-account check: a "status" of "false" in any letter case means the number is
	 * free, so the form becomes a Family and the screen finishes with 21; any other status means
	 * the number exists and the user is pointed to the old-user tab.
	 */
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			dialog.dismiss();
			try {
				if (response.getString("status").toLowerCase().equals("false")) {
					Family family = new Family();
					family.setGender(gender + "");
					family.setName(mEditName.getText().toString().trim());
					family.setPhone(mEditPhone.getText().toString().trim());
					family.setPwd(mEditPwd.getText().toString().trim());
					family.setSelected(false);
					// setResult(21) passes no Intent, so this static field is the only way the new
					// Family leaves this screen.
					ServicePackActivity.mCurrentAddFamily = family;
					setResult(21);
					finish();
				} else {
					ToastUtil.showToast(PayRegisterActivity.this,
							"手机号已经存在，请选择老用户输入手机号直接添加");
				}
			} catch (JSONException e) {
				// A reply without a "status" string also ends here, with the generic error toast.
				e.printStackTrace();
				ToastUtil.showToast(PayRegisterActivity.this, "出错了");
			}
		};

		@Override
		public void onFailure(Throwable error) {
			dialog.dismiss();
			ToastUtil.showToast(PayRegisterActivity.this, "出错了");
		};
	};

	/**
	 * Reply to the old-user check, with the opposite meaning: "false" means no such account.
	 * Otherwise the "data" object's avatar, realname, username and user_id fill a Family that is
	 * returned as the "family" extra with code 22.
	 */
	private JsonHttpResponseHandler mOldUserHandler = new JsonHttpResponseHandler() {

		public void onSuccess(JSONObject response) {
			dialog.dismiss();
			try {
				if (response.getString("status").toLowerCase().equals("false")) {
					ToastUtil.showToast(PayRegisterActivity.this,
							"账户不存在，请检查输入或添加新用户");
				} else {
					JSONObject data = response.getJSONObject("data");
					Family family = new Family();
					family.setAvatar(data.getString("avatar"));
					family.setName(data.getString("realname"));
					family.setPhone(data.getString("username"));
					family.setId(data.getString("user_id"));
					// Reusing the launching Intent means the result also carries every extra this
					// screen was started with.
					Intent intent = getIntent();
					intent.putExtra("family", family);
					setResult(22, intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(PayRegisterActivity.this, "出错了");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			dialog.dismiss();
			ToastUtil.showToast(PayRegisterActivity.this, "出错了");
		}
	};
}
