// Stand-in for the achartengine library (not available here): draws a bar chart of the dataset's series as the
// renderer says: margins, background, axes, Y labels, X text labels, bars, values over the bars and the legend.
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

public class BarChart {

	/** DEFAULT: the bars of several series stand side by side. */
	public enum Type {
		/**
		 * Only DEFAULT exists here; achartengine also offers STACKED bars.
		 */
		DEFAULT
	}

	/**
	 * Fixed at five intervals here; achartengine takes the Y label count from the renderer.
	 */
	private static final int Y_LABELS = 5;
	/**
	 * Fixed here; achartengine lets the renderer set the size of values drawn over bars.
	 */
	private static final float CHART_VALUES_TEXT_SIZE = 10;

	private final XYMultipleSeriesDataset mDataset;
	private final XYMultipleSeriesRenderer mRenderer;
	/**
	 * Never read, so bars always stand side by side whatever type is given.
	 */
	private final Type mType;
	/** X units per pixel at the last draw, for panning. */
	private double mUnitsPerPixel;
	private double mShownMinX, mShownMaxX;

	public BarChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, Type type) {
		mDataset = dataset;
		mRenderer = renderer;
		mType = type;
	}

	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		int[] margins = mRenderer.getMargins();
		if (mRenderer.getMarginsColor() != 0) {
			paint.setColor(mRenderer.getMarginsColor());
			canvas.drawRect(x, y, x + width, y + height, paint);
		}

		double[] range = range();
		double minX = range[0], maxX = range[1], minY = range[2], maxY = range[3];
		mShownMinX = minX;
		mShownMaxX = maxX;

		paint.setTextSize(mRenderer.getLabelsTextSize());
		float labelsWidth = 0;
		for (int i = 0; i <= Y_LABELS; i++) {
			labelsWidth = Math.max(labelsWidth, paint.measureText(format(minY + (maxY - minY) * i / Y_LABELS)));
		}
		float left = Math.max(x + margins[1], x + labelsWidth + mRenderer.getYLabelsPadding());
		float top = y + margins[0];
		float right = x + width - margins[3];
		float bottom = y + height - margins[2] - mRenderer.getLabelsTextSize() * 1.3f;
		if (mRenderer.isShowLegend())
			bottom -= mRenderer.getLegendTextSize() * 1.5f;
		if (right <= left || bottom <= top)
			return;

		if (mRenderer.getBackgroundColor() != 0) {
			paint.setColor(mRenderer.getBackgroundColor());
			canvas.drawRect(left, top, right, bottom, paint);
		}
		double xScale = (right - left) / (maxX - minX);
		double yScale = (bottom - top) / (maxY - minY);
		mUnitsPerPixel = 1 / xScale;

		// Y labels
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(mRenderer.getYLabelsColor(0));
		for (int i = 0; i <= Y_LABELS; i++) {
			double value = minY + (maxY - minY) * i / Y_LABELS;
			float py = (float) (bottom - (value - minY) * yScale);
			canvas.drawText(format(value), left - mRenderer.getYLabelsPadding(), py + mRenderer.getLabelsTextSize() / 3, paint);
		}

		// X labels: numeric ones (if asked for) and the text labels
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(mRenderer.getXLabelsColor());
		float labelBaseline = bottom + mRenderer.getLabelsTextSize();
		for (int i = 0; i < mRenderer.getXLabels() && mRenderer.getXLabels() > 1; i++) {
			double value = minX + (maxX - minX) * i / (mRenderer.getXLabels() - 1);
			canvas.drawText(format(value), (float) (left + (value - minX) * xScale), labelBaseline, paint);
		}
		for (Map.Entry<Double, String> label : mRenderer.getTextLabels().entrySet()) {
			double value = label.getKey();
			if (value >= minX && value <= maxX)
				canvas.drawText(label.getValue(), (float) (left + (value - minX) * xScale), labelBaseline, paint);
		}

		// bars, side by side when there are several series, clipped to the chart area
		canvas.save();
		canvas.clipRect(left, top, right, bottom);
		int seriesCount = mDataset.getSeriesCount();
		double groupWidth = xScale / (1 + mRenderer.getBarSpacing());
		double barWidth = groupWidth / Math.max(1, seriesCount);
		float zeroY = (float) (bottom - (Math.max(minY, Math.min(0, maxY)) - minY) * yScale);
		for (int s = 0; s < seriesCount; s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			SimpleSeriesRenderer seriesRenderer = mRenderer.getSeriesRendererAt(s % mRenderer.getSeriesRendererCount());
			for (int i = 0; i < series.getItemCount(); i++) {
				double px = left + (series.getX(i) - minX) * xScale;
				float barLeft = (float) (px - groupWidth / 2 + s * barWidth);
				float valueY = (float) (bottom - (series.getY(i) - minY) * yScale);
				paint.setColor(seriesRenderer.getColor());
				canvas.drawRect(new RectF(barLeft, Math.min(valueY, zeroY), (float) (barLeft + barWidth), Math.max(valueY, zeroY)), paint);
				if (mRenderer.isDisplayChartValues()) {
					paint.setTextSize(CHART_VALUES_TEXT_SIZE);
					paint.setColor(mRenderer.getXLabelsColor());
					canvas.drawText(format(series.getY(i)), (float) (barLeft + barWidth / 2), valueY - 3, paint);
					paint.setTextSize(mRenderer.getLabelsTextSize());
				}
			}
		}
		canvas.restore();

		// axes
		paint.setColor(mRenderer.getAxesColor());
		canvas.drawLine(left, bottom, right, bottom, paint);
		canvas.drawLine(left, top, left, bottom, paint);

		if (mRenderer.isShowLegend()) {
			paint.setTextSize(mRenderer.getLegendTextSize());
			paint.setTextAlign(Paint.Align.LEFT);
			float lx = left;
			float ly = y + height - margins[2];
			float box = mRenderer.getLegendTextSize();
			for (int s = 0; s < seriesCount; s++) {
				paint.setColor(mRenderer.getSeriesRendererAt(s % mRenderer.getSeriesRendererCount()).getColor());
				canvas.drawRect(lx, ly - box, lx + box, ly, paint);
				String title = mDataset.getSeriesAt(s).getTitle();
				canvas.drawText(title, lx + box * 1.5f, ly, paint);
				lx += box * 3 + paint.measureText(title);
			}
		}
	}

	/**
	 * Moves the shown X range by a drag of dx pixels, as achartengine does, by setting the renderer's X range.
	 */
	public void pan(float dx) {
		if (mUnitsPerPixel == 0)
			return;
		double shift = -dx * mUnitsPerPixel;
		mRenderer.setXAxisMin(mShownMinX + shift);
		mRenderer.setXAxisMax(mShownMaxX + shift);
	}

	/** minX, maxX, minY, maxY: the renderer's where set, else from the data. */
	private double[] range() {
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE, dataMinY = 0, dataMaxY = -Double.MAX_VALUE;
		for (int s = 0; s < mDataset.getSeriesCount(); s++) {
			XYSeries series = mDataset.getSeriesAt(s);
			for (int i = 0; i < series.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, series.getX(i));
				dataMaxX = Math.max(dataMaxX, series.getX(i));
				dataMinY = Math.min(dataMinY, series.getY(i));
				dataMaxY = Math.max(dataMaxY, series.getY(i));
			}
		}
		if (dataMinX > dataMaxX) {
			dataMinX = 0;
			dataMaxX = 1;
		}
		if (dataMaxY <= dataMinY)
			dataMaxY = dataMinY + 1;
		double minX = Double.isNaN(mRenderer.getXAxisMin()) ? dataMinX - 0.5 : mRenderer.getXAxisMin();
		double maxX = Double.isNaN(mRenderer.getXAxisMax()) ? dataMaxX + 0.5 : mRenderer.getXAxisMax();
		double minY = Double.isNaN(mRenderer.getYAxisMin()) ? dataMinY : mRenderer.getYAxisMin();
		double maxY = Double.isNaN(mRenderer.getYAxisMax()) ? dataMaxY : mRenderer.getYAxisMax();
		if (maxX <= minX)
			maxX = minX + 1;
		if (maxY <= minY)
			maxY = minY + 1;
		return new double[] { minX, maxX, minY, maxY };
	}

	private static String format(double value) {
		if (value == Math.rint(value))
			return String.valueOf((long) value);
		return String.valueOf(Math.round(value * 10) / 10.0);
	}
}
