/*
 * Shows one chronic-disease case: a bar chart of measurement series, the doctor's advice and the
 * transfer record. onCreate binds the views, attaches click listeners and then sends two requests.
 * The case request fills the parallel lists mTitleList and mDataList: the "report" array comes
 * first, then one entry per "trend" item. Up to six selector rows show those titles, and tapping
 * row i redraws the chart from entry i. The date dialog sends the case request again for a chosen
 * range of at most 180 days, and its reply goes through the same handler.
 */
package com.galriza.app.moreui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DateUtils;
import com.galriza.app.widget.MyDatePicker;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView mTitleView,mSuggestTitle,mSuggestDate,mSuggestContext,mTranseTitle,mTranseDate,mTranseContext;
	private RelativeLayout mChartView;
	private ImageView mImageDate,img1,img2,img3,img4,img5,img6;
	private View quota1,quota2,quota3,quota4,quota5,quota6;
	private SharedPreferences spf;
	private AlertDialog mDateDialog;
	private MyDatePicker mStartDatePicker,mEndDatePicker;


	/**
	 * Read from the "ncd_id" extra in initDatas; it is used in every request and in the web URLs
	 * built in onClick.
	 */
	private String mNcdId;
	
	
	private TextView tex1,tex2,tex3,tex4,tex5,tex6;

	/**
	 * Index-aligned with mDataList: mTitleList.get(i) names the series whose points are in
	 * mDataList.get(i).
	 */
	private List<String> mTitleList = new ArrayList<String>();

	/**
	 * mimgList, mTextList and mQuotaList are filled in initViews in the order of items 1 to 6.
	 * Index i in each list therefore belongs to the same selector row.
	 */
	private List<ImageView> mimgList = new ArrayList<ImageView>();

	private List<TextView>mTextList=new ArrayList<TextView>();

	private List<JSONArray> mDataList = new ArrayList<JSONArray>();
	
	private List<View> mQuotaList =new ArrayList<View>();
	
	/**
	 * Handles the doctor-advice reply. It shows both placeholders unless the "data" object has a
	 * "doctor" key. If "data" is missing, getJSONObject throws and nothing on screen changes.
	 */
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(null!=response&&response.getJSONObject("data").has("doctor"))
				handResponse(response.getJSONObject("data"));
				else{
					
					mSuggestContext.setText("暂无医生建议");
					
					mTranseContext.setText("暂无转诊记录");
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles the case-series reply from both initDatas and the date dialog. On failure it redraws
	 * entry 0 from whatever mDataList already holds, or ten zero bars if the list is empty.
	 */
	private JsonHttpResponseHandler mResponseHandler =new JsonHttpResponseHandler(){
		@Override
		public void onFailure(Throwable error) {
			createBarView(0);
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			try {
				// The lists are only cleared after status "ok" and an object "data" arrive. Any
				// other reply leaves the previous chart data in place.
				if (null != response && response.getString("status").equals("ok") && response.has("data") && response.get("data") instanceof JSONObject) {
					mDataList.clear();
					mTitleList.clear();
					int i;
					JSONObject obj = response.getJSONObject("data");
					if (obj.has("report") && obj.get("report") instanceof JSONArray) {
						JSONArray array = obj.getJSONArray("report");
						if (null != array && array.length() != 0) {
							// The report series always takes index 0 when present, and its title
							// contains "评分". setChartSettings therefore gives it a 0–100 Y axis.
							mTitleList.add("症状评分");
							mDataList.add(array);
						}
					}
					if (obj.has("trend") && obj.get("trend") instanceof JSONArray) {
						JSONArray array = obj.getJSONArray("trend");
						if (null != array && array.length() != 0) {
							for (i = 0; i < array.length(); i ++) {
								mTitleList.add(array.getJSONObject(i).getString("title"));
								mDataList.add(array.getJSONObject(i).getJSONArray("list"));
							}
						}
					}
					// One or more titles show the first group of rows, and four or more also show
					// the second group.
					if (mTitleList.size() > 0) {
						findViewById(R.id.ly_view1).setVisibility(View.VISIBLE);
					}
					if (mTitleList.size() > 3) {
						findViewById(R.id.ly_view2).setVisibility(View.VISIBLE);
					}
					// All six rows are hidden first, then only the first min(titles, 6) are shown
					// again. With three titles, rows 4–6 stay gone; a seventh title is kept in the
					// lists but gets no row.
					for (i = 0; i < mQuotaList.size(); i ++) {
						mQuotaList.get(i).setVisibility(View.GONE);
					}
					for (i = 0; i < mTitleList.size(); i ++) {
						if (i < 6) {
							mQuotaList.get(i).setVisibility(View.VISIBLE);
							mTextList.get(i).setText(mTitleList.get(i));
								if(i==0){
									mimgList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.radio_selected));
								}else{
									mimgList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.radio_normal));
								}
						}
					}
					createBarView(0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * The call order matters: initViews fills the row lists that initEvents iterates, and
	 * initDatas needs the text views before replies can arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_casedetail_layout);
		initViews();
		initEvents();
		initDatas();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mChartView = (RelativeLayout) findViewById(R.id.chart);
		
		mSuggestTitle = (TextView) findViewById(R.id.suggest_title);
		mSuggestDate = (TextView) findViewById(R.id.suggest_time);
		mSuggestContext = (TextView) findViewById(R.id.suggest_content);
		
		mTranseTitle = (TextView) findViewById(R.id.transe_title);
		mTranseDate = (TextView) findViewById(R.id.transe_date);
		mTranseContext = (TextView) findViewById(R.id.transe_content);
		mImageDate = (ImageView) findViewById(R.id.img_date);
		
		
		quota1=findViewById(R.id.ly_item1);
		quota2=findViewById(R.id.ly_item2);
		quota3=findViewById(R.id.ly_item3);
		quota4=findViewById(R.id.ly_item4);
		quota5=findViewById(R.id.ly_item5);
		quota6=findViewById(R.id.ly_item6);
		
		mQuotaList.add(quota1);
		mQuotaList.add(quota2);
		mQuotaList.add(quota3);
		mQuotaList.add(quota4);
		mQuotaList.add(quota5);
		mQuotaList.add(quota6);
		
		img1=(ImageView)findViewById(R.id.img1);
		img2=(ImageView)findViewById(R.id.img2);
		img3=(ImageView)findViewById(R.id.img3);
		img4=(ImageView)findViewById(R.id.img4);
		img5=(ImageView)findViewById(R.id.img5);
		img6=(ImageView)findViewById(R.id.img6);
		
		mimgList.add(img1);
		mimgList.add(img2);
		mimgList.add(img3);
		mimgList.add(img4);
		mimgList.add(img5);
		mimgList.add(img6);

		
		tex1=(TextView)findViewById(R.id.tx_item1);
		tex2=(TextView)findViewById(R.id.tx_item2);
		tex3=(TextView)findViewById(R.id.tx_item3);
		tex4=(TextView)findViewById(R.id.tx_item4);
		tex5=(TextView)findViewById(R.id.tx_item5);
		tex6=(TextView)findViewById(R.id.tx_item6);
		
		mTextList.add(tex1);
		mTextList.add(tex2);
		mTextList.add(tex3);
		mTextList.add(tex4);
		mTextList.add(tex5);
		mTextList.add(tex6);
		
		
		
		initDialog();

	}
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	
	}

	@SuppressLint("InflateParams")
	private void initDialog(){
		mDateDialog= new AlertDialog.Builder(this).create();
		View view = LayoutInflater.from(CaseDetailActivity.this).inflate(R.layout.dialog_selected_date_layout, null,false);
		mStartDatePicker  = (MyDatePicker)view.findViewById(R.id.start_date_picker);
		Calendar calendar = Calendar.getInstance();
		// Field 2 is Calendar.MONTH, so the start picker opens one month before today. A lenient
		// Calendar rolls a January start back to December of the previous year.
		calendar.set(2, calendar.get(2)-1);
		
		mStartDatePicker.setCalendar(calendar);
		
		Calendar calendar2= Calendar.getInstance();
		mEndDatePicker = (MyDatePicker) view.findViewById(R.id.end_date_picker);
		mEndDatePicker.setCalendar(calendar2);	
		// The dialog's buttons share the activity's onClick, which handles them by their ids
		// "commit" and "cancel".
		view.findViewById(R.id.commit).setOnClickListener(this);
		view.findViewById(R.id.cancel).setOnClickListener(this);
		mDateDialog.setView(view);
	}
	private void initDatas() {
		mTitleView.setText("病历详情");
		spf = getSharedPreferences("user", Context.MODE_PRIVATE);
		
		// Requires the launching intent to carry extras with "ncd_id" and "ncd_name".
		mNcdId = getIntent().getExtras().getString("ncd_id");
		String name = getIntent().getExtras().getString("ncd_name");
		
		mSuggestTitle.setText(name+"病管理建议");
		mTranseTitle.setText(name+"病转诊建议");
		
		// For any ncd_id other than "13", "28" or "31", the quota entry and its divider are
		// hidden.
		if(!(mNcdId).equals("13")&&!(mNcdId).equals("28")&&!(mNcdId).equals("31")){
			findViewById(R.id.quota).setVisibility(View.GONE);
			findViewById(R.id.driver2).setVisibility(View.GONE);
		}
		// The first request covers one month back to today. Both ends are formatted as yyyy/MM/dd,
		// matching the range the dialog pickers start with.
		Calendar calender = Calendar.getInstance();
		String end = DateUtils.convertToDateString("yyyy/MM/dd",calender.getTimeInMillis());
		calender.set(Calendar.MONTH,calender.get(Calendar.MONTH)-1);
		String start = DateUtils.convertToDateString("yyyy/MM/dd",calender.getTimeInMillis());
		// The auth token is read from the "user" preferences, with an empty string if it is
		// absent.
		HttpRequestAPI.caseEngine(spf.getString("auth", ""), mNcdId, start, end, mResponseHandler);
		HttpRequestAPI.doctorSuggestion(spf.getString("auth", ""), mNcdId, null, mHandler);
	}
	

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.quota).setOnClickListener(this);
		findViewById(R.id.level).setOnClickListener(this);
		findViewById(R.id.more).setOnClickListener(this);
		mImageDate.setOnClickListener(this);
		// Each of the six selector rows gets this listener, and onClick maps its id to a chart
		// index.
		for(int i=0;i<mQuotaList.size();i++){
			mQuotaList.get(i).setOnClickListener(this);
		}
	}
	
	private void handResponse(JSONObject obj){
		
		try {
			if (obj.has("doctor_advise") && obj.get("doctor_advise") instanceof JSONObject) {
				JSONObject suggest = obj.getJSONObject("doctor_advise");
				// getString throws if "create_date" or "proposal" is missing. The catch then skips
				// the transfer section, so a bad advice object leaves the transfer texts
				// unchanged.
				String date = suggest.getString("create_date");
				if (!TextUtils.isEmpty(date)) {
					mSuggestDate.setText(date);
				}
				String content = suggest.getString("proposal");
				if (!TextUtils.isEmpty(content)) {
					mSuggestContext.setText(content);
				}else{
					mSuggestContext.setText("暂无建议信息");
				}
				
			}
			
			// A "transfer_treatment" that is present but not an object, such as null or a string,
			// shows the placeholder. The next block handles the object case.
			if(obj.has("transfer_treatment")&&!(obj.get("transfer_treatment") instanceof JSONObject))
				mTranseContext.setText("暂无转诊记录");
			if(obj.has("transfer_treatment")&&obj.get("transfer_treatment") instanceof JSONObject){
				JSONObject transe = obj.getJSONObject("transfer_treatment");
				
				String date = transe.getString("create_time");
				String content=null;
				
				// The text is built from optional parts: a department line, then an early-check
				// line after CRLF. With neither key present, content stays null and the
				// placeholder is shown below.
				if(transe.has("department"))
					content = "转诊科室:  "+transe.getString("department") + "   ";
				if(transe.has("advance_check"))
					content = (content == null ? "" : content) + "\r\n提前检查：  "+transe.getString("advance_check");
					
				if(!TextUtils.isEmpty(date))
					mTranseDate.setText(date);
				
				if(!TextUtils.isEmpty(content))
					mTranseContext.setText(content);
				
				else{
					
					mTranseContext.setText("暂无转诊记录");
					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
	}

	@Override
	public void onClick(View view) {
		Intent quota_intent;
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.level:
			// When the app reports expiry, the tap is ignored. Otherwise a web page at
			// HttpManager.host plus a path with this ncd_id opens.
			if (!InWatchApp.app.isExpire()) {
				String url = "/symptom/edit/?ncd_id=" + mNcdId;
				Intent intent = new Intent(this, FuruiWebActivity.class);
				intent.putExtra("contentType", 1);
				intent.putExtra("loadURL", HttpManager.host + url);
				intent.putExtra("title", "症状评分");
				startActivity(intent);
			}
			break;
		case R.id.quota:
			quota_intent = new Intent(CaseDetailActivity.this, AddQuotaActivity.class);
			quota_intent.putExtra("ncd_id", mNcdId);
			startActivity(quota_intent);
			break;
		case R.id.more:
			if (!InWatchApp.app.isExpire()) {
				String _moreUrl = "/ncd/view?ncd_id=" + mNcdId;
				Intent more_intent = new Intent(this, FuruiWebActivity.class);
				more_intent.putExtra("contentType", 1);
				more_intent.putExtra("loadURL", HttpManager.host+_moreUrl);
				more_intent.putExtra("title", "慢病管理");
				startActivity(more_intent);
			}
			break;
		case R.id.img_date:			
			mDateDialog.show();
			break;
		case R.id.ly_item1:
			createBarView(0);
			break;
		case R.id.ly_item2:
			createBarView(1);
			break;
		case R.id.ly_item3:
			createBarView(2);
			break;
		case R.id.ly_item4:
			createBarView(3);
			break;
		case R.id.ly_item5:
			createBarView(4);
			break;
		case R.id.ly_item6:
			createBarView(5);
			break;
		case R.id.cancel:
			mDateDialog.dismiss();
			break;
		case R.id.commit:
			// An end before the start shows a toast and returns, leaving the dialog open for
			// correction.
			if ( mEndDatePicker.getTimeStamp().getTime() < mStartDatePicker.getTimeStamp().getTime()) {
				ToastUtil.showToast(CaseDetailActivity.this, "结束时间不能小于开始时间");
				return ;
			}
			long val = (mEndDatePicker.getTimeStamp().getTime() - mStartDatePicker.getTimeStamp().getTime()) / 1000;
			// The limit is 180 days in seconds, 15,552,000. A 181-day span gives 15,638,400
			// seconds and is rejected, while exactly 180 days passes.
			if (val > (60 * 60 * 24 * 180)) {
				ToastUtil.showToast(CaseDetailActivity.this, "最多只能查看半年内的记录");
				return;
			}
			String start = DateUtils.convertToDateString("yyyy/MM/dd", mStartDatePicker.getTimeStamp().getTime());
			String end = DateUtils.convertToDateString("yyyy/MM/dd", mEndDatePicker.getTimeStamp().getTime());
			// The reply goes to mResponseHandler, which rebuilds the lists and redraws entry 0,
			// whichever row was selected before.
			HttpRequestAPI.caseEngine(spf.getString("auth", ""), mNcdId, start, end, mResponseHandler);
			mDateDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The renderer and X labels must be configured before ChartFactory builds the view. The radio
	 * images are then set so only the given position looks selected.
	 */
	private void createBarView (int position) {
		XYMultipleSeriesRenderer mRenderer = getRender(position);
		setChartSettings(mRenderer, position);
		View view = ChartFactory.getBarChartView(this, getDataSet(position), mRenderer, BarChart.Type.DEFAULT);
		
		for(int i=0;i<mimgList.size();i++){
			if(i==position){
				mimgList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.radio_selected));
			}else{
				mimgList.get(i).setImageDrawable(getResources().getDrawable(R.drawable.radio_normal));
			}
		}
		
		if (null != view) {
			// The old chart is removed before the new one is added, so the container holds one
			// chart at a time.
			mChartView.removeAllViews();
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			mChartView.addView(view, lp);
		}
	}
	
	private XYMultipleSeriesDataset getDataSet (int position) {
		XYMultipleSeriesDataset mySeries = new XYMultipleSeriesDataset();
		CategorySeries series = new CategorySeries("");
		if (mDataList.size() != 0) {
			// Each point's "option_value" is parsed as a double. An entry that fails to parse or
			// lacks the key is skipped, which moves later values one bar left while their labels
			// keep their index.
			for (int i = 0; i < mDataList.get(position).length(); i ++) {
				try {
					series.add(Double.valueOf(mDataList.get(position).getJSONObject(i).getString("option_value")));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mySeries.addSeries(series.toXYSeries());
			return mySeries;
		}
		// With no data loaded, the chart shows ten zero-height bars so the empty state still has
		// axes.
		for (int i = 0; i < 10; i ++) {
			series.add(0d);
		}
		mySeries.addSeries(series.toXYSeries());
		return mySeries;
	}
	
	/** 绘制柱状图*/
	
	private XYMultipleSeriesRenderer getRender(int position) {
		XYMultipleSeriesRenderer mRenderer = new XYMultipleSeriesRenderer();
		mRenderer.setAxisTitleTextSize(16);

		mRenderer.setAxesColor(Color.BLUE);

		mRenderer.setLabelsTextSize(30);

		mRenderer.setXLabelsColor(Color.parseColor("#ec9f39"));

		mRenderer.setYLabelsColor(0,Color.parseColor("#a1a1a1"));

		mRenderer.setYLabelsPadding(10);

		mRenderer.setLegendTextSize(15);

		mRenderer.setBackgroundColor(Color.WHITE);

		mRenderer.setPointSize(5);
		
		// Passing 0 hides the numeric X labels, so only the text labels added in setChartSettings
		// appear under the bars.
		mRenderer.setXLabels(0);
		// 不显示图例
		mRenderer.setShowLegend(false);

		mRenderer.setMarginsColor(Color.WHITE);
		
		mRenderer.setDisplayChartValues(true);

		mRenderer.setMargins(new int[] { 20 , 30 , 15, 15 });

		

		SimpleSeriesRenderer r = new SimpleSeriesRenderer();
		
		r.setColor(Color.parseColor("#d6f2ff"));
		
		mRenderer.addSeriesRenderer(r);
		// Bar spacing is a fraction of bar width; 0.2 leaves gaps one fifth as wide as a bar.
		mRenderer.setBarSpacing(0.2);

		return mRenderer;
	}

	 /** 对图表的属性作出具体的设置*/
	private void setChartSettings(XYMultipleSeriesRenderer mRenderer,int position) {
		if (mDataList.size() != 0) {
			for (int i = 0; i < mDataList.get(position).length(); i ++) {
				try {
					// Label i+1 lines up with bar i, because the series' first x value is 1. The
					// label is base_time with its first six characters removed.
					String dateStr = mDataList.get(position).getJSONObject(i).getString("base_time");
					mRenderer.addTextLabel(i + 1, dateStr.substring(6, dateStr.length()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The initial view spans x 0 to 5, so at most about five bars show at once.
			mRenderer.setXAxisMax(5);
			mRenderer.setXAxisMin(0);
			String str = mTitleList.get(position);
			// The Y range is picked by the first keyword the title contains: 餐 0–25, 血压 0–200, 体重
			// 0–100, 腰围 0–5, 评分 0–100. A title matching none keeps the renderer's default range.
			if (str.contains("餐")) {
				mRenderer.setYAxisMin(0);
				mRenderer.setYAxisMax(25);
			}else if (str.contains("血压")) {
				mRenderer.setYAxisMin(0);
				mRenderer.setYAxisMax(200);
				
			}else if (str.contains("体重")) {
				mRenderer.setYAxisMin(0);
				mRenderer.setYAxisMax(100);
			}else if (str.contains("腰围")) {
				mRenderer.setYAxisMin(0);
				mRenderer.setYAxisMax(5);
				
			}else if (str.contains("评分")) {
				mRenderer.setYAxisMin(0);
				mRenderer.setYAxisMax(100);
			}
			return;
		}
		// With no data, the placeholder labels "0" to "4" sit at x 1 to 5 under the zero bars.
		for (int i = 0; i < 5; i ++) {
			mRenderer.addTextLabel(i + 1, i + "");
		}
	}
}
