/*
 * Shows a web page in a WebView, taking the URL, a content type and a title from the launching
 * intent. initView hides the WebView and shows a loading dialog; initData then starts the load
 * only when a network is available. NoticesWebViewClient dismisses the dialog on an error, on an
 * SSL error or when a page finishes, and it reveals the WebView once a page finishes. A Timer set
 * at each page start dismisses the dialog through mHandler if loading is still running after
 * timeout milliseconds. Links followed in the page also load inside the WebView.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;

import java.util.Timer;
import java.util.TimerTask;

public class UserWebViewActivity extends BaseActivity {
	private WebView noticesWebView = null;
	private String loadURL = "";
	private int contentType = 0;
	private Dialog dialog = null;
	/**
	 * Timer tasks run off the main thread, so they post what == 1 here to dismiss the dialog on
	 * the thread that created this Handler, while the page is still under 100.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1 && noticesWebView.getProgress() < 100) {
				dialog.dismiss();
			}
			super.handleMessage(msg);
		};
	};
	private TextView titleTextview;
	private Timer timer;
	/**
	 * Milliseconds from a page start until the loading dialog is dismissed, if progress has not
	 * reached 100 by then.
	 */
	private long timeout = 10000;
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notices);
		initView();
		initData();

	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		noticesWebView = (WebView) findViewById(R.id.notices_webview);
		// The WebView stays hidden until onPageFinished makes it visible and hides notice_layout.
		noticesWebView.setVisibility(View.GONE);
		WebSettings webSettings = noticesWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		noticesWebView.setWebViewClient(new NoticesWebViewClient());
		titleTextview = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackClick(v);

			}
		});
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = ToastUtils.showToastDialogNoClose(this, getResources()
				.getString(R.string.loading), 1, true);

	}

	private void initData() {
		Intent in = getIntent();
		contentType = in.getIntExtra("contentType", 0);
		String _loadURL = in.getStringExtra("loadURL");
		// A missing or empty loadURL extra falls back to the built-in address.
		if (TextUtils.isEmpty(_loadURL)) {
			loadURL = "http://api.example/site/faq";
		} else {
			loadURL = _loadURL;
		}
		// When offline, nothing is loaded and the WebView stays hidden. The dialog is dismissed
		// here because no page callback will dismiss it.
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			dialog.dismiss();
			Toast.makeText(this,
					getResources().getString(R.string.network_not_available),
					0).show();
		} else {
			noticesWebView.loadUrl(loadURL);
		}
		String title = in.getStringExtra("title");
		// contentType 0, which is also the default when the extra is absent, uses the fixed
		// common-problems title. Any other value shows the title extra as given.
		if (contentType == 0) {
			titleTextview.setText(R.string.common_problems);
		} else {

			titleTextview.setText(title);
		}

	}

	class NoticesWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			dialog.dismiss();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			dialog.dismiss();
			// The default WebViewClient handling cancels the load.
			super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			L.d("");
			// Every link, whatever its host, is loaded inside this WebView. Returning true keeps
			// the system from handing the link elsewhere.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// A new timer is made for each page start, and the previous one, which a redirect
			// leaves running, is cancelled. Its task runs once after timeout and leaves the
			// progress check to mHandler, as the WebView may only be asked on the main thread.
			// onPageFinished cancels it before then.
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			TimerTask tt = new TimerTask() {
				
				@Override
				public void run() {
					Message msg = new Message();
					msg.what=1;
					mHandler.sendMessage(msg);
					timer.cancel();
					timer.purge();

					
				}
			};
			// The 1 ms period would repeat the task, but run() cancels timer on its first pass, so
			// the task fires at most once.
			timer.schedule(tt, 	timeout, 1);
			
			
			
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			findViewById(R.id.notice_layout).setVisibility(View.GONE);

			noticesWebView.setVisibility(View.VISIBLE);
			dialog.dismiss();
			super.onPageFinished(view, url);
			timer.cancel();
			timer.purge();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			L.d("");
			super.onLoadResource(view, url);
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			boolean ableToGoBack = false;
			int keyCode = event.getKeyCode();

			// Back steps through the WebView's own history while there is any, and reports the key
			// as handled. Any other key, or Back on the first page, gets the default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
				view.goBack();
				ableToGoBack = true;
			} else {
				ableToGoBack = super.shouldOverrideKeyEvent(view, event);
			}
			return ableToGoBack;
		}

	}

	/**
	 * Applies the same slide transition as the title-bar back button.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	public void onBackClick(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

}
