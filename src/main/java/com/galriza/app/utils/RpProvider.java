/*
 * Adds an extension to the Rong IM input panel that sends a payment message into the open
 * conversation. onPluginClick opens RpActivity. When that activity returns RESULT_OK with a
 * "content" extra, onActivityResult sends the price and content to HttpRequestAPI.genRedPack,
 * signed with the token from getAuth. An "ok" reply adds the server's recharge_id to the result
 * intent as "rewardID" and hands the extras to MyRunnable on the background HandlerThread, which
 * sends the RpMessage. Failures along the way show a toast.
 */
package com.galriza.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.galriza.app.R;
import com.galriza.app.moreui.activity.RpActivity;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.RpMessage;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;

import org.json.JSONException;
import org.json.JSONObject;

public class RpProvider extends InputProvider.ExtendProvider {
	private int REQUEST_CONTACT = 20;
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		
		@Override
		public void onSuccess(JSONObject json) {
			try {
				if (json.getString("status").equals("ok")) {
					
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	public RpProvider(RongContext context) {
		super(context);
		// The thread has to be started first, because HandlerThread.getLooper returns null for a
		// thread that is not alive.
		mWorkThread.start();
		mUploadHandler = new Handler(mWorkThread.getLooper());
	}

	@Override
	public Drawable obtainPluginDrawable(Context arg0) {
		return arg0.getResources().getDrawable(R.drawable.rp_icon);
	}

	@Override
	public CharSequence obtainPluginTitle(Context arg0) {
		return "打赏红包";
	}

	@Override
	public void onPluginClick(View arg0) {

		Intent intent = new Intent(getContext(), RpActivity.class);
		startActivityForResult(intent, REQUEST_CONTACT);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (data.getExtras() != null 
					&& data.getExtras().containsKey("content")) {
				// The callback below needs a final reference to the intent, and it also declares
				// its own local named data.
				final Intent _data = data;
				HttpRequestAPI.genRedPack(getAuth(),
						data.getExtras().getString("price"),
						data.getExtras().getString("content"),
						getCurrentConversation().getTargetId(),
						new JsonHttpResponseHandler() {
							
							@Override
							public void onSuccess(JSONObject json) {
								super.onSuccess(json);
								try {
									if (json.getString("status").equals("ok")) {
										JSONObject data = json.getJSONObject("data");
										// The extra goes into the intent before getExtras is
										// called, so the Bundle handed to MyRunnable holds price,
										// content and rewardID together.
										_data.putExtra("rewardID", data.getString("recharge_id"));
										// Hands the send to mUploadHandler so it runs on
										// mWorkThread rather than on the thread that delivered the
										// HTTP response.
										mUploadHandler.post(new MyRunnable(_data.getExtras()));
									} else {
										ToastUtil.showToast(getContext(), json.getString("message"));
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(Throwable arg0, String arg1) {
								super.onFailure(arg0, arg1);
								ToastUtil.showToast(getContext(), "红包发送失败，请重试");
							}
							
						});
			}
			// This is reached only when resultCode is RESULT_OK, even if the "content" extra is
			// missing.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	Handler mUploadHandler;
	HandlerThread mWorkThread = new HandlerThread("Galriza");
	

	/**
	 * Builds a JSON payload from the Bundle and sends it to the current conversation. If the IM
	 * client is null, nothing is sent and nothing is reported.
	 */
	class MyRunnable implements Runnable {
		Bundle mData;

		public MyRunnable(Bundle data) {
			mData = data;
		}

		@Override
		public void run() {
			if (RongIM.getInstance().getRongIMClient() != null) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("extra", "红包");
					obj.put("rewardID", mData.getString("rewardID"));
					obj.put("content", mData.getString("content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The payload is the JSON text encoded as bytes with the platform default charset.
				RpMessage mRpmessage = new RpMessage(obj.toString().getBytes());
				RongIM.getInstance()
						.getRongIMClient()
						.sendMessage(
								getCurrentConversation().getConversationType(),
								getCurrentConversation().getTargetId(),
								mRpmessage, "你收到了一个红包", "你收到两个红包",
								new RongIMClient.SendMessageCallback() {

									@Override
									public void onSuccess(Integer bgToken) {
										Log.d("RpProvider", "红包发送成功");
									}

									@Override
									public void onError(Integer arg0,
											RongIMClient.ErrorCode errorCode) {
										Log.d("RpProvider", "红包发送失败");
										// Posting to the main Looper runs the toast on the UI
										// thread, whatever thread delivers this callback.
										new Handler(Looper.getMainLooper()).post(new Runnable() {
											@Override
											public void run() {
												ToastUtil.showToast(getContext(), "红包发送失败，请重试");
											}
										});
									}
								}, null);
			}
		}
	}

	

	/**
	 * Returns the "auth" value from the private "user" preferences, or an empty string when it has
	 * never been saved.
	 */
	public String getAuth() {
		return RongContext.getInstance().getSharedPreferences("user", 0).getString("auth",
				"");
	}
}
