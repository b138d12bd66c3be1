/*
 * Sends locally stored event logs and daily indicator rows to the server, and marks a row as sent
 * once the server answers with code 0. One lazily created instance holds the user's DAO session,
 * and upload starts a background thread that runs the event-log pass and then the indicator pass.
 * Rows are picked when their state is 1 or 2, and a successful upload sets the state to 0 so the
 * next query skips them. The event-log pass sends all picked rows in one request, while the
 * indicator pass sends one request per row. Each pass keeps a volatile flag set until its answers
 * are in, and a pass started during that time sends nothing.
 */
package com.galriza.app.data.user;

import android.content.Context;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.user.model.DayIndicators;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ValueStorage;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataUpload {
	private static UserDataUpload dataUpload;
	private UserDaoSession mDaoSession;
	private Context mContext = null;
	private volatile boolean isUploading = false;
	private volatile boolean isStatUploading = false;
	private int currentIndex = 0;
	private int currentStatIndex = 0;
	private int totalData = 0;
	private int statTotalData = 0;

	/**
	 * The context and session are captured on the first call only, and later calls return the same
	 * instance whatever context they pass.
	 */
	public static UserDataUpload getInstance(Context context) {
		if (dataUpload == null) {
			dataUpload = new UserDataUpload();
			dataUpload.mContext = context;
			dataUpload.mDaoSession = UserDaoMaster
					.getDefaultDaoSessionForUser(context);
		}
		return dataUpload;
	}

	/**
	 * Each call starts a new thread; the isUploading and isStatUploading flags, not the thread,
	 * keep passes from overlapping.
	 */
	public void upload() {
		Thread mThread = new Thread(uploadRunnable);
		mThread.start();
	}

	public void uploadUserSettings() {
		// saveUserSetings runs before the stored "userSettings" string is read and sent as the
		// request body.
		UserSettings us = 	UserSettings.loaduserSettings();
		us.saveUserSetings();
		HttpRequestAPI.uploadUserSettings(Utils.provider_id, String.valueOf(InWatchApp.app.getLoginUser().furuiId),
				ValueStorage.getString("userSettings",""),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						L.d(response.toString());
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}

	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			readAndUploadEventLog();
			readAndUploadStatLog();
		}
	};

	/**
	 * The lock covers only the query and the flag check. The request finishes after this method
	 * returns, so isUploading is what blocks a second batch until the callback clears it.
	 */
	public synchronized void readAndUploadEventLog() {
		EventLogDao dao = mDaoSession.getEventLogDao();
		QueryBuilder<EventLog> qb = dao.queryBuilder();
		qb.where(qb.or(EventLogDao.Properties.State.eq(1),
				EventLogDao.Properties.State.eq(2)));
		List<EventLog> eventLogs = qb.list();
		// The query still runs while a batch is in flight, but its result is then dropped.
		if (!isUploading) {
			currentIndex = 0;
			if (eventLogs != null && eventLogs.size() > 0) {
				isUploading = true;
				// 发送请求
				uploadEventLogList(eventLogs);
			}
		}
	}

	public synchronized void readAndUploadStatLog() {
		DayIndicatorsDao dao = mDaoSession.getDayIndicatorsDao();
		QueryBuilder<DayIndicators> qb = dao.queryBuilder();
		qb.where(qb.or(DayIndicatorsDao.Properties.State.eq(1),
				DayIndicatorsDao.Properties.State.eq(2)));
		List<DayIndicators> statLogs = qb.list();
		if (!isStatUploading) {
			currentStatIndex = 0;
			if (statLogs != null && statLogs.size() > 0) {
				// statTotalData is set before any request goes out, because each answer compares
				// the running count against it. With three rows, the flag clears on the third
				// answer, whether success or failure.
				statTotalData = statLogs.size();
				isStatUploading = true;
				// 发送请求
				for (DayIndicators eventLog : statLogs) {
					uploadUserStatLog(eventLog);
				}
			}
		}
	}

	/**
	 * 上传单条数据
	 * 
	 * @param eventLog
	 */
	public void uploadEventLog(final EventLog eventLog) {
		// Every answer, success or failure, adds one to currentIndex. Only code 0 sets the row to
		// state 0, and a reply without an integer "code" leaves the row pending while still
		// counting it.
		HttpRequestAPI.uploadEventLog(Utils.provider_id,
				String.valueOf(InWatchApp.app.getLoginUser().furuiId), eventLog,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						currentIndex++;
						try {
							L.d(response.toString());
							int code = response.getInt("code");
							if (code == 0) {
								EventLogDao dao = mDaoSession.getEventLogDao();
								eventLog.setState(0);
								dao.update(eventLog);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (currentIndex == totalData) {
							isUploading = false;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						currentIndex++;
						if (currentIndex == totalData) {
							isUploading = false;
						}
					}
				});
	}

	/**
	 * 上传多条数据
	 * 
	 * @param eventLogs
	 */
	public void uploadEventLogList(final List<EventLog> eventLogs) {
		// One request carries the whole list. On code 0 every row in it is set to state 0 and
		// updated, while any other code, an unreadable reply or a failure leaves all of them at
		// state 1 or 2 for the next pass.
		HttpRequestAPI.uploadEventLogList(Utils.provider_id,
				String.valueOf(InWatchApp.app.getLoginUser().furuiId),
				eventLogs, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							L.d(response.toString());
							int code = response.getInt("code");
							if (code == 0) {
								EventLogDao dao = mDaoSession.getEventLogDao();
								for (EventLog eventLog : eventLogs) {
									eventLog.setState(0);
									dao.update(eventLog);
								}

							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// isUploading is cleared on every answer path, so the next upload call can
						// send a fresh batch.
						isUploading = false;
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						isUploading = false;
					}
				});
	}

	public void uploadUserStatLog(final DayIndicators dayindicators){
		
		// The checked exceptions come from building the request. When one is thrown it is logged
		// and counted as answered, and the row keeps its state.
		try {
			HttpRequestAPI.uploadStatLog(
					Utils.provider_id, String.valueOf(InWatchApp.app.getLoginUser().furuiId), dayindicators,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							// Each callback counts one answer toward statTotalData, and only code
							// 0 updates the row to state 0.
							super.onSuccess(statusCode, response);
							L.d(response.toString());
							currentStatIndex++;
							try {
								int code = response.getInt("code");
								if (code == 0) {
									DayIndicatorsDao dao = mDaoSession
											.getDayIndicatorsDao();
									dayindicators.setState(0);
									dao.update(dayindicators);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (currentStatIndex == statTotalData) {
								isStatUploading = false;
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							currentStatIndex++;
							if (currentStatIndex == statTotalData) {
								isStatUploading = false;
							}
						}
					});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			statRowDone();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			statRowDone();
		} catch (JSONException e) {
			e.printStackTrace();
			statRowDone();
		}
	}

	/**
	 * readAndUploadStatLog calls this while holding the same lock, which Java re-enters. A row
	 * whose request was never sent still counts, so the flag clears after the last row.
	 */
	private synchronized void statRowDone() {
		currentStatIndex++;
		if (currentStatIndex == statTotalData) {
			isStatUploading = false;
		}
	}

}
