/*
 * Lists one day's sleep events under a header that sums deep and shallow sleep durations.
 * updataData gets the events from getEventLogs, totals the durations, and either builds the
 * adapter and header on the first call or refreshes them later. The header reports date changes
 * back through onDateChanged. That method refreshes from local data, or downloads the day when it
 * has none. The two response handlers share downloadFlag, so the list refreshes only after both
 * report success.
 */
package com.galriza.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galriza.app.BaseFragment;
import com.galriza.app.R;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDataDownload;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.ui.DateChangedListener;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.view.EvenLogAdapter;
import com.galriza.app.view.SleepLogHeaderView;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.AppUtils;
import com.gartenix.lib.util.L;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SleepFragment extends BaseFragment implements DateChangedListener {

	private View contentView;
	private ListView mListView;
	private EvenLogAdapter mAdapter;
	private SleepLogHeaderView mHeaderView;
	private UserSettings userSettings;
	UserDataDownload download;
	/**
	 * Flips on each successful response. The second success in a pair triggers the refresh and
	 * resets the flag.
	 */
	boolean downloadFlag = false;
	/**
	 * Day picked in onDateChanged. The response handlers reuse it once the download completes.
	 */
	long selectedTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_sleep, null);
		mListView = (ListView) contentView.findViewById(R.id.listview);
		mAdapter = null;
		download = UserDataDownload.getInstance(getActivity());
		// The first load uses the current time, which also creates the adapter and header.
		updataData(System.currentTimeMillis());
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	private void updataData(long time) {
		List<EventLog> list = getEventLogs(time);

		int low = 0;
		int deep = 0;
		// Durations are summed as integers across events. A missing or non-numeric field is
		// skipped, and an event whose detail is not JSON adds nothing.
		for (EventLog eventLog : list) {
			try {
				JSONObject json = new JSONObject(eventLog.getDetail());
				if (json.has("deep_sleep_time_duration")) {
					try {
						deep += Integer.parseInt(json
								.getString("deep_sleep_time_duration"));
					} catch (Exception e) {

					}
				}
				if (json.has("shallow_sleep_time_duration")) {
					try {
						low += Integer.parseInt(json
								.getString("shallow_sleep_time_duration"));
					} catch (Exception e) {

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

		try {
			// mAdapter is reset to null in onCreateView, so each new view gets a fresh adapter and
			// one header. The header is added before setAdapter.
			if (mAdapter == null) {
				mAdapter = new EvenLogAdapter(getActivity(), list);
				mHeaderView = (SleepLogHeaderView) LayoutInflater.from(
						getActivity()).inflate(R.layout.item_sleep_header,
						null);
				mHeaderView.setDateChangedListener(this); 
			    mHeaderView.setupView(low, deep, time);
			    mListView.addHeaderView(mHeaderView);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.update(list);
				mHeaderView.setupView(low, deep, time);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

	}

	// Sleep events of the given day, shifted back when bedtime falls before midnight
	private List<EventLog> getEventLogs(long time) {
		userSettings = UserSettings.loaduserSettings();
		// Times are read as HH:mm. Only the hour of the wake-up time is used.
		String sleepTime = userSettings.sleep_time;
		int hour = Integer.parseInt(sleepTime.split(":")[0]);
		int minute = Integer.parseInt(sleepTime.split(":")[1]);
		int wakuHour = Integer.parseInt(userSettings.wakeup_time.split(":")[0]);
		int backTime = 0;
		// A wake-up hour earlier than the bedtime hour means sleep starts before midnight, so the
		// day window moves back by backTime minutes. Example: bedtime 22:30 and wake-up 07:00 give
		// (24-22)*60-(30-3) = 93 minutes, a shift of 5580 seconds. Bedtime 01:00 with wake-up
		// 08:00 gives no shift.
		if (wakuHour < hour) {
			backTime = (24 - hour) * 60 - (minute - 3);
		}
		QueryBuilder<EventLog> qb = UserDaoMaster
				.getDefaultDaoSessionForUser(getActivity()).getEventLogDao()
				.queryBuilder();
		// Selects category id 3 events whose Create_time, in seconds, is strictly inside the
		// shifted 24-hour window, newest first.
		qb.where(
				qb.and(EventLogDao.Properties.Health_action_cat_id.eq(3),
						EventLogDao.Properties.Create_time
								.gt(getDayStartTime(time, 4) - backTime * 60),
						EventLogDao.Properties.Create_time
								.lt(getDayStartTime(time, 4)
										+ 60 * 60 * 24 - backTime * 60)))
				.orderDesc(EventLogDao.Properties.Create_time);
		List<EventLog> eventLogList = qb.list();
		return eventLogList;
	}
	
	// Truncates the time to the given level and returns it in seconds
	private static long getDayStartTime(long time, int level) {
        // Formats time with a pattern that drops the finer fields and parses it back, so the
        // result is the start of that unit. Level 4 gives the start of the day. Levels outside 1
        // to 6 leave fmt empty.
        String fmt = "";
        String newDate;
        long stringTimeSec;
        Date date;
        switch (level) {
            case 1:
                fmt = "yyyy-MM-dd HH:mm:ss";
                break;
            case 2:
                fmt = "yyyy-MM-dd HH:mm";
                break;
            case 3:
                fmt = "yyyy-MM-dd HH";
                break;
            case 4:
                fmt = "yyyy-MM-dd";
                break;
            case 5:
                fmt = "yyyy-MM";
                break;
            case 6:
                fmt = "yyyy";
                break;
        }
        newDate = AppUtils.formatDateTime(time, fmt);

        date = AppUtils.parseTime(newDate, fmt);
        stringTimeSec = date.getTime() / 1000;
        return stringTimeSec;
    }
	
	/**
	 * Passes the stat-log response on to the shared download handler, then counts toward the
	 * two-response gate it shares with eventLogResponse.
	 */
	public JsonHttpResponseHandler statLogResponse = new JsonHttpResponseHandler() {

		@Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject rev) {
            super.onSuccess(statusCode, headers, rev);
            download.statLogResponse.onSuccess(statusCode, headers, rev);
            if (downloadFlag) {
            	updataData(selectedTime);
                downloadFlag = false;
            } else {
                downloadFlag = true;
            }
        }

		 // A failure only logs the content and leaves downloadFlag unchanged.
		 public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            if (content != null) {
                L.d(content);
            }
        }
    };
    
    /**
     * Same gate as statLogResponse, for the event-log response.
     */
    public JsonHttpResponseHandler eventLogResponse = new JsonHttpResponseHandler() {

		@Override
        public void onSuccess(int statusCode, JSONObject rev) {
            super.onSuccess(statusCode, rev);
            download.eventLogResponse.onSuccess(statusCode, rev);
            if (downloadFlag) {
                updataData(selectedTime);
                downloadFlag = false;
            } else {
                downloadFlag = true;
            }
        }

		 public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            if (content != null) {
            	L.d(content);
            }
        }
    };

	@Override
	public void onDateChanged(long time) {
		selectedTime = time;
		// A day with no local events is downloaded from its day start in seconds, and the handlers
		// refresh with selectedTime later. Otherwise the list refreshes at once.
		if (getEventLogs(time).size() == 0) {
			download.downloadUserDataByDay(getDayStartTime(time, 4), eventLogResponse, statLogResponse);
		} else {
			updataData(time);
		}
	}
}
