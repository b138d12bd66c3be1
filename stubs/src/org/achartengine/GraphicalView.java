// Stand-in for the achartengine library (not available here): the View that draws a chart; a horizontal drag pans it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.chart.BarChart;

public class GraphicalView extends View {

	private final BarChart mChart;
	private final Paint mPaint = new Paint();
	private float mLastX;

	public GraphicalView(Context context, BarChart chart) {
		super(context);
		mChart = chart;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mChart.draw(canvas, 0, 0, getWidth(), getHeight(), mPaint);
	}

	/**
	 * Here drags always pan; achartengine pans only if the renderer allows it, and also
	 * pinch-zooms.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			mChart.pan(event.getX() - mLastX);
			mLastX = event.getX();
			invalidate();
			return true;
		default:
			return true;
		}
	}
}
