// Stand-in for the RongIM IMKit SDK (not available here): keeps the connection, conversations, messages and unread
// counts in the process (io.rong.imlib.RongIMClient, LocalMessageStore). A conversation opens the app's own chat
// screen the way the kit does: ACTION_VIEW on rong://<package>/conversation/<type>?targetId=..&title=..; that
// screen shows io.rong.imkit.fragment.ConversationFragment. RongIM.init(Context) must run first (Application.onCreate).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	private static final RongIM sInstance = new RongIM();

	private RongIM() {
	}

	public static RongIM getInstance() {
		return sInstance;
	}

	/**
	 * Starts the kit in a new process: an empty store and the kit's context.
	 */
	public static void init(Context context) {
		RongIMClient.init(context);
		RongContext.init(context);
	}

	public static RongIMClient connect(String token, RongIMClient.ConnectCallback callback) {
		return RongIMClient.connect(token, callback);
	}

	/**
	 * The conversation screen's "+" extensions for that type, in this order; replaces the earlier list.
	 */
	public static void resetInputExtensionProvider(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
		RongContext.getInstance().setExtendProviders(type, providers);
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	/**
	 * isCacheUserInfo: whether the provider's answers are kept; otherwise it is asked each time a name is shown.
	 */
	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		RongContext.getInstance().setUserInfoProvider(provider, isCacheUserInfo);
	}

	/**
	 * isReceivePush: whether offline messages should still be pushed; no push service runs in this process.
	 */
	public void disconnect(boolean isReceivePush) {
		if (RongIMClient.getInstance() != null)
			RongIMClient.getInstance().disconnect();
	}

	public RongIMClient getRongIMClient() {
		return RongIMClient.getInstance();
	}

	public void refreshUserInfoCache(UserInfo userInfo) {
		RongContext.getInstance().putUserInfo(userInfo);
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startConversation(Context context, Conversation.ConversationType conversationType, String targetId, String title) {
		Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
				.appendPath("conversation")
				.appendPath(conversationType.name().toLowerCase(Locale.US))
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title)
				.build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}
}
