/*
 * Downloads the file named by the "updateUrl" extra into update.apk in the app's external files
 * folder on a background thread, then opens it with the package installer on the main thread and
 * stops. A failed download sets the canceled flag that bound clients read through DownloadBinder,
 * shows a toast and stops the service.
 */
package com.galriza.app.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.galriza.module.utils.ToastUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包，下载完成后请求系统安装
 */
public class DownloadService extends Service {

	private boolean canceled = false;

	/**
	 * Created on the main thread together with the service, so posted runnables run there for the
	 * toast and startActivity.
	 */
	private Handler mHandler = new Handler();

	public class DownloadBinder extends Binder {
		/** 下载失败即视为取消 */
		public boolean isCanceled() {
			return canceled;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new DownloadBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String url = intent.getStringExtra("updateUrl");
		// The name is fixed, so each download overwrites the previous package.
		final File apk = new File(getExternalFilesDir(null), "update.apk");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					in = conn.getInputStream();
					out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
					// The streams are closed before install is posted, so the file is complete
					// when the installer reads it.
					out.close();
					in.close();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							install(apk);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					canceled = true;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(DownloadService.this, "下载失败，请稍后再试");
							stopSelf();
						}
					});
				} finally {
					// Closes whatever an exception left open; on success, both streams were
					// already closed above.
					closeQuietly(out);
					closeQuietly(in);
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
		// If the process is killed, the service is not restarted and an interrupted download is
		// dropped.
		return START_NOT_STICKY;
	}

	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required when starting an activity from a service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		stopSelf();
	}

	private void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
