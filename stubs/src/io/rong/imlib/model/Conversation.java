// Stand-in for the RongIM IMLib SDK (not available here): a conversation (type + target user) of the in-process message store.
package io.rong.imlib.model;

public class Conversation {

	public enum ConversationType {
		PRIVATE
	}

	private final ConversationType mType;
	private final String mTargetId;

	public Conversation(ConversationType type, String targetId) {
		mType = type;
		mTargetId = targetId;
	}

	public String getTargetId() {
		return mTargetId;
	}

	public ConversationType getConversationType() {
		return mType;
	}
}
