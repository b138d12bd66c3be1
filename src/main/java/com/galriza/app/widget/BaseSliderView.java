/*
 * Holds one carousel page's settings: image URL, scale mode and click listener. Each is set by a
 * chained call that returns the page itself. Subclasses build a fresh ImageView in getView and
 * pass it to bindEventAndShow, which applies the settings to it.
 */
package com.galriza.app.widget;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 轮播中的一页：显示一张网络图片，点击时回调 OnSliderClickListener。
 * getBundle() 可携带调用方自己的数据(如点击后打开的链接)。
 */
public abstract class BaseSliderView {

	public enum ScaleType {
		CenterCrop, Fit
	}

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	protected Context mContext;
	/**
	 * Created along with the page, so getBundle never returns null and callers can store their own
	 * values in it directly.
	 */
	private Bundle mBundle = new Bundle();
	private String mUrl;
	private ScaleType mScaleType = ScaleType.CenterCrop;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		mScaleType = type;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
		return this;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	/**
	 * 每次调用都新建这一页的视图，轮播同一页可能同时出现在两个位置
	 */
	public abstract View getView();

	/**
	 * 按缩放方式加载图片，并把点击交给监听器
	 */
	protected void bindEventAndShow(ImageView target) {
		target.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		// Fit maps to FIT_XY, which stretches the image to the view's bounds without keeping its
		// aspect ratio; the default, and anything else, crops from the center.
		target.setScaleType(mScaleType == ScaleType.Fit ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER_CROP);
		// With no URL set, no load is started and the view shows nothing.
		if (mUrl != null) {
			ImageLoader.getInstance().displayImage(mUrl, target);
		}
	}
}
