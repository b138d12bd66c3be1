/*
 * Home-screen button strip that routes taps to activities. onFinishInflate registers this view as
 * the click listener of three child views. onClick then picks the target activity by the tapped
 * view's id. The plan button depends on the logged-in user's stored weight.
 */
package com.galriza.app.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.DeepReportActivity;
import com.galriza.app.activity.HealthPlanActivity;
import com.galriza.app.activity.MySchemeActivity;
import com.galriza.app.activity.SelectSexActivity;
import com.galriza.app.data.common.model.FoodSuggestion;

public class HomeButtonView extends LinearLayout implements View.OnClickListener {

	
	
	public HomeButtonView(Context context) {
		super(context);
	}
	
	public HomeButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public HomeButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	@Override
	protected void onFinishInflate() {
		findViewById(R.id.plan).setOnClickListener(this);
		findViewById(R.id.trend).setOnClickListener(this);
		findViewById(R.id.large_report).setOnClickListener(this);
		super.onFinishInflate();
	}
	
	public void setupView(FoodSuggestion suggestion) {
		
	}

	@Override
	public void onClick(View v) {
		// Ids other than the three registered ones fall to default and do nothing.
		switch (v.getId()) {
		case R.id.plan:
			// Without a recorded weight the user has to go through the profile setup first
			if(InWatchApp.app.getLoginUser().userWeight<=0){
				// A weight of zero or less counts as unset. The user is sent to SelectSexActivity
				// and the host is finished; the cast requires this view to have been inflated with
				// an Activity context.
				Intent intent = new Intent(getContext(), SelectSexActivity.class);
				getContext().startActivity(intent);
				((Activity)getContext()).finish();
			}
			else{
			Intent intentp = new Intent(getContext(), HealthPlanActivity.class);
			// Here the host activity stays open, and "is_first" is passed as false.
			intentp.putExtra("is_first", false);
			getContext().startActivity(intentp);}
			break;

		case R.id.trend:
			Intent intentt = new Intent(getContext(), MySchemeActivity.class);
			getContext().startActivity(intentt);
			break;
		case R.id.large_report:
			Intent intent3 = new Intent(getContext(), DeepReportActivity.class);
			getContext().startActivity(intent3);
			break;
		default:
			break;
		}
	}


}
