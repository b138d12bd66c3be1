/*
 * Feeds a list of EventLog records to a list view and picks one of six row views for each record
 * from its health action category id. getItemViewType turns the category id into a type from 0 to
 * 5, or -1 when the id is not mapped. getView then reuses or inflates the matching row view and
 * hands it the record through setupView. Unmapped records get a bare empty View. update swaps in a
 * new list and asks the attached views to redraw.
 */
package com.galriza.app.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galriza.app.R;
import com.galriza.app.data.user.model.EventLog;

import java.util.List;

public class EvenLogAdapter extends BaseAdapter {

	/**
	 * Backing rows. The constructor keeps the caller's list object itself, not a copy, and update
	 * later empties that same object.
	 */
	private List<EventLog> list;
	private LayoutInflater mInflater;

	public EvenLogAdapter(Context context, List<EventLog> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
		notifyDataSetChanged();
	}

	/**
	 * Empties the list object held so far before holding the new one, then redraws. A caller that
	 * passes the object it already handed in therefore ends up with zero rows.
	 */
	public void update(List<EventLog> list) {
		if (this.list != null)
			this.list.clear();
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows zero rows instead of failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public EventLog getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id follows the slot, not the record, when rows shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = null;

		// Example: a record with category id 3 maps to type 2, so a SleepEventView inflated from
		// item_event_sleep is filled with that record.
		switch (getItemViewType(position)) {
		case 0:
			FoodEventView foodView = null;
			// A recycled view is reused only when it is already the row class this case needs.
			// Otherwise a new one is inflated with no parent, so the layout_ attributes on the XML
			// root are not applied.
			if (convertView != null && convertView instanceof FoodEventView)
				foodView = (FoodEventView) convertView;
			else {
				foodView = (FoodEventView) mInflater.inflate(R.layout.item_event_food, null);

			}
			foodView.setupView(getItem(position));
			view = foodView;
			break;
		case 1:
			SportEventView sportView = null;
			if (convertView != null && convertView instanceof SportEventView)
				sportView = (SportEventView) convertView;
			else {
				sportView = (SportEventView) mInflater.inflate(R.layout.item_event_sport, null);

			}
			sportView.setupView(getItem(position));
			view = sportView;
			break;
		case 2:
			SleepEventView sleepView = null;
			if (convertView != null && convertView instanceof SleepEventView)
				sleepView = (SleepEventView) convertView;
			else {
				sleepView = (SleepEventView) mInflater.inflate(R.layout.item_event_sleep, null);

			}
			sleepView.setupView(getItem(position));
			view = sleepView;
			break;
		case 3:
			DrinkEventView drinkView = null;
			if (convertView != null && convertView instanceof DrinkEventView)
				drinkView = (DrinkEventView) convertView;
			else {
				drinkView = (DrinkEventView) mInflater.inflate(R.layout.item_event_tea, null);

			}
			drinkView.setupView(getItem(position));
			view = drinkView;
			break;
		case 4:
			MeasureEventView measureView = null;
			if (convertView != null && convertView instanceof MeasureEventView)
				measureView = (MeasureEventView) convertView;
			else {
				measureView = (MeasureEventView) mInflater.inflate(R.layout.item_event_measure, null);

			}
			measureView.setupView(getItem(position));
			view = measureView;
			break;
		case 5:
			SitQuietEventView sitQuietView = null;
			if (convertView != null && convertView instanceof SitQuietEventView)
				sitQuietView = (SitQuietEventView) convertView;
			else {
				sitQuietView = (SitQuietEventView) mInflater.inflate(R.layout.item_event_sitquiet, null);

			}
			sitQuietView.setupView(getItem(position));
			view = sitQuietView;
			break;

		// Reached for type -1, where an empty view is returned.
		default:
			view = new View(parent.getContext());
			break;
		}

		return view;
	}

	// Maps the health action category id to one of the six item view types
	@Override
	public int getItemViewType(int position) {
		// Example: id 1 gives 0 (food), 9 gives 4 (measure), 11 gives 5, and 20 falls through to
		// -1.
		int cate = list.get(position).getHealth_action_cat_id();
		if (cate == 1)
			return 0;
		else if (cate == 2 || cate == 4 || cate == 5 || cate == 12
				|| cate == 13 || cate == 14 || cate == 15
				|| cate == 16 || cate == 17 || cate == 18
				|| cate == 19)
			return 1;
		else if (cate == 3)
			return 2;
		else if (cate == 6)
			return 3;
		else if (cate == 7 || cate == 8 || cate == 9
				|| cate == 10)
			return 4;
		else if (cate == 11)
			return 5;
		// -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so these rows get the empty view from
		// getView and are never recycled.
		return -1;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the number of non-negative types returned above, 0 to 5.
		return 6;
	}

}
