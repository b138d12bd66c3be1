// Stand-in for the WeChat SDK (not available here): the app's line to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

	/**
	 * Reads WeChat's answer from the intent WeChat opened the app's wxapi screen with and hands it to the handler;
	 * false when the intent carries none.
	 */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	/** Makes the app known to WeChat under its app id. */
	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);
}
