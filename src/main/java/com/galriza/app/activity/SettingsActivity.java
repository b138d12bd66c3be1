/*
 * Drives the settings screen: each row's click goes through one onClick switch to change the
 * password, check for an update, show contact details or log out. The password change and the
 * contact details open as full-screen dialogs built in code, not as separate activities. The
 * password flow validates three fields locally before sending the old and new password with the
 * session auth. mPwdHandler shows a progress dialog while the request runs and closes the password
 * dialog only on an ok status.
 */
package com.galriza.app.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.EyishengAPI;
import com.galriza.app.utils.MyAppUpdateUtil;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.ToastUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * 设置：修改密码、检查新版本、联系我们（客服时间与在线客服）、退出登录。
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	/** 修改密码页（全屏对话框） */
	private Dialog mPwdDialog;
	/**
	 * Progress dialog for the password request, held in a field so onSuccess and onFailure can
	 * dismiss it.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		initViews();
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("设置");
		((TextView) findViewById(R.id.tv_present_version)).setText("当前版本" + BuildUtil.getAppVersionName());
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.layout_modify_pwd).setOnClickListener(this);
		findViewById(R.id.update_version).setOnClickListener(this);
		findViewById(R.id.connect_us).setOnClickListener(this);
		findViewById(R.id.exit_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.layout_modify_pwd:
			showModifyPwd();
			break;
		case R.id.update_version:
			MyAppUpdateUtil updateUtil = new MyAppUpdateUtil(this);
			// The flag is set before checkNewAppVersion runs, so the check sees it.
			updateUtil.needToast = true;
			updateUtil.checkNewAppVersion();
			break;
		case R.id.connect_us:
			showConnectUs();
			break;
		case R.id.exit_btn:
			new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出登录吗？")
					.setPositiveButton("退出", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Logout is handed to the application object, with this activity as
							// its context.
							InWatchApp.app.exitLogin(SettingsActivity.this);
						}
					}).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
	}

	private void showModifyPwd() {
		// The no-title light theme makes the dialog cover the screen like a page. A new dialog is
		// built on each tap and replaces mPwdDialog, so modifyPwd and the handler always use the
		// latest one.
		mPwdDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		mPwdDialog.setContentView(R.layout.activity_modify_pwd);
		((TextView) mPwdDialog.findViewById(R.id.tv_title)).setText("修改密码");
		mPwdDialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPwdDialog.dismiss();
			}
		});
		mPwdDialog.findViewById(R.id.btn_nextstep).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				modifyPwd();
			}
		});
		mPwdDialog.show();
	}

	private void showConnectUs() {
		final Dialog connectDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar);
		connectDialog.setContentView(R.layout.activity_connect_us_layout);
		((TextView) connectDialog.findViewById(R.id.tv_title)).setText("联系我们");
		connectDialog.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectDialog.dismiss();
			}
		});
		connectDialog.findViewById(R.id.chat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				connectDialog.dismiss();
				// The dialog is dismissed before the chat opens, so returning from the
				// conversation shows the settings list again.
				RongIM.getInstance().startConversation(SettingsActivity.this, Conversation.ConversationType.PRIVATE, "2000", "在线客服");
			}
		});
		connectDialog.show();
	}

	private void modifyPwd() {
		// All three fields are trimmed, so spaces at either end never count toward the length
		// rules.
		String _old = ((EditText) mPwdDialog.findViewById(R.id.et_input_pwd_old)).getText().toString().trim();
		String _pwd = ((EditText) mPwdDialog.findViewById(R.id.et_input_pwd)).getText().toString().trim();
		String _again = ((EditText) mPwdDialog.findViewById(R.id.et_input_pwd_again)).getText().toString().trim();
		// Checks run in order and stop at the first failure: empty old, empty new, under 6, over
		// 16, mismatch. For example, a 5-character new password gets the too-short message even if
		// the repeat also differs.
		if (TextUtils.isEmpty(_old)) {
			ToastUtil.showToast(this, "请输入原密码");
		} else if (TextUtils.isEmpty(_pwd)) {
			ToastUtil.showToast(this, "请输入新密码");
		} else if (_pwd.length() < 6) {
			ToastUtil.showToast(this, "密码不能小于6位");
		} else if (_pwd.length() > 16) {
			ToastUtil.showToast(this, "密码不能大于16位");
		} else if (!_pwd.equals(_again)) {
			ToastUtil.showToast(this, "两次输入的密码不一致");
		} else {
			// Only a new password of 6 to 16 characters that matches its repeat reaches the
			// server.
			EyishengAPI.setpsw(getAuth(), _old, _pwd, mPwdHandler);
		}
	}

	private JsonHttpResponseHandler mPwdHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			// Created on the first request, then shown again on later ones.
			if (mProgressDialog == null) {
				mProgressDialog = ToastUtils.showToastDialogNoClose(SettingsActivity.this, "正在修改密码...", 1, false);
			} else {
				mProgressDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			mProgressDialog.dismiss();
			try {
				// The status comparison ignores case, so ok and OK both count. A missing status or
				// message key ends in the JSONException branch.
				if (response.getString("status").toLowerCase(Locale.getDefault()).equals("ok")) {
					ToastUtil.showToast(SettingsActivity.this, "密码修改成功");
					// Only success closes the password dialog; on an error status the typed values
					// stay for another try.
					mPwdDialog.dismiss();
				} else {
					ToastUtil.showToast(SettingsActivity.this, "出错了," + response.getString("message"));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(SettingsActivity.this, "出错了");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			mProgressDialog.dismiss();
			ToastUtil.showToast(SettingsActivity.this, "网络错误");
		}
	};
}
