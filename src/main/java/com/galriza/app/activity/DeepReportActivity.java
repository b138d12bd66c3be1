package com.galriza.app.activity;

import android.os.Bundle;

import com.aretha.slidemenu.SlideMenu;
import com.galriza.app.BaseFragmentActivity;
import com.galriza.app.R;
import com.galriza.app.fragment.DeepReportFragment;

/**
 * 深度报告：在 SlideMenu 的内容区显示 DeepReportFragment，标题栏由碎片自己画。
 */
public class DeepReportActivity extends BaseFragmentActivity {

	private SlideMenu mSlideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The fragment needs the slide menu, so it is made anew instead of restored.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deep_report_layout);
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, new DeepReportFragment(mSlideMenu)).commit();
	}
}
