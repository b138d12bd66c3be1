/*
 * Shows a user's trend report for one category (sport, sleep or diet) over one period (last week,
 * this week or this month). Clicks handled in onClick update NOW_TYPE and NOW_PERIOD, and then
 * ChangeState reloads the view. getData pulls today's newest Trend for the period from the local
 * DAO, and the matching top view and the chart are filled from its report and detail JSON. When no
 * Trend exists, the views are cleared and a background download is started. initView runs from
 * onViewCreated after onCreateView has inflated contentView, because every view lookup goes
 * through contentView.
 */
package com.galriza.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.aretha.slidemenu.SlideMenu;
import com.galriza.app.BaseFragment;
import com.galriza.app.R;
import com.galriza.app.data.user.TrendDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDataDownload;
import com.galriza.app.data.user.model.Trend;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.ChartFrameLayout;
import com.galriza.app.view.TrendDietView;
import com.galriza.app.view.TrendSleepView;
import com.galriza.app.view.TrendSportView;
import com.umeng.socialize.media.UMImage;
import com.gartenix.lib.util.AppUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class MySchemeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Category codes. They are also the NOW_TYPE values and the first argument passed to
	 * ChartFrameLayout.SetInfo.
	 */
	public static final int SPORT = 0;
	public static final int SLEEP = 1;
	public static final int DIET = 2;

	/**
	 * Current category, one of SPORT, SLEEP or DIET. ChangeState and updateChartView read it to
	 * choose which report and which detail field to use.
	 */
	private int NOW_TYPE = 0;
	/**
	 * Current period: 1 is last week, 2 is this week, 3 is this month. The default 2 matches
	 * curWeekBtn being selected in initView. It is passed to getData as the Trend period filter.
	 */
	private int NOW_PERIOD = 2;

	private View contentView;
	private View mySchemeTitleLayout = null;

	String piUrl = "http://www.vendor.example/pi/index.php";
	UMImage umImg;
	String text;
	private ImageView iv_share;
	private ImageView iv_left;
	private ImageView iv_right;
	private View preWeekBtn;
	private View curMonth;
	private View curWeekBtn;
	private TextView myscheme_title_txt;
	private TrendSportView myscheme_sport_top_layout;
	private TrendSleepView myscheme_sleep_top_layout;
	private TrendDietView myscheme_diet_top_layout;
	private TextView date;
	private View lineLeft;
	private View lineMiddle;
	private View lineRight;

	private PopupWindow popupWindow;
	private TextView sport_selector;
	private TextView diet_selector;
	private TextView sleep_selector;
	private FrameLayout ChartContainer;
	private ChartFrameLayout myChartView;
	Bitmap bitmap;

	public MySchemeFragment(SlideMenu slideMenu) {
		super(slideMenu);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_myscheme, null);
		return contentView != null ? contentView : super.onCreateView(inflater,
				container, savedInstanceState);
	}

	/**
	 * Sets the date text from NOW_PERIOD on each resume. date is assigned in initView through
	 * onViewCreated, which runs before onResume. Any value other than 1 or 3 falls back to the
	 * current week.
	 */
	public void onResume() {
		super.onResume();
		if (NOW_PERIOD == 1) {
			date.setText(Utils.getLastWeek());
		} else if (NOW_PERIOD == 3) {
			date.setText(Utils.getMonth());
		} else {
			date.setText(Utils.getWeek());
		}
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		mySchemeTitleLayout = contentView
				.findViewById(R.id.myscheme_title_layout);
		mySchemeTitleLayout.setOnClickListener(this);
		myscheme_sport_top_layout = (TrendSportView) contentView
				.findViewById(R.id.myscheme_sport_top_layout);
		myscheme_sleep_top_layout = (TrendSleepView) contentView
				.findViewById(R.id.myscheme_sleep_top_layout);
		myscheme_diet_top_layout = (TrendDietView) contentView
				.findViewById(R.id.myscheme_diet_top_layout);
		preWeekBtn = (View) contentView.findViewById(R.id.pre_week_btn);
		curWeekBtn = (View) contentView.findViewById(R.id.cur_week_btn);
		curMonth = (View) contentView.findViewById(R.id.cur_month_btn);
		preWeekBtn.setOnClickListener(this);
		curWeekBtn.setOnClickListener(this);
		curMonth.setOnClickListener(this);
		curWeekBtn.setSelected(true);
		myscheme_title_txt = (TextView) contentView
				.findViewById(R.id.myscheme_title_txt);
		date = (TextView) contentView.findViewById(R.id.date);
		iv_left = (ImageView) contentView.findViewById(R.id.iv_left);
		iv_right = (ImageView) contentView.findViewById(R.id.iv_right);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		iv_share = (ImageView) contentView.findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		lineLeft = contentView.findViewById(R.id.line_left_tv);
		lineMiddle = contentView.findViewById(R.id.line_middle_tv);
		lineRight = contentView.findViewById(R.id.line_right_tv);
		// The middle underline is highlighted to match the default this-week selection.
		lineMiddle.setBackgroundColor(getResources().getColor(
				R.color.blue_line));

		ChartContainer = (FrameLayout) contentView.findViewById(R.id.frame);

		// The chart is built in code and added to the frame container. ChangeState and
		// updateChartView later hide or show it.
		myChartView = new ChartFrameLayout(getActivity()
				.getApplicationContext());

		ChartContainer.addView(myChartView);

		popupWindow = new PopupWindow(getActivity());
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable together with focusable lets the popup close on an outside touch
		// or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.popup_myscheme_selector, null);
		sport_selector = (TextView) view.findViewById(R.id.select_text_sport);
		sleep_selector = (TextView) view.findViewById(R.id.select_text_sleep);
		diet_selector = (TextView) view.findViewById(R.id.select_text_diet);
		sport_selector.setOnClickListener(this);
		diet_selector.setOnClickListener(this);
		sleep_selector.setOnClickListener(this);
		popupWindow.setContentView(view);
		// Initial load for the default category and period.
		ChangeState(NOW_TYPE, NOW_PERIOD);
		
	}

	/**
	 * Hides all three top views and then shows the one for type, so exactly one is visible
	 * afterwards. Any value other than SPORT or SLEEP is treated as DIET.
	 */
	public void onSelectChange(int type) {
		myscheme_sport_top_layout.setVisibility(View.GONE);
		myscheme_sleep_top_layout.setVisibility(View.GONE);
		myscheme_diet_top_layout.setVisibility(View.GONE);
		if (type == SPORT) {
			NOW_TYPE = SPORT;
			myscheme_sport_top_layout.setVisibility(View.VISIBLE);
		} else if (type == SLEEP) {
			NOW_TYPE = SLEEP;
			myscheme_sleep_top_layout.setVisibility(View.VISIBLE);
		} else {
			NOW_TYPE = DIET;
			myscheme_diet_top_layout.setVisibility(View.VISIBLE);
		}
		ChangeState(NOW_TYPE, NOW_PERIOD);
	}

	public void onClick(View v) {
		// Every click first closes an open slide menu, so the open call for iv_right comes after a
		// close.
		if (slideMenu.isOpen()) {
			slideMenu.close(true);
		}
		switch (v.getId()) {

		case R.id.iv_right:
			slideMenu.open(true, true);
			break;

		case R.id.iv_left:
			getActivity().finish();
			break;
		case R.id.myscheme_title_layout:
			popupWindow.showAsDropDown(mySchemeTitleLayout, 0, 5);
			break;
		// Each period button clears all selections and underlines through restDateBtn, marks
		// itself, stores its period code, updates the date text and reloads.
		case R.id.pre_week_btn:
			restDateBtn();
			preWeekBtn.setSelected(true);
			NOW_PERIOD = 1;
			lineLeft
					.setBackgroundColor(getResources().getColor(R.color.blue_line));
			date.setText(Utils.getLastWeek());
			ChangeState(NOW_TYPE, NOW_PERIOD);
			break;
		case R.id.cur_week_btn:
			restDateBtn();
			curWeekBtn.setSelected(true);
			NOW_PERIOD = 2;
			lineMiddle.setBackgroundColor(getResources().getColor(
					R.color.blue_line));
			date.setText(Utils.getWeek());
			ChangeState(NOW_TYPE, NOW_PERIOD);
			break;
		case R.id.cur_month_btn:
			restDateBtn();
			curMonth.setSelected(true);
			NOW_PERIOD = 3;
			lineRight
					.setBackgroundColor(getResources().getColor(R.color.blue_line));
			date.setText(Utils.getMonth());
			ChangeState(NOW_TYPE, NOW_PERIOD);
			break;
		// Each popup choice switches the category, closes the popup and sets the title text.
		case R.id.select_text_sport:
			onSelectChange(SPORT);
			popupWindow.dismiss();
			myscheme_title_txt.setText(R.string.health_sport);
			break;
		case R.id.select_text_sleep:
			onSelectChange(SLEEP);
			popupWindow.dismiss();
			myscheme_title_txt.setText(R.string.health_sleep);
			break;
		case R.id.select_text_diet:
			onSelectChange(DIET);
			popupWindow.dismiss();
			myscheme_title_txt.setText(R.string.home_rightmenu_adddiet);
			break;
		default:
			break;
		}
	}

	/**
	 * Clears the selection state and turns all three underlines white. Callers then highlight the
	 * chosen one.
	 */
	private void restDateBtn() {
		preWeekBtn.setSelected(false);
		curWeekBtn.setSelected(false);
		curMonth.setSelected(false);
		lineLeft.setBackgroundColor(getResources().getColor(
				R.color.white));
		lineMiddle.setBackgroundColor(getResources().getColor(
				R.color.white));
		lineRight.setBackgroundColor(getResources().getColor(
				R.color.white));
	}

	// Latest trend created today for the given period, or null
	private Trend getData(int period) {
		// Rows must have Period equal to period and a Create_time strictly inside the 86400-second
		// window after AppUtils.getCurrentTime(4). Sorting Create_time in descending order puts
		// the newest row first, and that row is the one returned.
		List<Trend> tends = UserDaoMaster
				.getDefaultDaoSessionForUser(getActivity()).getTrendDao()
				.queryBuilder().orderDesc(TrendDao.Properties.Create_time)
				.where(TrendDao.Properties.Create_time
						.gt(AppUtils.getCurrentTime(4)), 
					   TrendDao.Properties.Create_time
						.lt(AppUtils.getCurrentTime(4)
								+ 60 * 60 * 24), 
					   TrendDao.Properties.Period.eq(period))
				.list();

		if (tends != null && tends.size() > 0) {
			return tends.get(0);
		} else
			return null;
	}

	/**
	 * Reloads the shown data for the current category and period.
	 */
	private void ChangeState(int type, int period) {
		Trend tend = getData(period);
		if (tend == null) {
			// With no Trend, it shows a notice, blanks all three top views, hides the chart and
			// fetches trends on a worker thread. The application context is taken on the calling
			// thread, so the worker never touches the fragment.
			Toast.makeText(getActivity().getApplicationContext(), "没有数据,请稍后查看",
					1000).show();
			myscheme_sport_top_layout.setupView("");
			myscheme_sleep_top_layout.setupView("");
			myscheme_diet_top_layout.setupView("");
			myChartView.setVisibility(View.INVISIBLE);
			final android.content.Context appContext = getActivity().getApplicationContext();
			new Thread(new Runnable() {

				@Override
				public void run() {
					UserDataDownload.getInstance(
							appContext)
							.downloadTrendByUserAction();
				}
			}).start();
		} else {
			String sport_report = tend.getSport_report();
			String sleep_report = tend.getSleep_report();
			String diet_report = tend.getDiet_report();
			String detail = tend.getDetail();
			// Only the report for the current category is applied. The other top views keep their
			// previous content.
			switch (NOW_TYPE) {
			case 0:
				UpdateSport(sport_report, detail);
				break;
			case 1:
				UpdateSleep(sleep_report, detail);
				break;

			case 2:
				UpdateDiet(diet_report, detail);
				break;
			}
		}
	}

	private void UpdateSport(String report, String detail) {
		myscheme_sport_top_layout.setupView(report);
		updateChartView(report, detail);
	}

	private void UpdateSleep(String report, String detail) {
		myscheme_sleep_top_layout.setupView(report);
		updateChartView(report, detail);
	}

	private void UpdateDiet(String report, String detail) {
		myscheme_diet_top_layout.setupView(report);
		updateChartView(report, detail);
	}

	/**
	 * Builds the chart series from the detail JSON array and the goal line from the report's
	 * target field, then shows the chart.
	 */
	private void updateChartView(String report, String detail) {
		String[] result = null;
		String[] ShowTime = null;
		String ybalance = null;
		String min_y = "0";
		JSONArray detailJson;
		JSONObject obj;
		try {
			detailJson = new JSONArray(detail);
			result = new String[detailJson.length()];
			ShowTime = new String[detailJson.length()];
			// Each element gives one point. Its value field depends on NOW_TYPE and its label
			// comes from show_time. Example: detail [{"energy_total":"120","show_time":"Mon"}]
			// under SPORT gives result ["120"] and ShowTime ["Mon"].
			for (int i = 0; i < detailJson.length(); i++) {
				obj = detailJson.getJSONObject(i);
				switch (NOW_TYPE) {
				case SPORT:
					result[i] = obj.getString("energy_total");
					break;
				case SLEEP:
					result[i] = obj.getString("sleep_total");
					break;
				case DIET:
					result[i] = obj.getString("total_intake");
					break;

				}
				ShowTime[i] = obj.getString("show_time");
			}
		} catch (JSONException e) {
			// On a parse error the arrays keep whatever was filled so far, or stay null if detail
			// is not an array. The chart is still shown below.
			e.printStackTrace();
		}
		try {
			obj = new JSONObject(report);
			// All three categories read the same target key.
			switch (NOW_TYPE) {
			case SPORT:
				ybalance = obj.getString("target");
				break;
			case SLEEP:
				ybalance = obj.getString("target");
				break;
			case DIET:
				ybalance = obj.getString("target");
				break;

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		myChartView.setVisibility(View.VISIBLE);
		// min_y is always 0, and the goal label comes from the string resources.
		myChartView.SetInfo(NOW_TYPE, result, ShowTime, ybalance, min_y,
				getString(R.string.goal), false);
	}
}
