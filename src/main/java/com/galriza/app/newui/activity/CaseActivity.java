/*
 * Shows a list of case entries fetched from the server and lets the user open one or go to a web
 * edit page. Each onResume reads the stored "auth" value from the "user" preferences, sends it
 * through HttpRequestAPI.queryCase and shows a loading dialog. The response handler stores the
 * "data" array in mCaseArr, which CaseAdapter reads directly for the row count and each row's
 * content. A non-empty array shows the list and hides the add prompt; an empty one does the
 * reverse. Tapping a row opens CaseManagerActivity with that entry's ncd_id.
 */
package com.galriza.app.newui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseActivity extends BaseActivity implements View.OnClickListener, 
AdapterView.OnItemClickListener{
	private SharedPreferences spf;
	private TextView mTitleView;
	private ImageView mBackView;
	private ListView mListView;
	private TextView mRightView;
	private TextView mCaseAddView;
	private CaseAdapter mAdapter;
	private JSONArray mCaseArr;
	private Dialog dialog;

	/**
	 * Six backgrounds: indexes 0 to 4 pair with the five scoreString labels, and index 5 is used
	 * only for rows without a usable score object.
	 */
	private int[] leveoIconArr = new int[] { R.drawable.state01,
			R.drawable.state02, R.drawable.state03, R.drawable.state04,
			R.drawable.state05, R.drawable.state6 };
	private String[] scoreString = new String[] { "优秀", "良好", "一般", "较差",
			"严重" };

	/**
	 * One handler serves every request made in onResume, and both callbacks dismiss the dialog
	 * that onResume creates or reshows.
	 */
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {

			dialog.dismiss();
			if (response != null) {
				try {
					// getJSONArray throws when "data" is missing or not an array; the catch then
					// leaves the list and the add prompt as they were.
					mCaseArr = response.getJSONArray("data");
					if (mCaseArr != null && mCaseArr.length() != 0) {
						handResponse();
						mCaseAddView.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
					} else {
						mCaseAddView.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {

			ToastUtil.showToast(CaseActivity.this, "获取慢病信息失败");
			dialog.dismiss();
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_new_case_layout);
		initViews();
		initEvents();
		initDatas();
	}

	/**
	 * Must run before initEvents, which attaches listeners to the views found here.
	 */
	private void initViews() {
		mListView = (ListView) findViewById(R.id.list);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mRightView = (TextView) findViewById(R.id.iv_right);
		mRightView.setText("编辑");
		mCaseAddView = (TextView) findViewById(R.id.add_case);
		mAdapter = new CaseAdapter();
		mListView.setAdapter(mAdapter);
	}
	
	private void initEvents() {
		mBackView.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setSelector(R.color.transparent);
		mRightView.setOnClickListener(this);
		mCaseAddView.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Preferences are reread on each resume, and a missing token is sent as an empty string.
		spf = getSharedPreferences("user", MODE_PRIVATE);
		// Querying on every resume refreshes the list after returning from the edit page or a case
		// screen.
		HttpRequestAPI.queryCase(spf.getString("auth", ""), mResponseHandler);
		// The dialog is built once and reshown on later resumes instead of being recreated.
		if (dialog == null) {
			dialog = ToastUtils.showToastDialogNoClose(CaseActivity.this,
					"正在加载...", 1, true);
		} else {
			dialog.show();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	
	
	/**
	 * Only notifies the adapter, since the adapter reads mCaseArr itself rather than holding a
	 * copy.
	 */
	private void handResponse() {
		mAdapter.notifyDataSetChanged();
	}
	
	private void initDatas() {
		mTitleView.setText("慢病列表");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The add prompt and the right header button open the same edit page with flag 1.
		case R.id.add_case:
			
			Intent addIntent = new Intent(this,FuruiWebActivity.class);
			addIntent.putExtra("contentType", 1);
			addIntent.putExtra("loadURL", HttpManager.host+"/ncd/edit?flag="+1);
			addIntent.putExtra("title", "慢病编辑");
			startActivity(addIntent);
			
			
			break;
		case R.id.btn_back:
			finish();
			break;
		case R.id.iv_right:
			
			Intent intent = new Intent(this,FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("loadURL", HttpManager.host+"/ncd/edit?flag="+1);
			intent.putExtra("title", "慢病编辑");
			startActivity(intent);
			
			
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mCaseArr directly, matching getItemId; if ncd_id can't be read, the
		// screen still starts without the extra.
		Intent intent = new Intent(this,CaseManagerActivity.class);
		try {
			intent.putExtra("ncd_id", mCaseArr.getJSONObject(position)
					.getString("ncd_id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

	private class CaseAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Before the first response mCaseArr is null, so the list starts empty.
			return mCaseArr != null ? mCaseArr.length() : 0;
		}

		@Override
		public Object getItem(int position) {
			Object obj = null;
			try {
				obj = mCaseArr.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return obj;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Child views are looked up once per inflated row and cached in the tag; because rows
			// are recycled, every branch below sets both the alert visibility and the quota view
			// so a reused row never keeps another entry's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CaseActivity.this).inflate(
						R.layout.listitem_new_case_layout, parent, false);
				holder.mNameView = (TextView) convertView
						.findViewById(R.id.name);
				holder.mQuotaView = (TextView) convertView
						.findViewById(R.id.quota);
				holder.mAlertView = (ImageView) convertView
						.findViewById(R.id.alert);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject obj = mCaseArr.getJSONObject(position);
				holder.mNameView.setText(obj.getJSONObject("ncd_data")
						.getString("name"));
				// The alert shows only when the field is present, non-empty and non-zero; otherwise
				// it is hidden.
				if(obj.has("has_new_suggestion")&&!TextUtils.isEmpty(obj.getString("has_new_suggestion"))){
					int hasNewSuggest = obj
							.getInt("has_new_suggestion");
					if (hasNewSuggest == 0) {
						holder.mAlertView.setVisibility(View.GONE);
					} else {
						holder.mAlertView.setVisibility(View.VISIBLE);
					}
				} else {
					holder.mAlertView.setVisibility(View.GONE);
				}
				if (obj.has("symptom_score")) {
					Object levelInfo = obj.get("symptom_score");
					if (levelInfo != null && (levelInfo instanceof JSONObject)) {
						// The level defaults to 0 and the count to 1 when the server sends the
						// text "null" for either field.
						int level = 0;
						if (!"null".equals((((JSONObject) levelInfo)
								.getString("level")))) {
							level = Integer
									.valueOf(((JSONObject) levelInfo)
											.getString("level"));
						}
						int nums = 1;
						if (!"null".equals((((JSONObject) levelInfo)
								.getString("level_nums")))) {
							nums = Integer
									.valueOf(((JSONObject) levelInfo)
											.getString("level_nums"));
						}

						// scale the level onto the five score grades
						int showLevel = nums > 0 ? (int) (Math.rint(level * 5 / nums)) : 0;
						// A computed 0 is raised to 1 so the first grade shows and the index stays
						// at 0 rather than -1.
						if (showLevel == 0) {
							showLevel = 1;
						}
						holder.mQuotaView
								.setBackgroundResource(leveoIconArr[showLevel - 1]);
						holder.mQuotaView.setText(scoreString[showLevel - 1]);
					} else {
						// Reached when symptom_score is present but not an object, such as a JSON
						// null; the placeholder text uses the sixth background.
						holder.mQuotaView
								.setBackgroundResource(leveoIconArr[5]);
						holder.mQuotaView.setText("暂无");
					}
				} else {
					holder.mQuotaView.setBackgroundResource(leveoIconArr[5]);
					holder.mQuotaView.setText("暂无");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private class ViewHolder {
			TextView mNameView;
			TextView mQuotaView;
			ImageView mAlertView;
		}

	}

}
