package com.galriza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.data.user.model.EventLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Timeline row for a drink (category 6) entry: time and the amount of water in millilitres,
 * read from the detail key "count".
 */
public class DrinkEventView extends LinearLayout {

	private TextView mTimeTextView, mSubNameTextView, mDescTextView, unit1;

	public DrinkEventView(Context context) {
		super(context);
	}

	public DrinkEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DrinkEventView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView) findViewById(R.id.tv_paobu_time);
		mSubNameTextView = (TextView) findViewById(R.id.running_text_2);
		mDescTextView = (TextView) findViewById(R.id.tv_paobu_distance);
		unit1 = (TextView) findViewById(R.id.unit1);
		super.onFinishInflate();
	}

	public void setupView(EventLog log) {
		if (log != null) {
			// create_time is in seconds.
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
			mSubNameTextView.setText("[饮水]");
			unit1.setText("毫升");
			// A reused row is cleared first, so it never shows the amount of another entry.
			mDescTextView.setText("");
			if (log.getDetail() != null) {
				try {
					JSONObject json = new JSONObject(log.getDetail());
					if (json.has("count"))
						mDescTextView.setText(json.getString("count"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
