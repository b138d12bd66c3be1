/*
 * FragmentActivity base that adds itself to InWatchApp.list on creation and removes itself on
 * destruction, so the list holds only live screens.
 */
package com.galriza.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * 碎片界面基类：登记到 InWatchApp.list
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InWatchApp.list.add(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InWatchApp.list.remove(this);
	}
}
