// Stand-in for the Umeng social SDK (not available here): the social platforms; only WeChat is set up by the app.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN
}
