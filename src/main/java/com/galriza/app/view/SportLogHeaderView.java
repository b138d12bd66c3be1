/*
 * Shows a day's exercise summary above a date slider: total energy burned, the goal, a list of
 * sports, and two bars sized by progress toward the goal. onFinishInflate binds the views, records
 * now as the last reported day, limits the slider to seven days and starts two frame animations.
 * setupView sums the logs, fills the list through an inner adapter and resizes the bars via
 * setupSportView. A slider move that changes the day reaches the DateChangedListener.
 */
package com.galriza.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.data.common.model.SportLog;
import com.galriza.app.ui.DateChangedListener;
import com.galriza.app.ui.DateUtil;
import com.galriza.app.ui.SliderContainer;
import com.galriza.app.utils.Utils;

import java.util.Calendar;
import java.util.List;

public class SportLogHeaderView extends LinearLayout {
	TextView tvHaveConsume,tvTargetConsume ;
    ListView mListView;
    
    Calendar c =Calendar.getInstance();
    private long currentTims;
    SliderContainer mContainer;
  	Calendar mInitialTime;
  	Calendar minTime;
  	Calendar maxTime;
  	int minuteInterval;
  	int minInterval = 1;
  	private View sportBg1,sportBg2;
  	private DateChangedListener listener;

    public SportLogHeaderView(Context context) {
        super(context);
    }

    public SportLogHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public SportLogHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Seeding with now means a slider move is reported only once it leaves the current day.
        currentTims = System.currentTimeMillis();
        tvHaveConsume = (TextView)findViewById(R.id.tv_have_consume);
        tvTargetConsume = (TextView)findViewById(R.id.target);
        mListView = (ListView)findViewById(R.id.list);
        
        sportBg1 = this.findViewById(R.id.v_yundong_bottom);
		sportBg2 = this.findViewById(R.id.v_yundong_bottom1);

		Calendar calendar = Calendar.getInstance();
		// The minimum is six days back and the maximum is the moment c was created, a seven-day
		// range.
		calendar.add(Calendar.DAY_OF_MONTH, -6);
		
		minTime = calendar;
		maxTime = c;
		
		mInitialTime = Calendar.getInstance(c.getTimeZone());
		mInitialTime.setTimeInMillis(c.getTimeInMillis());
		minuteInterval = minInterval;
		// Rounds to the nearest multiple: interval 10 and minute 47 give (47 + 5) / 10 = 5, so 50
		// and +3 minutes.
		if (minInterval > 1) {
			int minutes = mInitialTime.get(Calendar.MINUTE);
			int round = (minutes + minuteInterval / 2) / minuteInterval;
			round = round * minuteInterval;
			int diff = round - minutes;
			mInitialTime.add(Calendar.MINUTE, diff);
		}
		mContainer = (SliderContainer) findViewById(R.id.dateSliderContainer);
		mContainer.setOnTimeChangeListener(onTimeChangeListener);	
		mContainer.setMinuteInterval(minuteInterval);
		mContainer.setTime(mInitialTime);
		

		if (minTime != null)
			mContainer.setMinTime(minTime);

