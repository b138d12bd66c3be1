/*
 * Displays one movement log entry whose layout depends on the health action category: 4 for
 * running, 11 for sitting quietly, and anything else for walking. setupView sets the icon, unit
 * and tag for that category. It then reads the distance or step count and a "SitQuietly" figure
 * from the detail JSON. The child views are cached in onFinishInflate, so setupView must come
 * after inflation.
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

public class SitQuietEventView extends LinearLayout {

	
	private TextView mTimeTextView;
	private ImageView mIconImageView;
	private TextView mNameTextView;
	private TextView mSubNameTextView;
	private TextView mDescTextView;
	private TextView mKaTextView;
	private TextView unit1;
	private TextView unit2;
	
	
	public SitQuietEventView(Context context) {
		super(context);
	}
	
	public SitQuietEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SitQuietEventView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView)findViewById(R.id.tv_paobu_time);
		mIconImageView = (ImageView)findViewById(R.id.iv_ic2);
		mNameTextView = (TextView)findViewById(R.id.running_text_1);
		mSubNameTextView = (TextView)findViewById(R.id.running_text_2);
		mDescTextView = (TextView)findViewById(R.id.tv_paobu_distance);
		mKaTextView = (TextView)findViewById(R.id.tv_paobu_minute);
		unit1 = (TextView)findViewById(R.id.unit1);
		unit2 = (TextView)findViewById(R.id.tv_paobu_minute_unit);
		super.onFinishInflate();
	}
	
	public void setupView(EventLog log) {
		// A null log leaves the view unchanged.
		if (log!=null) {
			mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
			if (log.getHealth_action_cat_id() == 4) {
				mIconImageView.setImageResource(R.drawable.icon_running_022);
				unit1.setText("公里");
				mSubNameTextView.setText("[跑步]");
			}else if(log.getHealth_action_cat_id() == 11){
				mIconImageView.setImageResource(R.drawable.icon_sitquiet_small_1);
				
			}else{
				unit1.setText("步");
				mSubNameTextView.setText("[步行]");
				mIconImageView.setImageResource(R.drawable.icon_walk_small);
			}
			if (log.getDetail() != null) {
				try {
					JSONObject json = new JSONObject(log.getDetail());
					// Only running reads "kilometre"; every other category, 11 included, reads
					// "step_count" instead.
					if(log.getHealth_action_cat_id() == 4){
						if (json.has("kilometre")) {
							// The stored distance is divided by 1000 and shown with one decimal,
							// so 1234 becomes 1.234 and displays as "1.2".
							float f = json.getInt("kilometre")*1.0f/1000;
							DecimalFormat df=new DecimalFormat("#0.0");
							mDescTextView.setText(df.format(f));
						}
					}else{
						if (json.has("step_count")) {
							mDescTextView.setText(json.getString("step_count"));
						}
					}
					// Checked for every category, independent of the branch above.
					if (json.has("SitQuietly")) {
						mKaTextView.setText(json.getString("SitQuietly"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
