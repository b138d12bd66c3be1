/*
 * Holds a title, text and link. On share it sends them as one plain-text ACTION_SEND intent
 * through the system chooser, so the user picks the target app.
 */
package com.galriza.app.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 分享网页：标题、内容和链接交给系统的分享面板，由用户选择分享到哪个应用
 */
public class UmengSocialShareUtil {

	private Activity mActivity;
	private String mTitle;
	private String mContent;
	private String mUrl;

	public UmengSocialShareUtil(Activity activity, String title, String content, String url) {
		mActivity = activity;
		mTitle = title;
		mContent = content;
		mUrl = url;
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		intent.putExtra(Intent.EXTRA_TEXT, mTitle + "\n" + mContent + "\n" + mUrl);
		// createChooser shows the picker every time, even when a default app is set.
		mActivity.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
