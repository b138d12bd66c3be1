/*
 * Shows a conversation screen whose title comes from the "title" query parameter of the launching
 * intent's data URI, with a back button that closes it.
 */
package com.galriza.app.newui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;

/**
 * 会话界面：融云打开的私聊/客服会话
 */
public class ChatAcitivity extends BaseActivity {

	/** 页面告知的输入状态 */
	public static boolean isInput = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		Uri uri = getIntent().getData();
		((TextView) findViewById(R.id.tv_title)).setText(uri.getQueryParameter("title"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
