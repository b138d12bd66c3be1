/*
 * Checks the server for a newer app build and offers to download it. checkNewAppVersion sends the
 * request with the shared response handler. That handler reads the android_patient object and
 * compares its apkVersionCode with the installed version code. If the server's code is higher, it
 * stores a VersionInfo and shows an update dialog whose confirm button starts DownloadService with
 * that VersionInfo. needToast marks a check the user asked for: it adds a progress dialog and a
 * latest-version toast, and it makes the update dialog cancellable.
 */
package com.galriza.app.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.galriza.app.R;
import com.galriza.app.data.model.VersionInfo;
import com.galriza.app.network.CommonAPI;
import com.galriza.app.service.DownloadService;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAppUpdateUtil {

    private Context context;
    private Dialog dialog;
    private VersionInfo mVersionInfo = null;
    /**
     * Set by the caller before checkNewAppVersion and read inside the handler callbacks.
     */
    public boolean needToast = false;
    /**
     * Set to true when a request is sent and back to false on success or failure, so callers can
     * see whether a check is still outstanding.
     */
    public boolean isCheck = false;

    /**
     * One handler instance is reused for every check. It writes into this object's dialog and
     * mVersionInfo fields.
     */
    private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onStart() {
            if (needToast) {
                // Only user-started checks get this progress dialog. Both success and failure
                // dismiss it if it is non-null.
                dialog = ToastUtils.showToastDialogNoClose(context, "正在进行版本检测。。。", 1, true);
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            isCheck = false;
            L.d(response.toString());
            if (dialog != null) {
                dialog.dismiss();
            }
            try {
                // If the android_patient object or any key read below is missing, JSONException is
                // thrown and printed, and the check ends with no dialog or toast.
                JSONObject jsonObject = response.getJSONObject("android_patient");
                // 最新版本大于本版本
                if (jsonObject.getInt("apkVersionCode") > BuildUtil.getAppVersionCode()) {
                    String des = jsonObject.getString("apkUpdateContent");
                    String app_version = jsonObject.getString("apkVersionName");
                    mVersionInfo = new VersionInfo();
                    mVersionInfo.setUpGradeUrl(jsonObject.getString("apkDownloadUrl"));
                    mVersionInfo.setVersion(jsonObject.getString("apkVersionCode"));
                    // 自动检测且处于wifi时，弹出不可取消的更新提示
                    if (needToast || NetUtil.getNetworkType(context) != ConnectivityManager.TYPE_WIFI) {
                        showAlert(app_version, des, true);
                    } else {
                        showAlert(app_version, des, false);
                    }
                } else {
                    if (needToast) {
                        Toast.makeText(context, R.string.latest_version, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            isCheck = false;
            if (dialog != null) {
                dialog.dismiss();
            }
            // This toast appears on every failure, including automatic checks where needToast is
            // false.
            ToastUtil.showToast(context, "网络错误");
        }
    };

    public MyAppUpdateUtil(Context context) {
        this.context = context;
    }

    public void checkNewAppVersion() {
        // Set before the request is sent, so isCheck is already true when onStart runs.
        isCheck = true;
        CommonAPI.updateVersion("0", "0", mResponseHandler);
    }

    /**
     * versionCode actually receives apkVersionName from onSuccess and is appended to the title
     * text.
     */
    protected void showAlert(String versionCode, String des, boolean isCancel) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(context.getResources().getString(R.string.latest_version3) + versionCode)
                .setMessage(context.getResources().getString(R.string.new_version_hint) + des)
                .setPositiveButton(context.getResources().getString(R.string.update), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses mVersionInfo from the latest successful check. The download URL
                        // travels both inside it and as its own updateUrl extra.
                        Intent it = new Intent(context, DownloadService.class);
                        it.putExtra("versionInfo", mVersionInfo);
                        it.putExtra("updateUrl", mVersionInfo.getUpGradeUrl());
                        context.startService(it);
                    }
                });
        if (isCancel) {
            alert.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            // With no negative button and cancelable set to false, the back key cannot close the
            // dialog, so update is the only choice offered.
            alert.setCancelable(false);
        }
        alert.create().show();
    }
}
