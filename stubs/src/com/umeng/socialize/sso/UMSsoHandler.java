// Stand-in for the Umeng social SDK (not available here): a platform's sign-in handler, found by the request code
// of the activity result it expects.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

	public abstract int getRequestCode();

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
