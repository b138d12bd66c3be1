/*
 * Shows the added pages in a ViewPager whose adapter repeats the page list LOOP_TIMES times. The
 * remainder of the current item by the page count picks the page. A dot row follows page changes.
 * Auto-scroll is a self-reposting Runnable that startAutoScroll schedules and stopAutoScroll
 * cancels; a touch pauses it until release.
 */
package com.galriza.app.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可无限循环、自动翻页的图片轮播：ViewPager 显示 addSlider 加入的各页，圆点指示当前页。
 * 每页在适配器中重复 LOOP_TIMES 次，从中间开始，向左向右都能一直滑动。
 */
public class InfiniteIndicatorLayout extends RelativeLayout {

	public enum IndicatorPosition {
		Center_Bottom, Right_Bottom
	}

	/** 自动翻页间隔(毫秒) */
	private static final long AUTO_SCROLL_INTERVAL = 4000;
	/**
	 * With 200 copies and a start in the middle, about a hundred rounds of pages can be swiped in
	 * either direction before an edge.
	 */
	private static final int LOOP_TIMES = 200;

	private ViewPager mViewPager;
	private CircleIndicator mIndicator;
	private List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
	private SliderAdapter mAdapter = new SliderAdapter();
	private boolean mAutoScroll;
	private Handler mHandler = new Handler();

	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// With one page or none, nothing moves, but the task still reposts below, so the timer
			// keeps running.
			if (mSliders.size() > 1) {
				int current = mViewPager.getCurrentItem();
				// Example with 3 pages: the count is 600, so at item 599 the jump goes to 300 +
				// 599 % 3 = 302, the same page, and the animated step then lands on 303.
				if (current >= mAdapter.getCount() - 1) {
					// 到达末尾时无动画跳回中间对应的同一页
					current = mSliders.size() * LOOP_TIMES / 2 + current % mSliders.size();
					mViewPager.setCurrentItem(current, false);
				}
				mViewPager.setCurrentItem(current + 1, true);
			}
			mHandler.postDelayed(this, AUTO_SCROLL_INTERVAL);
		}
	};

	public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mViewPager.setAdapter(mAdapter);
		mIndicator = new CircleIndicator(context);
		addView(mIndicator);
		mViewPager.setOnPageChangeListener(mIndicator);
		setIndicatorPosition(IndicatorPosition.Center_Bottom);
	}

	public void addSlider(BaseSliderView slider) {
		mSliders.add(slider);
		// The adapter and the dots are refreshed before the item is set, so the start index falls
		// within the new count.
		mAdapter.notifyDataSetChanged();
		mIndicator.notifyDataSetChanged();
		// 从中间的第一页开始
		int start = mSliders.size() > 1 ? mSliders.size() * LOOP_TIMES / 2 : 0;
		// Example: with 3 pages the start is 300, and 300 % 3 = 0 is the first page; a single page
		// has count 1 and starts at 0.
		mViewPager.setCurrentItem(start, false);
		mIndicator.select(start);
	}

	public void setIndicatorPosition(IndicatorPosition position) {
		int margin = dp(10);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		if (position == IndicatorPosition.Right_Bottom) {
			lp.addRule(ALIGN_PARENT_RIGHT);
		} else {
			lp.addRule(CENTER_HORIZONTAL);
		}
		lp.setMargins(margin, margin, margin, margin);
		mIndicator.setLayoutParams(lp);
	}

	public void startAutoScroll() {
		mAutoScroll = true;
		// Removing first leaves at most one pending run, so repeated calls do not speed up the
		// paging.
		mHandler.removeCallbacks(mScrollRunnable);
		mHandler.postDelayed(mScrollRunnable, AUTO_SCROLL_INTERVAL);
	}

	public void stopAutoScroll() {
		mAutoScroll = false;
		mHandler.removeCallbacks(mScrollRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停自动翻页，松开后重新计时
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the pending run is cancelled; mAutoScroll stays set, which lets the release
			// restart it.
			mHandler.removeCallbacks(mScrollRunnable);
		} else if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && mAutoScroll) {
			startAutoScroll();
		}
		return super.dispatchTouchEvent(ev);
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private class SliderAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Only more than one page is repeated; a lone page gives a count of 1 and cannot be
			// swiped.
			return mSliders.size() > 1 ? mSliders.size() * LOOP_TIMES : mSliders.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The remainder maps the repeated index back to its page; for example, item 302 of 3
			// pages shows page 2.
			View view = mSliders.get(position % mSliders.size()).getView();
			container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/** 加入新页后位置与页的对应关系变了，全部重建 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}

	/**
	 * 一排圆点，当前页为白色实心，其余为半透明
	 */
	private class CircleIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

		public CircleIndicator(Context context) {
			super(context);
			setOrientation(HORIZONTAL);
		}

		public void notifyDataSetChanged() {
			removeAllViews();
			// Each dot is 7dp square, with size / 2 pixels of margin on its left and right.
			int size = dp(7);
			for (int i = 0; i < mSliders.size(); i++) {
				View dot = new View(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				lp.setMargins(size / 2, 0, size / 2, 0);
				addView(dot, lp);
			}
			// 只有一页时不显示圆点
			setVisibility(mSliders.size() > 1 ? VISIBLE : GONE);
			// The new dots have no background yet, so a selection is needed to paint them.
			select(mViewPager.getCurrentItem());
		}

		private void select(int position) {
			for (int i = 0; i < getChildCount(); i++) {
				GradientDrawable d = new GradientDrawable();
				d.setShape(GradientDrawable.OVAL);
				// Each dot gets a new oval: opaque white for the current page, half-transparent
				// white for the rest. With no dots the loop body never runs, so the modulo never
				// divides by zero.
				d.setColor(i == position % getChildCount() ? 0xFFFFFFFF : 0x80FFFFFF);
				getChildAt(i).setBackgroundDrawable(d);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			select(position);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
