/*
 * Fills one timeline row for an exercise entry: a 24-hour time, an icon, a bracketed activity
 * label, an amount with its unit and an energy value. onFinishInflate binds the child views and
 * must come before setupView. setupView chooses the labels by the entry's category id, then reads
 * the amounts from the entry's JSON detail string.
 */
package com.galriza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.data.user.model.EventLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SportEventView extends LinearLayout {
	
	private TextView mTimeTextView, mNameTextView, mSubNameTextView, mDescTextView, mKaTextView,unit1;
	private ImageView mIconImageView;
	private TextView unit2;
	
			
	public SportEventView(Context context) {
		super(context);
	}

	public SportEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SportEventView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	
	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView) findViewById(R.id.tv_paobu_time);
		mIconImageView = (ImageView) findViewById(R.id.iv_ic2);
		mNameTextView = (TextView) findViewById(R.id.running_text_1);
		mSubNameTextView = (TextView) findViewById(R.id.running_text_2);
		mDescTextView = (TextView) findViewById(R.id.tv_paobu_distance);
		mKaTextView = (TextView) findViewById(R.id.tv_paobu_minute);
		unit1 = (TextView) findViewById(R.id.unit1);
		unit2 =(TextView) findViewById(R.id.tv_paobu_minute_unit);
		
		super.onFinishInflate();
	}
	
	/**
	 * A null log leaves every field of the row as it was.
	 */
	public void setupView(EventLog log){
		if(log!=null){
			// create_time is in seconds. Multiplying by 1000L gives milliseconds in long
			// arithmetic, which is then shown as HH:mm in the device time zone.
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time()*1000L)));
			
			// Id 4 gets a distance unit and id 5 a step unit and its own icon. Ids 12 to 19 share
			// the running icon and a minute unit and differ only in the label. Any other id leaves
			// the icon, unit and label unchanged, which shows stale values if the row is reused.
			switch (log.getHealth_action_cat_id()) {
			case 4:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.kilometre);
				mSubNameTextView.setText("["+getResources().getString(R.string.run)+"]");
				break;
			case 5:
				unit1.setText(R.string.step);
				mSubNameTextView.setText("["+getResources().getString(R.string.walk)+"]");
				mIconImageView.setImageResource(R.drawable.icon_walk_small);
				break;
				
			case 12:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.minute);
				mSubNameTextView.setText("["+getResources().getString(R.string.sport_bike)+"]");
				
				break;
			case 13:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.minute);
				mSubNameTextView.setText("["+getResources().getString(R.string.sport_skip)+"]");
				
				break;
			case 14:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.minute);
				mSubNameTextView.setText("["+getResources().getString(R.string.sport_bowling)+"]");
				
				break;
			case 15:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.minute);
				mSubNameTextView.setText("["+getResources().getString(R.string.sport_badminton)+"]");
				
				break;
			case 16:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.minute);
				mSubNameTextView.setText("["+getResources().getString(R.string.sport_golf)+"]");
				
				break;
			case 17:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.minute);
				mSubNameTextView.setText("["+getResources().getString(R.string.sport_basket)+"]");
				
				break;
			case 18:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.minute);
				mSubNameTextView.setText("["+getResources().getString(R.string.sport_yoga)+"]");
				
				break;
			case 19:
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText(R.string.minute);
				mSubNameTextView.setText("["+getResources().getString(R.string.sport_climb)+"]");
				
				break;
			default: break;
				
			}
			
			if(log.getDetail()!=null){
				// A parse failure is only printed. Fields set before the failure keep their new
				// text, and the ones after it keep their old text.
				try {
					JSONObject json = new JSONObject(log.getDetail());
					// The amount key depends on the category. kilometre holds an integer in
					// metres, so 5230 gives 5.23 and is shown as 5.2. Steps and durations are
					// shown as stored.
					if(log.getHealth_action_cat_id()==4){
						if(json.has("kilometre")){
							float k = json.getInt("kilometre")*1.0f/1000;
							DecimalFormat df = new DecimalFormat("#0.0");
							mDescTextView.setText(df.format(k));
						}
					}else if(log.getHealth_action_cat_id()==5){
						if(json.has("step_count")){
							mDescTextView.setText(json.getString("step_count"));
						}
					}else{ 
						if(json.has("time_duration"))mDescTextView.setText(json.getString("time_duration"));
					}
					// Energy is read for every category, whichever amount key was used.
					if(json.has("energy_consume"))
						mKaTextView.setText(json.getString("energy_consume"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		
	}

}
