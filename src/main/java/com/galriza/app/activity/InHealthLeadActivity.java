/*
 * Runs the launch screen. On create it asks the server for the latest patient app version, and
 * shows an update dialog only when the reported version code is higher than the installed one.
 * Otherwise, or once the dialog is answered, init decides the next screen: the guide screen on
 * first run, the login screen without a recent login, or a user-info request whose handler opens
 * the main screen or falls back to login. One Handler delays every navigation and is cleared in
 * onDestroy. The version and user-info handlers share and dismiss one loading dialog field.
 */
package com.galriza.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.VersionInfo;
import com.galriza.app.network.CommonAPI;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.service.DownloadService;
import com.galriza.app.utils.RongIMUtils;
import com.galriza.module.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;
import com.gartenix.lib.util.ValueStorage;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航页
 */
public class InHealthLeadActivity extends BaseActivity {

    /**
     * Runs the delayed navigation and request Runnables on the main thread; onDestroy removes all
     * of its pending callbacks.
     */
    private Handler mHandler;

    /**
     * Overwritten from storage each time init runs; the stored default is true, which sends the
     * user to the guide screen.
     */
    private boolean isFirstIn =false;
    /**
     * Assigned in onResume and read by the delayed Runnable in init for the stored auth value,
     * which is sent 1500 ms after init posts it.
     */
    private SharedPreferences sp;
    /**
     * Loading dialog shown while user data loads; it stays null until init shows it, so every
     * dismiss checks for null first.
     */
    private Dialog dialog = null;
    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before checkVersion so that init, reached from the response handler or the
        // dialog buttons, can post to it.
        mHandler = new Handler();
        setContentView(R.layout.activity_lead);
        checkVersion();
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * Holds the download URL of the newer build; set only when the server reports a higher version
     * code, and read by the update button listener.
     */
    private VersionInfo mVersionInfo;

    /**
     * With no network, only a toast is shown; no request is made and init is not called from here.
     */
    private void checkVersion() {
        if(NetUtil.isNetworkAvailable(this)){
            CommonAPI.updateVersion("0", "0", mResponseHandler);
        }else{
            ToastUtil.showToast(this, "当前网络未连接，请检查网络设置");
        }
    }

    /**
     * Handles the version check reply; each success path ends either in init or in showAlert,
     * whose buttons call init.
     */
    private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d(response.toString());
            if(dialog != null){
                dialog.dismiss();
            }
            try {
                // Expects an android_patient object; a missing key or a wrong type throws
                // JSONException, which is logged, and startup continues to init as if no update
                // existed.
                JSONObject jsonObject = response.getJSONObject("android_patient");
                int apkVersionCode = jsonObject.getInt("apkVersionCode");
                // Example: server code 12 against installed code 11 shows the dialog; equal codes,
                // such as 11 and 11, go straight to init.
                if (apkVersionCode > BuildUtil.getAppVersionCode()) {
                    String des = jsonObject.getString("apkUpdateContent");
                    String apkVersionName = jsonObject.getString("apkVersionName");
                    mVersionInfo = new VersionInfo();
                    mVersionInfo.setUpGradeUrl(jsonObject
                            .getString("apkDownloadUrl"));
                    // On Wi-Fi isCancel is false, so the dialog has no cancel button; on any other
                    // network the user may skip the update.
                    if(NetUtil.getNetworkType(InHealthLeadActivity.this) == ConnectivityManager.TYPE_WIFI){
                        showAlert(apkVersionName, des, false);
                    }else{
                        showAlert(apkVersionName, des, true);
                    }
                } else {
                    init();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                init();
            }
        };

