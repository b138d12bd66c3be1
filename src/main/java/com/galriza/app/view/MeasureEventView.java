/*
 * Shows one body-measurement log entry. setupView picks the label, icon and unit from the health
 * action category id, then reads the measured value from the detail JSON. The fields come from
 * onFinishInflate, so setupView must be called after inflation.
 */
package com.galriza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.data.user.model.EventLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MeasureEventView extends LinearLayout {

	
	private TextView mTimeTextView;
	private ImageView mIconImageView;
	private TextView mNameTextView;
	private TextView mSubNameTextView;
	private TextView mDescTextView;
	private TextView mKaTextView;
	private TextView unitTextView;
	
	
	public MeasureEventView(Context context) {
		super(context);
	}
	
	public MeasureEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MeasureEventView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView)findViewById(R.id.time);
		mIconImageView = (ImageView)findViewById(R.id.iv_ic1);
		mNameTextView = (TextView)findViewById(R.id.running_text_1);
		mSubNameTextView = (TextView)findViewById(R.id.running_text_2);
		mDescTextView = (TextView)findViewById(R.id.tv_shenshuimian);
		mKaTextView = (TextView)findViewById(R.id.tv_qingshuimian);
		unitTextView = (TextView)findViewById(R.id.unit);
		
		super.onFinishInflate();
	}
	
	public void setupView(EventLog log) {
		// A null log leaves every child view as it was.
		if (log!=null) {
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
			// Category 8 shows the waistline string, 9 the weight string, and any other id, for
			// example 10, the stature string.
			mDescTextView.setText(log.getHealth_action_cat_id()==8?getResources().getString(R.string.waistline):log.getHealth_action_cat_id()==9?getResources().getString(R.string.weight):getResources().getString(R.string.stature));
			// Only category 9 gets the weight icon and "kg". Every other category, stature
			// included, gets the waist icon and "cm".
			mIconImageView.setImageResource(log.getHealth_action_cat_id()==9?R.drawable.icon_weight:R.drawable.icon_yw);
			unitTextView.setText(log.getHealth_action_cat_id()==9?"kg":"cm");
			// A null detail, invalid JSON or a missing "value" key leaves the value text
			// unchanged, because the exception is swallowed. The value is shown as its raw string,
			// for example "65.5".
			if (log.getDetail() != null) {
				try {
					JSONObject json = new JSONObject(log.getDetail());
					if (json.has("value")) {
						mKaTextView.setText(json.getString("value"));
					}
					
					
				} catch (Exception e) {}
			}
		}
	}

}
