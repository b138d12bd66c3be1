// Stand-in for the Umeng social SDK's WeChat platform (not available here): adds WeChat, with the app's id and
// secret, to the social SDK of this process. WeChat answers through <package>.wxapi.WXEntryActivity, never as an
// activity result, so authorizeCallBack has nothing to take.
package com.umeng.socialize.weixin.controller;

import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	/** The code WeChat's handler is registered under; no activity result carries it. */
	private static final int REQUEST_CODE = 10086;

	/** The WeChat app's credentials; no WeChat server checks them here. */
	private final String mAppId;
	private final String mAppSecret;

	public UMWXHandler(Context context, String appId, String appSecret) {
		mAppId = appId;
		mAppSecret = appSecret;
	}

	public void addToSocialSDK() {
		UMServiceFactory.getConfig().setSsoHandler(this);
	}

	@Override
	public int getRequestCode() {
		return REQUEST_CODE;
	}

	@Override
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
