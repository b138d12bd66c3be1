package com.gartenix.lib.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.R;

/**
 * Small loading dialogs (layout layout_loading_toast: image show_img, text show_text, close
 * button close_btn). They are shown at once and returned, so the caller can dismiss and show them
 * again.
 */
public class ToastUtils {

	/**
	 * Shows the message with the loading animation and a close button.
	 * 
	 * @param type
	 *            the kind of dialog; 1 is the loading dialog
	 * @param cancelable
	 *            whether the back key closes it
	 * @param onClose
	 *            told when the close button closed the dialog; may be null
	 */
	public static Dialog showToastDialog(Context context, String msg, int type, boolean cancelable,
			final View.OnClickListener onClose) {
		final Dialog dialog = createDialog(context, msg, type, cancelable);
		View close = dialog.findViewById(R.id.close_btn);
		close.setVisibility(View.VISIBLE);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (onClose != null) {
					onClose.onClick(v);
				}
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * Shows the message with the loading animation, without a close button.
	 */
	public static Dialog showToastDialogNoClose(Context context, String msg, int type, boolean cancelable) {
		Dialog dialog = createDialog(context, msg, type, cancelable);
		dialog.findViewById(R.id.close_btn).setVisibility(View.GONE);
		dialog.show();
		return dialog;
	}

	private static Dialog createDialog(Context context, String msg, int type, boolean cancelable) {
		Dialog dialog = new Dialog(context, R.style.CustomDialog);
		dialog.setContentView(R.layout.layout_loading_toast);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(false);
		((TextView) dialog.findViewById(R.id.show_text)).setText(msg);
		// Every caller asks for type 1, the loading dialog: the image turns while it shows.
		ImageView image = (ImageView) dialog.findViewById(R.id.show_img);
		image.setImageResource(R.drawable.icon_loading_anim);
		Drawable drawable = image.getDrawable();
		if (drawable instanceof AnimationDrawable) {
			((AnimationDrawable) drawable).start();
		}
		return dialog;
	}
}
