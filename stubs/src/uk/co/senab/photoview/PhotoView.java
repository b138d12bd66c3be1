// Stand-in for the PhotoView library (not available here): an ImageView showing the whole picture (fit centre)
// that tells its OnViewTapListener where it was tapped. It does not zoom.
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private PhotoViewAttacher.OnViewTapListener mTapListener;
	private float mTouchX, mTouchY;

	public PhotoView(Context context) {
		super(context);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setScaleType(ScaleType.FIT_CENTER);
		setClickable(true);
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mTapListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_UP) {
			mTouchX = event.getX();
			mTouchY = event.getY();
		}
		return super.onTouchEvent(event);
	}

	/** A tap (or a click) goes to the tap listener with the last touch point. */
	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (mTapListener != null) {
			mTapListener.onViewTap(this, mTouchX, mTouchY);
			return true;
		}
		return handled;
	}
}
