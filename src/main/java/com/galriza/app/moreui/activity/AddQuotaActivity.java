/*
 * Lets the user enter chronic-disease readings for the record whose id arrives in the launching
 * intent, and sends them to the server. These readings are blood pressure, blood glucose, or waist
 * and weight. onCreate binds the views, wires the back and right-corner buttons, then reads the
 * intent. The optional "quota" JSON array pre-fills the edit fields by item name, and "ncd_id"
 * picks which labels show and which rows are hidden. Tapping the right image checks the visible
 * fields and calls the matching HttpRequestAPI insert method with the stored auth token. The
 * shared response handler closes the screen once the server reports status 200.
 */
package com.galriza.app.moreui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.network.HttpRequestAPI;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddQuotaActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mTitleView, mTextItem1, mTextItem2, mTextItem3, mTextItem4,
			mTextItem5;
	private ImageView mRightView;
	private EditText mEditItem1, mEditItem2, mEditItem3, mEditItem4, mEditItem5;
	private String mNcdId;
	/**
	 * Edit fields in row order; initDatas indexes it 0 to 4 to place pre-filled values.
	 */
	private EditText[] editArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addqutoa_layout);
		initViews();
		initEvents();
		// Must follow initViews, since it writes into editArr and the label views built there.
		initDatas();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mRightView = (ImageView) findViewById(R.id.iv_right);
		mTextItem1 = (TextView) findViewById(R.id.tx_item1);
		mTextItem2 = (TextView) findViewById(R.id.tx_item2);
		mTextItem3 = (TextView) findViewById(R.id.tx_item3);
		mTextItem4 = (TextView) findViewById(R.id.tx_item4);
		mTextItem5 = (TextView) findViewById(R.id.tx_item5);
		mEditItem1 = (EditText) findViewById(R.id.ed_item1);
		mEditItem2 = (EditText) findViewById(R.id.ed_item2);
		mEditItem3 = (EditText) findViewById(R.id.ed_item3);
		mEditItem4 = (EditText) findViewById(R.id.ed_item4);
		mEditItem5 = (EditText) findViewById(R.id.ed_item5);
		editArr = new EditText[] { mEditItem1, mEditItem2, mEditItem3,
				mEditItem4, mEditItem5 };
	}

	private void initDatas() {
		mTitleView.setText("添加慢病指标");
		// Only "13", "28" and "31" change the layout here and submit in onClick; any other id
		// keeps the default layout, and a tap on the right image then sends nothing.
		mNcdId = getIntent().getExtras().getString("ncd_id");
		String quotaJson = getIntent().getExtras().getString("quota");
		if (quotaJson != null) {
			try {
				JSONArray arr = new JSONArray(quotaJson);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					String name = obj.getString("name");
					String value = obj.getString("value");
					if (TextUtils.isEmpty(value))
						value = "";
					// Names from different indicator groups share a row: row 0 takes systolic
					// pressure, pre-breakfast glucose or waist, and row 1 takes diastolic
					// pressure, post-breakfast glucose or weight; unlisted names are ignored.
					if (name.equals("收缩压") || name.equals("早餐前血糖")
							|| name.equals("腰围")) {
						editArr[0].setText(value);
					} else if (name.equals("舒张压") || name.equals("早餐后血糖")
							|| name.equals("体重")) {
						editArr[1].setText(value);
					} else if (name.equals("午餐后血糖")) {
						editArr[2].setText(value);
					} else if (name.equals("晚餐后血糖")) {
						editArr[3].setText(value);
					} else if (name.equals("糖化血红蛋白")) {
						editArr[4].setText(value);
					}
				}
			} catch (JSONException e) {
				// A malformed entry stops pre-filling at that point; values already placed in
				// earlier rows stay.
				e.printStackTrace();
			}
		}

		// For "13" and "31" only two rows remain; rows 3 to 5 are hidden with View.GONE, including
		// any values pre-filled into them above.
		if (mNcdId.equals("13")) {
			mTextItem1.setText("收缩压:");
			mTextItem2.setText("舒张压:");
			mTextItem3.setVisibility(View.GONE);
			mTextItem4.setVisibility(View.GONE);
			mTextItem5.setVisibility(View.GONE);
			mEditItem3.setVisibility(View.GONE);
			mEditItem4.setVisibility(View.GONE);
			mEditItem5.setVisibility(View.GONE);
		} else if (mNcdId.equals("28")) {
			mTextItem1.setText("早餐前血糖:");
			mTextItem2.setText("早餐后血糖:");
			mTextItem3.setText("午餐后血糖:");
			mTextItem4.setText("晚餐后血糖:");
			mTextItem5.setText("糖化血红蛋白:");
		} else if (mNcdId.equals("31")) {
			mTextItem1.setText("腰        围:");
			mTextItem2.setText("体        重:");
			mTextItem3.setVisibility(View.GONE);
			mTextItem4.setVisibility(View.GONE);
			mTextItem5.setVisibility(View.GONE);
			mEditItem3.setVisibility(View.GONE);
			mEditItem4.setVisibility(View.GONE);
			mEditItem5.setVisibility(View.GONE);
		}
	}

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		mRightView.setOnClickListener(this);
	}

	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if (response != null) {
					int code = response.getInt("status_code");
					// Any other status code, or a null response, leaves the screen open with no
					// message.
					if (code == 200) {
						ToastUtil.showToast(AddQuotaActivity.this, "添加成功!");
						AddQuotaActivity.this.finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_right:
			// The auth token comes from the private "user" preferences and falls back to an empty
			// string when absent.
			SharedPreferences spf = getSharedPreferences("user",
					Context.MODE_PRIVATE);
			if (mNcdId.equals("13")) {
				String _item1 = mEditItem1.getText().toString().trim();
				String _item2 = mEditItem2.getText().toString().trim();
				// Both fields are required and checked in order, so only the first missing one is
				// reported.
				if (TextUtils.isEmpty(_item1)) {
					ToastUtil.showToast(this, "请输入收缩压");
					return;
				}
				if (TextUtils.isEmpty(_item2)) {
					ToastUtil.showToast(this, "请输入舒张压");
					return;
				}
				// The second field (diastolic) is passed before the first (systolic); the "31"
				// branch likewise passes weight before waist.
				HttpRequestAPI.insertQutoaG(spf.getString("auth", ""), mNcdId,
						_item2, _item1, mResponseHandler);
			} else if (mNcdId.equals("28")) {
				String _item1 = mEditItem1.getText().toString().trim();
				String _item2 = mEditItem2.getText().toString().trim();
				String _item3 = mEditItem3.getText().toString().trim();
				String _item4 = mEditItem4.getText().toString().trim();
				String _item5 = mEditItem5.getText().toString().trim();
				// For glucose, one filled reading is enough; the other fields are sent as empty
				// strings, for example "5.6", "", "", "", "".
				if (TextUtils.isEmpty(_item1) && TextUtils.isEmpty(_item2)
						&& TextUtils.isEmpty(_item3)
						&& TextUtils.isEmpty(_item4)
						&& TextUtils.isEmpty(_item5)) {
					ToastUtil.showToast(this, "请至少输入一项指标");
					return;
				}
				HttpRequestAPI
						.insertQutoaT(spf.getString("auth", ""), mNcdId,
								_item1, _item2, _item3, _item4, _item5,
								mResponseHandler);
			} else if (mNcdId.equals("31")) {
				String _item1 = mEditItem1.getText().toString().trim();
				String _item2 = mEditItem2.getText().toString().trim();
				if (TextUtils.isEmpty(_item1)) {
					ToastUtil.showToast(this, "请输入腰围");
					return;
				}
				if (TextUtils.isEmpty(_item2)) {
					ToastUtil.showToast(this, "请输入体重");
					return;
				}
				HttpRequestAPI.insertQutoaW(spf.getString("auth", ""), mNcdId,
						_item2, _item1, mResponseHandler);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}

	}

}
