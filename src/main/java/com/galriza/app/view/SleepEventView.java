/*
 * Shows one sleep log entry. setupView reads deep and shallow sleep durations, in minutes, from
 * the detail JSON and splits each into hours and minutes. The time is written only when a detail
 * string exists. The child views come from onFinishInflate, so setupView must run after it.
 */
package com.galriza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.data.user.model.EventLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SleepEventView extends LinearLayout {

	
	private TextView mTimeTextView;
	private ImageView mIconImageView;
	private TextView mNameTextView;
	private TextView mHourTextView;
	private TextView mHour1TextView;
	private TextView mMinTextView;
	private TextView mMin1TextView;
	
	
	public SleepEventView(Context context) {
		super(context);
	}
	
	public SleepEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SleepEventView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView)findViewById(R.id.time);
		mIconImageView = (ImageView)findViewById(R.id.iv_ic1);
		mNameTextView = (TextView)findViewById(R.id.name);
		mHourTextView = (TextView)findViewById(R.id.tv_shenshuimian_hour);
		mHour1TextView = (TextView)findViewById(R.id.tv_qingshuimian_hour);
		mMinTextView = (TextView)findViewById(R.id.tv_shenshuimian_minute);
		mMin1TextView = (TextView)findViewById(R.id.tv_qingshuimian_minute);
		  // Setting a listener, even one with an empty body, makes the view clickable, so taps on
		  // it are consumed here.
		  setOnClickListener(new OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				
			}
		});
		super.onFinishInflate();
	}
	
	public void setupView(EventLog log) {
		if (log!=null) {
			// A null detail leaves every field, the time included, untouched.
			if (log.getDetail() != null) {
				mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
				try {
					JSONObject json = new JSONObject(log.getDetail());
					if (json.has("deep_sleep_time_duration")) {
						try{
						// getString turns a numeric JSON value into text, so both 135 and "135"
						// parse. 135 minutes shows as "2" hours and "15" minutes.
						int i = Integer.parseInt(json.getString("deep_sleep_time_duration"));
						mHourTextView.setText(String.valueOf(i /60));
						mMinTextView.setText(String.valueOf(i % 60) );
						}catch(Exception e){
						}
					}else{
						// A missing key shows zero hours and zero minutes, unlike a non-numeric
						// value, which leaves the old text.
						mHourTextView.setText("0");
						mMinTextView.setText("0");
					}
					if (json.has("shallow_sleep_time_duration")) {
						try{
						// A non-numeric value here is ignored and leaves the previous text.
						int i = Integer.parseInt(json.getString("shallow_sleep_time_duration"));
						mHour1TextView.setText(String.valueOf(i /60));
						mMin1TextView.setText(String.valueOf(i % 60) );
						}catch(Exception e){
						}
					}else{
						mHour1TextView.setText("0");
						mMin1TextView.setText("0");
					}
				} catch (JSONException e) {
					// Invalid JSON is only logged; the time set above stays, and the durations
					// keep their previous values.
					e.printStackTrace();
				}
			}
		}
	}

}
