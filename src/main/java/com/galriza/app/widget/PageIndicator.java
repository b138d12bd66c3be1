package com.galriza.app.widget;

import android.support.v4.view.ViewPager;

/**
 * 主要利用与ViewPager联动的滑动指示器基类,继承于OnPageChangeListener
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * These are the indicator style choices. Every implementation also receives the ViewPager's
	 * scroll and page-selection callbacks, because the interface extends OnPageChangeListener.
	 */
	public static enum IndicatorType{
		DEFAULT, ANIM_LINE, ANIM_CIRCLE;
	}
	/**
	 * 设置ViewPager进行关联
	 * 
	 * @param view
	 *            ViewPager
	 */
	void setViewPager(ViewPager view);

	/**
	 * 设置一开始需要显示的当前Item位置序号
	 * 
	 * @param initialPosition
	 *            Item position index
	 */
	void setViewPager(ViewPager view, int initialPosition);

	/**
	 * 设置已配置好的ViewPager当前Item
	 * 
	 * @param item
	 *            Item position index
	 */
	void setCurrentItem(int item);

	/**
	 * 监听OnPageChangeListener
	 * 
	 * @param listener
	 */
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * 在Adapter中更新数据时使用
	 */
	void notifyDataSetChanged();




}
