/*
 * Lists the logged-in user's payment records. initDatas reads the "data" array from the user's
 * payment_records JSON: a non-empty array gets a header row and a PayAdapter, and an empty one
 * gets a toast. Each row shows a payment type label, the amount and the payment time. onCreate
 * finds the views, then attaches listeners, then loads the data.
 */
package com.galriza.app.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayReportActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView iBack;
	private TextView tTitle;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payreport_layout);

		initViews();
		initEvents();
		initDatas();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	private void initViews() {
		iBack=(ImageView)findViewById(R.id.btn_back);
		tTitle=(TextView)findViewById(R.id.tv_title);
		mListView=(ListView)findViewById(R.id.list);
	}

	private void initDatas() {
		tTitle.setText("缴费记录");
		try {
			JSONArray arr=InWatchApp.app.getLoginUser().payment_records.getJSONArray(
					"data");
			// getJSONArray throws instead of returning null, so a missing "data" key goes to the
			// catch and shows neither the list nor the toast.
			if (arr != null && arr.length() != 0) {
				View view=LayoutInflater.from(this).inflate(R.layout.headview_pay_record_layout, mListView, false);
				// The header is added before setAdapter, the order ListView has long required for
				// header views.
				mListView.addHeaderView(view);
				mListView.setAdapter(new PayAdapter(arr));
			} else {
				Toast.makeText(this, "当前没有缴费记录", 0).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initEvents() {
		iBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == iBack) {// 返回
			finish();
		}
	}

	/**
	 * Positions are indices into arr; ListView accounts for the header row itself, so position 0
	 * is the first record.
	 */
	private class PayAdapter extends BaseAdapter {
		JSONArray arr = null;

		PayAdapter(JSONArray arr) {
			this.arr = arr;
		}

		@Override
		public int getCount() {
			return arr.length();
		}

		@Override
		public Object getItem(int position) {
			Object o = null;
			try {
				o = arr.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return o;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Views are inflated only when none can be recycled; a recycled row gets its holder
			// back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PayReportActivity.this)
						.inflate(R.layout.listitem_pay_record_layout, parent,
								false);
				holder.tv_acount = (TextView) convertView
						.findViewById(R.id.tx_acount);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tx_time);
				holder.tv_type = (TextView) convertView
						.findViewById(R.id.tx_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject obj = arr.getJSONObject(position);
				String type=obj.getString("payment_type");
				// payment_type is compared as a string: "26" and "27" each have their own label,
				// and any other value gets the fallback label.
				if (type.equals("26")) {
					holder.tv_type.setText("现金");
				} else if (type.equals("27")) {
					holder.tv_type.setText("刷卡");
				} else {
					holder.tv_type.setText("其他");
				}
				String acount=obj.getString("total_fee");
				holder.tv_acount.setText(acount);
				// 服务器返回的是秒级时间戳
				String time = obj.getString("payment_time");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				time = sdf.format(new Date(Long.valueOf(time + "000")));
				holder.tv_time.setText(time);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView tv_type, tv_time, tv_acount;
		}
	}
}
