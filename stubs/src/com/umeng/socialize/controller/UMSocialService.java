// Stand-in for the Umeng social SDK (not available here). WeChat sign-in: no WeChat app runs here, so the stand-in
// shows WeChat's authorisation step itself, a dialog where the user gives the WeChat account to sign in with
// (微信号 = openid, 昵称, 性别), and hands back exactly what the user chose: "确认登录" completes with that account,
// "取消" cancels. getPlatformInfo answers with the account chosen last.
package com.umeng.socialize.controller;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	/** status of getPlatformInfo: answered / nobody signed in on that platform */
	private static final int STATUS_OK = 200;
	private static final int STATUS_NOT_AUTHORIZED = -101;

	private static final Map<SHARE_MEDIA, Map<String, Object>> sAccounts = new HashMap<SHARE_MEDIA, Map<String, Object>>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return UMServiceFactory.getConfig();
	}

	/**
	 * context must be an Activity (the authorisation dialog shows over it).
	 */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		if (getConfig().getHandler(UMWXHandler.class) == null) {
			listener.onError(new SocializeException("微信平台未添加 (UMWXHandler.addToSocialSDK)"), platform);
			return;
		}
		LinearLayout form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		final EditText account = new EditText(context);
		account.setHint("微信号");
		form.addView(account);
		final EditText nickname = new EditText(context);
		nickname.setHint("昵称");
		form.addView(nickname);
		final RadioGroup sex = new RadioGroup(context);
		sex.setOrientation(RadioGroup.HORIZONTAL);
		RadioButton male = new RadioButton(context);
		male.setText("男");
		male.setId(1);
		sex.addView(male);
		RadioButton female = new RadioButton(context);
		female.setText("女");
		female.setId(2);
		sex.addView(female);
		sex.check(1);
		form.addView(sex);

		new AlertDialog.Builder(context)
				.setTitle("微信授权登录")
				.setView(form)
				.setPositiveButton("确认登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String openid = account.getText().toString().trim();
						if (TextUtils.isEmpty(openid)) {
							listener.onError(new SocializeException("没有选择微信账号"), platform);
							return;
						}
						Map<String, Object> info = new HashMap<String, Object>();
						info.put("openid", openid);
						info.put("nickname", nickname.getText().toString().trim());
						info.put("sex", sex.getCheckedRadioButtonId());
						info.put("headimgurl", "");
						sAccounts.put(platform, info);
						Bundle value = new Bundle();
						value.putString("openid", openid);
						value.putString("uid", openid);
						listener.onComplete(value, platform);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancel(platform);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						listener.onCancel(platform);
					}
				})
				.show();
	}

	/**
	 * The account signed in last on that platform: openid, nickname, sex (1 male, 2 female), headimgurl.
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final Map<String, Object> info = sAccounts.get(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (info == null)
					listener.onComplete(STATUS_NOT_AUTHORIZED, null);
				else
					listener.onComplete(STATUS_OK, new HashMap<String, Object>(info));
			}
		});
	}
}
