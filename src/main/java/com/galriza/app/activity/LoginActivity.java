/*
 * Signs a patient in, either with an account and password or through WeChat authorization, and
 * then opens the main screen. A password login goes from login() to meHandler. A WeChat login goes
 * from wechatLogin() to checkOpenIdHandler, and then either to openLoginHandler or to the
 * third-party registration screen. Each successful path stores the auth token and login flag in
 * the "user" preferences and registers every returned callback URL. Only the first URL goes to
 * mmHandler, which fires the device, user-info and IM-token requests with the shared eauth field.
 * mGetUserInfoHandler then starts MainActivity and finishes this screen, while the shared progress
 * dialog is dismissed by the failure branches.
 */
package com.galriza.app.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.user.UserDataDownload;
import com.galriza.app.network.CommonAPI;
import com.galriza.app.network.EyishengAPI;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.utils.RongIMUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.Utils;
import com.galriza.module.utils.ToastUtil;
import com.imageview.circle.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private Button mLoginBtn;
	private CircleImageView mHeadView;
	private EditText mNumEt;
	private EditText mPwdEt;
	/**
	 * Last account saved in the "patient_acount" preferences; the text watcher compares typed
	 * input against it to decide whether the saved avatar is shown.
	 */
	private String mAcount;
	/**
	 * Avatar URI saved under "login_avatar"; an empty value makes loadHead fall back to the
	 * default logo.
	 */
	private String mHeadImage;

	private String mPhoneNum = null;

	private View ll_wechat_login;
	/**
	 * Starts empty and is filled from WeChat platform info, then sent to checkOpenId and openLogin
	 * and forwarded to ThirdRegisterActivity.
	 */
	private String openid = "";
	/**
	 * Created lazily on the first password login and reused afterwards; it stays null on a pure
	 * WeChat path, which is why every dismiss is null-checked.
	 */
	private Dialog dialog = null;

	private DisplayImageOptions options;

	// 自动清除提示语
	public static View.OnFocusChangeListener onFocusAutoClearHintListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// On focus the hint is parked in the view's tag and cleared; on blur it is read back
			// from that tag, so the field must have a hint and gain focus before it loses it.
			EditText textView = (EditText) v;
			String hint;
			if (hasFocus) {
				hint = textView.getHint().toString();
				textView.setTag(hint);
				textView.setHint("");
				InputMethodManager imm = (InputMethodManager) textView
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				// Flag 0 asks for the soft keyboard for the field that just took focus.
				imm.showSoftInput(textView, 0);
			} else {
				hint = textView.getTag().toString();
				textView.setHint(hint);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		// An empty URI shows the launcher icon; memory and disc caching let repeated loadHead
		// calls, fired whenever the typed account matches, reuse the downloaded avatar.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		initView();
	}

	private void initView() {
		// The WeChat handler is added to the social SDK here, before wechatLogin() can start an
		// OAuth request.
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WECHAT_APP_ID",
				"YOUR_WECHAT_APP_SECRET");
		wxHandler.addToSocialSDK();
		// The "login" preferences hold the "openid" flag that is set once a WeChat account is
		// known to be registered.
		sp = getSharedPreferences("login", Context.MODE_PRIVATE);
		ll_wechat_login = findViewById(R.id.ll_wechat_login);// 微信登录
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mLoginBtn.setOnClickListener(this);
		mHeadView = (CircleImageView) findViewById(R.id.login_logo);
		mHeadView.setBorderColor(Color.parseColor("#387bbc"));
		mNumEt = (EditText) findViewById(R.id.et_input_num);
		mNumEt.setOnFocusChangeListener(onFocusAutoClearHintListener);
		mPwdEt = (EditText) findViewById(R.id.et_input_pwd);
		mPwdEt.setOnFocusChangeListener(onFocusAutoClearHintListener);

		findViewById(R.id.tv_register).setOnClickListener(this);
		findViewById(R.id.tv_find_back).setOnClickListener(this);
		ll_wechat_login.setOnClickListener(this);

		SharedPreferences spf = getSharedPreferences("patient_acount",
				Context.MODE_PRIVATE);
		mHeadImage = spf.getString("login_avatar", "");
		mAcount = spf.getString("acount", "");
		mNumEt.setText(mAcount);
		// The watcher is added after setText, so prefilling the saved account does not fire it;
		// loadHead is therefore called explicitly at the end of initView.
		mNumEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Spaces are stripped before comparing: with a saved account "12345", typing "123
				// 45" shows the avatar, while "1234", any other text, an empty field or an empty
				// saved account shows the default logo.
				if (StringUtils.isEmpty(mAcount)
						|| StringUtils.isEmpty(s.toString())) {
					mHeadView.setImageResource(R.drawable.login_logo);
				} else {
					if (s.toString().replaceAll(" ", "").equals(mAcount)) {
						loadHead();
					} else {
						mHeadView.setImageResource(R.drawable.login_logo);
					}

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		loadHead();
	}

	/**
	 * Loads the saved avatar asynchronously and draws it into the round head view only when a
	 * bitmap arrives; failure and cancellation keep the current image.
	 */
	private void loadHead() {
		if (!StringUtils.isEmpty(mHeadImage))
			ImageLoader.getInstance().loadImage(mHeadImage, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							if (loadedImage != null) {
								// The bitmap is scaled to a square of map_photo_size and then
								// rounded with a blue border, using half the scaled width as the
								// radius.
								Bitmap btm = Bitmap.createScaledBitmap(
										loadedImage,
										(int) getResources().getDimension(
												R.dimen.map_photo_size),
										(int) getResources().getDimension(
												R.dimen.map_photo_size), false);
								Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(
										btm, btm.getWidth() / 2, Color.BLUE);
								// The scaled copy is recycled only when it is a separate bitmap,
								// so the loader's own bitmap, which may be held in its memory
								// cache, is left intact.
								if (btm != loadedImage)
									btm.recycle();
								mHeadView.setImageBitmap(null);
								mHeadView.setImageBitmap(btm1);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		else
			mHeadView.setImageResource(R.drawable.login_logo);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			login();
			break;
		case R.id.tv_register: {
			Intent intentRegister = new Intent(this,
					RegisterOrFindPwdActivity.class);
			intentRegister.putExtra("mode", "register");
			// Request code 19 is matched in onActivityResult, which fills in the returned phone
			// and password and logs in at once.
			this.startActivityForResult(intentRegister, 19);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.tv_find_back: {
			Intent intentFindback = new Intent(this,
					RegisterOrFindPwdActivity.class);
			intentFindback.putExtra("mode", "findPwd");
			// Password recovery returns no result, so a plain start is used.
			this.startActivity(intentFindback);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
			break;
		case R.id.ll_wechat_login:
			wechatLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 微信授权，取得 openid、昵称、性别后查询是否已绑定账号
	 */
	private void wechatLogin() {
		// Two steps run in order: OAuth authorization, and then, inside its completion callback,
		// the platform profile fetch.
		final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		mController.doOauthVerify(this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				ToastUtil.showToast(LoginActivity.this, "微信授权失败," + e.getMessage());
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				ToastUtil.showToast(LoginActivity.this, "已取消微信授权");
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				mController.getPlatformInfo(LoginActivity.this, SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						// Only status 200 with a non-null profile map continues; any other status
						// ends the flow without a message.
						if (status == 200 && info != null) {
							openid = info.get("openid").toString();
							wechat_nickname = info.get("nickname").toString();
							wechat_sex = info.get("sex").toString();
							// The lookup result goes to checkOpenIdHandler, which needs openid,
							// wechat_nickname and wechat_sex already assigned here.
							HttpRequestAPI.checkOpenId(openid, "1", checkOpenIdHandler);
						}
					}
				});
			}
		});
	}

	private void login() {
		// With no network, only a toast is shown and nothing is sent.
		if (NetUtil.isNetworkAvailable(this)) {
			mPhoneNum = mNumEt.getEditableText().toString();
			String pwd = mPwdEt.getEditableText().toString();
			// The account is checked before the password, so only the first missing field is
			// reported.
			if (TextUtils.isEmpty(mPhoneNum)) {
				ToastUtil.showToast(this, "请输入账号");
				return;
			} else if (TextUtils.isEmpty(pwd)) {
				ToastUtil.showToast(this, "请输入密码");
				return;
			} else {
				// The request is sent before the dialog appears; meHandler dismisses the dialog on
				// failure, and on success it stays up until the activity is destroyed.
				EyishengAPI.login(mPhoneNum, pwd, meHandler);
				if (dialog == null) {
					dialog = ToastUtils.showToastDialogNoClose(this,
							getResources().getString(R.string.in_the_login), 1,
							true);
				} else {
					dialog.show();
				}

			}
		} else {
			Toast.makeText(LoginActivity.this,
					getResources().getString(R.string.network_not_available),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Bound to the "login" preferences in initView; the local variables named sp inside the login
	 * handlers shadow it and point at the "user" preferences instead.
	 */
	private SharedPreferences sp;

	/**
	 * Server-provided callback paths; each one is prefixed with "http:" before it is registered.
	 */
	private JSONArray callback;

	private String eacount;

	/**
	 * Auth token shared across handlers; it must be set before mmHandler fires, because the
	 * device, user-info and token requests all read it.
	 */
	private String eauth;

	JsonHttpResponseHandler meHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			Log.d("login", response.toString());
			try {
				// The presence of "userid" marks a successful login; otherwise the server's
				// "message" is shown and the dialog is closed.
				if (response.has("userid")) {
					SharedPreferences spf = getSharedPreferences(
							"patient_acount", Context.MODE_PRIVATE);
					// The typed account is saved before the modelid check, so it is remembered
					// even when the account type is then rejected.
					spf.edit()
							.putString("acount",
									mNumEt.getEditableText().toString())
							.commit();
					// A missing modelid, or a value of 10, is accepted as a patient account; for
					// example, a value of 5 shows the patient-only toast and stops.
					if (!response.has("modelid")
							|| response.getInt("modelid") == 10) {
						eacount = response.getString("username");
						eauth = response.getString("auth");
						callback = response.getJSONArray("callback");
						for (int i = 0; i < callback.length(); i++) {
							CommonAPI.regixCallBack(
									"http:" + callback.getString(i),
									i == 0 ? mmHandler : mEmptyHandler);
						}
						SharedPreferences sp = getSharedPreferences(
								"user", Context.MODE_PRIVATE);
						// Three separate commits write the token, the logged-in flag and the login
						// time; these are written whatever the callbacks later return.
						sp.edit().putString("auth", eauth).commit();
						sp.edit().putBoolean("isLogin", true).commit();
						sp.edit()
								.putLong("last_login_time",
										System.currentTimeMillis()).commit();
					} else {
						Toast.makeText(LoginActivity.this, "患者端必须患者账号登陆！", Toast.LENGTH_SHORT).show();
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				} else {
					Toast.makeText(LoginActivity.this,
							response.getString("message"), Toast.LENGTH_SHORT)
							.show();
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(LoginActivity.this, "登陆失败，请检查网络设置！");
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
			}
			ToastUtil.showToast(LoginActivity.this, "登陆失败，请检查网络设置！");
		}
	};

	/**
	 * Any successful reply from the first callback starts three independent requests, all using
	 * eauth; their responses may arrive in any order.
	 */
	JsonHttpResponseHandler mmHandler = new JsonHttpResponseHandler() {

		public void onSuccess(org.json.JSONObject response) {
			super.onSuccess(response);
			HttpRequestAPI.uploadDeviceInfo(eauth, "1", mEmptyHandler);
			HttpRequestAPI.getUserInfo2(eauth, mGetUserInfoHandler);
			HttpRequestAPI.getToken(eauth, mTokenHandler);
		};
	};

	/**
	 * Discards replies; it is used for the extra callback URLs and for the device-info upload.
	 */
	JsonHttpResponseHandler mEmptyHandler = new JsonHttpResponseHandler() {

	};

	JsonHttpResponseHandler mTokenHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			if (response != null) {
				try {
					// Only status 1 caches the token and connects to RongIM; other statuses are
					// ignored silently.
					if (response.getInt("status") == 1) {
						String token = response.getJSONObject("data")
								.getString("token");
						RongIMUtils.getInstance(InWatchApp.app).cacheToken(
								LoginActivity.this, token);
						/* 手动连接 RongIM */
						RongIMUtils.getInstance(InWatchApp.app).connect(token);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * Handles the user-info reply; this is the handler that finally leaves the login screen.
	 */
	JsonHttpResponseHandler mGetUserInfoHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				if (response.has("result")) {
					// The app-wide user must be refreshed first, because the following lines read
					// furuiId, userPhoto and realname from it.
					InWatchApp.app.refreshUserInfo(response);
					HttpRequestAPI.getNewHealthPlan(Utils.provider_id, InWatchApp.app
							.getLoginUser().furuiId + "", mGetHealthPlanHandler);
					// The photo is fetched only when the stored value is the literal text "null".
					if ("null".equals(InWatchApp.app.getLoginUser().userPhoto)) {
						SharedPreferences spf = InWatchApp.app
								.getApplicationContext().getSharedPreferences(
										"user", Context.MODE_PRIVATE);
						// The auth token is read back from the "user" preferences written by
						// meHandler or openLoginHandler.
						HttpRequestAPI.getUserPhoto(InWatchApp.app
								.getLoginUser().furuiId + "", spf.getString(
								"auth", ""), new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(JSONObject response) {
								super.onSuccess(response);
								if (response != null) {
									try {
										if (response.getString("status")
												.equals("ok")) {
											// The same id, real name and avatar are written both
											// to the local RongIMUtils store and to the RongIM
											// user cache.
											RongIMUtils
													.getInstance(
															LoginActivity.this)
													.insertOrUpdateUserInfo(
															InWatchApp
																	.app.getLoginUser().furuiId
																	+ "",
															InWatchApp
																	.app.getLoginUser().realname,
															response.getJSONObject(
																	"data")
																	.getString(
																			"avatar"));

											RongIM.getInstance()
													.refreshUserInfoCache(
															new UserInfo(
																	InWatchApp.app.getLoginUser().furuiId
																			+ "",
																	InWatchApp.app
																			.getLoginUser().realname,
																	Uri.parse(response
																			.getJSONObject(
																					"data")
																			.getString(
																					"avatar"))));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						});
					}

					// Navigation does not wait for the health-plan, photo or token replies;
					// finish() leads to onDestroy, which dismisses the dialog.
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_left_out);
					finish();
				} else {
					ToastUtil.showToast(LoginActivity.this, "发生未知错误，请重新登录");
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			} catch (JSONException e) {
				ToastUtil.showToast(LoginActivity.this, "发生未知错误，请重新登录");
				e.printStackTrace();
				if (dialog != null) {
					dialog.dismiss();
				}
			}

		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(LoginActivity.this, "网络错误或服务器异常",
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(LoginActivity.this, "网络错误或服务器异常",
					Toast.LENGTH_SHORT).show();
			L.d(content.toString());
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	JsonHttpResponseHandler mGetHealthPlanHandler = new JsonHttpResponseHandler() {

		public void onSuccess(JSONObject response) {
			// 恢复已保存的健康计划方案，再下载计划、日志、设置、每日统计和趋势
			try {
				// Code 0 stores the solution_id of the first plan in result.data and saves the
				// user; the download still runs for any other code or after a parse error.
				if (response.getInt("code") == 0) {
					InWatchApp.app.getLoginUser().userSolutionId = response.getJSONObject("result")
							.getJSONArray("data").getJSONObject(0).getInt("solution_id");
					// Fully qualified because the imported RongIM UserInfo would otherwise clash
					// with the app's model class.
					com.galriza.app.data.model.UserInfo.saveUser();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			UserDataDownload.getInstance(InWatchApp.app).download();
		};

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(LoginActivity.this, R.string.user_data_fail,
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(LoginActivity.this, R.string.user_data_fail,
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	JsonHttpResponseHandler checkOpenIdHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				String isRegi = response.getJSONObject("data")
						.getString("data");
				// Boolean.parseBoolean is true only for "true" in any letter case; "false", "1" or
				// any other text all lead to third-party registration.
				if (Boolean.parseBoolean(isRegi)) {
					// Marks the WeChat identity as bound before the open login request is sent.
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("openid", true);
					editor.commit();
					openLogin();
				} else {
					// 尚未注册，跳转到第三方账号注册
					Intent intent = new Intent(LoginActivity.this,
							ThirdRegisterActivity.class);
					intent.putExtra("openid", openid);
					intent.putExtra("wechat_sex", wechat_sex);
					intent.putExtra("wechat_nickname", wechat_nickname);
					// Request code 100 is matched with result code 101 in onActivityResult, which
					// continues the login chain after registration.
					startActivityForResult(intent, 100);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, R.string.user_data_fail,
						Toast.LENGTH_SHORT).show();
			}
		};

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(LoginActivity.this, R.string.user_data_fail,
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(LoginActivity.this, R.string.user_data_fail,
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * A successful reply gets only the base handling; failures show the user-data toast and close
	 * the dialog.
	 */
	JsonHttpResponseHandler openRegiHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
		};

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(LoginActivity.this, R.string.user_data_fail,
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(LoginActivity.this, R.string.user_data_fail,
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * Mirrors meHandler, but reads the nested "data" object and saves the server's username as the
	 * remembered account instead of the typed text.
	 */
	JsonHttpResponseHandler openLoginHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			try {
				JSONObject jsonObject = response.getJSONObject("data");
				if (jsonObject.has("userid")) {
					eacount = jsonObject.getString("username");
					SharedPreferences spf = getSharedPreferences(
							"patient_acount", Context.MODE_PRIVATE);
					spf.edit().putString("acount", eacount).commit();
					if (!jsonObject.has("modelid")
							|| jsonObject.getInt("modelid") == 10) {
						eauth = jsonObject.getString("auth");
						callback = jsonObject.getJSONArray("callback");
						for (int i = 0; i < callback.length(); i++) {
							CommonAPI.regixCallBack(
									"http:" + callback.getString(i),
									i == 0 ? mmHandler : mEmptyHandler);
						}
						SharedPreferences sp = getSharedPreferences(
								"user", Context.MODE_PRIVATE);
						sp.edit().putString("auth", eauth).commit();
						sp.edit().putBoolean("isLogin", true).commit();
						sp.edit()
								.putLong("last_login_time",
										System.currentTimeMillis()).commit();
					} else {
						// Unlike the password path, the rejection branches here do not close the
						// dialog.
						Toast.makeText(LoginActivity.this, "患者端必须患者账号登陆！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginActivity.this,
							jsonObject.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(LoginActivity.this, R.string.user_data_fail,
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(LoginActivity.this, R.string.user_data_fail,
					Toast.LENGTH_SHORT).show();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	/**
	 * The openid comes from the WeChat profile already stored in the field.
	 */
	private void openLogin() {
		HttpRequestAPI.openLogin(openid, "1", openLoginHandler);
	}

	/**
	 * WeChat profile values kept only to be forwarded to ThirdRegisterActivity.
	 */
	private String wechat_nickname;
	private String wechat_sex;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After third-party registration, the returned callback path is sent to mmHandler and
		// eauth is taken from the result, so the normal post-login chain runs; the "openid" flag
		// is then set.
		if (requestCode == 100 && resultCode == 101) {
			if (data != null) {
				String callback = data.getStringExtra("callback");
				CommonAPI.regixCallBack("http:" + callback, mmHandler);
				eauth = data.getStringExtra("eauth");
				sp.edit().putBoolean("openid", true).commit();
			}
		} else if (requestCode == 19 && resultCode == Activity.RESULT_OK) {
			// The register screen returns the new phone and password, and login() runs as if the
			// button had been pressed.
			String _phone = data.getExtras().getString("phone");
			String _pwd = data.getExtras().getString("pwd");
			mNumEt.setText(_phone);
			mPwdEt.setText(_pwd);
			login();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing only a showing dialog keeps its window from outliving the activity.
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
