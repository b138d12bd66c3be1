/*
 * Shows three daily progress columns, for food, sport and sleep, plus a status strip for data sync
 * progress. Static helpers query the user's EventLog records inside a one-day window and add up
 * numbers read from each record's JSON detail. setupView passes those sums, together with plan
 * values, to the three column setters. Each setter writes text figures and sets two fill bars to a
 * height scaled against the plan. onFinishInflate must run before any setter, because the setters
 * use the child views it looks up. A broadcast receiver, held only while the view is attached,
 * drives the strip.
 */
package com.galriza.app.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.activity.DayIndexsActivity;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.model.DayIndicators;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.fragment.SportFragment;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventLogView extends LinearLayout implements View.OnClickListener{
	/**
	 * Column containers. A tap on one opens DayIndexsActivity for that column.
	 */
	private View layout_sleep,layout_sport,layout_food;
	/**
	 * Each pair of bars is always given the same height by its column setter.
	 */
	private View sleepBg1,sleepBg2;
	private View sportBg1,sportBg2;
	private View foodBg1,foodBg2;
	
	/**
	 * Status strip, plus its text and rotating image, shown during sync.
	 */
	private LinearLayout mDoingView;
	private TextView mProcessingView;
	private ImageView mProcessingImgView;
	
	public EventLogView(Context context) {
		super(context);
	}
	
	public EventLogView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public EventLogView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Looks up every child view the setters and the receiver use, then starts the column
	 * animations. Calling a setter before this runs would hit null fields.
	 */
	@Override
	protected void onFinishInflate() {
		layout_sleep=findViewById(R.id.layout_sleep);
		layout_sleep.setOnClickListener(this);
		layout_sport=findViewById(R.id.layout_sport);
		layout_sport.setOnClickListener(this);
		layout_food=findViewById(R.id.layout_food);
		layout_food.setOnClickListener(this);
		
		sleepBg1=layout_sleep.findViewById(R.id.v_shuimian_bottom);
		sleepBg2=layout_sleep.findViewById(R.id.v_shuimian_bottom1);
		sportBg1=layout_sport.findViewById(R.id.v_yundong_bottom);
		sportBg2=layout_sport.findViewById(R.id.v_yundong_bottom1);
		foodBg1=layout_food.findViewById(R.id.v_yingshi_bottom);
		foodBg2=layout_food.findViewById(R.id.v_yingshi_bottom1);
		
		mDoingView = (LinearLayout) findViewById(R.id.doing);
		mProcessingView = (TextView) mDoingView.findViewById(R.id.processing);
		mProcessingImgView = (ImageView) mDoingView.findViewById(R.id.processing_img);
		
		initAnimation();
		super.onFinishInflate();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver shows sync progress in the status strip and hides the strip when the GATT
		// disconnect action arrives. It is held only while the view is on screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ti.android.ble.common.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.inwatch.health.SPORT_DATA_SYNC");
		getContext().registerReceiver(mProcessingReceiver, intentFilter);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pairs with the registration in onAttachedToWindow, so the receiver is not left
		// registered after the view leaves the window.
		getContext().unregisterReceiver(mProcessingReceiver);
		super.onDetachedFromWindow();
	}
	
	/**
	 * data holds the plans: data[0] food, data[1] sport, data[2] sleep in hours. The sleep plan is
	 * turned into minutes here. Diet and sport come from day[1], while sleep adds day[0] night
	 * sleep to day[1] morning sleep.
	 */
	public void setupView(DayIndicators[] day,int[] data){
		if(day!=null){
			setupFoodView(data[0], day[1].getDiet());
			setupSportView(data[1], day[1].getSport());
			setupSleepView(data[2]*60, day[0].getNight_sleep().intValue() + day[1].getMorning_sleep().intValue());
		}
	}
	
	/**
	 * Reads today's figures from the database. Food is always set, using 0 when there are no
	 * records. Sport and sleep are set only when records exist. Example: a sleep string of
	 * "300:120" gives 420 minutes.
	 */
	public void setupView(int[] data){
		setupFoodView(data[0], getDietIndicators(getContext(), System.currentTimeMillis()));
		String sport = getSportIndicators(getContext(), System.currentTimeMillis());
		if(sport!=null)
			setupSportView(data[1], sport);
		
		String sleep=getSleepIndicators(getContext(), System.currentTimeMillis());
		if(sleep!=null){
			int s = Integer.parseInt(sleep.split(":")[0]) + Integer.parseInt(sleep.split(":")[1]);
			setupSleepView(data[2]*60, s);
		}
	}
	
	/**
	 * Updates only the sport column, from a ready-made "kcal:steps" string.
	 */
	public void setupViewTemp(int[] data, String sport, String sleep){
		if(sport!=null)
			setupSportView(data[1], sport);
	}
	
	/**
	 * Sums (int)(energy * count) over category 1 records. Example: energy 150 and count 2 add 300.
	 * Each product is truncated on its own, and a record missing either key adds 0. A record whose
	 * detail fails to parse as JSON is skipped.
	 */
	public static Integer getDietIndicators(Context context, long now) {
		List<EventLog> list = getEventLog(context, now, 1);
		if(list != null) {
			if(list.size() > 0) {
				int count = 0;
				for (EventLog eventLog : list) { 
					try {
						JSONObject detailOb = new JSONObject(eventLog.getDetail());
						float energy = 0.0f;
						float foodcount = 0.0f;
						if(detailOb.has("energy")) {
							energy = Float.parseFloat(detailOb.getString("energy"));
						}
						if(detailOb.has("count")) {
							foodcount = Float.parseFloat(detailOb.getString("count"));
						}
						count += (int) (energy*foodcount);
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				} 
				return count;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}
	
	/**
	 * Sums energy_consume and step_count over the ten listed categories and returns "kcal:steps",
	 * for example "230:4100". It returns null when there are no records.
	 */
	public static String getSportIndicators(Context context, long now) {
		List<EventLog> list = getEventLog(context, now, Const.CAT_BIKE, Const.CAT_SKIP, Const.CAT_BOWLING,
				Const.CAT_BADMINTON, Const.CAT_GOLF, Const.CAT_BASKET,
				Const.CAT_YOGA, Const.CAT_CLIMB, 4, 5);
		if(list != null) {
			if(list.size() > 0) {
				int kcal = 0;
				int step = 0;
				for (EventLog eventLog : list) { 
					try {
						JSONObject detailOb = new JSONObject(eventLog.getDetail());
						if(detailOb.has("energy_consume")) {
							kcal += Integer.parseInt(detailOb.getString("energy_consume"));
						}
						if(detailOb.has("step_count")) {
							step += Integer.parseInt(detailOb.getString("step_count"));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} 
				}
				return kcal + ":" + step;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	/**
	 * Returns "shallow:deep" summed sleep durations for category 3, or null when there are no
	 * records. It catches every Exception, so a non-numeric value also skips just that record.
	 */
	public static String getSleepIndicators(Context context, long now) {
		List<EventLog> list = getEventLog(context, now, 3);
		if(list != null) {
			if(list.size() > 0) {
				int s_s = 0;
				int d_s = 0;
				for (EventLog eventLog : list) { 
					try {
						JSONObject detailOb = new JSONObject(eventLog.getDetail());
						if(detailOb.has("shallow_sleep_time_duration")) {
							s_s += Integer.parseInt(detailOb.getString("shallow_sleep_time_duration"));
						}
						if(detailOb.has("deep_sleep_time_duration")) {
							d_s += Integer.parseInt(detailOb.getString("deep_sleep_time_duration"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} 
				} 
				return s_s + ":" + d_s;
			} else {
				return null;
			}
		} else {
			return null;
		}
	}
	
	
	/**
	 * Builds a 24-hour window that starts at SportFragment.getCurrentTime(now, 4). The added
	 * 3600*24 shows that this value is in seconds. The start is shifted earlier when the user's
	 * sleep crosses midnight. Both bounds are strict, so a record exactly on an edge is left out.
	 * Results come newest first.
	 */
	public static List<EventLog> getEventLog(Context context, long now, int... health_action_cat_id) {
		UserSettings userSettings=UserSettings.loaduserSettings();
		String sleepTime=userSettings.sleep_time;
		int sleep_hour=Integer.parseInt(sleepTime.split(":")[0]);
		int sleep_minute=Integer.parseInt(sleepTime.split(":")[1]);
		
		String wakeTime=userSettings.wakeup_time;
		int wake_hour=Integer.parseInt(wakeTime.split(":")[0]);
		
		int sleep_duration=0;
		// Example: sleep 22:30 and wake hour 7 give (24-22)*60 - (30-3) = 93 minutes, so the
		// window starts 5580 seconds earlier. When the wake hour is not earlier than the sleep
		// hour, there is no shift.
		if(wake_hour<sleep_hour){
			sleep_duration=(24-sleep_hour)*60 - (sleep_minute-3);
		}
		
		QueryBuilder<EventLog> qb = UserDaoMaster.getDefaultDaoSessionForUser(context).getEventLogDao().queryBuilder();
		// With more than one id, exactly indexes 0 to 9 are read, so such callers must pass at
		// least ten ids.
		if(health_action_cat_id.length > 1) {
			Log.d("time1", SportFragment.getCurrentTime(now, 4) - sleep_duration*60 + "");
			Log.d("time2", (SportFragment.getCurrentTime(now, 4) + 3600*24 - sleep_duration*60) + "");
			qb.where(qb.or(EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[0]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[1]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[2]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[3]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[4]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[5]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[6]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[7]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[8]),
					EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[9])),
					EventLogDao.Properties.Create_time.gt(SportFragment.getCurrentTime(now, 4) - sleep_duration*60),
					EventLogDao.Properties.Create_time.lt((SportFragment.getCurrentTime(now, 4) + 3600*24 - sleep_duration*60)))
					.orderDesc(EventLogDao.Properties.Create_time);
		} else {
			qb.where(EventLogDao.Properties.Health_action_cat_id.eq(health_action_cat_id[0]),EventLogDao.Properties.Create_time.gt(SportFragment.getCurrentTime(now, 4) - sleep_duration*60),
					EventLogDao.Properties.Create_time.lt((SportFragment.getCurrentTime(now, 4) + 3600*24 - sleep_duration*60)))
			.orderDesc(EventLogDao.Properties.Create_time);
		}
		List<EventLog> list = qb.list();
		return list;
	}
	/**
	 * energy is in minutes, shown as hours and minutes. The percentage text is not capped, but the
	 * bars are capped at full height, 260 dp. Example: 420 of a 480 plan shows 7, 0 and "87 %". A
	 * plan of 0 makes progress infinite, or NaN when energy is also 0.
	 */
	public void setupSleepView(int energtPlan,int energy){
		TextView text_hour = (TextView) layout_sleep.findViewById(R.id.tv_shuimian_hour);
		TextView text_min = (TextView) layout_sleep.findViewById(R.id.tv_shuimian_minute);
		TextView text_level = (TextView) layout_sleep.findViewById(R.id.tv_shuimian_level);
		float progress = energy*1f/energtPlan;
		text_hour.setText(String.valueOf(energy/60));
		text_min.setText(String.valueOf(energy%60));
		text_level.setText((int) (progress * 100) + " %");
		
		float totalHeight=Utils.dip2px(getContext(), 260);
		if(progress >= 1) {
			progress = 1;
		}
		int bgheight = (int) (totalHeight*progress);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sleepBg1.getLayoutParams();
		params1.height = bgheight;
		sleepBg1.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) sleepBg2.getLayoutParams();
		params2.height = bgheight;
		sleepBg2.setLayoutParams(params2);
	}
	/**
	 * Only the kcal part before the colon is used. The step count is ignored.
	 */
	public void setupSportView(int energtPlan,String energy){
		int kCal=Integer.parseInt(energy.split(":")[0]);
		TextView text_ka = (TextView) layout_sport.findViewById(R.id.tv_yundong_hour);
		TextView text_da = (TextView) layout_sport.findViewById(R.id.tv_yundong_per);
		float progress = kCal*1f/energtPlan;
		
		text_ka.setText(kCal+"");
		
		text_da.setText((int) (progress * 100) + " %");
		
		float totalHeight=Utils.dip2px(getContext(), 260);
		if(progress >= 1) {
			progress = 1;
		}
		int bgheight = (int) (totalHeight*progress);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) sportBg1.getLayoutParams();
		params1.height = bgheight;
		sportBg1.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) sportBg2.getLayoutParams();
		params2.height = bgheight;
		sportBg2.setLayoutParams(params2);
	}
	/**
	 * Same scaling as the sleep column, with energy shown as the raw number.
	 */
	public void setupFoodView(int energtPlan,int energy){
		TextView text_ka = (TextView) layout_food.findViewById(R.id.tv_yingshi_ka);
		TextView text_da = (TextView) layout_food.findViewById(R.id.tv_yingshi_per);
		float progress = energy*1f/energtPlan;
		text_ka.setText(String.valueOf(energy));
		text_da.setText((int) (progress * 100) + " %");
		
		float totalHeight=Utils.dip2px(getContext(), 260);
		if(progress >= 1) {
			progress = 1;
		}
		int bgheight = (int) (totalHeight*progress);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) foodBg1.getLayoutParams();
		params1.height = bgheight;
		foodBg1.setLayoutParams(params1);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) foodBg2.getLayoutParams();
		params2.height = bgheight;
		foodBg2.setLayoutParams(params2);
	}

	/**
	 * Gives two views in each column a frame animation background and starts it. The cast needs
	 * each drawable resource to be an animation list.
	 */
	private void initAnimation() {
		View v = findViewById(R.id.v_yingshi_top_1);
		v.setBackgroundResource(R.drawable.home_anim_walter_diet_1);
		AnimationDrawable drawable=(AnimationDrawable) v.getBackground();
		drawable.start();
		v = findViewById(R.id.v_yingshi_top_2);
		v.setBackgroundResource(R.drawable.home_anim_walter_diet);
		drawable=(AnimationDrawable) v.getBackground();
		drawable.start();
		v = findViewById(R.id.v_yundong_top_1);
		v.setBackgroundResource(R.drawable.home_anim_walter_sport_1);
		drawable=(AnimationDrawable) v.getBackground();
		drawable.start();
		v = findViewById(R.id.v_yundong_top_2);
		v.setBackgroundResource(R.drawable.home_anim_walter_sport);
		drawable=(AnimationDrawable) v.getBackground();
		drawable.start();
		v = findViewById(R.id.v_shuimian_top_1);
		v.setBackgroundResource(R.drawable.home_anim_walter_sleep_1);
		drawable=(AnimationDrawable) v.getBackground();
		drawable.start();
		v = findViewById(R.id.v_shuimian_top_2);
		v.setBackgroundResource(R.drawable.home_anim_walter_sleep);
		drawable=(AnimationDrawable) v.getBackground();
		drawable.start();
	}

	/**
	 * The column index passed on is 0 for food, 1 for sport and 2 for sleep.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_food:
			toDayIndexs(0);
			break;
		case R.id.layout_sport:
			toDayIndexs(1);
			break;
		case R.id.layout_sleep:
			toDayIndexs(2);
			break;
		default:
			break;
		}
	}

	private void toDayIndexs(int indexsType) {
		Intent in = new Intent(getContext(), DayIndexsActivity.class);
		in.putExtra("indexs_type", indexsType);
		getContext().startActivity(in);
	}
	
	private BroadcastReceiver mProcessingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// Any other registered action, which is the GATT disconnect, hides the strip.
			if (intent.getAction().equals("com.inwatch.health.SPORT_DATA_SYNC")) {
				int state = intent.getIntExtra("state",0);
				// 99: processing, 98: transferring, 1/0: done or idle
				if (state == 99) {
					int percent = intent.getIntExtra("percent",0);
					mProcessingView.setText(getResources().getString(R.string.data_processing) + percent + "%");
					mProcessingImgView.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.rotate));
					mDoingView.setVisibility(View.VISIBLE);
				} else if (state == 98) {
					int percent = intent.getIntExtra("percent",0);
					mProcessingView.setText(getResources().getString(R.string.data_transferring) + percent + "%");
					mProcessingImgView.startAnimation(AnimationUtils.loadAnimation(
							getContext(), R.anim.rotate));
					mDoingView.setVisibility(View.VISIBLE);
				} else if (state == 1 || state == 0) {
					mProcessingView.setText(getResources().getString(R.string.data_done));
					mProcessingImgView.setAnimation(null);
					mDoingView.setVisibility(View.VISIBLE);
					postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mDoingView.setVisibility(View.GONE);
						}
					}, 2000);
				}
			} else {
				mDoingView.setVisibility(View.GONE);
			}
		}
	};

}
