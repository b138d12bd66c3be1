// Stand-in for the Baidu map SDK (not available here): the map view, a FrameLayout that holds the map's markers and
// popup at their projected points. A tap on a marker goes to the map's marker listener, a tap elsewhere to its map
// click listener; a drag moves the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private BaiduMap mMap;
	private float mDownX, mDownY, mLastX, mLastY;
	private boolean mDragging;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mMap = new BaiduMap(this);
		setBackgroundColor(0xFFE9E5DC);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	/** The stand-in draws only when laid out; there is no rendering to pause. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		mMap.clear();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mMap.layoutOverlays();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = event.getX();
			mDownY = mLastY = event.getY();
			mDragging = false;
			return true;
		case MotionEvent.ACTION_MOVE:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (!mDragging && Math.hypot(event.getX() - mDownX, event.getY() - mDownY) > slop)
				mDragging = true;
			if (mDragging)
				mMap.pan(event.getX() - mLastX, event.getY() - mLastY);
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mDragging)
				mMap.onMapTapped(event.getX(), event.getY());
			return true;
		default:
			return true;
		}
	}
}
