/*
 * Shows one day's food log as a list, with a header for energy intake against the target and
 * totals of carbs, fat and protein. onViewCreated calls initView, which refreshes today through
 * updataData. The first refresh builds the adapter and header; later refreshes reuse them. Header
 * date changes reach onDateChanged, which downloads the day when no local entries exist and
 * refreshes directly otherwise. After a download, both response handlers pass the data to
 * UserDataDownload's own handlers and then refresh selectedTime.
 */
package com.galriza.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galriza.app.BaseFragment;
import com.galriza.app.R;
import com.galriza.app.data.common.model.FoodSuggestion;
import com.galriza.app.data.user.DayIndicatorsDao;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.HealthPlanDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDataDownload;
import com.galriza.app.data.user.model.DayIndicators;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.ui.DateChangedListener;
import com.galriza.app.utils.HealthPlanUtil;
import com.galriza.app.view.DietLogHeaderView;
import com.galriza.app.view.EvenLogAdapter;
import com.galriza.app.view.EventLogView;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.AppUtils;
import com.gartenix.lib.util.L;

import de.greenrobot.dao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class DietFragment extends BaseFragment implements DateChangedListener {

	private ListView mListView;
	private View contentView;

	private EvenLogAdapter mAdapter;
	private EventLogDao mEventLogDao;
	private DayIndicatorsDao mDayDao;
	private HealthPlanDao mHealthPlanDao;
	private DietLogHeaderView mDietLogHeaderView;

	/**
	 * Overwritten by setupDate on every refresh, including the value getData sets first.
	 */
	private int haveIntake;
	private int targetIntake;

	private float CH2O;
	private float fat;
	private float protein;
	//用于下载数据
	UserDataDownload download;
	//选择的时间
	long selectedTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_diet, null);
		mListView = (ListView) contentView.findViewById(R.id.listview);
		// Reset because each new view has a fresh ListView, so the next updataData must build and
		// attach a new header and adapter.
		mAdapter = null;

		mEventLogDao = UserDaoMaster.getDefaultDaoSessionForUser(getActivity())
				.getEventLogDao();

		mDayDao = UserDaoMaster.getDefaultDaoSessionForUser(getActivity())
				.getDayIndicatorsDao();

		mHealthPlanDao = UserDaoMaster.getDefaultDaoSessionForUser(
				getActivity()).getHealthPlanDao();

		download = UserDataDownload.getInstance(getActivity());
		
		return contentView != null ? contentView : super.onCreateView(
				inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	/**
	 * 传入时间戳，刷新改天数据
	 * @param time (System.currentMills)
	 */
	private void updataData(long time) {
		List<EventLog> eventLog = EventLogView.getEventLog(getActivity(), time, 1);
		try {

			// 测试用
			FoodSuggestion suggestion = new FoodSuggestion();
			suggestion.setContent("FoodSuggestion Test");
			suggestion.setName("name");
			if (mAdapter == null) {
				mAdapter = new EvenLogAdapter(getActivity(), eventLog);
				mDietLogHeaderView = (DietLogHeaderView) LayoutInflater.from(
						getActivity()).inflate(R.layout.item_diet_header, null);
				// Routes the header's date changes to onDateChanged.
				mDietLogHeaderView.setDateChangedListener(this);				
				// getData sets targetIntake from the health plan; MainFragment's first value
				// replaces it when the array has at least three entries.
				getData();
				
				int[] value = MainFragment.getTargetValue(getActivity());
				 
				if(value !=null&&value.length>=3)
					this.targetIntake = value [0];

				setupDate(eventLog);
  
				// On first build the header intake comes from getDietIndicators for the current
				// time, not from the haveIntake that setupDate just summed.
				int intake = EventLogView.getDietIndicators(getActivity(), System.currentTimeMillis());
				mDietLogHeaderView.setupView(intake, targetIntake);
				
				// The header is added before setAdapter because older Android versions throw when
				// addHeaderView follows setAdapter.
				mListView.addHeaderView(mDietLogHeaderView);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.update(eventLog);
				setupDate(eventLog);
				
				// Compares the selected day's start, in seconds from getDayStartTime, with
				// AppUtils.getCurrentTime(4) to tell whether a day other than today is shown.
				if(getDayStartTime(time, 4)!=AppUtils.getCurrentTime(4)){
					mDietLogHeaderView.setupView(haveIntake, 0);
					mDietLogHeaderView.setupView(haveIntake, targetIntake);
				}					
				else{
					mDietLogHeaderView.setupView(haveIntake, targetIntake);
				}
				
			}
			

			// Macro totals come from setupDate in both branches.
			mDietLogHeaderView.setupView(CH2O, fat, protein);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 汇总记录中的能量、碳水、脂肪和蛋白质摄入
	 * 
	 * @param list
	 */
	public void setupDate(List<EventLog> list) {

		// Reset first so repeated refreshes do not add onto the previous day's totals.
		haveIntake = 0;
		CH2O = 0;
		fat = 0;
		protein = 0;

		for (EventLog log : list) {

			try {
				JSONObject js = new JSONObject(log.getDetail());

				// count falls back to 1 and the nutrients to 0 when keys are missing. Energy read
				// before a failing key is kept, while the nutrients after it stay 0.
				float count = 1;
				float energy = 0;
				int chmix = 0, danbai = 0, hot = 0;

				try {
					count = Float.parseFloat(js.getString("count"));
				} catch (Exception e) {

				}

				try {
					energy = js.getInt("energy");

					chmix = js.getInt("chmix");
					danbai = js.getInt("danbai");
					hot = js.getInt("hot");

				} catch (Exception e) {

				}

				// Truncated per entry: energy 101 with count "0.5" adds 50, and chmix 30 with
				// count "1.5" adds 45 to CH2O.
				haveIntake += (int) (energy * count);

				CH2O += chmix * count;
				// fat comes from the "hot" key and protein from "danbai".
				fat += hot * count;
				protein += danbai * count;

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void getData() {
		// Takes the diet of the first DayIndicators row whose Date_time equals
		// AppUtils.getCurrentTime(1); with no row, haveIntake keeps its value.
		QueryBuilder<DayIndicators> qb = mDayDao.queryBuilder();
		// 查询当天的信息
		qb.where(DayIndicatorsDao.Properties.Date_time.eq(AppUtils
				.getCurrentTime(1)));

		List<DayIndicators> dayIndicators = qb.list();

		if (dayIndicators.size() > 0) {
			haveIntake = dayIndicators.get(0).getDiet();
		}

		// init must run before getConsumeTarget is read.
		HealthPlanUtil.init(getActivity());

		targetIntake = HealthPlanUtil.getConsumeTarget();
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		this.selectedTime = System.currentTimeMillis();
		updataData(selectedTime);
			
	}
	
	/**
	 * Success passes the response to download.statLogResponse, so it is stored before updataData
	 * reads the day again; failure only logs.
	 */
	public JsonHttpResponseHandler statLogResponse = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			download.statLogResponse.onSuccess(statusCode, headers, response);
			updataData(selectedTime);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			if(content !=null){
				L.d(content);
			}
		}
	};
	
	/**
	 * Same pattern for event logs, but through the two-argument onSuccess overload.
	 */
	public JsonHttpResponseHandler eventLogResponse  = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			super.onSuccess(statusCode, response);
			download.eventLogResponse.onSuccess(statusCode, response);
			updataData(selectedTime);
		}
		
		@Override
		public void onFailure(Throwable error, String content) {
			super.onFailure(error, content);
			if(content!=null){
				L.d(content);
			}
		}
	};
	
	/**
	 * 获取指定时间等级的时间戳
	 * @param time the time
	 * @param level 1 yyyy-MM-dd HH:mm:ss;2 yyyy-MM-dd HH:mm; 3 yyyy-MM-dd HH; 4 yyyy-MM-dd;5 yyyy-MM;6 yyyy;
	 * @return
	 */
	private static long getDayStartTime(long time, int level) {
		String fmt = "";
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
		// Formats the time with a pattern that drops the smaller fields, then parses it back. At
		// level 4, an afternoon time becomes midnight of that day, returned in seconds.
		String newDate = AppUtils.formatDateTime(time, fmt);
		return AppUtils.parseTime(newDate,fmt).getTime() / 1000L;
	}

	@Override
	public void onDateChanged(long time) {
		// Stored first so both download handlers refresh the newly chosen day.
		this.selectedTime = time;
		List<EventLog> dataList = EventLogView.getEventLog(getActivity(), time, 1);
	
		// Only a day with no local entries is downloaded; startTime / 1000 equals
		// getDayStartTime(time, 4), so the day start goes to the server in seconds.
		if (dataList==null || dataList.size() == 0) {
			long startTime = getDayStartTime(time,4)*1000L;
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",Locale.CHINA);
			L.d("selected date "+format.format(new Date(startTime)));
			L.d("selected date millis"+startTime / 1000L);
			download.downloadUserDataByDay(startTime / 1000L, eventLogResponse, statLogResponse);
		}else {
			updataData(time);
		}

		
	}
}
