// Stand-in for the WeChat SDK (not available here): WeChat's answer; errCode 0 ok, -1 error, -2 cancelled by the
// user, -3 not sent.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;
	public String errStr;

	public abstract int getType();
}
