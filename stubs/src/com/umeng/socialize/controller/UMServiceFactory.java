// Stand-in for the Umeng social SDK (not available here): one social service per descriptor, all sharing the
// platforms added to the SDK in this process.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final SocializeConfig sConfig = new SocializeConfig();
	private static final Map<String, UMSocialService> sServices = new HashMap<String, UMSocialService>();

	public static UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = sServices.get(descriptor);
		if (service == null) {
			service = new UMSocialService();
			sServices.put(descriptor, service);
		}
		return service;
	}

	public static SocializeConfig getConfig() {
		return sConfig;
	}
}
