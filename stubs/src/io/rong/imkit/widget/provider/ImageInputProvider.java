// Stand-in for the RongIM IMKit SDK (not available here): the stock "picture" chat extension; picks an image and
// sends it to the open conversation as an ImageMessage.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

/**
 * On click, opens a picker for any image; on an OK result carrying a Uri, sends that Uri as an
 * ImageMessage to the current conversation.
 */
public class ImageInputProvider extends InputProvider.ExtendProvider {

	private static final int REQUEST_IMAGE = 1;

	public ImageInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(android.R.drawable.ic_menu_gallery);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "图片";
	}

	@Override
	public void onPluginClick(View view) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, REQUEST_IMAGE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			Conversation conversation = getCurrentConversation();
			RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(),
					conversation.getTargetId(), ImageMessage.obtain(data.getData()), null, null, null, null);
		}
	}
}
