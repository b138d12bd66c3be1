package com.galriza.app.wxapi;

/**
* 此文件为微信支付APPID、密钥
* */
public class WXAppkey {
    /*APP ID*/
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/*APP 密钥*/
	public static final String APP_SECRET = "YOUR_WECHAT_APP_SECRET";
}
