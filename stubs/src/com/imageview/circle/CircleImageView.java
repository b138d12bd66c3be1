// Stand-in for the CircleImageView library (not available here): an ImageView that shows its picture clipped to a
// circle with a border ring. The XML attributes border_width and border_color are read from the app's own attrs.
package com.imageview.circle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {

	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mClip = new Path();
	private int mBorderWidth = 0;
	private int mBorderColor = Color.BLACK;

	public CircleImageView(Context context) {
		super(context);
		init(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		if (attrs == null)
			return;
		int widthAttr = context.getResources().getIdentifier("border_width", "attr", context.getPackageName());
		int colorAttr = context.getResources().getIdentifier("border_color", "attr", context.getPackageName());
		if (widthAttr != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { widthAttr });
			mBorderWidth = a.getDimensionPixelSize(0, mBorderWidth);
			a.recycle();
		}
		if (colorAttr != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { colorAttr });
			mBorderColor = a.getColor(0, mBorderColor);
			a.recycle();
		}
	}

	public void setBorderColor(int borderColor) {
		mBorderColor = borderColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		mClip.reset();
		mClip.addCircle(cx, cy, radius - mBorderWidth, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
		}
	}
}
