// Stand-in for the Umeng social SDK's WeChat callback screen (not available here): WeChat would open
// <package>.wxapi.WXEntryActivity with its answer; the stand-in's sign-in answers in the process
// (UMSocialService.doOauthVerify), so this screen has nothing to take and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
