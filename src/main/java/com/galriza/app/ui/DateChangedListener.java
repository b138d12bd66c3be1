package com.galriza.app.ui;

/**
 * 日志头部的日期滑块选中另一天时回调
 */
public interface DateChangedListener {

	/**
	 * @param time 选中日期的时间戳(毫秒)
	 */
	void onDateChanged(long time);
}
