/*
 * Shows one chronic-disease indicator for the case held in the static
 * CaseManagerActivity.mCaseObject. A WebView trend chart comes from the server, and up to four
 * input rows are relabelled according to the case's ncd_id. initDatas reads that id, loads the
 * chart with the saved auth token and app version, sets the row labels and pre-fills the rows from
 * ncd_quota.data. Tapping the right title view validates the rows for the current id and posts
 * them with one of three insert calls. A status_code of 200 then reloads the chart. The dialog
 * field follows page loads through MyWebViewClient, while saveDialog follows saves.
 */
package com.galriza.app.newui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.ToastUtils;

import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuotaActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mLeftView;
	private TextView mTitleView;
	private TextView mRightView;

	private WebView mChartView;

	private View mQuotaView1, mQuotaView2, mQuotaView3, mQuotaView4;
	private TextView mTextItem1, mTextItem2, mTextItem3, mTextItem4;
	private EditText mEditItem1, mEditItem2, mEditItem3, mEditItem4;
	/**
	 * Inputs in row order, so entry i of the ncd_quota data array fills row i.
	 */
	private EditText[] editArr;

	/**
	 * The case's ncd_id. It picks the row labels on open and the insert call on save. Only "13",
	 * "28" and "31" get their own labels and save branches; any other id keeps the layout's
	 * defaults, and saving does nothing.
	 */
	private String mNcdId;

	/**
	 * "user" preferences, read for the "auth" token used by the chart URL and every insert call.
	 */
	private SharedPreferences spf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quota_layout);
		initViews();
		initEvents();
		initDatas();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mRightView = (TextView) findViewById(R.id.iv_right);
		mLeftView = (ImageView) findViewById(R.id.btn_back);

		mChartView = (WebView) findViewById(R.id.chart);

		mTextItem1 = (TextView) findViewById(R.id.quota_item1);
		mTextItem2 = (TextView) findViewById(R.id.quota_item2);
		mTextItem3 = (TextView) findViewById(R.id.quota_item3);
		mTextItem4 = (TextView) findViewById(R.id.quota_item4);
		mEditItem1 = (EditText) findViewById(R.id.quota_input1);
		mEditItem2 = (EditText) findViewById(R.id.quota_input2);
		mEditItem3 = (EditText) findViewById(R.id.quota_input3);
		mEditItem4 = (EditText) findViewById(R.id.quota_input4);

		editArr = new EditText[] { mEditItem1, mEditItem2, mEditItem3,
				mEditItem4 };

		mQuotaView1 = findViewById(R.id.ly_quota1);
		mQuotaView2 = findViewById(R.id.ly_quota2);
		mQuotaView3 = findViewById(R.id.ly_quota3);
		mQuotaView4 = findViewById(R.id.ly_quota4);

		// The chart page needs JavaScript, and the client is set before initDatas calls loadUrl,
		// so the first load already shows the loading dialog.
		mChartView.getSettings().setJavaScriptEnabled(true);// 设置支持JavaSript
		mChartView.setWebViewClient(new MyWebViewClient());
	}

	private void initEvents() {
		mLeftView.setOnClickListener(this);
		mRightView.setOnClickListener(this);
	}

	private void initDatas() {
		mTitleView.setText("慢病指标");
		// The case object must be set by CaseManagerActivity before this screen opens, since every
		// field read below comes from it.
		spf = getSharedPreferences("user", Context.MODE_PRIVATE);
		try {
			mNcdId = CaseManagerActivity.mCaseObject.getString("ncd_id");
			// Example: for id 13 the URL is host + "/symptom/NcdTrendChart?ncd_id=13&auth=" +
			// saved token + "&device=android&android_version=" + the app's version name.
			mChartView.loadUrl(HttpManager.host
					+ "/symptom/NcdTrendChart?ncd_id=" + mNcdId + "&auth="
					+ spf.getString("auth", "")
					+ "&device=android&android_version="
					+ BuildUtil.getAppVersionName());

			// Id 13 uses two rows, systolic then diastolic blood pressure, and hides rows 3 and 4.
			if (mNcdId.equals("13")) {
				mTextItem1.setText("收缩压(mmHg):");
				mTextItem2.setText("舒张压(mmHg):");
				mEditItem1.setHint("请输入收缩压");
				mEditItem2.setHint("请输入舒张压");
				mQuotaView3.setVisibility(View.GONE);
				mQuotaView4.setVisibility(View.GONE);
			} else if (mNcdId.equals("28")) {
				mTextItem1.setText("早餐前血糖(mmol/L):");
				mTextItem2.setText("早餐后血糖(mmol/L):");
				mTextItem3.setText("午餐后血糖(mmol/L):");
				mTextItem4.setText("晚餐后血糖(mmol/L):");
				mEditItem1.setHint("请输入早餐前血糖");
				mEditItem2.setHint("请输入早餐后血糖");
				mEditItem3.setHint("请输入午餐后血糖");
				mEditItem4.setHint("请输入晚餐后血糖");
			} else if (mNcdId.equals("31")) {
				mTextItem1.setText("腰 围(cm):");
				mTextItem2.setText("体 重(kg):");
				mEditItem1.setHint("请输入腰围");
				mEditItem2.setHint("请输入体重");
				mQuotaView3.setVisibility(View.GONE);
				mQuotaView4.setVisibility(View.GONE);
			}

			// Pre-filling happens only when ncd_quota has a "data" entry that is an array; each
			// element's "value" goes into the row with the same position.
			if (CaseManagerActivity.mCaseObject.getJSONObject("ncd_quota")
					.has("data")
					&& CaseManagerActivity.mCaseObject.getJSONObject(
							"ncd_quota").get("data") instanceof JSONArray) {
				JSONArray arr = CaseManagerActivity.mCaseObject.getJSONObject(
						"ncd_quota").getJSONArray("data");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						editArr[i].setText(obj.getString("value"));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_right:
			// 判断当前是哪个页面，然后保存数据，调用相应的接口
			SharedPreferences spf = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			if (mNcdId.equals("13")) {
				String _item1 = mEditItem1.getText().toString().trim();
				String _item2 = mEditItem2.getText().toString().trim();
				if (TextUtils.isEmpty(_item1)) {
					ToastUtil.showToast(this, "请输入收缩压");
				} else if (TextUtils.isEmpty(_item2)) {
					ToastUtil.showToast(this, "请输入舒张压");
				} else {
					// Row two is passed before row one here, the same order used for id 31, so
					// reordering rows in the layout means reordering these arguments.
					HttpRequestAPI.insertQutoaG(spf.getString("auth", ""),
							mNcdId, _item2, _item1, mAddResponseHandler);
					// One save dialog is created on first use and shown again on later saves.
					if (saveDialog == null) {
						saveDialog = ToastUtils.showToastDialogNoClose(this,
								"正在保存...", 1, true);
					} else {
						saveDialog.show();
					}
				}
				// Each id branch returns, so at most one of the three save paths runs per click.
				return;
			}

			if (mNcdId.equals("28")) {

				String _item1 = mEditItem1.getText().toString().trim();
				String _item2 = mEditItem2.getText().toString().trim();
				String _item3 = mEditItem3.getText().toString().trim();
				String _item4 = mEditItem4.getText().toString().trim();
				// Blood sugar needs at least one of the four rows; empty rows are still sent, as
				// empty strings.
				if (TextUtils.isEmpty(_item1) && TextUtils.isEmpty(_item2)
						&& TextUtils.isEmpty(_item3)
						&& TextUtils.isEmpty(_item4)) {
					ToastUtil.showToast(this, "请至少输入一项指标");
				} else {
					HttpRequestAPI.insertQutoaT(spf.getString("auth", ""),
							mNcdId, _item1, _item2, _item3, _item4, "0",
							mAddResponseHandler);
					if (saveDialog == null) {
						saveDialog = ToastUtils.showToastDialogNoClose(this,
								"正在保存...", 1, true);
					} else {
						saveDialog.show();
					}

				}

				return;
			}

			if (mNcdId.equals("31")) {
				String _item1 = mEditItem1.getText().toString().trim();
				String _item2 = mEditItem2.getText().toString().trim();
				if (TextUtils.isEmpty(_item1)) {
					ToastUtil.showToast(this, "请输入腰围");
				} else if (TextUtils.isEmpty(_item2)) {
					ToastUtil.showToast(this, "请输入体重");
				} else {
					HttpRequestAPI.insertQutoaW(spf.getString("auth", ""),
							mNcdId, _item2, _item1, mAddResponseHandler);

					if (saveDialog == null) {
						saveDialog = ToastUtils.showToastDialogNoClose(this,
								"正在保存...", 1, true);
					} else {
						saveDialog.show();
					}

				}
			}
			break;
		// The item rows map to zero-based indexes, for example ly_item3 to 2.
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
		default:
			break;
		}
	}

	private void createBarView(int index) {

	}

	/**
	 * Sets up a bar renderer with a white background, no legend, values drawn on the bars, and no
	 * automatic x-axis labels (setXLabels(0)). Margins are 20, 30, 15 and 15. It has one
	 * light-coloured series with 0.2 spacing between bars.
	 */
	private XYMultipleSeriesRenderer getRender(int index) {
		XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
		renderer.setAxisTitleTextSize(16);
		renderer.setAxesColor(Color.BLUE);
		renderer.setLabelsTextSize(30);
		renderer.setXLabelsColor(Color.parseColor("#ec9f39"));
		renderer.setYLabelsColor(0, Color.parseColor("#a1a1a1"));
		renderer.setYLabelsPadding(10);
		renderer.setLegendTextSize(15);
		renderer.setBackgroundColor(Color.WHITE);
		renderer.setPointSize(5f);
		renderer.setXLabels(0);
		renderer.setShowLegend(false);
		renderer.setMarginsColor(Color.WHITE);
		renderer.setDisplayChartValues(true);
		renderer.setMargins(new int[] { 20, 30, 15, 15 });
		
		SimpleSeriesRenderer r1 = new SimpleSeriesRenderer();
		r1.setColor(Color.parseColor("#d6f2ff"));
		renderer.addSeriesRenderer(r1);
		
		renderer.setBarSpacing(0.2);
		return renderer;
	}

	private void setChartSettings(XYMultipleSeriesRenderer renderer, int index) {
	}

	/**
	 * Ties the loading dialog to the page lifecycle. The dialog is created on the first page start
	 * and shown again on later ones, including the reload that follows a save.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			if (dialog == null)
				dialog = ToastUtils.showToastDialogNoClose(
						QuotaActivity.this, "正在加载...", 1, true);
			else
				dialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Every page start is paired with this finish, which hides the dialog the start
			// opened.
			dialog.dismiss();
		}
	}

	/**
	 * Loading and saving use separate dialogs, so the chart reload started by a save can show its
	 * own dialog after the save dialog closes.
	 */
	private Dialog dialog;
	private Dialog saveDialog;

	/**
	 * When a request fails, this handler falls back to createBarView with index 0.
	 */
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

		public void onSuccess(JSONObject response) {

		};

		public void onFailure(Throwable error) {
			createBarView(0);
		};
	};

	private JsonHttpResponseHandler mAddResponseHandler = new JsonHttpResponseHandler() {

		public void onSuccess(JSONObject response) {
			try {
				// Only a status_code of 200 reloads the chart so the new reading appears in the
				// trend; any other answer closes the dialog and tells the user the save failed.
				if (response != null && response.getInt("status_code") == 200) {
					// Reloading triggers onPageStarted again, so the loading dialog replaces the
					// save dialog while the chart refreshes.
					saveDialog.dismiss();
					mChartView.reload();
				} else {
					saveDialog.dismiss();
					ToastUtil.showToast(QuotaActivity.this, "保存失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				saveDialog.dismiss();
				ToastUtil.showToast(QuotaActivity.this, "保存失败");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// A network failure only closes the dialog, with no message, unlike a non-200 reply.
			saveDialog.dismiss();
		}
	};

}
