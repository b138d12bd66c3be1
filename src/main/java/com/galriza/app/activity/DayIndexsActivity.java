/*
 * Hosts one daily-record fragment chosen from the indexs_type extra, plus a back button that
 * closes the screen with a slide animation.
 */
package com.galriza.app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseFragmentActivity;
import com.galriza.app.R;
import com.galriza.app.fragment.DietFragment;
import com.galriza.app.fragment.SleepFragment;
import com.galriza.app.fragment.SportFragment;

/**
 * 每日记录：indexs_type 0 饮食、1 运动、2 睡眠，分别显示 DietFragment、SportFragment、SleepFragment，
 * 日期在碎片的表头里前后切换。
 */
public class DayIndexsActivity extends BaseFragmentActivity implements View.OnClickListener {

	private ImageView mBackView;
	private TextView mTitleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_indexs_layout);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mBackView.setOnClickListener(this);

		Fragment fragment;
		// Any value other than 1 or 2, including a missing extra, opens the diet page.
		switch (getIntent().getIntExtra("indexs_type", 0)) {
		case 1:
			mTitleView.setText("运动记录");
			fragment = new SportFragment();
			break;
		case 2:
			mTitleView.setText("睡眠记录");
			fragment = new SleepFragment();
			break;
		default:
			mTitleView.setText("饮食记录");
			fragment = new DietFragment();
			break;
		}
		// After recreation the FragmentManager restores the earlier fragment itself, so the new
		// one is added only on a fresh start; the title is set either way.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// Called right after finish so the close uses the left-in/right-out slide instead of
			// the default transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		}
	}
}
