/*
 * Base screen that adds itself to InWatchApp.list on creation and removes itself on destruction,
 * and gives subclasses the stored auth token and the shared image loader.
 */
package com.galriza.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 界面基类：登记到 InWatchApp.list，提供登录凭证和图片加载器
 */
public class BaseActivity extends FragmentActivity {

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

	public String getAuth() {
		// Reads the auth key from the private user preferences, returning an empty string when it
		// is absent.
		return getSharedPreferences("user", MODE_PRIVATE).getString("auth", "");
	}

	public ImageLoader getImageLoader() {
		return ImageLoader.getInstance();
	}
}
