/*
 * A vertical picker drawn in onDraw from two pieces of state: currentItem, and scrollingOffset,
 * how far the content sits past that row. Drags from the GestureDetector go straight to doScroll.
 * A fling starts the Scroller, and scrollRunnable, posted each frame, feeds its movement to
 * doScroll as deltas. When a drag is released or a fling ends, justify animates the leftover
 * offset to zero through the same Scroller and runnable, with isJustifying marking that phase.
 */
package com.galriza.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

/**
 * 竖直滚轮选择器：上下拖动或快速滑动切换条目，停止后自动对齐到最近的条目。
 * 中间一行为当前条目，用 selectItemColor 和较大的字号绘制，其余条目用 itemColor。
 */
public class WheelView extends View {

	/** 对齐动画时长(毫秒) */
	private static final int JUSTIFY_DURATION = 300;
	private static final float ITEM_HEIGHT_DP = 40;
	private static final float TEXT_SIZE_SP = 18;
	private static final float SELECT_TEXT_SIZE_SP = 22;

	private WheelAdapter<?> adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private int itemColor = 0xFF999999;
	private int selectItemColor = 0xFF000000;
	private boolean isCyclic = false;

	/** 拖动产生的、不足一个条目的偏移(像素)，正值表示内容向下移动，即朝前面的条目滚动 */
	private int scrollingOffset;
	private int itemHeight;
	private float textSize;
	private float selectTextSize;
	private Paint textPaint;
	private Paint linePaint;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * This is the last Scroller Y read by scrollRunnable, so absolute positions become per-frame
	 * deltas. It is reset to 0 before each fling or snap, because both start at 0.
	 */
	private int lastScrollY;
	/**
	 * True while a snap runs, so its end doesn't start another snap and the end clamp in doScroll
	 * doesn't cancel it.
	 */
	private boolean isJustifying;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ITEM_HEIGHT_DP, dm);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP, dm);
		selectTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, SELECT_TEXT_SIZE_SP, dm);

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));

		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press on, GestureDetector stops sending scroll events after a long press, so a
		// slow hold-and-drag would freeze.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public void setItemColor(int color) {
		itemColor = color;
		invalidate();
	}

	public void setSelectItemColor(int color) {
		selectItemColor = color;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	/**
	 * 换上新的数据后回到第一项，不通知监听器
	 */
	public void setAdapter(WheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		scroller.forceFinished(true);
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 非循环时超出范围的序号被忽略；循环时按条目数取模
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// With 12 items, -1 becomes (-1 % 12 + 12) % 12 = 11, and 13 becomes 1.
			index = (index % count + count) % count;
		}
		scrollingOffset = 0;
		changeCurrentItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxLength = adapter != null ? adapter.getMaximumLength() : -1;
		// The width estimate allows one selectTextSize per character plus one spare, so a longest
		// text of 4 gives 5 × selectTextSize. With no adapter or empty texts it is two row
		// heights.
		int width = (maxLength > 0 ? (int) (selectTextSize * (maxLength + 1)) : itemHeight * 2)
				+ getPaddingLeft() + getPaddingRight();
		int height = itemHeight * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;

		linePaint.setColor(itemColor);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);

		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		// One extra row past each edge is drawn so that rows sliding in during a drag appear. 5
		// visible items give half 3 and rows -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// Highlighting follows the row nearest the centre, not currentItem. While the offset
			// is past half a row, the neighbour is highlighted before doScroll moves currentItem.
			boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
			textPaint.setColor(selected ? selectItemColor : itemColor);
			textPaint.setTextSize(selected ? selectTextSize : textSize);
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			canvas.drawText(text, centerX, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || !isEnabled()) {
			return true;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// 在 ScrollView 中拖动滚轮时不让父布局抢走事件
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// A fling is reported as handled, and its runnable snaps when it ends. A release the
		// detector leaves unhandled, such as a drag without a fling, snaps here.
		if (!handled && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// Touching stops a fling or snap in place, drops any queued frame and clears the flag,
			// so the finger takes over from the current offset.
			scroller.forceFinished(true);
			removeCallbacks(scrollRunnable);
			isJustifying = false;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// distanceY is the previous Y minus the current Y, so negating it makes a downward
			// drag a positive delta, moving toward earlier items.
			doScroll((int) -distanceY);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
			post(scrollRunnable);
			return true;
		}
	};

	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			// When the scroller stops, a finished snap only clears its flag, while a finished or
			// clamped fling is followed by a snap.
			if (more && !scroller.isFinished()) {
				post(this);
			} else if (isJustifying) {
				isJustifying = false;
			} else {
				justify();
			}
		}
	};

	/**
	 * 按像素移动内容，每移过一个条目高度当前条目就变一次
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int itemCount = adapter.getItemsCount();
		scrollingOffset += delta;
		// Trace with itemHeight 100, currentItem 3, offset 0 and delta 250: the offset becomes
		// 250, count 2 and pos 1, so item 1 becomes current with 50 left over. Truncating division
		// keeps the remainder within one row.
		int count = scrollingOffset / itemHeight;
		int pos = currentItem - count;
		boolean atEnd = false;
		if (isCyclic) {
			pos = (pos % itemCount + itemCount) % itemCount;
		} else if (pos < 0) {
			// Past the first item the move is cut to the rows that exist: currentItem 1 with
			// offset 250 gives count 1, pos 0 and offset 150, which is then clamped.
			count = currentItem;
			pos = 0;
			atEnd = true;
		} else if (pos >= itemCount) {
			count = currentItem - itemCount + 1;
			pos = itemCount - 1;
			atEnd = true;
		} else if ((pos == 0 && scrollingOffset > 0 && delta > 0)
				|| (pos == itemCount - 1 && scrollingOffset < 0 && delta < 0)) {
			atEnd = true;
		}
		// The new offset comes from the saved value, so a listener that calls setCurrentItem and
		// zeroes the offset doesn't change the result.
		int offset = scrollingOffset;
		changeCurrentItem(pos);
		scrollingOffset = offset - count * itemHeight;
		// At an end the overscroll is held to half a row, ±50 with itemHeight 100. A fling is
		// stopped there, but a running snap is left alone.
		if (atEnd) {
			// 到头后只允许拉出半个条目，快速滑动就此停下
			scrollingOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, scrollingOffset));
			if (!isJustifying) {
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	/**
	 * 把剩余偏移滚到最近的条目上；超过半个条目时滚到相邻条目
	 */
	private void justify() {
		if (adapter == null) {
			return;
		}
		int offset = scrollingOffset;
		// Past half a row the target moves to the neighbour when one exists. With itemHeight 100,
		// offset 70 becomes -30, so the scroller moves +30 and doScroll reaches 100, advancing one
		// item with offset 0. Offset 30 instead scrolls -30 back to the same item.
		if (Math.abs(offset) > itemHeight / 2
				&& (isCyclic || (offset > 0 ? currentItem > 0 : currentItem < adapter.getItemsCount() - 1))) {
			offset += offset < 0 ? itemHeight : -itemHeight;
		}
		if (offset != 0) {
			lastScrollY = 0;
			isJustifying = true;
			scroller.startScroll(0, 0, 0, -offset, JUSTIFY_DURATION);
			post(scrollRunnable);
		}
	}
}
