/*
 * Exposes methods that page JavaScript in a WebView can call to open chats, payment, sharing and
 * other screens, pass user data back to the app, or close the hosting activity. Most calls go
 * through excute, because bridge methods run on a WebView background thread while views and
 * activities must be touched on the UI thread. Calls that carry structured data take a Base64
 * string that decodes to a JSON object. The activity and WebView given to the constructor are used
 * by every call.
 */
package com.galriza.app.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.user.UserDao;
import com.galriza.app.data.user.model.User;
import com.galriza.app.moreui.activity.AskListActivity;
import com.galriza.app.moreui.activity.PayActivity;
import com.galriza.app.newui.activity.ChatAcitivity;
import com.galriza.app.photo.PhotoChooseWindow;
import com.galriza.app.utils.UmengSocialShareUtil;
import com.galriza.app.widget.AudioPopwindow;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * web与Android交互的时候的监听器
 */
public class ZybJsInterface {
	private Activity mContext;
	private WebView mWebView;

	public ZybJsInterface(Activity context, WebView webView) {
		this.mContext = context;
		this.mWebView = webView;
	}

	@JavascriptInterface
	public void selectImage() {
		excute(new Runnable() {

			@Override
			public void run() {
				new PhotoChooseWindow(mContext, mWebView);

			}
		});
	}
	
	/**
	 * 处理点击用户>提问，聊天
	 * @param targetId
	 * @param targetName
	 */
	@JavascriptInterface
	@Deprecated
	public void startChat(final String targetId, final String targetName){	
		excute(new Runnable() {
			
			@Override
			public void run() {
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(mContext, targetId, targetName);
				}
				
			}
		});
		
	}
	
	/**
	 * 处理点击用户>提问，聊天
	 * @param targetId
	 * @param targetName
	 * @param targetIcon
	 */
	@JavascriptInterface
	public void startChat(final String targetId, final String targetName, final String targetIcon){	
		// The icon branch runs only for a non-empty value other than the literal text "null". It
		// first deletes the locally stored User row for targetId, then pushes the new name and
		// icon into the RongIM user cache, so the chat opened below shows the fresh avatar.
		excute(new Runnable() {
			@Override
			public void run() {
				
				if(!TextUtils.isEmpty(targetIcon) && !targetIcon.equals("null")) {
					//移除缓存中的头像信息
					UserDao userDao = CommonDaoMaster.getDefaultDaoSession(mContext).getUserDao();
					User curUser = userDao.queryBuilder()
							.where(UserDao.Properties.UserId.eq(targetId + ""))
							.unique();
					if(curUser != null) {
						userDao.delete(curUser);
					}
					
					UserInfo userinfo = new UserInfo(targetId + "", targetName, Uri.parse(targetIcon));
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().refreshUserInfoCache(userinfo);
					}
				}
				
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(mContext, targetId, targetName);
				}
				
			}
		});
		
	}

	/**
	 * 是否正在输入
	 * @param isInput
	 */
	@JavascriptInterface
	public void changeInputStatus(final String isInput) {
		// Only the exact string "1" sets the flag; any other value clears it. This runs on the
		// bridge thread and writes a static field, not through excute.
		if (isInput.equals("1")) {
			ChatAcitivity.isInput = true;
		} else {
			ChatAcitivity.isInput = false;
		}
	}

	@JavascriptInterface
	public void startPay() {
		excute(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent(mContext, PayActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	@JavascriptInterface
	public void refreshUserInfo(final String base64UserInfo) {
		excute(new Runnable() {

			@Override
			public void run() {
				// The Base64 text decodes to JSON; malformed JSON is only printed and leaves the
				// app's user info unchanged.
				String paramStr = new String(Base64.decode(base64UserInfo, Base64.DEFAULT));
				try {
					JSONObject userObj = new JSONObject(paramStr);
					InWatchApp.app.refreshUserInfo(userObj);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	@JavascriptInterface
	public void finishWebActivity() {
		mContext.finish();
	}
	
	@JavascriptInterface
	public void finishWebActivity(int result) {
		// The result code is fixed at 32 whatever value the page passes in.
		mContext.setResult(32);
		mContext.finish();
	}
	
	/**
	 * 分享使用
	 * @param params
	 */
	@JavascriptInterface
	public void startUmengShare(final String params) {
		// Runs directly on the bridge thread. A missing title, content or url makes getString
		// throw JSONException, which is printed, and then nothing is shared.
		if(!TextUtils.isEmpty(params)) {
			try {
				String paramStr = new String(Base64.decode(params, Base64.DEFAULT));
				JSONObject json = new JSONObject(paramStr);
				String title = json.getString("title"); 
				String content = json.getString("content"); 
				String url = json.getString("url"); 
				// Share parameters are appended to the URL, so "page" becomes
				// "page?device=android&is_share=1".
				UmengSocialShareUtil util = new UmengSocialShareUtil(mContext, title, content, url + "?device=android" + "&is_share=1");
				util.share();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 页面跳转
	 * @param action
	 * @param isFinish
	 * @param params
	 */
	@JavascriptInterface
	public void startActivity(final String action, final boolean isFinish, final String params) {
		excute(new Runnable() {

			@Override
			public void run() {
				// When isFinish is true, the hosting activity is finished before the new screen is
				// started.
				if(isFinish) {
					finishWebActivity();
				}
				
				try {
					Intent intent = new Intent();
					intent.setAction(action);
					// Limiting the implicit intent to this app's package means the action can only
					// resolve to the app's own components.
					intent.setPackage(mContext.getPackageName());
					if(!TextUtils.isEmpty(params)) {
						Log.d("dd","params:" + params);
						try {
							String paramStr = new String(Base64.decode(params, Base64.DEFAULT));
							JSONObject jsonObject = new JSONObject(paramStr);
							Iterator<String> keys = jsonObject.keys();
							while(keys.hasNext()) {
								String key = keys.next();
								// Each key in the decoded JSON becomes a String extra; getString
								// turns numbers and booleans into their text form.
								intent.putExtra(key, jsonObject.getString(key));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
					// If no activity matches the action, the ActivityNotFoundException is
					// swallowed and the call does nothing.
					mContext.startActivityForResult(intent, 10000);
				} catch (ActivityNotFoundException e) {
				}
			}
		});
		
	}
	
	@JavascriptInterface
	@Deprecated
	public void jumpAskListActivity(final String userId) {
		excute(new Runnable() {

			@Override
			public void run() {

				Intent intent = new Intent(mContext,
						AskListActivity.class);
				intent.putExtra("userId", userId);
				mContext.startActivity(intent);

			}
		});
	}
	
	@JavascriptInterface
	@Deprecated
	public void showAudioDialog() {
		excute(new Runnable() {

			@Override
			public void run() {
				new AudioPopwindow(mContext, mWebView);

			}
		});
	}

	/**
	 * runOnUiThread runs the task at once when already on the UI thread, and otherwise posts it to
	 * the UI thread.
	 */
	private void excute(Runnable r) {
		mContext.runOnUiThread(r);
	}
}
