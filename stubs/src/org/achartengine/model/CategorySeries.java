// Stand-in for the achartengine library (not available here): a titled list of values, one per category.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {

	private final String mTitle;
	private final List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public void add(double value) {
		mValues.add(value);
	}

	/**
	 * The values as points at x = 1, 2, 3, ...
	 */
	public XYSeries toXYSeries() {
		XYSeries series = new XYSeries(mTitle);
		for (int i = 0; i < mValues.size(); i++) {
			series.add(i + 1, mValues.get(i));
		}
		return series;
	}
}
