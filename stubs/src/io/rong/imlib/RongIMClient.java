// Stand-in for the RongIM IMLib SDK (not available here): the connection and the message store live in this process.
// The token handed to connect() names the connected user (the stand-in has no RongCloud server to resolve it);
// messages from other users reach the process through LocalMessageStore.deliver.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

	private static RongIMClient sInstance;
	private static OnReceiveMessageListener sReceiveListener;

	private String mUserId;
	private ConnectionStatusListener.ConnectionStatus mStatus = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private ConnectionStatusListener mStatusListener;

	private RongIMClient() {
	}

	/**
	 * A new process: no client, no listener, no stored conversations.
	 */
	public static void init(Context context) {
		sInstance = null;
		sReceiveListener = null;
		LocalMessageStore.reset();
	}

	/**
	 * The client once connect has been called, else null.
	 */
	public static RongIMClient getInstance() {
		return sInstance;
	}

	/**
	 * Callbacks come on the main thread, after this returns. An empty token is refused with onTokenIncorrect.
	 */
	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		if (sInstance == null) {
			sInstance = new RongIMClient();
		}
		final RongIMClient client = sInstance;
		if (TextUtils.isEmpty(token)) {
			client.setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
			post(new Runnable() {
				@Override
				public void run() {
					callback.onTokenIncorrect();
				}
			});
			return client;
		}
		client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTING);
		client.mUserId = token;
		client.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(token);
			}
		});
		// Messages that arrived while this user was offline reach the receive listener now.
		LocalMessageStore.deliverPending(token);
		return client;
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		sReceiveListener = listener;
	}

	static OnReceiveMessageListener getReceiveListener() {
		return sReceiveListener;
	}

	public void disconnect() {
		setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	public String getCurrentUserId() {
		return mUserId;
	}

	public void setConnectionStatusListener(ConnectionStatusListener listener) {
		mStatusListener = listener;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return mStatus;
	}

	public int getUnreadCount(Conversation.ConversationType type, String targetId) {
		return LocalMessageStore.getUnreadCount(mUserId, type, targetId);
	}

	/**
	 * Stores the message in the conversation with targetId and answers on the main thread. pushContent and pushData
	 * are the texts of the receiver's offline notification; no push service runs in this process.
	 */
	public Message sendMessage(Conversation.ConversationType type, String targetId, MessageContent content,
			String pushContent, String pushData, final SendMessageCallback callback,
			final ResultCallback<Message> resultCallback) {
		if (mStatus != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			post(new Runnable() {
				@Override
				public void run() {
					// The message was not stored, so it has no id.
					if (callback != null)
						callback.onError(-1, ErrorCode.NOT_CONNECTED);
					if (resultCallback != null)
						resultCallback.onError(ErrorCode.NOT_CONNECTED);
				}
			});
			return null;
		}
		final Message message = LocalMessageStore.addSent(mUserId, type, targetId, content);
		post(new Runnable() {
			@Override
			public void run() {
				if (callback != null)
					callback.onSuccess(message.getMessageId());
				if (resultCallback != null)
					resultCallback.onSuccess(message);
			}
		});
		return message;
	}

	boolean isConnected() {
		return mStatus == ConnectionStatusListener.ConnectionStatus.CONNECTED;
	}

	private void setStatus(final ConnectionStatusListener.ConnectionStatus status) {
		if (mStatus == status)
			return;
		mStatus = status;
		final ConnectionStatusListener listener = mStatusListener;
		if (listener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					listener.onChanged(status);
				}
			});
		}
	}

	static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	public enum ErrorCode {
		NOT_CONNECTED(30001, "未连接融云服务器");

		private final int mCode;
		private final String mMessage;

		ErrorCode(int code, String message) {
			mCode = code;
			mMessage = message;
		}

		@Override
		public String toString() {
			return name() + "(" + mCode + ", " + mMessage + ")";
		}
	}

	public static abstract class ConnectCallback {
		public abstract void onSuccess(String userId);

		public abstract void onError(ErrorCode errorCode);

		public abstract void onTokenIncorrect();
	}

	public static abstract class SendMessageCallback {
		public abstract void onSuccess(Integer messageId);

		public abstract void onError(Integer messageId, ErrorCode errorCode);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode errorCode);
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
		}

		void onChanged(ConnectionStatus status);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}
}
