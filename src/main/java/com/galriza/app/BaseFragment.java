/*
 * Fragment base holding the SlideMenu given at construction; the no-argument constructor leaves
 * slideMenu null.
 */
package com.galriza.app;

import android.support.v4.app.Fragment;

import com.aretha.slidemenu.SlideMenu;

/**
 * 页面碎片基类
 */
public class BaseFragment extends Fragment {

	protected SlideMenu slideMenu;

	public BaseFragment() {
	}

	public BaseFragment(SlideMenu slideMenu) {
		this.slideMenu = slideMenu;
	}
}
