// Stand-in for the Umeng social SDK (not available here): the platforms added to the social SDK in this process.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

	private final List<UMSsoHandler> mHandlers = new ArrayList<UMSsoHandler>();

	public void setSsoHandler(UMSsoHandler handler) {
		for (int i = 0; i < mHandlers.size(); i++) {
			if (mHandlers.get(i).getClass() == handler.getClass()) {
				mHandlers.set(i, handler);
				return;
			}
		}
		mHandlers.add(handler);
	}

	/** The handler waiting for that request code, or null. */
	public UMSsoHandler getSsoHandler(int requestCode) {
		for (UMSsoHandler handler : mHandlers) {
			if (handler.getRequestCode() == requestCode)
				return handler;
		}
		return null;
	}

	public <T extends UMSsoHandler> T getHandler(Class<T> type) {
		for (UMSsoHandler handler : mHandlers) {
			if (type.isInstance(handler))
				return type.cast(handler);
		}
		return null;
	}
}
