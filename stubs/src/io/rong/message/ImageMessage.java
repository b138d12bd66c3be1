// Stand-in for the RongIM IMLib SDK (not available here): a picture message body (a local image Uri), sent by the image and camera extensions.
package io.rong.message;

import android.net.Uri;

import io.rong.imlib.model.MessageContent;

public class ImageMessage extends MessageContent {

	private final Uri mLocalUri;

	private ImageMessage(Uri localUri) {
		mLocalUri = localUri;
	}

	public static ImageMessage obtain(Uri localUri) {
		return new ImageMessage(localUri);
	}

	public Uri getLocalUri() {
		return mLocalUri;
	}
}
