/*
 * Static request helpers that each take the shared AsyncHttpClient from HttpManager and start from
 * HttpManager's base parameters built with the stored context. Each adds its own fields and sends
 * the request to the given handler. initCommonApi must run before any call so that mContext is set
 * when the base parameters are created. Responses reach callers only through the passed handler;
 * nothing is returned.
 */
package com.galriza.app.network;

import android.content.Context;
import android.util.Log;

import com.gartenix.lib.http.AsyncHttpClient;
import com.gartenix.lib.http.AsyncHttpResponseHandler;
import com.gartenix.lib.http.RequestParams;
import com.gartenix.lib.util.L;

import java.io.InputStream;
import java.util.TreeMap;

public class CommonAPI {

    private static Context mContext;

    /**
     * Keeps the context in a static field for the process lifetime; a later call replaces it.
     */
    public static void initCommonApi(Context context) {
        mContext = context;
    }

    // 通用回调接口
    public static void regixCallBack(String url,
            AsyncHttpResponseHandler<?> responseHandler) {
        // Sends a GET to a caller-supplied URL carrying only the base parameters.
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        Log.d("aaa", url);
        client.get(url, params, responseHandler);

    }

    // 设置新密码
    public static void setNewPwd(String mobile, String verify, String new_password,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        params.put("mobile", mobile);
        params.put("verify", verify);
        params.put("new_password", new_password);

        // Same endpoint path that EyishengAPI.findback posts to, here with the verification code
        // and new password.
        String url = HttpManager.eYishengApi + HttpManager.eForgetpsw;

        client.post(url, params, responseHandler);
        L.d(url);

    }

    // 获取验证码
    public static void getVerifyCode(String mobile, String smsType,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        params.put("mobile", mobile);
        params.put("smsType", smsType);

        // smsType is passed through unchanged to the server.
        String url = HttpManager.eYishengApi + HttpManager.getVerfiyCode;

        client.post(url, params, responseHandler);
        L.d(url);

    }

    // 更新版本
    public static void updateVersion(String user_id, String version_code,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);

        // The request carries only the base parameters.
        String url = HttpManager.updateversion;

        client.get(url, params, responseHandler);
        L.d(url);

    }

    // 上传个人头像
    public static void uploadUserHead(InputStream in, String uid,
            AsyncHttpResponseHandler<?> responseHandler) {
        AsyncHttpClient client = HttpManager.getHttpClientInstance();
        RequestParams params = HttpManager.createBaseRequestParams(mContext);
        params.put("UserInfo[uid]", uid);
        params.put("UserInfo[avatar]", in);
        // The signature is computed over HttpManager.sign with the uid added; the avatar stream is
        // sent as a parameter but not signed.
        TreeMap<String, String> map = HttpManager.sign;
        map.put("UserInfo[uid]", uid);
        String sign = HttpManager.getSignString(map);
        params.put("sign", sign);
        client.post(HttpManager.kShouhuanApi + HttpManager.kUpdateUserInfo, params, responseHandler);
    }

    /**
     * Callback pair for getting and refreshing a token string.
     */
    public interface AccessTokenResponse {
        void finishGet(String token);

        void finishRefresh(String token);
    }
}