		if (maxTime != null)
			mContainer.setMaxTime(maxTime);
		initAnimation();
        super.onFinishInflate();
    }
    
    /**
     * Sums each log's energy, so an empty list shows 0 and no rows. A goal that is not positive
     * hides the label but keeps its space, and its text is still rewritten.
     */
    public void setupView(List<SportLog> list,int target){
    	int haveIntake=0;
    	for(SportLog sport:list){
    		haveIntake+=sport.energy;
    	}
    	tvHaveConsume.setText(new StringBuilder(haveIntake+"").toString());
		if(target>0)tvTargetConsume.setVisibility(View.VISIBLE);
		else tvTargetConsume.setVisibility(View.INVISIBLE);
    	tvTargetConsume.setText(new StringBuilder(getResources().getString(R.string.goal)).append(target+"大卡").toString());
    	// A new adapter on each call replaces the earlier rows.
    	SportStyleAdapter mAdapter = new SportStyleAdapter(list);
    	mListView.setAdapter(mAdapter);
    	setupSportView(target, haveIntake);
    }
    
    
    /**
     * Height is 100dp scaled by energy/planEnergy and capped at 1, so 150 of 300 gives half. With
     * planEnergy 0, positive energy gives Infinity and a full bar, while 0 gives NaN and an empty
     * bar.
     */
    public void setupSportView(int planEnergy,int energy){
		float pre= energy*1.0f/planEnergy;
		float h = Utils.dip2px(getContext(), 100f);
		if(pre>=1f)pre=1f;
		int height = (int) (h*pre);
		
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) sportBg1.getLayoutParams(); 
		params.height=height;
		sportBg1.setLayoutParams(params); 
		
		RelativeLayout.LayoutParams params2 =(RelativeLayout.LayoutParams) sportBg2.getLayoutParams(); 
		params2.height=height;
		sportBg2.setLayoutParams(params2); 
	
	}
    
    private SliderContainer.OnTimeChangeListener onTimeChangeListener= new SliderContainer.OnTimeChangeListener() {

		@Override
		public void onTimeChange(Calendar time) {
			// Reads the slider's time instead of the argument. It notifies only on a day change,
			// and that time then becomes the new reference.
			Calendar c = getTime();
			long times = c.getTimeInMillis();
			if (!DateUtil.isSameDay(currentTims, times)) {
				currentTims = times;
				if(listener!=null){
					listener.onDateChanged(c.getTimeInMillis());
				}
			}
		}
	};
	
	/**
	 * Both backgrounds must be animation lists for the casts to succeed.
	 */
	private void initAnimation(){
     	View v = findViewById(R.id.v_yundong_top_1);
     	v.setBackgroundResource(R.drawable.home_anim_walter_sport_1);
     	AnimationDrawable animationDrawable = (AnimationDrawable) v.getBackground();
     	animationDrawable.start();
     	
     	v = findViewById(R.id.v_yundong_top_2);
     	v.setBackgroundResource(R.drawable.home_anim_walter_sport);
     	AnimationDrawable animationDrawable2 = (AnimationDrawable) v.getBackground();
     	animationDrawable2.start();
    }
    
    public void setDateChangedListener(DateChangedListener listener){
    	this.listener= listener;
    }
	
	
	/**
	 * Holds the caller's list directly. Each row keeps a ViewHolder in its tag, so findViewById
	 * runs once per inflated row and recycled rows reuse it.
	 */
	private class SportStyleAdapter extends BaseAdapter{
		private List<SportLog> mList;
		
		
		public SportStyleAdapter(List<SportLog> list) {
			mList=list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView =LayoutInflater.from(getContext()).inflate(R.layout.item_sport_style, parent, false);
				holder.name= (TextView) convertView.findViewById(R.id.name);
				holder.count= (TextView) convertView.findViewById(R.id.count);
				holder.unit= (TextView) convertView.findViewById(R.id.unit);
				holder.energy= (TextView) convertView.findViewById(R.id.energy);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			SportLog log=mList.get(position);
			
			holder.name.setText(log.name);
			holder.count.setText(new StringBuilder().append(log.count).toString());
			// Id 4 gets km. Id 5 and every other id each get their own fixed unit string.
			if(log.health_id==4){
				holder.unit.setText("km");
			}else if(log.health_id==5){
				holder.unit.setText("步");
			}else{
				holder.unit.setText("分钟");
			}
			holder.energy.setText(new StringBuilder().append(log.energy).toString());
			
			return convertView;
		}
		
		class ViewHolder{
			TextView name,count,unit,energy;
		}
	}
	
	/**
	 * Current slider time, read by the slider callback in place of its argument.
	 */
	protected Calendar getTime(){
		return mContainer.getTime();
	}

}
