// Stand-in for the RongIM IMLib SDK (not available here): a text message body, sent by the conversation screen's input box.
package io.rong.message;

import io.rong.imlib.model.MessageContent;

public class TextMessage extends MessageContent {

	private final String mContent;

	private TextMessage(String content) {
		mContent = content;
	}

	public static TextMessage obtain(String text) {
		return new TextMessage(text);
	}

	public String getContent() {
		return mContent;
	}
}
