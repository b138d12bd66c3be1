// Stand-in for the RongIM IMKit SDK (not available here): the conversation screen's content. The host activity
// (started by RongIM.startConversation with rong://<package>/conversation/<type>?targetId=..&title=..) shows it; it
// lists the conversation's messages from the in-process store, sends text typed into its input box, shows the "+"
// extensions set by RongIM.resetInputExtensionProvider and hands their activity results back to them. Shown
// messages count as read. A red-packet message opens the app's <package>.moreui.activity.ViewRpActivity with the
// extras "rpMessage" and "sendTime", as the app's kit module did.
package io.rong.imkit.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RpMessage;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.LocalMessageStore;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

/**
 * The whole screen is built in code: a message list of sender names with text, image or red-packet
 * bodies, a text box with send and "+" buttons, and a bar of the registered extensions. The IMKit
 * fragment also offers voice and emoji input and shows avatars; this stub does not.
 */
public class ConversationFragment extends Fragment implements LocalMessageStore.Observer {

	private Conversation mConversation;
	private final List<InputProvider.ExtendProvider> mProviders = new ArrayList<InputProvider.ExtendProvider>();
	private final List<Message> mMessages = new ArrayList<Message>();
	private MessageAdapter mAdapter;
	private EditText mInput;
	private LinearLayout mExtensionBar;

	public Conversation getConversation() {
		return mConversation;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		Uri uri = getActivity().getIntent().getData();
		Conversation.ConversationType type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.US));
		mConversation = new Conversation(type, uri.getQueryParameter("targetId"));

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		ListView listView = new ListView(context);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.setStackFromBottom(true);
		mAdapter = new MessageAdapter();
		listView.setAdapter(mAdapter);
		root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout inputBar = new LinearLayout(context);
		inputBar.setOrientation(LinearLayout.HORIZONTAL);
		inputBar.setGravity(Gravity.CENTER_VERTICAL);
		mInput = new EditText(context);
		mInput.setHint("请输入消息");
		inputBar.addView(mInput, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button plus = new Button(context);
		plus.setText("+");
		plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mExtensionBar.setVisibility(mExtensionBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		inputBar.addView(plus);
		Button send = new Button(context);
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		inputBar.addView(send);
		root.addView(inputBar);

		mExtensionBar = new LinearLayout(context);
		mExtensionBar.setOrientation(LinearLayout.HORIZONTAL);
		mExtensionBar.setVisibility(View.GONE);
		mProviders.addAll(RongContext.getInstance().getRegisteredExtendProviderList(type));
		for (final InputProvider.ExtendProvider provider : mProviders) {
			provider.onAttached(this);
			LinearLayout item = new LinearLayout(context);
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER_HORIZONTAL);
			int pad = dp(8);
			item.setPadding(pad, pad, pad, pad);
			ImageView icon = new ImageView(context);
			icon.setImageDrawable(provider.obtainPluginDrawable(context));
			item.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
			TextView title = new TextView(context);
			title.setText(provider.obtainPluginTitle(context));
			item.addView(title);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					provider.onPluginClick(v);
				}
			});
			mExtensionBar.addView(item);
		}
		root.addView(mExtensionBar);

		LocalMessageStore.addObserver(this);
		reload();
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		LocalMessageStore.clearUnread(mConversation.getConversationType(), mConversation.getTargetId());
		reload();
	}

	@Override
	public void onDestroyView() {
		LocalMessageStore.removeObserver(this);
		for (InputProvider.ExtendProvider provider : mProviders) {
			provider.onDetached();
		}
		mProviders.clear();
		super.onDestroyView();
	}

	@Override
	public void onMessage(Message message) {
		if (message.getConversationType() == mConversation.getConversationType()
				&& message.getTargetId().equals(mConversation.getTargetId())) {
			if (isResumed())
				LocalMessageStore.clearUnread(mConversation.getConversationType(), mConversation.getTargetId());
			reload();
		}
	}

	/**
	 * The provider's request code travels in the low 8 bits, its place in the list above them.
	 */
	public void startActivityFromProvider(InputProvider provider, Intent intent, int requestCode) {
		int index = mProviders.indexOf(provider);
		startActivityForResult(intent, ((index + 1) << 8) | (requestCode & 0xff));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int index = (requestCode >> 8) - 1;
		if (index >= 0 && index < mProviders.size()) {
			mProviders.get(index).onActivityResult(requestCode & 0xff, resultCode, data);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void sendText() {
		String text = mInput.getText().toString().trim();
		if (TextUtils.isEmpty(text))
			return;
		RongIMClient client = RongIM.getInstance().getRongIMClient();
		if (client == null) {
			Toast.makeText(getActivity(), "消息发送失败", Toast.LENGTH_SHORT).show();
			return;
		}
		client.sendMessage(mConversation.getConversationType(), mConversation.getTargetId(), TextMessage.obtain(text),
				null, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer messageId) {
					}

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {
						if (getActivity() != null)
							Toast.makeText(getActivity(), "消息发送失败", Toast.LENGTH_SHORT).show();
					}
				}, null);
		mInput.setText("");
	}

	private void reload() {
		mMessages.clear();
		mMessages.addAll(LocalMessageStore.getMessages(mConversation.getConversationType(), mConversation.getTargetId()));
		mAdapter.notifyDataSetChanged();
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private static String formatTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mMessages.get(position).getMessageId();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Context context = parent.getContext();
			final Message message = mMessages.get(position);
			boolean mine = message.getMessageDirection() == Message.MessageDirection.SEND;

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setGravity(mine ? Gravity.END : Gravity.START);
			int pad = dp(8);
			row.setPadding(pad, pad, pad, pad);

			TextView name = new TextView(context);
			name.setTextColor(Color.GRAY);
			name.setText(mine ? "我" : senderName(message.getSenderUserId()));
			row.addView(name);

			if (message.getContent() instanceof ImageMessage) {
				ImageView image = new ImageView(context);
				image.setAdjustViewBounds(true);
				image.setMaxHeight(dp(160));
				image.setImageURI(((ImageMessage) message.getContent()).getLocalUri());
				row.addView(image);
				return row;
			}
			TextView body = new TextView(context);
			body.setTextColor(Color.BLACK);
			if (message.getContent() instanceof TextMessage) {
				body.setText(((TextMessage) message.getContent()).getContent());
			} else if (message.getContent() instanceof RpMessage) {
				final RpMessage rp = (RpMessage) message.getContent();
				body.setText("[红包] " + rp.getContent());
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClassName(context.getPackageName(), context.getPackageName() + ".moreui.activity.ViewRpActivity");
						intent.putExtra("rpMessage", rp);
						intent.putExtra("sendTime", formatTime(message.getSentTime()));
						context.startActivity(intent);
					}
				});
			} else {
				body.setText("[系统消息]");
			}
			row.addView(body);
			return row;
		}

		private String senderName(String userId) {
			UserInfo info = RongContext.getInstance().getUserInfoFromCache(userId);
			return info != null && !TextUtils.isEmpty(info.getName()) ? info.getName() : userId;
		}
	}
}
