// Stand-in for the android-spinnerwheel library (not available here): wheel items from an array, each shown as its
// text in a view inflated from the item layout (setItemResource) in its TextView (setItemTextResource); without
// a layout, in a plain centred TextView.
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private final Context mContext;
	private final T[] mItems;
	private int mItemResource;
	private int mItemTextResource;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	public void setItemResource(int itemResource) {
		mItemResource = itemResource;
	}

	public void setItemTextResource(int itemTextResource) {
		mItemTextResource = itemTextResource;
	}

	@Override
	public int getItemsCount() {
		return mItems.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (mItemResource != 0) {
				view = LayoutInflater.from(mContext).inflate(mItemResource, parent, false);
			} else {
				TextView text = new TextView(mContext);
				text.setGravity(Gravity.CENTER);
				view = text;
			}
		}
		TextView text = mItemTextResource != 0 ? (TextView) view.findViewById(mItemTextResource) : (TextView) view;
		text.setText(String.valueOf(mItems[index]));
		return view;
	}
}
