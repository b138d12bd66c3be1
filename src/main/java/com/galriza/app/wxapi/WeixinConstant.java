/*
 * Holds the WeChat developer ID and secret as constants.
 */
package com.galriza.app.wxapi;

public class WeixinConstant {
	public static final String API_ID = "YOUR_WECHAT_APP_ID";	//微信开发者ID
	public static final String API_SECRET = "YOUR_WECHAT_APP_SECRET";	//微信开发者密码
}
