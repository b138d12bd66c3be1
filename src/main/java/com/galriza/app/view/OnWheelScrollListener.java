package com.galriza.app.view;

/**
 * Wheel scrolling listener interface.
 * <p>The onScrollingStarted() method will be called when user starts scrolling current wheel
 * <p>The onScrollingFinished() method will be called when user finishes scrolling current wheel
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
     * @param wheel the wheel view whose state has changed.
	 */
	void onScrollingFinished(WheelView wheel);
}
