// Stand-in for the RongIM IMKit SDK (not available here): the kit's Context, holding the chat extensions and the
// user-info cache that the conversation screen reads. It exists once RongIM.init has run.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongContext extends ContextWrapper {

	private static RongContext sInstance;

	private final Map<Conversation.ConversationType, List<InputProvider.ExtendProvider>> mExtendProviders = new HashMap<Conversation.ConversationType, List<InputProvider.ExtendProvider>>();
	private final Map<String, UserInfo> mUserInfoCache = new HashMap<String, UserInfo>();
	private RongIM.UserInfoProvider mUserInfoProvider;
	private boolean mCacheProvidedUserInfo;

	private RongContext(Context base) {
		super(base);
	}

	static void init(Context context) {
		sInstance = new RongContext(context.getApplicationContext());
	}

	public static RongContext getInstance() {
		return sInstance;
	}

	public List<InputProvider.ExtendProvider> getRegisteredExtendProviderList(Conversation.ConversationType type) {
		List<InputProvider.ExtendProvider> list = mExtendProviders.get(type);
		return list == null ? new ArrayList<InputProvider.ExtendProvider>() : new ArrayList<InputProvider.ExtendProvider>(list);
	}

	/**
	 * The cached entry, else the app's provider's answer (null when it knows nobody by that id).
	 */
	public UserInfo getUserInfoFromCache(String userId) {
		UserInfo info = mUserInfoCache.get(userId);
		if (info == null && mUserInfoProvider != null) {
			info = mUserInfoProvider.getUserInfo(userId);
			if (info != null && mCacheProvidedUserInfo)
				mUserInfoCache.put(userId, info);
		}
		return info;
	}

	void setExtendProviders(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		mExtendProviders.put(type, new ArrayList<InputProvider.ExtendProvider>(Arrays.asList(providers)));
	}

	void putUserInfo(UserInfo info) {
		mUserInfoCache.put(info.getUserId(), info);
	}

	void setUserInfoProvider(RongIM.UserInfoProvider provider, boolean cacheProvidedUserInfo) {
		mUserInfoProvider = provider;
		mCacheProvidedUserInfo = cacheProvidedUserInfo;
	}
}
