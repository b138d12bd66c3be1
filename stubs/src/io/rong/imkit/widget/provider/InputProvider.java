// Stand-in for the RongIM IMKit SDK (not available here): a chat input extension. While a conversation screen
// (ConversationFragment) shows it, it knows that conversation and starts activities through that screen, which
// hands their results back to onActivityResult.
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imlib.model.Conversation;

public abstract class InputProvider {

	private final RongContext mContext;
	private ConversationFragment mFragment;
	/** Kept after the screen closes, so work started there (e.g. on another thread) still knows its conversation. */
	private volatile Conversation mConversation;

	public InputProvider(RongContext context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public Conversation getCurrentConversation() {
		return mConversation;
	}

	public void onAttached(ConversationFragment fragment) {
		mFragment = fragment;
		mConversation = fragment.getConversation();
	}

	public void onDetached() {
		mFragment = null;
	}

	public void startActivityForResult(Intent intent, int requestCode) {
		mFragment.startActivityFromProvider(this, intent, requestCode);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static abstract class ExtendProvider extends InputProvider {

		public ExtendProvider(RongContext context) {
			super(context);
		}

		public abstract Drawable obtainPluginDrawable(Context context);

		public abstract CharSequence obtainPluginTitle(Context context);

		public abstract void onPluginClick(View view);
	}
}
