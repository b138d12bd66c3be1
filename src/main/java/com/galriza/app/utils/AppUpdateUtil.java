/*
 * Checks a server for a different app build, asks the user whether to update, and hands the
 * download to DownloadService. One shared instance holds the context, the version info and the
 * service binding; getInstance hands it out and destory releases everything and drops the
 * instance. The flow runs checkNewAppVersion, then the response handler, then showAlert. The
 * dialog's positive button starts and binds the service, and destory later unbinds it and stops it
 * if the download was canceled.
 */
package com.galriza.app.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.Toast;

import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.VersionInfo;
import com.galriza.app.network.CommonAPI;
import com.galriza.app.service.DownloadService;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.L;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateUtil
{

    /**
     * Lazily created shared instance, set back to null by destory; haveNewVersion is static, so it
     * outlives that reset.
     */
    private static AppUpdateUtil appUpdateUtil = null;
    private static boolean haveNewVersion = false;
    private Context context;
    private DownloadService.DownloadBinder binder;
    private VersionInfo mVersionInfo = null;
    private boolean isUpdating = false;

    private boolean isDownloaded = false;
    /**
     * Set by callers; when true, the up-to-date and request-failure outcomes are reported with a
     * toast.
     */
    public boolean needToast = false;
    private boolean isBinded;
    /**
     * The context that started and bound the service, kept so destory unbinds through that same
     * context even if context has since been replaced.
     */
    private Context binderServiceContext = null;

    public static AppUpdateUtil getInstance(Context c)
    {
        if (appUpdateUtil == null)
            appUpdateUtil = new AppUpdateUtil();
        // While an update is in progress the stored context is kept, so a later caller's context
        // does not replace the one that started the flow.
        if (!appUpdateUtil.isUpdating)
            appUpdateUtil.context = c;
        return appUpdateUtil;
    }

    public void checkNewAppVersion()
    {
        // isUpdating changes only through setUpdating, so callers decide when repeated checks are
        // blocked.
        if (isUpdating)
            return;

        // Without a logged-in user the request is sent with user id 0.
        String user_id = "0";
        if (InWatchApp.app.getLoginUser() != null)
        {
            user_id = InWatchApp.app.getLoginUser().furuiId + "";
        }
        String version_code = BuildUtil.getAppVersionCode() + "";
        CommonAPI.updateVersion(user_id, version_code + "", mResponseHandler);

    }

    private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler()
    {
        @Override
        public void onSuccess(JSONObject response)
        {
            super.onSuccess(response);
            L.d(response.toString());
            try
            {
                // Expects an android_patient object. A missing key raises JSONException, which is
                // only logged, so no toast appears even when needToast is set.
                JSONObject jsonObject = response.getJSONObject("android_patient");
                String newVersionCode = jsonObject.getString("apkVersionCode");
                // Compared as strings, so any difference triggers the prompt, not only a higher
                // number: server 12 against local 12 shows the latest-version toast, while 11
                // against 12 still shows the update dialog.
                if (!newVersionCode.equals(BuildUtil.getAppVersionCode() + ""))
                {
                    String des = jsonObject.getString("apkUpdateContent");
                    String app_version = jsonObject.getString("apkVersionName");
                    mVersionInfo = new VersionInfo();
                    // Only the download URL is copied into mVersionInfo; the dialog gets the
                    // version name and the update text directly.
                    mVersionInfo.setUpGradeUrl(jsonObject.getString("apkDownloadUrl"));
                    showAlert(app_version, des);

                }
                else
                {
                    if (needToast && context != null)
                    {
                        Toast.makeText(context, R.string.latest_version, Toast.LENGTH_SHORT).show();
                    }

                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse)
        {
            if (needToast && context != null)
            {
                Toast.makeText(context, R.string.get_update_fail, Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFailure(Throwable error, String content)
        {
            if (needToast && context != null)
            {
                Toast.makeText(context, R.string.get_update_fail, Toast.LENGTH_SHORT).show();
            }

        }
    };

    protected void showAlert(String versionCode, String des)
    {

        if (context == null)
            return;

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // The versionCode parameter receives the server's version name, which is appended to the
        // title text.
        alert.setTitle(context.getResources().getString(R.string.latest_version3) + versionCode)
                .setMessage(context.getResources().getString(R.string.new_version_hint) + des)
                .setPositiveButton(context.getResources().getString(R.string.update), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        haveNewVersion = true;

                        // Starting the service before binding keeps it running after destory
                        // unbinds, until it is stopped explicitly.
                        Intent it = new Intent(context, DownloadService.class);
                        it.putExtra("versionInfo", mVersionInfo);
                        it.putExtra("updateUrl", mVersionInfo.getUpGradeUrl());
                        // 保存启动了service的context用于解除绑定服务
                        binderServiceContext = context;

                        context.startService(it);
                        context.bindService(it, conn, Context.BIND_AUTO_CREATE);
                    }
                }).setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
        alert.create().show();

    }

    protected void showForceUpdateAlert(String versionCode, String des)
    {

        if (context == null)
            return;

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        // Same as showAlert, but back and outside touches cannot dismiss it and it has no cancel
        // button, so the only way out is to update.
        alert.setTitle(context.getResources().getString(R.string.latest_version3) + versionCode)
                .setMessage(context.getResources().getString(R.string.new_version_hint) + des).setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.update), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        haveNewVersion = true;

                        Intent it = new Intent(context, DownloadService.class);
                        it.putExtra("versionInfo", mVersionInfo);
                        it.putExtra("updateUrl", mVersionInfo.getUpGradeUrl());
                        // 保存启动了service的context用于解除绑定服务
                        binderServiceContext = context;

                        context.startService(it);
                        context.bindService(it, conn, Context.BIND_AUTO_CREATE);
                    }
                });

        alert.create().show();

    }

    private ServiceConnection conn = new ServiceConnection()
    {

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // isBinded is true only between onServiceConnected and a disconnect. destory() unbinds
            // whenever a bind was requested, whether or not it is set.
            isBinded = false;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast requires DownloadService's onBind to return a DownloadBinder; destory later
            // asks it whether the download was canceled.
            binder = (DownloadService.DownloadBinder) service;
            System.out.println("服务启动!!!");
            isBinded = true;

        }
    };

    public void destory()
    {

        // Prefers the binding context, because unbinding must go through the context that bound.
        Context ct = context;
        if (binderServiceContext != null)
        {
            ct = binderServiceContext;

        }

        try
        {

            // 已绑定时解除绑定
            if (binderServiceContext != null)
            {
                System.out.println(" onDestroy   unbindservice");
                // unbindService throws IllegalArgumentException for a connection that is not
                // registered; it is caught here and only logged.
                ct.unbindService(conn);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            if (binder != null)
            {
                // 下载已取消时停止服务
                if (binder.isCanceled())
                {
                    System.out.println(" onDestroy  stopservice");
                    Intent it = new Intent(ct, DownloadService.class);
                    ct.stopService(it);
                }

            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Clearing the shared instance means the next getInstance builds a fresh one with no
        // binder or version info.
        context = null;
        binderServiceContext = null;
        appUpdateUtil = null;

    }

    public static boolean isHaveNewVersion()
    {
        return haveNewVersion;
    }

    public VersionInfo getmVersionInfo()
    {
        return mVersionInfo;
    }

    public boolean isUpdating()
    {
        return isUpdating;
    }

    public void setUpdating(boolean isUpdating)
    {
        this.isUpdating = isUpdating;
    }

    public boolean isDownloaded()
    {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded)
    {
        this.isDownloaded = isDownloaded;
    }

}
