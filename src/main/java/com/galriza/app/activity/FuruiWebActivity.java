/*
 * Shows a web page inside the app: onCreate reads the "loadURL" extra, and initData adds auth,
 * device and app version query parameters when the URL's host is the app's API host, then loads
 * it. The web clients built in initView share mHandler, so pages can post WHAT_* messages that set
 * the title and the right-hand title-bar button. A tap on that button is routed by the current
 * page's path to a page JavaScript call, a mark-all-read request, the subscribe page or a share.
 * onActivityResult uploads chosen images, passes sharing login callbacks on, and opens a
 * consultation page for a chosen doctor.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.UmengSocialShareUtil;
import com.galriza.app.web.ZybJsInterface;
import com.galriza.app.web.ZybWebChromeClient;
import com.galriza.app.web.ZybWebView;
import com.galriza.app.web.ZybWebViewClient;
import com.galriza.module.utils.ToastUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FuruiWebActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = FuruiWebActivity.class.getSimpleName();

	/**
	 * Message codes handled by mHandler. The chrome and view clients receive the same handler, so
	 * they can post these to change the title bar.
	 */
	public static final int WHAT_NCD_EDIT = 16;// ncd编辑
	public static final int WHAT_MESSAGE_READALL = 17;// 全标已读
	public static final int WHAT_NCD_ADD = 18;// ncd添加
	public static final int WHAT_BOOK_SET = 19;// 订阅
	public static final int WHAT_NCD_RECORD = 20;// ncd方案记录
	public static final int WHAT_NCD_EDITS = 21;// ncd编辑
	public static final int WHAT_HIDE_BUTTON = 22;// 隐藏按钮
	public static final int WHAT_SHOW_TITLE = 23;
	public static final int WHAT_SHARE = 24;// 分享

	private TextView mRightView;
	private ZybWebView noticesWebView = null;
	/**
	 * Reused across loads; only the "Referer" entry is ever put, and each load overwrites it.
	 */
	private Map<String, String> headerMap = new HashMap<String, String>();// 给webview添加的Header
	private TextView titleTextview;
	private ZybWebViewClient mZybWebViewClient;

	/**
	 * Last URL built by initData, auth included. The share branch of onClick reads it to build the
	 * shared link.
	 */
	private String loadURL = "";

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_NCD_EDIT:

				mRightView.setText("编辑");
				mRightView.setVisibility(View.VISIBLE);
				break;

			case WHAT_MESSAGE_READALL:
				mRightView.setVisibility(View.VISIBLE);
				mRightView.setText("全标已读");
				break;

			case WHAT_NCD_ADD:
				mRightView.setText("添加");
				mRightView.setVisibility(View.VISIBLE);
				break;

			case WHAT_BOOK_SET:
				mRightView.setText("订阅");
				mRightView.setVisibility(View.VISIBLE);
				break;

			case WHAT_NCD_RECORD:
				mRightView.setText("方案记录");
				mRightView.setVisibility(View.VISIBLE);
				break;

			case WHAT_NCD_EDITS:
				mRightView.setText("编辑");
				mRightView.setVisibility(View.VISIBLE);
				break;

			case WHAT_HIDE_BUTTON:
				mRightView.setVisibility(View.GONE);
				break;
			case WHAT_SHOW_TITLE:
				// WHAT_SHOW_TITLE needs a non-null msg.obj; its toString() becomes the title.
				titleTextview.setText(msg.obj.toString());
				break;
			case WHAT_SHARE:
				mRightView.setText("分享");
				mRightView.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "oncreate");
		setContentView(R.layout.activity_web_notices);
		// initView must run first, because initData reads noticesWebView.
		initView();
		// A missing extra gives null, which initData turns into an empty URL.
		final String _loadURL = getIntent().getStringExtra("loadURL");
		initData(_loadURL);

	}


	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {
		mRightView = (TextView) findViewById(R.id.iv_right);
		mRightView.setOnClickListener(this);
		noticesWebView = (ZybWebView) findViewById(R.id.notices_webview);
		noticesWebView.setmWebChromeClient(new ZybWebChromeClient(this,
				mHandler));
		mZybWebViewClient = new ZybWebViewClient(this, mHandler);
		noticesWebView.setmWebViewClient(mZybWebViewClient);
		noticesWebView.setmJsInterface(new ZybJsInterface(this, noticesWebView));

		titleTextview = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void initData(String _loadURL) {
		// Four cases: empty input loads "", a foreign host is loaded unchanged, and an app-host
		// URL gets the parameters with "&" or "?". For example "host/a?x=1" becomes
		// "host/a?x=1&auth=…&device=android&android_version=…".
		if (TextUtils.isEmpty(_loadURL)) {
			loadURL = "";
		} else if (!isAppHost(_loadURL)) {
			loadURL = _loadURL;
		} else if (_loadURL.contains("?")) {
			loadURL = _loadURL + "&auth=" + getAuth() + "&device=android"
					+ "&android_version=" + BuildUtil.getAppVersionName();
		} else {
			loadURL = _loadURL + "?auth=" + getAuth() + "&device=android"
					+ "&android_version=" + BuildUtil.getAppVersionName();
		}
		// When offline only a toast is shown and nothing loads, though loadURL has already been
		// updated.
		if (!NetUtil.isNetworkAvailable(getApplicationContext())) {
			// 网络未连接
			Toast.makeText(
					this,
					getResources().getString(R.string.network_not_available),
					Toast.LENGTH_SHORT).show();
		} else {
			// The first load has no current page. Later loads, such as the subscribe page from
			// onClick, send the current page as Referer.
			if (StringUtils.isEmpty(noticesWebView.getUrl())) {
				noticesWebView.loadUrl(loadURL);
			} else {
				headerMap.put("Referer", noticesWebView.getUrl());
				noticesWebView.loadUrl(loadURL, headerMap);// 带上上一个url
			}
		}
	}

	private boolean isAppHost(String url) {
		// Hosts compare case-insensitively. If either URL has no parsable host, the result is
		// false, so no auth is added.
		String appHost = Uri.parse(HttpManager.host).getHost();
		String host = Uri.parse(url).getHost();
		return appHost != null && appHost.equalsIgnoreCase(host);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onresume");
	}

	/**
	 * 按下系统返回键处理
	 */
	@Override
	public void onBackPressed() {
		// Back walks the page history first and closes the activity only at its start.
		if (noticesWebView.canGoBack()) {
			noticesWebView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * 标题栏返回键单击(退出)
	 * 
	 * @param v
	 */
	public void onBackClick(View v) {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result codes are checked in this order. Under RESULT_OK, request code 0 compresses and
		// uploads the image at the path held by InWatchApp. Any other request code goes to the
		// share SSO handler registered for that code, if there is one.
		if (resultCode == 24) {
			noticesWebView.reload();
		} else if (resultCode == RESULT_OK) {
			try {
				if (requestCode == 0) {

					upLoadImage(Bimp.compressImage(this,
							InWatchApp.app.getImgPath()));
				} else {
					// 获取融合SDK的主控制器对象
					UMSocialService mController = UMServiceFactory
							.getUMSocialService("com.umeng.share");

					UMSsoHandler ssoHandler = mController.getConfig()
							.getSsoHandler(requestCode);

					if (ssoHandler != null) {
						ssoHandler.authorizeCallBack(requestCode, resultCode,
								data);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				ToastUtil.showToast(FuruiWebActivity.this, "上传失败");
			}
		} else if (resultCode == 200) {
			// Result 200 carries the image path in the "path" extra.
			upLoadImage(data.getExtras().getString("path"));

		} else if (resultCode == 20) {
			// Result 20 builds the consultation prepare URL by hand, with auth, version, doctor id
			// and distance, and loads it without a Referer.
			DoctorInfo doctor = (DoctorInfo) data.getExtras()
					.getSerializable("doctor");
			String id = data.getExtras().getString("interner_id");

			String url = HttpManager.host + "/interrogation/prepare/id/" + id
					+ "?auth=" + getAuth()
					+ "&device=android&android_version="
					+ BuildUtil.getAppVersionName() + "&doctor_id="
					+ doctor.getUser_id() + "&distance=" + doctor.getDistance();

			noticesWebView.loadUrl(url);

		}
	}

	/**
	 * Shows a dialog while the upload runs. When the server returns status "ok", it hands the
	 * returned data string to the page's getImagePath. Any other status only closes the dialog; a
	 * failure also shows a toast.
	 */
	private void upLoadImage(final String imgPath) {
		HttpRequestAPI.uploadConsultationImage(getAuth(), new File(imgPath),
				new JsonHttpResponseHandler() {

					// Each upload builds a new handler, so the dialog is created at most once per
					// upload.
					Dialog _dialog;

					@Override
					public void onStart() {
						super.onStart();
						if (_dialog == null) {
							_dialog = ToastUtils.showToastDialogNoClose(
									FuruiWebActivity.this, "正在上传...", 1, true);
						} else {
							_dialog.show();
						}
					}

					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if (_dialog != null) {
							_dialog.dismiss();
						}
						try {

							if (response.getString("status").equals("ok")) {

								String url = "javascript:getImagePath('"
										+ response.getString("data") + "')";
								noticesWebView.loadUrl(url);
								// Resets the image path kept on the application object after a
								// successful hand-off.
								InWatchApp.app.setImgPath("");

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if (_dialog != null) {
							_dialog.dismiss();
						}
						ToastUtil.showToast(FuruiWebActivity.this, "上传失败");
					}

				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;

		case R.id.iv_right:
			// The button's action depends on which path substring the current URL contains, tested
			// top to bottom; the first match wins, and a URL matching none does nothing.
			if (noticesWebView.getUrl().contains("/notification/view")) {
				HttpRequestAPI.clearSysMsg(getAuth(),
						new JsonHttpResponseHandler() {

							private Dialog _dialog;

							@Override
							public void onStart() {
								super.onStart();
								if (_dialog == null) {
									_dialog = ToastUtils.showToastDialogNoClose(
											FuruiWebActivity.this, getResources()
													.getString(R.string.loading),
											1, true);
								} else {
									_dialog.show();
								}
							}

							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								if (_dialog != null) {
									_dialog.dismiss();
								}
								// The page reloads after both success and failure, so it shows the
								// server's read state either way.
								noticesWebView.reload();
							}

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								if (_dialog != null) {
									_dialog.dismiss();
								}
								noticesWebView.reload();
							}

						});

			} else if (noticesWebView.getUrl().contains("/record/view")) {
				noticesWebView.loadUrl("javascript:goUrl()");
			} else if (noticesWebView.getUrl().contains("/record/LivingHabit")) {
				noticesWebView.loadUrl("javascript:goUrl()");
			}else if(noticesWebView.getUrl().contains("/ncd/showncdlist")){
				noticesWebView.loadUrl("javascript:goUrl()");
			} else if (noticesWebView.getUrl().contains("/ncdCase/caseItem")||noticesWebView.getUrl().contains("/ncdCase/ncdItemRecord")) {
				noticesWebView.loadUrl("javascript:addNcdItem()");
			} else if (noticesWebView.getUrl().contains(
					"/article/index/role/patient")) {

				// The subscribe page goes through initData, so it gets the auth parameters and the
				// current page as Referer.
				final String _loadURL = HttpManager.host
						+ "/index.php/article/subscribe";
				initData(_loadURL);
			} else if (noticesWebView.getUrl().contains(
					"/ncdCase/patientView")) {
				noticesWebView.loadUrl("javascript:to_record()");
			} else if (noticesWebView.getUrl().contains(
					"/patient/NcdList")) {				
				noticesWebView.loadUrl("javascript:goUrl()");
			}
			else if (noticesWebView.getUrl().contains("/article/view/id")) {
				noticesWebView.loadUrl("javascript:getArticleDesc()");
			} 
			else if (noticesWebView.getUrl().contains("/ad/view")) {
				// Strips the auth parameter from loadURL before sharing.
				// "h/ad/view?auth=abc&device=android" matches "?auth=abc&", which becomes "?", and
				// then "&is_share=1" is appended: "h/ad/view?device=android&is_share=1".
				UmengSocialShareUtil shareUtil = new UmengSocialShareUtil(
						this, "众医帮喊你来领钱",
						"私人定制糖尿病方案，专属医生一对一指导，千元奖励就等你来领。",
						loadURL.replaceFirst("([?&])auth=[^&]*&?", "$1") + "&is_share=1");
				shareUtil.share();
			}
			

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 清除本webview缓存
		noticesWebView.clearCache(true);
		noticesWebView = null;
		mZybWebViewClient.close();
	}

	/**
	 * openWx only shows a long toast on this activity.
	 */
	final class DemoJavaScriptInterface {
		public void openWx() {
			Toast.makeText(FuruiWebActivity.this, "调用成功",
					Toast.LENGTH_LONG).show();
		}
	}
}
