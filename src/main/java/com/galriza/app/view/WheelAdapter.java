package com.galriza.app.view;

/**
 * Wheel adapter interface
 * @param <T> the element type
 */
public interface WheelAdapter<T> {
	/**
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();

	String getItem(int index);

	/**
	 * Gets maximum item length. It is used to determine the wheel width.
	 * If -1 is returned there will be used the default wheel width.
	 * @return the maximum item length or -1
	 */
	int getMaximumLength();
	
	void setData(T[] items);
}
