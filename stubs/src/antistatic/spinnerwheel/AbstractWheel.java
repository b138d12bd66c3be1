// Stand-in for the android-spinnerwheel library (not available here): a wheel of items. It shows a window of
// visible items (5, or the app's visibleItems attribute) with the current one in the middle between two divider
// lines; dragging moves the current item one step per item height. Items do not wrap around.
package antistatic.spinnerwheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

/**
 * Each position change rebuilds every cell: one equal-height cell per visible slot, centred on the
 * current item, with neighbours at 40% alpha and empty cells past either end. A vertical drag
 * beyond the touch slop is taken from the parent and turned into whole-item steps.
 */
public abstract class AbstractWheel extends LinearLayout {

	private WheelViewAdapter mAdapter;
	private int mCurrentItem;
	private int mVisibleItems = 5;
	private final Paint mDividerPaint = new Paint();
	private float mDownY, mLastStepY;
	private boolean mDragging;

	public AbstractWheel(Context context) {
		super(context);
		init(context, null);
	}

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public AbstractWheel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		setWillNotDraw(false);
		mDividerPaint.setColor(Color.GRAY);
		mDividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
		if (attrs != null) {
			int visibleAttr = context.getResources().getIdentifier("visibleItems", "attr", context.getPackageName());
			if (visibleAttr != 0) {
				TypedArray a = context.obtainStyledAttributes(attrs, new int[] { visibleAttr });
				mVisibleItems = a.getInt(0, mVisibleItems);
				a.recycle();
			}
		}
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		mCurrentItem = 0;
		rebuild();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	/** Out-of-range indexes stop at the first or last item. */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0)
			return;
		mCurrentItem = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		rebuild();
	}

	private void rebuild() {
		removeAllViews();
		if (mAdapter == null)
			return;
		int half = mVisibleItems / 2;
		for (int slot = 0; slot < mVisibleItems; slot++) {
			int index = mCurrentItem - half + slot;
			FrameLayout cell = new FrameLayout(getContext());
			if (index >= 0 && index < mAdapter.getItemsCount()) {
				View item = mAdapter.getItem(index, null, cell);
				item.setAlpha(index == mCurrentItem ? 1f : 0.4f);
				cell.addView(item);
			}
			addView(cell, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			// Wrapping: every slot as high as the tallest item.
			int itemHeight = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View cell = getChildAt(i);
				cell.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				itemHeight = Math.max(itemHeight, cell.getMeasuredHeight());
			}
			int height = itemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom();
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(resolveSize(height, heightMeasureSpec), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (getChildCount() == mVisibleItems && mVisibleItems > 0) {
			View middle = getChildAt(mVisibleItems / 2);
			canvas.drawLine(0, middle.getTop(), getWidth(), middle.getTop(), mDividerPaint);
			canvas.drawLine(0, middle.getBottom(), getWidth(), middle.getBottom(), mDividerPaint);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = mLastStepY = event.getY();
			mDragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE
				&& Math.abs(event.getY() - mDownY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			mDragging = true;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = mLastStepY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mAdapter == null)
				return true;
			float itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
			if (itemHeight <= 0)
				return true;
			// Dragging up brings later items to the middle.
			while (mLastStepY - event.getY() >= itemHeight && mCurrentItem < mAdapter.getItemsCount() - 1) {
				mLastStepY -= itemHeight;
				setCurrentItem(mCurrentItem + 1);
			}
			while (event.getY() - mLastStepY >= itemHeight && mCurrentItem > 0) {
				mLastStepY += itemHeight;
				setCurrentItem(mCurrentItem - 1);
			}
			return true;
		default:
			mDragging = false;
			return true;
		}
	}
}