        // A failed request only shows a network error toast; init is not called here.
        public void onFailure(Throwable error, String content) {
            Toast.makeText(InHealthLeadActivity.this, "网络错误,请检查网络设置", Toast. LENGTH_SHORT ).show();
        };
    };

    /**
     * versionCode receives the server's version name and is appended to the title; des is appended
     * to the new-version hint as the message.
     */
    protected void showAlert(String versionCode, String des, boolean isCancel) {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle(
                getResources().getString(R.string.latest_version3)
                        + versionCode)
                .setMessage(
                        getResources().getString(R.string.new_version_hint)
                                + des)
                .setPositiveButton(
                        getResources().getString(R.string.update),

                        new DialogInterface.OnClickListener() {

                            // Starts the download service with both the version object and its
                            // URL, then continues with init, so startup goes on while the download
                            // runs.
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent it = new Intent(
                                        InHealthLeadActivity.this,
                                        DownloadService.class);
                                it.putExtra("versionInfo", mVersionInfo);
                                it.putExtra("updateUrl",
                                        mVersionInfo.getUpGradeUrl());
                                startService(it);
                                init();
                            }
                        });

        if(isCancel){
            alert.setNegativeButton(
                    getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {

                        public void onClick(
                                DialogInterface dialog, int which) {
                            dialog.dismiss();
                            init();
                        }
                    });

        } else{
            // With no cancel button, back presses and outside taps are also blocked, leaving
            // update as the only choice.
            alert.setCancelable(false);
        }

        alert.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same user preference file is read again directly in checkUerLogin and by the avatar
        // request.
        sp = getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 初始化.判断是否第一次启动
     */
    private void init() {
        // First-run flag read through ValueStorage, not from the user preference file; it is true
        // when nothing has been stored.
        isFirstIn = ValueStorage.getBoolean("isFirstIn", true);
        if (isFirstIn) {
            // First run: after two seconds the guide screen opens and this one finishes; the
            // return skips the login checks.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(InHealthLeadActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                }
            }, 2000);
            return;
        } else {
            // A stored login no more than 15 whole days old loads user data; otherwise the login
            // screen opens after two seconds.
            if(checkUerLogin()){
                // The dialog stays up until the user-info handler dismisses it on success or
                // failure.
                dialog = ToastUtils.showToastDialogNoClose(this, getText(R.string.load_user_data).toString(), 1, false);
                mHandler.postDelayed(new Runnable() {
                     @Override
                     public void run() {
                          // The user-info reply decides the next screen. The device upload reply
                          // goes to an empty handler. A chat token is requested only when
                          // checkToken fails.
                          HttpRequestAPI.getUserInfo2(sp.getString("auth", ""), mGetUserInfoHandler);
                          HttpRequestAPI.uploadDeviceInfo(sp.getString("auth", ""), "1", mEmptyHandler);

                          if (!RongIMUtils.getInstance(InWatchApp.app).checkToken(InHealthLeadActivity.this)) {
                              HttpRequestAPI.getToken(sp.getString("auth", ""), mTokenHandler);
                          }
                     }
                }, 1500);

            }else{
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 跳转到登录界面
                        Intent intent = new Intent(InHealthLeadActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 2000);
            }
        }

    }

    /**
     * Reads isLogin and, when it is set, loads the saved user by id (-1 when no id is stored)
     * before checking how old the login is.
     */
    private boolean checkUerLogin(){
        SharedPreferences sp = getSharedPreferences("user", Context.MODE_PRIVATE);
        boolean isLogin = sp.getBoolean("isLogin", false);
        if(isLogin){
            com.galriza.app.data.model.UserInfo.loadLoginUser(Integer.parseInt(sp.getString("user_id", "-1")));
            Long lastLoginTime = sp.getLong("last_login_time", 0);
            long currentTime  = System.currentTimeMillis();
            // Whole days since the last login, by integer division. For example, 16.5 days elapsed
            // gives 16, which is over 15 and forces a new login, while exactly 15 days still
            // counts as logged in. A zero timestamp also forces login.
            long date = (currentTime - lastLoginTime)/3600/1000/24;
            if(lastLoginTime == 0 || date > 15){
                isLogin = false;
            }
        }
        return isLogin ;
    }

    /**
     * Discards the device-info upload response.
     */
    JsonHttpResponseHandler mEmptyHandler = new JsonHttpResponseHandler() {};

    /**
     * On status 1, caches the returned token and connects the chat client with it; other statuses
     * are ignored, and malformed JSON is only logged.
     */
    JsonHttpResponseHandler mTokenHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            if (response != null) {
                int status = 0;
                try {
                    status = response.getInt("status");
                    if (status == 1) {
                        String token = response.getJSONObject("data").getString("token");

                        RongIMUtils.getInstance(InWatchApp.app).cacheToken(InHealthLeadActivity.this, token);
                        RongIMUtils.getInstance(InWatchApp.app).connect(token);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    };

    /**
     * Decides the screen after the user-info request: a result key counts as success, while
     * anything else or a parse error sends the user back to login.
     */
    JsonHttpResponseHandler mGetUserInfoHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d(response.toString());
            if(dialog != null){
                dialog.dismiss();
            }
            try {
                if(response.has("result")){
                    // Refreshes the app-wide login user from the response before its photo field
                    // is checked.
                    InWatchApp.app.refreshUserInfo(response);

                    // The literal string null marks a missing photo, and the avatar is then
                    // fetched separately; navigation below does not wait for that request.
                    if("null".equals(InWatchApp.app.getLoginUser().userPhoto)){
                        SharedPreferences spf = InWatchApp.app.getApplicationContext().getSharedPreferences("user", MODE_PRIVATE);
                        HttpRequestAPI.getUserPhoto(InWatchApp.app.getLoginUser().furuiId+"", spf.getString("auth", ""), new JsonHttpResponseHandler(){
                            @Override
                            public void onSuccess(JSONObject response) {
                                super.onSuccess(response);
                                if (response != null) {
                                    try {
                                        // When status is ok, stores the avatar URL in the local
                                        // chat user table and refreshes the chat library's cached
                                        // user entry, so views show the new picture.
                                        if (response.getString("status").equals("ok")) {
                                            RongIMUtils.getInstance(InHealthLeadActivity.this).insertOrUpdateUserInfo(InWatchApp.app.getLoginUser().furuiId + "",
                                                    InWatchApp.app.getLoginUser().realname,
                                                    response.getJSONObject("data").getString("avatar"));

                                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(InWatchApp.app.getLoginUser().furuiId + "", InWatchApp.app.getLoginUser().realname, Uri.parse(response.getJSONObject("data").getString("avatar"))));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };

                        });
                    }

                    // Opens the main screen and finishes this one, possibly before the avatar
                    // request has replied.
                    Intent intent = new Intent(InHealthLeadActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else{
                    ToastUtil.showToast(InHealthLeadActivity.this, "发生未知错误，请重新登录");
                    startActivity(new Intent(InHealthLeadActivity.this, LoginActivity.class));
                    finish();
                }
            } catch (JSONException e) {
                ToastUtil.showToast(InHealthLeadActivity.this, "发生未知错误，请重新登录");
                startActivity(new Intent(InHealthLeadActivity.this, LoginActivity.class));
                finish();
                e.printStackTrace();
                if(dialog != null){
                    dialog.dismiss();
                }
            }
        }
        // Both failure overloads behave the same: dismiss the dialog, show the timeout message and
        // go to login.
        @Override
        public void onFailure(Throwable e,
                              JSONObject errorResponse) {
            if(dialog != null){
                dialog.dismiss();
            }
            ToastUtil.showToast(InHealthLeadActivity.this, "登录超时，请重新登录！");
            startActivity(new Intent(InHealthLeadActivity.this, LoginActivity.class));
            finish();

        }

        @Override
        public void onFailure(Throwable error, String content) {
            if(dialog != null){
                dialog.dismiss();
            }
            ToastUtil.showToast(InHealthLeadActivity.this, "登录超时，请重新登录！");
            startActivity(new Intent(InHealthLeadActivity.this, LoginActivity.class));
            finish();
        }
    };

    /**
     * Shows the user-data failure message on either failure overload; a success reply does
     * nothing.
     */
    JsonHttpResponseHandler mGetHealthPlanHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
        }
        @Override
        public void onFailure(Throwable e,
                              JSONObject errorResponse) {
            Toast.makeText(InHealthLeadActivity.this, getResources().getString(R.string.user_data_fail), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onFailure(Throwable error, String content) {

            Toast.makeText(InHealthLeadActivity.this, getResources().getString(R.string.user_data_fail), Toast.LENGTH_SHORT).show();

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending Runnable, so a navigation or request posted by init
        // does not run after destruction.
        mHandler.removeCallbacksAndMessages(null);

        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        // Sets the transition animation used as this screen closes.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
    }
}
