/*
 * Loads the user's invitation codes once on creation through mHandler. mHandler shows a progress
 * dialog, fills mCodeList and the two totals, and refreshes CodeAdapter. Tapping a row reads the
 * same list: a used code only gives a toast, and an unused one is reported as shared to the server
 * and offered through the share dialog.
 */
package com.galriza.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.UmengSocialShareUtil;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请好友：我的邀请码及其使用情况；点一个未使用的邀请码分享给朋友。
 */
public class InvitationCodeActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView mHasView, mUsedView;
	private List<JSONObject> mCodeList = new ArrayList<JSONObject>();
	private CodeAdapter mAdapter;
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation_code);
		((TextView) findViewById(R.id.tv_title)).setText("邀请好友");
		findViewById(R.id.btn_back).setOnClickListener(this);
		mHasView = (TextView) findViewById(R.id.tv_has);
		mUsedView = (TextView) findViewById(R.id.tv_used);
		ListView listView = (ListView) findViewById(R.id.lv_invitate_code);
		mAdapter = new CodeAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		// The request is keyed by the login user's furuiId, read from InWatchApp when the screen
		// opens.
		HttpRequestAPI.getInvitationCode(InWatchApp.app.getLoginUser().furuiId + "", mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		JSONObject item = mCodeList.get(position);
		// Anything other than is_used 1 counts as unused, including a missing field, which reads
		// as 0.
		if (item.optInt("is_used") == 1) {
			ToastUtil.showToast(this, "该邀请码已被使用");
		} else {
			String code = item.optString("code");
			// 记下分享过的邀请码，再打开分享
			HttpRequestAPI.setInvitationCodeShared(getAuth(), code, new JsonHttpResponseHandler());
			String appName = getString(R.string.app_name);
			new UmengSocialShareUtil(this, appName + "邀请码", "我的邀请码：" + code + "，注册" + appName
					+ "时填写即可", HttpManager.host).share();
		}
	}

	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			// The dialog is shown when the request starts; both onSuccess and onFailure dismiss
			// it.
			mProgressDialog = ToastUtils.showToastDialogNoClose(InvitationCodeActivity.this, "正在加载...", 1, true);
		}

		@Override
		public void onSuccess(JSONObject response) {
			mProgressDialog.dismiss();
			try {
				if (response.getString("status").equals("ok")) {
					JSONArray data = response.getJSONArray("data");
					int used = 0;
					// The list is cleared before it is refilled, so a repeated response does not
					// duplicate rows.
					mCodeList.clear();
					for (int i = 0; i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						if (item.optInt("is_used") == 1) {
							used++;
						}
						mCodeList.add(item);
					}
					// For example, three codes with one used show 3 in total and 1 used.
					mHasView.setText("我的邀请码：" + data.length() + "个");
					mUsedView.setText("已使用：" + used + "个");
					mAdapter.notifyDataSetChanged();
				} else {
					// A status other than ok shows the server's message; if message is missing,
					// getString throws and the generic error toast is shown instead.
					ToastUtil.showToast(InvitationCodeActivity.this, "出错了," + response.getString("message"));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(InvitationCodeActivity.this, "出错了");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			mProgressDialog.dismiss();
			ToastUtil.showToast(InvitationCodeActivity.this, "网络错误或服务器异常");
		}
	};

	private class CodeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCodeList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCodeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(InvitationCodeActivity.this).inflate(
						R.layout.list_invitate_code_item, parent, false);
			}
			JSONObject item = mCodeList.get(position);
			((TextView) convertView.findViewById(R.id.tv_invitate_code)).setText(item.optString("code"));
			TextView usedView = (TextView) convertView.findViewById(R.id.tv_code_used);
			TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
			// Rows are recycled, so the name is reset to empty for unused codes.
			if (item.optInt("is_used") == 1) {
				usedView.setText("已使用");
				nameView.setText(item.optString("used_name"));
			} else {
				usedView.setText("未使用，点击分享");
				nameView.setText("");
			}
			return convertView;
		}
	}
}
