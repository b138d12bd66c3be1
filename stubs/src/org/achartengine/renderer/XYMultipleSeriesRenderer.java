// Stand-in for the achartengine library (not available here): how an XY chart is drawn: sizes in pixels, colours,
// margins (top, left, bottom, right), axis ranges (unset: taken from the data), text labels on the X axis and one
// SimpleSeriesRenderer per series.
package org.achartengine.renderer;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XYMultipleSeriesRenderer {

	private float mAxisTitleTextSize = 12;
	private int mAxesColor = Color.LTGRAY;
	private float mLabelsTextSize = 10;
	private int mXLabelsColor = Color.LTGRAY;
	private final Map<Integer, Integer> mYLabelsColors = new LinkedHashMap<Integer, Integer>();
	private float mYLabelsPadding = 0;
	private float mLegendTextSize = 12;
	private int mBackgroundColor = Color.TRANSPARENT;
	private float mPointSize = 3;
	private int mXLabels = 5;
	private boolean mShowLegend = true;
	private int mMarginsColor = Color.TRANSPARENT;
	private boolean mDisplayChartValues = false;
	private int[] mMargins = new int[] { 20, 30, 10, 20 };
	private final List<SimpleSeriesRenderer> mSeriesRenderers = new ArrayList<SimpleSeriesRenderer>();
	private double mBarSpacing = 0;
	private final Map<Double, String> mTextLabels = new LinkedHashMap<Double, String>();
	private double mXAxisMin = Double.NaN;
	private double mXAxisMax = Double.NaN;
	private double mYAxisMin = Double.NaN;
	private double mYAxisMax = Double.NaN;

	/** The size of axis titles; the app sets none. */
	public void setAxisTitleTextSize(float size) {
		mAxisTitleTextSize = size;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setLabelsTextSize(float size) {
		mLabelsTextSize = size;
	}

	public float getLabelsTextSize() {
		return mLabelsTextSize;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public int getXLabelsColor() {
		return mXLabelsColor;
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColors.put(scale, color);
	}

	public int getYLabelsColor(int scale) {
		Integer color = mYLabelsColors.get(scale);
		return color == null ? Color.LTGRAY : color;
	}

	public void setYLabelsPadding(float padding) {
		mYLabelsPadding = padding;
	}

	public float getYLabelsPadding() {
		return mYLabelsPadding;
	}

	public void setLegendTextSize(float size) {
		mLegendTextSize = size;
	}

	public float getLegendTextSize() {
		return mLegendTextSize;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	/** The size of line and scatter chart points; bars have none. */
	public void setPointSize(float size) {
		mPointSize = size;
	}

	/** How many numeric labels the X axis gets; 0 leaves only the text labels. */
	public void setXLabels(int xLabels) {
		mXLabels = xLabels;
	}

	public int getXLabels() {
		return mXLabels;
	}

	public void setShowLegend(boolean showLegend) {
		mShowLegend = showLegend;
	}

	public boolean isShowLegend() {
		return mShowLegend;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public int getMarginsColor() {
		return mMarginsColor;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}

	public boolean isDisplayChartValues() {
		return mDisplayChartValues;
	}

	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mSeriesRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mSeriesRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mSeriesRenderers.get(index);
	}

	/** The gap between bars, as a share of a bar's width. */
	public void setBarSpacing(double spacing) {
		mBarSpacing = spacing;
	}

	public double getBarSpacing() {
		return mBarSpacing;
	}

	public void addTextLabel(double x, String text) {
		mTextLabels.put(x, text);
	}

	public Map<Double, String> getTextLabels() {
		return mTextLabels;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}
}
