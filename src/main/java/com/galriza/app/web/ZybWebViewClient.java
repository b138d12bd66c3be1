/*
 * Drives page loading for the app's WebView: it shows a loading dialog while a page loads and
 * routes link clicks. It also tells the owning handler, through numeric message codes, which kind
 * of page is being shown. A 30-second countdown started at each page start dismisses the dialog if
 * neither a finish nor an error callback has done so. URL matching lowercases both sides, so
 * "/Account/Login" matches "/account/login". The context must be an Activity, because it is cast
 * to one for UI-thread work and logout.
 */
package com.galriza.app.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.WebSonActivity;
import com.gartenix.lib.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Webview的页面
 */
public class ZybWebViewClient extends WebViewClient {

	/**
	 * 进度框
	 */
	private Dialog mProgressDialog;
	private Context mContext;
	private Handler mHandler;
	private TimeCount mTimeCount;
	private Map<String, String> headerMap = new HashMap<String, String>();

	public ZybWebViewClient(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
        // The countdown lasts 30000 ms and ticks every 1000 ms. Ticks do nothing; only the finish
        // matters.
        mTimeCount = new TimeCount(30000, 1000);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Dismissing here keeps a failed load from leaving the loading dialog on screen.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onReceivedError(view, errorCode, description, failingUrl);
		Log.d("furuiweb", "test-----------" + description);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// After dismissing the dialog, the default SSL handling cancels the load.
		super.onReceivedSslError(view, handler, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
		((Activity)mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String referer = webView.getUrl();
				// Article pages open in a separate WebSonActivity. Any other URL is reloaded in
				// this view with a Referer header set to the current page's URL, and that header
				// entry is overwritten on every click.
				if(url.contains("article/view/id")) {
					// 文章详情在新页面中打开
					Intent intent = new Intent(mContext, WebSonActivity.class);
					intent.putExtra("loadURL", url);
					mContext.startActivity(intent);
				}else {
					headerMap.put("Referer", referer);
					webView.loadUrl(url, headerMap);
				}
			}
		});

		// Returning true stops the WebView from loading the URL itself, since the posted task
		// above decides where it goes.
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The dialog is created on the first page start and reused for later ones.
		if(mProgressDialog == null) {
			mProgressDialog = ToastUtils.showToastDialogNoClose(mContext,
					mContext.getResources().getString(R.string.
							loading), 1,false);
		}else{
			mProgressDialog.show();
		}
        // Calling start again on a later page restarts the 30-second window. After close, this
        // call would fail on the cleared timer, so close must only be called once no more pages
        // will start.
        mTimeCount.start();
		super.onPageStarted(view, url, favicon);
		Log.d("furuiweb", "start-----------" + url);
		// A login URL means the session has ended. Confirming the dialog calls the application's
		// exitLogin with this activity.
		if (url.toLowerCase().contains("/account/login".toLowerCase())) {
			new AlertDialog.Builder(mContext).setTitle(mContext.getResources().getString(R.string.app_name))
					.setMessage("\r\n您的登陆已经失效，为了您的账户安全，请您重新登陆。\r\n")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@SuppressLint("NewApi")
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialog != null) {
								dialog.dismiss();
							}
							((InWatchApp)((Activity)mContext).getApplication()).exitLogin((Activity)mContext);
						}
					}).show();
		}else if(url.toLowerCase().contains("/record/view".toLowerCase()) ||
				url.toLowerCase().contains("/record/LivingHabit".toLowerCase()) || 
				url.toLowerCase().contains("/ncd/showncdlist".toLowerCase())) { //判断是否为生活方式管理和NCD
			// The codes sent here only tell the handler which page family is loading; the
			// handler's owner decides what each one does.
			mHandler.sendEmptyMessage(16);
		}else if (url.toLowerCase().contains("/notification/view".toLowerCase())) { //收件箱
			mHandler.sendEmptyMessage(17);
		}else if (url.toLowerCase().contains("/ncdCase/caseItem".toLowerCase()) ||
				url.toLowerCase().contains("/ncdCase/ncdItemRecord".toLowerCase())) {
			mHandler.sendEmptyMessage(18);
		}else if (url.toLowerCase().contains("/article/index/role/patient".toLowerCase())) {
			mHandler.sendEmptyMessage(19);
		}else if (url.toLowerCase().contains("/ncdCase/patientView".toLowerCase())) {
			mHandler.sendEmptyMessage(20);
		}else if (url.toLowerCase().contains("/patient/ncdlist".toLowerCase())) { //个人-NCD病例
			mHandler.sendEmptyMessage(21);
		}else if (url.contains("/article/view/id".toLowerCase())) { 
			mHandler.sendEmptyMessage(24);
		}else if (url.contains("/ad/view".toLowerCase())) { //广告和文章的
			mHandler.sendEmptyMessage(24);//和文章的一样
		}

	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Message 22 goes only to pages that match none of the paths tested here. For example, a
		// "/notification/view" URL gets 17 at start and nothing at finish.
		if (!url.toLowerCase().contains("/notification/view".toLowerCase())
				&& !url.toLowerCase().contains("/record/LivingHabit".toLowerCase())
				&& !url.toLowerCase().contains("/record/view".toLowerCase())
				&& !url.toLowerCase().contains("/ncd/showncdlist".toLowerCase())
				&& !url.toLowerCase().contains("/ncdCase/caseItem".toLowerCase())
				&& !url.toLowerCase().contains("/ncdCase/ncdItemRecord".toLowerCase())
				&& !url.toLowerCase().contains("/article/index/role/patient".toLowerCase())
				&& !url.toLowerCase().contains("/ncdCase/patientView".toLowerCase())
				&& !url.toLowerCase().contains("/article/view/id".toLowerCase())
				&& !url.toLowerCase().contains("/ad/view".toLowerCase())
				&& !url.toLowerCase().contains("/patient/ncdList".toLowerCase())
			) {
			mHandler.sendEmptyMessage(22);
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}

		super.onPageFinished(view, url);
	}

	@Override
	public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
		// Back goes to the previous page in the WebView's history and consumes the key. When there
		// is no history, the default handling applies.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
			view.goBack();
			return true;
		}
		return super.shouldOverrideKeyEvent(view, event);
	}

	public void close() {
		// Setting the timer to null after cancelling means no later countdown can fire for this
		// client.
		mTimeCount.cancel();
		mTimeCount = null;
	}

    private class TimeCount extends CountDownTimer{

        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // When the countdown ends, it only hides a dialog that is still showing, and leaves
            // the page load itself running.
            if(mProgressDialog != null &&  mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
        }
    }

}
