// Stand-in for the SlideMenu library (not available here): a ViewGroup with a content view and up to two side
// menus, a primary one on the left and a secondary one on the right. Opening moves the content aside to show a menu;
// closing moves it back. Each child's role comes from the app's layout_role attribute (0 content, 1 primaryMenu,
// 2 secondaryMenu); children without one take, in order, content, secondaryMenu, primaryMenu. The move is immediate.
// While a menu is open, a tap on the content closes it.
package com.aretha.slidemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class SlideMenu extends ViewGroup {

	private static final int ROLE_CONTENT = 0;
	private static final int ROLE_PRIMARY_MENU = 1;
	private static final int ROLE_SECONDARY_MENU = 2;

	private static final int CLOSED = 0, OPEN_PRIMARY = 1, OPEN_SECONDARY = 2;

	private int mState = CLOSED;

	public SlideMenu(Context context) {
		super(context);
		setChildrenDrawingOrderEnabled(true);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setChildrenDrawingOrderEnabled(true);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setChildrenDrawingOrderEnabled(true);
	}

	public boolean isOpen() {
		return mState != CLOSED;
	}

	/**
	 * isSlideLeft: the content slides to the left, showing the secondary (right) menu; otherwise to the right,
	 * showing the primary (left) menu. Nothing happens when that menu is missing.
	 */
	public void open(boolean isSlideLeft, boolean isAnimated) {
		if (roleView(isSlideLeft ? ROLE_SECONDARY_MENU : ROLE_PRIMARY_MENU) == null)
			return;
		mState = isSlideLeft ? OPEN_SECONDARY : OPEN_PRIMARY;
		requestLayout();
		invalidate();
	}

	public void close(boolean isAnimated) {
		mState = CLOSED;
		requestLayout();
		invalidate();
	}

	private boolean onContent(MotionEvent ev) {
		View content = roleView(ROLE_CONTENT);
		return isOpen() && content != null && ev.getX() >= content.getLeft() && ev.getX() < content.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return onContent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean tap = onContent(ev);
		if (tap && ev.getActionMasked() == MotionEvent.ACTION_UP)
			close(true);
		return tap;
	}

	private int roleOf(View child) {
		int role = ((LayoutParams) child.getLayoutParams()).role;
		if (role >= 0)
			return role;
		int[] order = { ROLE_CONTENT, ROLE_SECONDARY_MENU, ROLE_PRIMARY_MENU };
		int unassigned = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (((LayoutParams) v.getLayoutParams()).role >= 0)
				continue;
			if (v == child)
				break;
			unassigned++;
		}
		return unassigned < order.length ? order[unassigned] : -1;
	}

	private View roleView(int role) {
		for (int i = 0; i < getChildCount(); i++) {
			if (roleOf(getChildAt(i)) == role)
				return getChildAt(i);
		}
		return null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (roleOf(child) == ROLE_CONTENT) {
				child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			} else {
				child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0,
						child.getLayoutParams().width), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		View primary = roleView(ROLE_PRIMARY_MENU);
		View secondary = roleView(ROLE_SECONDARY_MENU);
		int offset = 0;
		if (mState == OPEN_PRIMARY && primary != null)
			offset = primary.getMeasuredWidth();
		else if (mState == OPEN_SECONDARY && secondary != null)
			offset = -secondary.getMeasuredWidth();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int role = roleOf(child);
			if (role == ROLE_CONTENT) {
				child.layout(offset, 0, offset + width, height);
			} else if (role == ROLE_PRIMARY_MENU) {
				child.layout(0, 0, child.getMeasuredWidth(), height);
				child.setVisibility(mState == OPEN_PRIMARY ? View.VISIBLE : View.INVISIBLE);
			} else if (role == ROLE_SECONDARY_MENU) {
				child.layout(width - child.getMeasuredWidth(), 0, width, height);
				child.setVisibility(mState == OPEN_SECONDARY ? View.VISIBLE : View.INVISIBLE);
			}
		}
	}

	/** The content is drawn (and touched) above the menus. */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		int content = -1;
		for (int j = 0; j < childCount; j++) {
			if (roleOf(getChildAt(j)) == ROLE_CONTENT)
				content = j;
		}
		if (content < 0)
			return i;
		if (i == childCount - 1)
			return content;
		return i < content ? i : i + 1;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}

	public static class LayoutParams extends ViewGroup.MarginLayoutParams {

		/** -1: not given. */
		public int role = -1;

		public LayoutParams(int width, int height) {
			super(width, height);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			int roleAttr = context.getResources().getIdentifier("layout_role", "attr", context.getPackageName());
			if (roleAttr != 0) {
				TypedArray a = context.obtainStyledAttributes(attrs, new int[] { roleAttr });
				role = a.getInt(0, -1);
				a.recycle();
			}
		}
	}
}
