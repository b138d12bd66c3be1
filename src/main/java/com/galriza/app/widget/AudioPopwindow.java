/*
 * Records a voice clip while the user holds a microphone image in a centered popup, then uploads
 * the clip and passes the result to a page in a WebView. The constructor shows the popup and dims
 * the activity window. The touch listener starts recording on press; on release it checks the
 * duration, uploads the clip and dismisses the popup. Dismissal restores the window and releases
 * the recorder, and the upload handler hands the server's file names to the page's addAudio
 * function.
 */
package com.galriza.app.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galriza.app.R;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.FileUtils;
import com.galriza.app.utils.WindowUtils;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.media.MediaPlayerUtils;
import com.gartenix.lib.media.MediaRecorderUtils;
import com.gartenix.lib.util.ToastUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioPopwindow extends PopupWindow{
	private Activity context;
	private WebView mWebView;
	/**
	 * Set on each press and read again by the upload handler after the response arrives, so it
	 * names the last recorded file.
	 */
	private String path = "";
	/**
	 * Press time in milliseconds, subtracted on release to get how long the image was held.
	 */
	private long time = 0;
	// the popup actually shown on screen
	private PopupWindow pp;
	public AudioPopwindow(Activity context, WebView webView) {
		super(context);
		this.context = context;
		this.mWebView = webView;
		// The outer PopupWindow is never given content; this inner popup holds the image and is
		// the one shown and dismissed.
		pp = new PopupWindow(context);
		ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.CENTER);
		image.setImageResource(R.drawable.microphone);
		image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		pp.setContentView(image);
		pp.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		pp.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		pp.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
		pp.setFocusable(true);
		pp.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// Dims the activity to half alpha while recording; the dismiss listener sets it back to 1.
		WindowUtils.setWindowApla(0.5f, context);
		
		image.setOnTouchListener(listener);
		pp.setOnDismissListener(dismissListener);
		
	}
	
	private View.OnTouchListener listener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				time = System.currentTimeMillis();
				ToastUtil.showToast(context, "开始录音");
				// The file name is the current time in milliseconds with an .amr suffix, so each
				// press writes a new file; the directory is created before the recorder starts.
				path = FileUtils.SDPATH + "audio" + File.separator + System.currentTimeMillis() +".amr";
				FileUtils.createFileDir(FileUtils.SDPATH + "audio" + File.separator);
				MediaRecorderUtils.getInstance().start(path);
				break;
			case MotionEvent.ACTION_UP:
				long time2 = System.currentTimeMillis() - time;
				MediaRecorderUtils.getInstance().stop();
				// Example: a 1200 ms hold is below 1500 and a 130000 ms hold is above 120000, so
				// neither is uploaded; only holds from 1500 to 120000 ms inclusive reach the
				// upload.
				if (time2 < 1500) {
					ToastUtil.showToast(context, "录音结束，录音时间太短，请重新录入");
				}else if(time2 > 120000){
					ToastUtil.showToast(context, "录音结束，录音最大时长为2分钟");
				}else {
					ToastUtil.showToast(context, "录音结束");
					// The auth value comes from the "user" preferences and is an empty string when
					// it is absent.
					SharedPreferences sharepre = context.getSharedPreferences("user", 0);
					HttpRequestAPI.uploadAudio(path, sharepre.getString("auth", ""), mAudioHandler);
				}
				// Runs after every release, whatever the duration, which triggers the dismiss
				// listener.
				pp.dismiss();
				break;

			// Cancel only shows a toast; it neither stops the recorder nor dismisses the popup.
			case MotionEvent.ACTION_CANCEL:
				ToastUtil.showToast(context, "取消了");
				break;
			}
			return true;
		}
	};
	
	private OnDismissListener dismissListener = new OnDismissListener() {
		
		@Override
		public void onDismiss() {
			WindowUtils.setWindowApla(1f, context);
			MediaRecorderUtils.getInstance().relase();
		}
	};
	
	/**
	 * Shows a progress dialog that cannot be closed when the upload starts, and dismisses it on
	 * both success and failure.
	 */
	private JsonHttpResponseHandler mAudioHandler = new JsonHttpResponseHandler() {
		private Dialog dialog;
		public void onStart() {
			dialog = ToastUtils.showToastDialogNoClose(context, "正在上传...",1,true);
		}
		
		public void onSuccess(org.json.JSONObject response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			try {
				
				// A missing status, data, file or relative_file key throws JSONException, which
				// ends in the same failure toast as a status other than ok.
				if (response != null && response.getString("status").equals("ok")) {
					
					// The clip length is read from the local file at path and divided by 1000
					// using integer division.
					int time = MediaPlayerUtils.getInstance().getLength(path)/1000;
					
					String file = response.getJSONObject("data").getString("file");
					String filepath = response.getJSONObject("data").getString("relative_file");
					Log.d("ddd", time+"   "+file);
					// JSONObject.quote wraps each name in double quotes and escapes it so it forms
					// a valid script string literal; the length is passed as a single-quoted
					// string.
					mWebView.loadUrl("javascript:addAudio(" + JSONObject.quote(file) + "," + JSONObject.quote(filepath) + ",'" +time+ "')");
				}else {
					ToastUtil.showToast(context, "上传录音失败，请重新录入");
				}
			} catch (JSONException e) {
				ToastUtil.showToast(context, "上传录音失败，请重新录入");
				e.printStackTrace();
			}
		};
		
		public void onFailure(Throwable error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(context, "上传录音失败，请重新录入");
		}
	};
}
