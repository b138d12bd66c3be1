/*
 * Static builders for account and health-plan requests. Each method takes HttpManager's shared
 * client, creates base parameters from the static mContext, adds its arguments under fixed keys
 * and posts them with the caller's handler. Most endpoints are eYishengApi plus a path;
 * getTreatment posts to etreatment as a complete URL and getAcountInfo to host plus a path.
 * Results reach callers only through the handler callbacks.
 */
package com.galriza.app.network;

import android.content.Context;
import android.util.Log;

import com.gartenix.lib.http.AsyncHttpClient;
import com.gartenix.lib.http.AsyncHttpResponseHandler;
import com.gartenix.lib.http.RequestParams;
import com.gartenix.lib.util.BuildUtil;

public class EyishengAPI {

    /**
     * Passed to HttpManager.createBaseRequestParams by every method here.
     */
    private static Context mContext;

    // 登录
    public static void login(String loginName, String password,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("username", loginName);
        params.put("password", password);

        // Sends the credentials as the form fields username and password.
        client.post(HttpManager.eYishengApi + HttpManager.eLogin, params, responseHandler);

    }

    // 忘记密码 （传入手机号）
    public static void findback(String mobile,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        params.put("mobile", mobile);

        // Only the mobile number is sent; CommonAPI.setNewPwd posts to the same path with a code
        // and new password.
        client.post(HttpManager.eYishengApi + HttpManager.eForgetpsw, params, responseHandler);

    }

    // 修改密码 （传入auth）
    public static void setpsw(String auth, String old_password, String new_password,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        // The auth value is sent together with the old and new passwords.
        params.put("auth", auth);
        params.put("old_password", old_password);
        params.put("new_password", new_password);

        client.post(HttpManager.eYishengApi + HttpManager.esetpsw, params, responseHandler);

    }

    // 得到信息 （传入auth）
    public static void gettecsen(String auth, AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        params.put("auth", auth);

        // Posts only auth to the eecsen path.
        client.post(HttpManager.eYishengApi + HttpManager.eecsen, params, responseHandler);

    }

    // 求调理方案
    public static void getTreatment(String id, String mobile, String email, String aValue, String nickname,
            String gender, String age, String height, String weight, String waist, String cap, String Sleep1,
            String Sleep2, String Sleep3, String Sleep4,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        // Every value is sent as a string under a key matching its argument name, except aValue,
        // which goes under "a"; key case matters, e.g. Sleep1 through Sleep4.
        params.put("id", id);
        params.put("mobile", mobile);

        params.put("email", email);
        params.put("a", aValue);
        params.put("nickname", nickname);

        params.put("gender", gender);
        params.put("age", age);
        params.put("height", height);
        params.put("weight", weight);
        params.put("waist", waist);

        params.put("cap", cap);
        
        params.put("Sleep1", Sleep1);
        params.put("Sleep2", Sleep2);
        params.put("Sleep3", Sleep3);
        params.put("Sleep4", Sleep4);
        
        // Unlike the account calls, etreatment is used without the eYishengApi prefix.
        client.post(HttpManager.etreatment, params, responseHandler);

    }

    public static void getAcountInfo(String auth,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("auth", auth);
        // device and name are fixed values; app_version comes from BuildUtil at call time.
        params.put("device","android");
        params.put("name", "doctor_info");
        params.put("app_version",BuildUtil.getAppVersionName());
        Log.d("aaaaaa", "url>>>"+HttpManager.host + HttpManager.getAcountInfo);
        client.post(HttpManager.host + HttpManager.getAcountInfo, params, responseHandler);
      
    }

}
