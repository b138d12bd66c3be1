/*
 * Shows a day's sport summary: local event logs of running, walking and several timed sports are
 * read, merged into one total per sport, and handed to a list header that also receives a target
 * value. After the view is created, initView builds the list, its adapter and the header view,
 * which must exist before any summary is drawn. When the header reports a new date, logs for that
 * day are read locally, or, if there are none, fetched from the server for that day. Each download
 * response is passed first to UserDataDownload's own handler, and then the local logs are re-read
 * and shown.
 */
package com.galriza.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galriza.app.BaseFragment;
import com.galriza.app.R;
import com.galriza.app.data.common.model.SportLog;
import com.galriza.app.data.user.UserDataDownload;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.ui.DateChangedListener;
import com.galriza.app.utils.Const;
import com.galriza.app.view.EvenLogAdapter;
import com.galriza.app.view.EventLogView;
import com.galriza.app.view.SportLogHeaderView;
import com.nostra13.universalimageloader.utils.L;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.AppUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with the header view as its date listener, so date picks from the header reach
 * onDateChanged.
 */
public class SportFragment extends BaseFragment implements DateChangedListener {

    private View contentView;

    /**
     * Holds at most one SportLog per category id, built afresh on each summary pass; entries are
     * merged, never appended twice for the same id.
     */
    private List<SportLog> mDataList = new ArrayList<>();
    private ListView mListView;
    private EvenLogAdapter mAdapter;
    private SportLogHeaderView mSportLogHeaderView;
    /**
     * Comes from index 1 of the array MainFragment.getTargetValue returns, and is passed to the
     * header as its target on every summary pass.
     */
    private int mTargetValue;
    /**
     * Set in onCreateView; both response handlers below use it when a callback fires, so a
     * download must not be started before the view exists.
     */
    UserDataDownload download;
    List<EventLog> TodayLocalList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters are not applied from the
        // container; super's view is returned only if inflation yields null.
        contentView = inflater.inflate(R.layout.fragment_sport, null);
        download = UserDataDownload.getInstance(getActivity());
        return contentView != null ? contentView : super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * Creates the adapter and header on the first call and reuses them on later calls; the time
     * argument is only passed on to updataDataToView.
     */
    private void updataData(long time) {
        int targetValues[] = MainFragment.getTargetValue(getActivity());
        // Reads the target on every call, so a change in MainFragment's stored target shows the
        // next time this runs.
        mTargetValue = targetValues[1];

        // Queries logs for the current moment, not for the time argument, with the listed category
        // constants plus ids 4 and 5 for running and walking.
        List<EventLog> list = EventLogView.getEventLog(getActivity(), System.currentTimeMillis(), Const.CAT_BIKE,
                Const.CAT_SKIP, Const.CAT_BOWLING, Const.CAT_BADMINTON, Const.CAT_GOLF, Const.CAT_BASKET, Const.CAT_YOGA, Const.CAT_CLIMB,
                4, 5);
        TodayLocalList = list;
        try {
            // mAdapter is reset to null in initView, so a recreated view builds a new adapter and
            // header here.
            if (mAdapter == null) {
                mAdapter = new EvenLogAdapter(getActivity(), list);
                mSportLogHeaderView = (SportLogHeaderView) LayoutInflater.from(getActivity())
                        .inflate(R.layout.item_sport_header, null);
                mSportLogHeaderView.setDateChangedListener(this);
                updataDataToView(list, time);
                // The header is added before setAdapter because older ListView versions reject
                // addHeaderView once an adapter is set.
                mListView.addHeaderView(mSportLogHeaderView);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.update(list);
                updataDataToView(list, time);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

    }

    /**
     * Turns raw logs into per-sport totals: each log's detail JSON is parsed, its category id
     * picks a label and the fields to read, and the result is summed into mDataList, which then
     * goes to the header. mSportLogHeaderView must already exist, which updataData guarantees
     * before its first call here.
     */
    private void updataDataToView(List<EventLog> eventLogs, long time) {
        try {
            int step_target = mTargetValue;
            SportLog sport = null;
            // Clearing first keeps totals from the previous date or previous pass from adding into
            // this one.
            mDataList.clear();
            for (EventLog log : eventLogs) {
                try {
                    // A detail string that is not valid JSON throws JSONException, caught at the
                    // bottom of the loop, so only that log is skipped.
                    JSONObject json = new JSONObject(log.getDetail());
                    switch (log.getHealth_action_cat_id()) {
                        case 4:// 跑步
                            sport = new SportLog("跑步", 0, 0, 4);
                            if (json.has("kilometre")) {
                                try {
                                    // Running reads kilometre with getInt, which accepts a number
                                    // or numeric string and drops the fraction, so 3.7 counts as
                                    // 3; any failure leaves count at 0.
                                    int count = json.getInt("kilometre");
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }

                            break;

                        case 5:// 步行
                            sport = new SportLog("步行", 0, 0, 5);
                            if (json.has("step_count")) {
                                try {
                                    // Walking parses step_count with Integer.parseInt, so a value
                                    // such as "3000.0" throws and the count stays 0, while energy
                                    // is still read below.
                                    int count = Integer.parseInt(json
                                            .getString("step_count"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 12:// 自行车
                            sport = new SportLog("自行车", 0, 0,
                                    12);
                            // Cases 12 to 19 differ only in label and id: count is time_duration
                            // and energy is energy_consume, each left at 0 when absent or
                            // unparsable.
                            if (json.has("time_duration")) {
                                try {
                                    int count = Integer.parseInt(json
                                            .getString("time_duration"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 13:// 跳绳
                            sport = new SportLog("跳绳", 0, 0,
                                    13);
                            if (json.has("time_duration")) {
                                try {
                                    int count = Integer.parseInt(json
                                            .getString("time_duration"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 14:// 保龄球
                            sport = new SportLog("保龄球", 0, 0, 14);
                            if (json.has("time_duration")) {
                                try {
                                    int count = Integer.parseInt(json
                                            .getString("time_duration"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 15:// 羽毛球
                            sport = new SportLog("羽毛球", 0, 0, 15);
                            if (json.has("time_duration")) {
                                try {
                                    int count = Integer.parseInt(json
                                            .getString("time_duration"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 16:// 高尔夫
                            sport = new SportLog("高尔夫", 0, 0, 16);
                            if (json.has("time_duration")) {
                                try {
                                    int count = Integer.parseInt(json
                                            .getString("time_duration"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 17:// 篮球
                            sport = new SportLog("篮球", 0, 0, 17);
                            if (json.has("time_duration")) {
                                try {
                                    int count = Integer.parseInt(json
                                            .getString("time_duration"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 18:// 瑜伽
                            sport = new SportLog("瑜伽", 0, 0, 18);
                            if (json.has("time_duration")) {
                                try {
                                    int count = Integer.parseInt(json
                                            .getString("time_duration"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 19:// 爬山
                            sport = new SportLog("爬山", 0, 0, 19);
                            if (json.has("time_duration")) {
                                try {
                                    int count = Integer.parseInt(json
                                            .getString("time_duration"));
                                    sport.count = count;
                                } catch (Exception e) {
                                }
                            }
                            if (json.has("energy_consume")) {
                                try {
                                    float energy = Float.parseFloat(json
                                            .getString("energy_consume"));
                                    sport.energy = energy;
                                } catch (Exception e) {
                                }
                            }
                            break;

                        // Any other category id jumps to the next log, so no null or stale sport
                        // is merged below.
                        default:
                            continue;
                    }
                    // When a matching entry is present, its count and energy are summed into the
                    // first entry with the same health_id; for example, walks of 3000 and 2500
                    // steps using 120.5 and 100 energy become one walking entry of 5500 steps and
                    // 220.5 energy.
                    if (mDataList.contains(sport)) {
                        for (int i = 0; i < mDataList.size(); i++) {
                            if (mDataList.get(i).health_id == sport.health_id) {
                                mDataList.get(i).energy = mDataList.get(i).energy
                                        + sport.energy;
                                mDataList.get(i).count = mDataList.get(i).count
                                        + sport.count;
                                break;
                            }
                        }
                    } else {
                        // A sport's first log is added as is, so later logs of that id add into
                        // this same object.
                        mDataList.add(sport);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            DecimalFormat df = new DecimalFormat("#0.0");
            // The header redraws from the merged list; an empty list still calls it, so a date
            // with no logs clears the old totals.
            mSportLogHeaderView.setupView(mDataList, step_target);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run after onCreateView, since it looks up the list inside contentView.
     */
    private void initView() {
        mListView = (ListView) contentView.findViewById(R.id.listview);
        mAdapter = null;
        updataData(System.currentTimeMillis());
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
        initView();
    }

    @Override
    public void onDateChanged(long date) {
        selectedTime = date;
        if (mAdapter != null) {
            // Empties the list first, so rows from the previous date never show during the lookup
            // or download.
            mAdapter.update(new ArrayList<EventLog>());
        }
        List<EventLog> list = EventLogView
                .getEventLog(getActivity(), date, 4,
                        5, 12,
                        13, 14,
                        15, 16, 17,
                        18, 19);
        // Local logs for the date are used as they are; the server is asked only when the local
        // store has none for that day.
        if (list.size() > 0) {
            updataDataToView(list, date);
            if (mAdapter != null) {
                mAdapter.update(list);
            }
        } else {
            // 本地无记录时按天从服务器下载
            updataDataToView(new ArrayList<EventLog>(), date);
            // Mode 4 cuts the date to the start of its day in seconds, so the request covers the
            // whole chosen day whatever time of day was picked.
            download.downloadUserDataByDay(getCurrentTime(date,
                    4), eventLogResponse, statLogResponse);
        }
    }

    /**
     * Created when the fragment is constructed; download is read only at callback time.
     */
    public JsonHttpResponseHandler statLogResponse = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // Forwarding comes before updateList, so the re-read happens after UserDataDownload's
            // own handler has processed the response.
            download.statLogResponse.onSuccess(statusCode, headers, response);
            updateList();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            // Failures are only logged; the empty summary drawn in onDateChanged stays in place.
            if (content != null) {
                L.d(content);
            }
        }

    };

    /**
     * Re-reads local logs for selectedTime and redraws both the header totals and, when logs
     * exist, the list rows.
     */
    public void updateList() {
        List<EventLog> list = EventLogView
                .getEventLog(getActivity(), selectedTime, 4,
                        5, 12,
                        13, 14,
                        15, 16, 17,
                        18, 19);
        if (list.size() > 0) {
            updataDataToView(list, selectedTime);
            if (mAdapter != null) {
                mAdapter.update(list);
            }
        } else {
            // The adapter is left as is here; onDateChanged already emptied it before starting the
            // download.
            updataDataToView(new ArrayList<EventLog>(), selectedTime);
        }
    }

    /**
     * Uses the two-argument onSuccess overload, unlike statLogResponse; both forward to the
     * matching handler on download and then call updateList.
     */
    public JsonHttpResponseHandler eventLogResponse = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            super.onSuccess(statusCode, response);

            // Forwarded before updateList for the same reason as in statLogResponse.
            download.eventLogResponse.onSuccess(statusCode, response);
            updateList();
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            if (content != null) {
                L.d(content);
            }
        }

    };

    /**
     * Stays 0 until the header first reports a date, so updateList run before then queries time 0.
     */
    long selectedTime;

    /**
     * 取时间戳(时间可改，精确度可选)，单位为秒
     *
     * @param currentTime long
     * @param mode        分辨率类型
     * @return long
     */
    public static long getCurrentTime(long currentTime, int mode) {
        // Modes 1 to 6 keep progressively coarser fields, from seconds down to year; any other
        // mode leaves the pattern empty.
        String TIME_FORMAT = "";
        switch (mode) {
            case 1:
                TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
                break;
            case 2:
                TIME_FORMAT = "yyyy-MM-dd HH:mm";
                break;
            case 3:
                TIME_FORMAT = "yyyy-MM-dd HH";
                break;
            case 4:
                TIME_FORMAT = "yyyy-MM-dd";
                break;
            case 5:
                TIME_FORMAT = "yyyy-MM";
                break;
            case 6:
                TIME_FORMAT = "yyyy";
                break;
        }
        String newDate = AppUtils
                .formatDateTime(currentTime, TIME_FORMAT);
        // Formatting and parsing back with the same pattern drops every field the pattern lacks;
        // for example, mode 3 turns 15:42:07 on some day into 15:00:00 that day. Dividing by 1000
        // converts the parsed milliseconds to seconds.
        return AppUtils.parseTime(newDate, TIME_FORMAT).getTime() / 1000;
    }
}
