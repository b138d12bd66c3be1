package com.galriza.app.activity;

import android.os.Bundle;

import com.aretha.slidemenu.SlideMenu;
import com.galriza.app.BaseFragmentActivity;
import com.galriza.app.R;
import com.galriza.app.fragment.MySchemeFragment;

/**
 * 我的方案（趋势）：在 SlideMenu 的内容区显示 MySchemeFragment；侧边菜单与日常管理页相同，
 * 由碎片标题栏右侧的按钮打开。
 */
public class MySchemeActivity extends BaseFragmentActivity {

	private SlideMenu mSlideMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_scheme_layout);
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		// 与 DietSportActivity 一样把侧边菜单放进 SlideMenu
		getLayoutInflater().inflate(R.layout.layout_custom_new, mSlideMenu, true);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.container, new MySchemeFragment(mSlideMenu)).commit();
	}
}
