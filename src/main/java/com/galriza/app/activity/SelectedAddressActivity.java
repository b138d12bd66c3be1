/*
 * Lets the user drill down from province to city to district, with each level read from a content
 * provider and shown through one shared name list. level records which typed list mNames currently
 * mirrors, and onItemClick switches on it to decide whether a tap loads the next level or ends the
 * screen. The chosen province and city stay in mProvince and mCity, so queryCity needs mProvince
 * set first and queryDistrict needs mCity. The title-bar button and the system back key both go
 * through goBack.
 */
package com.galriza.app.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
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
import com.galriza.app.data.common.model.City;
import com.galriza.app.data.common.model.District;
import com.galriza.app.data.common.model.Province;
import com.galriza.app.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：省份 → 城市 → 区县，逐级从 AreaProvider 读取。选定区县后以结果码 200 返回
 * Serializable 的 province、city、district；返回键退回上一级，在省份一级时关闭页面。
 */
public class SelectedAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Values of level; onItemClick and goBack switch on them.
	 */
	private static final int LEVEL_PROVINCE = 0;
	private static final int LEVEL_CITY = 1;
	private static final int LEVEL_DISTRICT = 2;

	private ImageView mBackView;
	private TextView mTitleView;
	private TextView mAddressView;
	private ListView mListView;
	private ContentResolver mResolver;
	private AddressAdapter mAdapter;

	/**
	 * Starts at the province level. Each query method sets it after filling its list, so it names
	 * the list that mNames was last built from.
	 */
	private int level = LEVEL_PROVINCE;
	private List<Province> mProvinceList = new ArrayList<Province>();
	private List<City> mCityList = new ArrayList<City>();
	private List<District> mDistrictList = new ArrayList<District>();
	/**
	 * 当前一级显示的名称，与上面三个列表之一同序
	 */
	private List<String> mNames = new ArrayList<String>();

	/**
	 * Parent selections: their ids filter the city and district queries, and their names fill the
	 * address line.
	 */
	private Province mProvince;
	private City mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selected_address_layout);
		initViews();
		mResolver = getContentResolver();
		queryProvince();
	}

	private void initViews() {
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mAddressView = (TextView) findViewById(R.id.tx_address);
		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new AddressAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mBackView.setOnClickListener(this);
	}

	private void queryProvince() {
		mProvinceList.clear();
		mNames.clear();
		Cursor cursor = mResolver.query(DBUtil.CONTENT_URI_PROVINCE, null, null, null, null);
		// With a null cursor the list stays empty, yet the level, title and adapter are still
		// updated below, so the screen shows no rows rather than stale ones.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Province province = new Province();
				province.setId(cursor.getString(cursor.getColumnIndex(DBUtil.PROVINCE_PROVINCE_ID)));
				province.setName(cursor.getString(cursor.getColumnIndex(DBUtil.PROVINCE_NAME)));
				mProvinceList.add(province);
				mNames.add(province.getName());
			}
			cursor.close();
		}
		level = LEVEL_PROVINCE;
		mTitleView.setText("选择省份");
		mAddressView.setText("");
		mAdapter.notifyDataSetChanged();
		// Scrolls back to the top, because the same ListView is reused for every level.
		mListView.setSelection(0);
	}

	private void queryCity() {
		mCityList.clear();
		mNames.clear();
		// Cities are filtered by the parent province id held in the FATHER column.
		Cursor cursor = mResolver.query(DBUtil.CONTENT_URI_CITY, null, DBUtil.FATHER + "=?", new String[] { mProvince.getId() }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				City city = new City();
				city.setId(cursor.getString(cursor.getColumnIndex(DBUtil.CITY_ID)));
				city.setName(cursor.getString(cursor.getColumnIndex(DBUtil.CITY)));
				mCityList.add(city);
				mNames.add(city.getName());
			}
			cursor.close();
		}
		level = LEVEL_CITY;
		mTitleView.setText("选择城市");
		mAddressView.setText(mProvince.getName());
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}

	private void queryDistrict() {
		mDistrictList.clear();
		mNames.clear();
		Cursor cursor = mResolver.query(DBUtil.CONTENT_URI_AREA, null, DBUtil.DISTRICT_FATHER + "=?", new String[] { mCity.getId() }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				District district = new District();
				district.setId(cursor.getString(cursor.getColumnIndex(DBUtil.DISTRICT_AREAID)));
				district.setName(cursor.getString(cursor.getColumnIndex(DBUtil.DISTRICT_AREA)));
				mDistrictList.add(district);
				mNames.add(district.getName());
			}
			cursor.close();
		}
		level = LEVEL_DISTRICT;
		mTitleView.setText("选择区县");
		// Province and city names are joined with no separator for the address line.
		mAddressView.setText(mProvince.getName() + mCity.getName());
		mAdapter.notifyDataSetChanged();
		mListView.setSelection(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (level) {
		case LEVEL_PROVINCE:
			// position indexes the typed list directly, because mNames was built from it in the
			// same order.
			mProvince = mProvinceList.get(position);
			queryCity();
			break;
		case LEVEL_CITY:
			mCity = mCityList.get(position);
			queryDistrict();
			break;
		case LEVEL_DISTRICT:
			// A district tap ends the screen, so the stored province and city are the ones that
			// led to this district list.
			Intent data = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("province", mProvince);
			bundle.putSerializable("city", mCity);
			bundle.putSerializable("district", mDistrictList.get(position));
			data.putExtras(bundle);
			setResult(200, data);
			finish();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			goBack();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The system back key goes up one level instead of closing the screen right away.
		goBack();
	}

	/**
	 * 退回上一级；在省份一级时关闭页面，不带结果
	 */
	private void goBack() {
		switch (level) {
		case LEVEL_DISTRICT:
			// Going up re-runs the query rather than keeping the earlier list, using the mProvince
			// that is still stored.
			queryCity();
			break;
		case LEVEL_CITY:
			queryProvince();
			break;
		default:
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(SelectedAddressActivity.this).inflate(R.layout.listitem_address_layout, parent, false);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(mNames.get(position));
			return convertView;
		}
	}
}
