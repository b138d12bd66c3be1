// Stand-in for the handmark Android-PullToRefresh library (not available here): a vertical LinearLayout around a
// scrolling view. Dragging down while that view is at its top (and the mode allows it), or up while it is at its
// bottom (Mode.BOTH), by more than the pull distance and letting go starts a refresh: the header or footer says
// so and the OnRefreshListener2 is called, until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The library scrolls the whole layout to reveal an animated loading header; this stub only shows
 * or hides a text label and never moves the content.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * The library's Mode also has DISABLED, PULL_FROM_END and MANUAL_REFRESH_ONLY; this stub has
	 * only these two.
	 */
	public enum Mode {
		/** Pull down only; the default. */
		PULL_FROM_START,
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final int PULL_NONE = 0, PULL_START = 1, PULL_END = 2;

	private final T mRefreshableView;
	private final TextView mHeader;
	private final TextView mFooter;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private int mPullFrom = PULL_NONE;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mHeader = makeLabel(context);
		mFooter = makeLabel(context);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addHeader(mHeader);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/** The scrolling view, made from the XML attributes of this view. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Puts the header label above the content. */
	protected abstract void addHeader(View header);

	/**
	 * Public in the library; protected in this stub.
	 */
	protected final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	/**
	 * The library also accepts the one-method OnRefreshListener here; this stub does not.
	 */
	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullFrom = PULL_NONE;
			return false;
		case MotionEvent.ACTION_MOVE:
			mPullFrom = pullDirection(event.getY() - mDownY);
			return mPullFrom != PULL_NONE;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - mDownY;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mPullFrom = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (mPullFrom == PULL_NONE)
				mPullFrom = pullDirection(dy);
			boolean far = Math.abs(dy) >= pullDistance();
			if (mPullFrom == PULL_START) {
				mHeader.setText(far ? "松开刷新" : "下拉刷新");
				mHeader.setVisibility(View.VISIBLE);
			} else if (mPullFrom == PULL_END) {
				mFooter.setText(far ? "松开加载更多" : "上拉加载更多");
				mFooter.setVisibility(View.VISIBLE);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = mPullFrom;
			mPullFrom = PULL_NONE;
			if (from != PULL_NONE && event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= pullDistance()) {
				startRefresh(from);
			} else if (!mRefreshing) {
				onRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}

	private int pullDirection(float dy) {
		if (mRefreshing || Math.abs(dy) <= ViewConfiguration.get(getContext()).getScaledTouchSlop())
			return PULL_NONE;
		if (dy > 0 && isReadyForPullStart())
			return PULL_START;
		if (dy < 0 && mMode == Mode.BOTH && isReadyForPullEnd())
			return PULL_END;
		return PULL_NONE;
	}

	private void startRefresh(int from) {
		mRefreshing = true;
		if (from == PULL_START) {
			mHeader.setText("正在刷新...");
			mHeader.setVisibility(View.VISIBLE);
			if (mListener != null)
				mListener.onPullDownToRefresh(this);
		} else {
			mFooter.setText("正在加载...");
			mFooter.setVisibility(View.VISIBLE);
			if (mListener != null)
				mListener.onPullUpToRefresh(this);
		}
	}

	/**
	 * The library leaves this check to each subclass; this stub assumes an AbsListView.
	 */
	private boolean isReadyForPullStart() {
		AbsListView view = (AbsListView) mRefreshableView;
		if (view.getVisibility() != View.VISIBLE || view.getChildCount() == 0)
			return true;
		return view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop();
	}

	private boolean isReadyForPullEnd() {
		AbsListView view = (AbsListView) mRefreshableView;
		if (view.getVisibility() != View.VISIBLE || view.getChildCount() == 0)
			return true;
		View last = view.getChildAt(view.getChildCount() - 1);
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& last.getBottom() <= view.getHeight() - view.getPaddingBottom();
	}

	/**
	 * Fixed 60 dp here; the library uses the header's height.
	 */
	private float pullDistance() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
	}

	private static TextView makeLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
		label.setPadding(0, pad, 0, pad);
		label.setVisibility(View.GONE);
		return label;
	}
}
