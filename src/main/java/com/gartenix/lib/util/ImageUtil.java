package com.gartenix.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Bitmap helpers.
 */
public class ImageUtil {

	/**
	 * Crops the middle of the bitmap to a circle of the given radius and draws a ring of
	 * borderColor around it. The result is a new square bitmap of side 2 * radius.
	 */
	public static Bitmap toRoundBitmapWitchBord(Bitmap bitmap, int radius, int borderColor) {
		int size = Math.max(1, radius * 2);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		// the largest centred square of the source
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		Rect src = new Rect((w - side) / 2, (h - side) / 2, (w - side) / 2 + side, (h - side) / 2 + side);
		RectF dst = new RectF(0, 0, size, size);

		float center = size / 2f;
		float border = Math.max(1f, size / 40f);
		canvas.drawCircle(center, center, center - border, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);

		Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
		ring.setStyle(Paint.Style.STROKE);
		ring.setStrokeWidth(border);
		ring.setColor(borderColor);
		canvas.drawCircle(center, center, center - border / 2f, ring);
		return output;
	}
}
