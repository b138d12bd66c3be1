package com.galriza.app.activity;

import android.os.Bundle;

import com.aretha.slidemenu.SlideMenu;
import com.galriza.app.BaseFragmentActivity;
import com.galriza.app.R;
import com.galriza.app.fragment.MySchemeFragment;

/**
 * 我的方案（趋势）：在 SlideMenu 的内容区显示 MySchemeFragment，标题栏由碎片自己画。
 */
public class MySchemeActivity extends BaseFragmentActivity {

	private SlideMenu mSlideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The fragment needs the slide menu, so it is made anew instead of restored.
			savedInstanceState.remove("android:support:fragments");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_scheme_layout);
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, new MySchemeFragment(mSlideMenu)).commit();
	}
}
