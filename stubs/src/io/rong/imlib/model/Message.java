// Stand-in for the RongIM IMLib SDK (not available here): one message of a conversation kept in the process.
package io.rong.imlib.model;

public class Message {

	public enum MessageDirection {
		SEND, RECEIVE
	}

	/**
	 * These fields are final here, with no setters; the RongIM Message lets callers set its
	 * fields.
	 */
	private final int mMessageId;
	private final Conversation.ConversationType mConversationType;
	private final String mTargetId;
	private final String mSenderUserId;
	private final MessageDirection mDirection;
	private final MessageContent mContent;
	private final long mSentTime;

	public Message(int messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId,
			MessageDirection direction, MessageContent content, long sentTime) {
		mMessageId = messageId;
		mConversationType = conversationType;
		mTargetId = targetId;
		mSenderUserId = senderUserId;
		mDirection = direction;
		mContent = content;
		mSentTime = sentTime;
	}

	public int getMessageId() {
		return mMessageId;
	}

	public Conversation.ConversationType getConversationType() {
		return mConversationType;
	}

	public String getTargetId() {
		return mTargetId;
	}

	public String getSenderUserId() {
		return mSenderUserId;
	}

	public MessageDirection getMessageDirection() {
		return mDirection;
	}

	public MessageContent getContent() {
		return mContent;
	}

	public long getSentTime() {
		return mSentTime;
	}
}
