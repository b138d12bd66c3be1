/*
 * Shows a row of five star images and turns horizontal touch positions into a rating from 0 to 5.
 * The constructor adds the stars, and onMeasure splits the measured width into five equal slots.
 * The touch listener passes each down or move x coordinate to changeProgress, which maps it to a
 * rating. setProgress swaps the star images and notifies a registered listener. The touch listener
 * is attached only when a caller invokes setOnTouchListener.
 */
package com.galriza.app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galriza.app.R;

public class MyRatingBar extends LinearLayout{
	private static final int SMALL = 1;
	private static final int MIDDLE = 2;
	private static final int LARAGE = 3;

	private int mStarNum = 5;
	/**
	 * progress is never read or written here; mStar_padding is the left margin, in pixels, placed
	 * before every star except the first.
	 */
	private int progress,mStar_padding = 12;
	private int mOrientation = HORIZONTAL;
	private int width;
	private int height;
	/**
	 * Width of one rating slot, recomputed on every measure; while it is still 0, changeProgress
	 * changes nothing for any x of 0 or more.
	 */
	private int childViewWidth;
	/**
	 * Origin that the slot bounds are measured from; onMeasure keeps it at 0.
	 */
	private int mleft;

	public MyRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(mOrientation);
		init();
	}



	/**
	 * Adds mStarNum unselected stars in order, so children 0 to 4 are the stars that setProgress
	 * addresses.
	 */
	private void init() {

		for (int i = 0; i < mStarNum; i++) {
			ImageView img = new ImageView(getContext());
			if (i != 0) {
				LayoutParams mp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT); 
				mp.setMargins(mStar_padding, 0, 0, 0);
				img.setLayoutParams(mp);
			}
			img.setImageResource(R.drawable.ratingbar_normal);
			img.setScaleType(ImageView.ScaleType.CENTER);
			addView(img,i);
		}
		invalidate();
	}
	@SuppressLint("NewApi")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		Log.d("ddd", getWidth()+"   "+getHeight());
		// The measured size is used, since getWidth() and getHeight() return the size from the last
		// layout and are 0 until the view has been laid out once.
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// Integer division over the whole measured width, margins included; for example, a width
		// of 500 gives slots of 100 pixels.
		childViewWidth = width/mStarNum;
		Log.d("ddd", childViewWidth+"");
		
		// The screen location is only logged and does not affect the slots.
		int [] location = new int[2];
		this.getLocationOnScreen(location);
		Log.d("ddd", location[0]+"   "+location[1]);
		// mleft holds the view's left edge in view coordinates, matching the touch x from getX().
		mleft = 0;
	}
	
	/**
	 * The argument is not stored; the built-in onTouch listener is installed in its place, so any
	 * call sends touches to changeProgress.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		super.setOnTouchListener(onTouch);
	}
	
	/**
	 * Returning true for every event, including the down event, keeps the following move events
	 * coming to this listener.
	 */
	public OnTouchListener onTouch = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				changeProgress(event.getX());
				Log.d("ddd", "down-------------------"+event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				changeProgress(event.getX());
				Log.d("ddd", "move-------------------"+event.getX());
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Values 0 to 5 light that many stars from the left; any other value falls to default and
	 * changes nothing. The listener's test and progressChanged run before the images change, on
	 * every call, even when the rating is the same as before.
	 */
	public void setProgress(int progress){
		switch (progress) {
		case 0:
			int current = 0;
			// The listener is optional; when none is set, only the images change.
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(current);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			
			break;
		case 1:
			current = 1;
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(current);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			
			break;
			
		case 2:
			current = 2;
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(current);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			
			
			break;
			
		case 3:
			current = 3;
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(current);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_normal);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			
			break;
			
		case 4:
			current = 4;
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(current);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_normal);
			
			break;
			
		case 5:
			current = 5;
			if (mListener != null) {
				mListener.test();
				mListener.progressChanged(current);
			}
			((ImageView) getChildAt(0)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(1)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(2)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(3)).setImageResource(R.drawable.ratingbar_selected);
			((ImageView) getChildAt(4)).setImageResource(R.drawable.ratingbar_selected);
			
			break;


		default:

			break;
		}
	}

	/**
	 * With slot width w, slot n spans (n-1)*w to n*w, and its first quarter is a gap, so only x
	 * strictly between (n-1)*w + w/4 and n*w selects n. With w = 100, x = 130 gives 2, x = 110
	 * matches no branch and leaves the rating unchanged, and x = 20 gives 0. An x equal to a
	 * bound, or at least 5*w, also changes nothing.
	 */
	public void changeProgress(float x) {
		if (x > mleft+childViewWidth/4 && x < mleft+childViewWidth ) {
			setProgress(1);
		} else if (x > mleft+childViewWidth + childViewWidth/4 && x < mleft+childViewWidth * 2) {
			setProgress(2);
		} else if (x > mleft+childViewWidth * 2 + childViewWidth/4 && x < mleft+childViewWidth * 3) {
			setProgress(3);
		} else if (x > mleft+childViewWidth * 3 + childViewWidth/4 && x < mleft+childViewWidth * 4) {
			setProgress(4);
		} else if (x > mleft+childViewWidth * 4 + childViewWidth/4 && x < mleft+childViewWidth * 5) {
			setProgress(5);
		} else if(x < mleft+childViewWidth/4){
			setProgress(0);
		}
	}
	/**
	 * Implementers supply both methods; setProgress calls test immediately before progressChanged.
	 */
	public interface OnProgressChangeListener{
		void progressChanged(int currentProgress);
		void test();
	}

	private OnProgressChangeListener mListener;
	public void setOnProgressChangeListener(OnProgressChangeListener listener){
		mListener = listener;
	}
}
