/*
 * Lets the user pick one region from the local region database. initDatas reads the "tag",
 * "father" and "father_name" extras, queries the matching content URI and fills two parallel lists
 * of ids and names. AddressAdapter shows the names; tapping row n returns entry n of each list as
 * "id" and "name" under the result code chosen for the tag, then finishes. For example, tag 101
 * with father set to a province id lists that province's cities and answers with code 300.
 */
package com.galriza.app.newui.activity;

import android.content.Intent;
import android.database.Cursor;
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
import com.galriza.app.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择一级地区。tag 100 列出全部省份，101 列出 father 省份下的城市，102 列出 father 城市下的区县；
 * 选中一项后分别以结果码 200、300、400 返回它的 id 与 name。
 */
public class SelectedAddressActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackView;
	private TextView mTitleView;
	private TextView mAddressView;
	private ListView mListView;

	/**
	 * 返回的结果码：省份 200，城市 300，区县 400
	 */
	private int resultCode;
	/**
	 * Parallel lists: index i of mIds is the id of the name at index i of mNames. They are filled
	 * once in initDatas and never cleared.
	 */
	private List<String> mIds = new ArrayList<String>();
	private List<String> mNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chooice_address_layout);
		initViews();
		initDatas();
	}

	private void initViews() {
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mAddressView = (TextView) findViewById(R.id.tx_address);
		mListView = (ListView) findViewById(R.id.listview);
		mBackView.setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("id", mIds.get(position));
				data.putExtra("name", mNames.get(position));
				setResult(resultCode, data);
				finish();
			}
		});
	}

	private void initDatas() {
		// A missing or unrecognised tag falls through to the default branch and lists provinces.
		int tag = getIntent().getIntExtra("tag", 100);
		String father = getIntent().getStringExtra("father");
		String fatherName = getIntent().getStringExtra("father_name");
		// Without a parent name, the header line above the list is hidden.
		if (TextUtils.isEmpty(fatherName)) {
			mAddressView.setVisibility(View.GONE);
		} else {
			mAddressView.setText(fatherName);
		}
		switch (tag) {
		case 101:
			resultCode = 300;
			mTitleView.setText("选择城市");
			query(getContentResolver().query(DBUtil.CONTENT_URI_CITY, null, DBUtil.FATHER + "=?", new String[] { father }, null),
					DBUtil.CITY_ID, DBUtil.CITY);
			break;
		case 102:
			resultCode = 400;
			mTitleView.setText("选择区县");
			query(getContentResolver().query(DBUtil.CONTENT_URI_AREA, null, DBUtil.DISTRICT_FATHER + "=?", new String[] { father }, null),
					DBUtil.DISTRICT_AREAID, DBUtil.DISTRICT_AREA);
			break;
		default:
			resultCode = 200;
			mTitleView.setText("选择省份");
			query(getContentResolver().query(DBUtil.CONTENT_URI_PROVINCE, null, null, null, null),
					DBUtil.PROVINCE_PROVINCE_ID, DBUtil.PROVINCE_NAME);
			break;
		}
		// The adapter is attached only after the query, so its first layout already sees the full
		// lists.
		mListView.setAdapter(new AddressAdapter());
	}

	/**
	 * 读出地区编码与名称，然后关闭游标
	 */
	private void query(Cursor cursor, String idColumn, String nameColumn) {
		// A null cursor leaves both lists empty, and the list shows no rows.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Each row's id and name are added together, keeping the two lists paired by
				// position.
				mIds.add(cursor.getString(cursor.getColumnIndex(idColumn)));
				mNames.add(cursor.getString(cursor.getColumnIndex(nameColumn)));
			}
			cursor.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private class AddressAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mNames.size();
		}

		@Override
		public Object getItem(int position) {
			return mNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are plain positions, matching the position indexing in the click handler.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused when the list offers one; a new row is inflated only
			// otherwise.
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectedAddressActivity.this).inflate(R.layout.listitem_address_layout, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(mNames.get(position));
			return convertView;
		}
	}
}
