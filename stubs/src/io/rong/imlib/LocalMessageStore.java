// Stand-in for the RongCloud message service (not available here): keeps every conversation, its messages and
// unread counts in this process, one set per connected user. deliver() is how a message from another user reaches
// this device (a test or a developer plays the other side); the app then hears of it through the receive listener
// it registered, as with the real SDK.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public final class LocalMessageStore {

	/**
	 * Told on the main thread of every message stored (sent or received); the conversation screen uses it.
	 */
	public interface Observer {
		void onMessage(Message message);
	}

	private static final Map<String, List<Message>> sMessages = new HashMap<String, List<Message>>();
	private static final Set<Integer> sUnread = new HashSet<Integer>();
	/** Received while their user was offline: the receive listener hears of them on the next connect. */
	private static final Map<String, List<Message>> sPending = new HashMap<String, List<Message>>();
	private static final List<Observer> sObservers = new CopyOnWriteArrayList<Observer>();
	private static int sNextId = 1;

	private LocalMessageStore() {
	}

	/**
	 * A message from senderUserId to the user who connected last, in their conversation with the sender. It is
	 * unread until that conversation is shown.
	 */
	public static Message deliver(Conversation.ConversationType type, String senderUserId, MessageContent content) {
		RongIMClient client = RongIMClient.getInstance();
		if (client == null || client.getCurrentUserId() == null)
			throw new IllegalStateException("no user has connected to RongIM in this process");
		String userId = client.getCurrentUserId();
		final Message message;
		synchronized (sMessages) {
			message = new Message(sNextId++, type, senderUserId, senderUserId, Message.MessageDirection.RECEIVE,
					content, System.currentTimeMillis());
			conversation(userId, type, senderUserId).add(message);
			sUnread.add(message.getMessageId());
			if (!client.isConnected()) {
				pending(userId).add(message);
			}
		}
		notifyObservers(message);
		if (client.isConnected()) {
			notifyReceived(message, 0);
		}
		return message;
	}

	public static List<Message> getMessages(Conversation.ConversationType type, String targetId) {
		synchronized (sMessages) {
			return new ArrayList<Message>(conversation(currentUserId(), type, targetId));
		}
	}

	public static void clearUnread(Conversation.ConversationType type, String targetId) {
		synchronized (sMessages) {
			for (Message m : conversation(currentUserId(), type, targetId)) {
				sUnread.remove(m.getMessageId());
			}
		}
	}

	public static void addObserver(Observer observer) {
		sObservers.add(observer);
	}

	public static void removeObserver(Observer observer) {
		sObservers.remove(observer);
	}

	static int getUnreadCount(String userId, Conversation.ConversationType type, String targetId) {
		int count = 0;
		synchronized (sMessages) {
			for (Message m : conversation(userId, type, targetId)) {
				if (sUnread.contains(m.getMessageId()))
					count++;
			}
		}
		return count;
	}

	static Message addSent(String userId, Conversation.ConversationType type, String targetId, MessageContent content) {
		Message message;
		synchronized (sMessages) {
			message = new Message(sNextId++, type, targetId, userId, Message.MessageDirection.SEND, content,
					System.currentTimeMillis());
			conversation(userId, type, targetId).add(message);
		}
		notifyObservers(message);
		return message;
	}

	static void deliverPending(String userId) {
		List<Message> pending;
		synchronized (sMessages) {
			pending = sPending.remove(userId);
		}
		if (pending == null)
			return;
		for (int i = 0; i < pending.size(); i++) {
			notifyReceived(pending.get(i), pending.size() - 1 - i);
		}
	}

	static void reset() {
		synchronized (sMessages) {
			sMessages.clear();
			sUnread.clear();
			sPending.clear();
		}
		sObservers.clear();
	}

	private static String currentUserId() {
		RongIMClient client = RongIMClient.getInstance();
		return client == null ? null : client.getCurrentUserId();
	}

	private static List<Message> conversation(String userId, Conversation.ConversationType type, String targetId) {
		String key = userId + "/" + type + "/" + targetId;
		List<Message> list = sMessages.get(key);
		if (list == null) {
			list = new ArrayList<Message>();
			sMessages.put(key, list);
		}
		return list;
	}

	private static List<Message> pending(String userId) {
		List<Message> list = sPending.get(userId);
		if (list == null) {
			list = new ArrayList<Message>();
			sPending.put(userId, list);
		}
		return list;
	}

	private static void notifyObservers(final Message message) {
		RongIMClient.post(new Runnable() {
			@Override
			public void run() {
				for (Observer o : sObservers) {
					o.onMessage(message);
				}
			}
		});
	}

	private static void notifyReceived(final Message message, final int left) {
		RongIMClient.post(new Runnable() {
			@Override
			public void run() {
				RongIMClient.OnReceiveMessageListener listener = RongIMClient.getReceiveListener();
				if (listener != null)
					listener.onReceived(message, left);
			}
		});
	}
}
