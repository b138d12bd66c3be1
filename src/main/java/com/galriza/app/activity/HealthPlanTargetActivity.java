/*
 * Shows the health plan target layout and nothing more; it holds no state, listeners or logic.
 */
package com.galriza.app.activity;

import android.os.Bundle;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;

public class HealthPlanTargetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_plan_target);
	}
}
