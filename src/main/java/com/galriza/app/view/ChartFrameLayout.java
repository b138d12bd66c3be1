/*
 * A FrameLayout that draws its own chart. SetInfo converts the string inputs to floats once,
 * stores them and asks for a redraw. Each onDraw derives the vertical range from those fields,
 * then draws the grid and scale, then the daily bars or one line path, then the date labels. When
 * a target exists it adds a dashed target line with its text.
 */
package com.galriza.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * 趋势图：每天一个数值(柱状或折线)，横轴为日期，虚线标出目标值。
 */
public class ChartFrameLayout extends FrameLayout {

	/** 运动、睡眠、饮食三种数据的颜色，下标与 MySchemeFragment 的 SPORT、SLEEP、DIET 一致 */
	private static final int[] COLORS = { 0xFFFF8A00, 0xFF7B68EE, 0xFF4CAF50 };

	private int mType;
	private float[] mValues = new float[0];
	private String[] mLabels = new String[0];
	/**
	 * Null means no target line, and the target then doesn't widen the range.
	 */
	private Float mTarget;
	private float mMinY;
	private String mTargetText;
	private boolean mIsLine;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartFrameLayout(Context context) {
		super(context);
		init();
	}

	private void init() {
		// A ViewGroup skips onDraw by default; this turns drawing on.
		setWillNotDraw(false);
		mTextPaint.setColor(0xFF999999);
		mTextPaint.setTextSize(dp(10));
	}

	/**
	 * @param type 0 运动，1 睡眠，2 饮食
	 * @param values 每天的数值，可为 null；无法解析的数值按 0 画
	 * @param showTime 与 values 按下标对应的日期文字
	 * @param target 目标值，为 null 或不是数字时不画目标线
	 * @param minY 纵轴最小值
	 * @param targetText 目标线旁的文字，后面接目标值
	 * @param isLine true 画折线，false 画柱状图
	 */
	public void SetInfo(int type, String[] values, String[] showTime, String target, String minY,
			String targetText, boolean isLine) {
		mType = type;
		mValues = new float[values == null ? 0 : values.length];
		for (int i = 0; i < mValues.length; i++) {
			mValues[i] = parse(values[i], 0);
		}
		mLabels = showTime == null ? new String[0] : showTime;
		// Using NaN as the fallback separates an unparsable target from a real 0, which still gets
		// a line.
		mTarget = target == null ? null : parse(target, Float.NaN);
		if (mTarget != null && mTarget.isNaN()) {
			mTarget = null;
		}
		mMinY = parse(minY, 0);
		mTargetText = targetText;
		mIsLine = isLine;
		invalidate();
	}

	private static float parse(String value, float def) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
			return def;
		}
	}

	private float dp(float value) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The margins leave room for the scale text on the left and the date labels below.
		float left = dp(36), top = dp(16), right = getWidth() - dp(12), bottom = getHeight() - dp(20);
		if (right <= left || bottom <= top) {
			return;
		}

		// 纵轴上限取数值和目标的最大值再留出 20% 空白
		float maxY = mMinY + 1;
		// maxY starts at minY + 1, so the range is never zero and the divisions below can't divide
		// by zero. With minY 0, values 50 and 80 and target 100, the top is 100 × 1.2 = 120 and
		// the gridlines read 0, 30, 60, 90, 120.
		for (float v : mValues) {
			maxY = Math.max(maxY, v);
		}
		if (mTarget != null) {
			maxY = Math.max(maxY, mTarget);
		}
		maxY = mMinY + (maxY - mMinY) * 1.2f;

		// 横向网格线和纵轴刻度
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setPathEffect(null);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(0xFFE0E0E0);
		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		// Dividing by 4 splits the height into four equal bands; each label is the rounded value
		// at its line.
		for (int i = 0; i <= 4; i++) {
			float y = bottom - (bottom - top) * i / 4;
			canvas.drawLine(left, y, right, y, mPaint);
			canvas.drawText(String.valueOf(Math.round(mMinY + (maxY - mMinY) * i / 4)), left - dp(4), y + dp(3), mTextPaint);
		}

		int n = mValues.length;
		if (n > 0) {
			float slot = (right - left) / n;
			// 日期太多时隔几个才标一个，最多标 7 个
			int labelStep = (n + 6) / 7;
			// A type outside the three colors falls back to the first.
			int color = COLORS[mType >= 0 && mType < COLORS.length ? mType : 0];
			mPaint.setColor(color);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			Path path = new Path();
			for (int i = 0; i < n; i++) {
				float cx = left + slot * i + slot / 2;
				// Values below minY are pinned to the bottom edge, and none can pass maxY, which
				// already includes them.
				float y = bottom - (bottom - top) * (Math.max(mValues[i], mMinY) - mMinY) / (maxY - mMinY);
				if (mIsLine) {
					if (i == 0)
						path.moveTo(cx, y);
					else
						path.lineTo(cx, y);
				} else {
					mPaint.setStyle(Paint.Style.FILL);
					// Each bar is half a slot wide, centred in its slot.
					canvas.drawRect(cx - slot / 4, y, cx + slot / 4, bottom, mPaint);
				}
				// labelStep is ceil(n / 7): 7 days label every day, while 30 days give step 5 and
				// labels on days 0, 5, …, 25. A label array shorter than the values leaves the
				// later days unlabelled.
				if (i % labelStep == 0 && i < mLabels.length && mLabels[i] != null) {
					canvas.drawText(mLabels[i], cx, bottom + dp(14), mTextPaint);
				}
			}
			if (mIsLine) {
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setStrokeWidth(dp(2));
				canvas.drawPath(path, mPaint);
			}
		}

		// 目标虚线
		if (mTarget != null) {
			float y = bottom - (bottom - top) * (mTarget - mMinY) / (maxY - mMinY);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(dp(1));
			mPaint.setColor(0xFFFF4444);
			mPaint.setPathEffect(new DashPathEffect(new float[] { dp(4), dp(4) }, 0));
			canvas.drawLine(left, y, right, y, mPaint);
			// The dash and the label color are undone, so the next onDraw starts from plain
			// paints.
			mPaint.setPathEffect(null);
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			mTextPaint.setColor(0xFFFF4444);
			canvas.drawText((mTargetText == null ? "" : mTargetText) + Math.round(mTarget), right, y - dp(4), mTextPaint);
			mTextPaint.setColor(0xFF999999);
		}
	}
}
