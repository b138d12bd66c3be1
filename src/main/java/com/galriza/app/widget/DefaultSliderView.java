/*
 * A carousel page made of one full image: each getView call creates a new ImageView and lets the
 * base class bind it.
 */
package com.galriza.app.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * 只有一张图片的轮播页
 */
public class DefaultSliderView extends BaseSliderView {

	public DefaultSliderView(Context context) {
		super(context);
	}

	@Override
	public View getView() {
		ImageView imageView = new ImageView(mContext);
		bindEventAndShow(imageView);
		return imageView;
	}
}
