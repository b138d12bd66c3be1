// Stand-in for the RongIM IMKit SDK (not available here): the stock "camera" chat extension; takes a photo with
// the camera app into a file and sends it to the open conversation as an ImageMessage.
package io.rong.imkit.widget.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

/**
 * On click, asks the camera app to write a photo to a new cache-directory file; on an OK result,
 * sends that file as an ImageMessage to the current conversation.
 */
public class CameraInputProvider extends InputProvider.ExtendProvider {

	private static final int REQUEST_CAMERA = 2;
	private Uri mPhotoUri;

	public CameraInputProvider(RongContext context) {
		super(context);
	}

	@Override
	public Drawable obtainPluginDrawable(Context context) {
		return context.getResources().getDrawable(android.R.drawable.ic_menu_camera);
	}

	@Override
	public CharSequence obtainPluginTitle(Context context) {
		return "拍照";
	}

	@Override
	public void onPluginClick(View view) {
		File dir = getContext().getExternalCacheDir() != null ? getContext().getExternalCacheDir() : getContext().getCacheDir();
		mPhotoUri = Uri.fromFile(new File(dir, "rong_" + System.currentTimeMillis() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoUri);
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK && mPhotoUri != null) {
			Conversation conversation = getCurrentConversation();
			RongIM.getInstance().getRongIMClient().sendMessage(conversation.getConversationType(),
					conversation.getTargetId(), ImageMessage.obtain(mPhotoUri), null, null, null, null);
		}
	}
}
