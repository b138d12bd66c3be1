/*
 * Collects a person's address, allergy notes, marital and living-alone flags and birth date, then
 * hands them on as one UserInfoDetail. The "from" extra sets the mode: when it is "own", the form
 * is prefilled from the cached login user and saving posts the data to the server through
 * mHandler; any other value, or no extras at all, makes saving return the data to the caller with
 * result code 10001. Address parts are chosen in SelectedAddressActivity, and each result opens
 * the next level's picker. The id and name fields and the two flag ints are written by listeners
 * and results, read by commit, and copied back into the login user after a successful post.
 */
package com.galriza.app.newui.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.data.common.model.Allergy;
import com.galriza.app.data.common.model.UserInfoDetail;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.JsonUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddInfoActivity extends BaseActivity{

	private ImageView mBack;
	private TextView mTitle;
	private TextView mSave;
	private TextView mProvince;
	private TextView mCity;
	private TextView mDistrict;
	private EditText mAllergyAnim,mAllergyDrug,mAllergyFood,mAllergyOther;
	private TextView mBirth;
	private CheckBox mMarriedCbox,mNoMarriedCbox;
	private CheckBox mAloneCbox,mNoAloneCbox;
	private View mMarried, mNoMarry, mAlone, mNoAlone;
	private TextView mNcdShow;
	
	private ImageView mErrorProvince;
	private ImageView mErrorBirth;
	
	
	/**
	 * Ids are sent to the server, while names are only shown and cached; a new province blanks the
	 * city and district fields, and a new city blanks the district fields.
	 */
	private String provinceId;
	private String provinceName;
	private String cityId;
	private String cityName;
	private String districtId;
	private String districtName;
	/**
	 * 1 or 0 as sent by commit; the default 1 is sent unless a cached value or a tap changes it.
	 */
	private int isMarried = 1;
	private int isAlone = 1;
	
	private Dialog mProgressDialog;
	
	private UserInfoDetail userInfoDetail;
	
	
	/**
	 * Holds the birth date as yyyy-MM-dd and is set only by onDateSetListener; initDatas never
	 * fills it from the cached user, so it stays null until a date is picked.
	 */
	private String mBirthString;
	
	private boolean isMyself = false;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the mode across recreation, though initDatas below recomputes it from the
		// launch intent.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("isMyself")) {
				isMyself = savedInstanceState.getBoolean("isMyself");
			}
		}
		// Views must be bound before listeners are attached and before initDatas writes text into
		// them.
		setContentView(R.layout.activity_add_info);
		initViews();
		initEvents();
		initDatas();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a progress dialog opened by mHandler from outliving the activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isMyself", isMyself);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The "data" extra arrives when this activity is brought forward again, and its string
		// replaces the list shown in mNcdShow.
		super.onNewIntent(intent);
		L.d("OnNewIntent");
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.containsKey("data")) {
				String ncd = bundle.getString("data");
				mNcdShow.setText(ncd);
			}
		}
	}
	
	private void initDatas() {
		mTitle.setText("个人资料完善");
		// The ncd row appears only in own mode; every other path hides it and returns before the
		// cache is read.
		if (getIntent().getExtras() == null) {
			findViewById(R.id.viewNcd).setVisibility(View.GONE);
			isMyself = false;
			return;
		}
		if (getIntent().getExtras().containsKey("from")) {
			if (getIntent().getExtras().getString("from").equals("own")) {
				findViewById(R.id.viewNcd).setVisibility(View.VISIBLE);
				isMyself = true;
			} else {
				findViewById(R.id.viewNcd).setVisibility(View.GONE);
				isMyself = false;
				return;
			}
		} else {
			findViewById(R.id.viewNcd).setVisibility(View.GONE);
			isMyself = false;
			return;
		}
		// Prefills each field only where the cached login user has a non-empty value, so blank
		// cache entries leave the layout defaults as they are.
		if (isMyself) {
			//缓存处理
			if (!StringUtils.isEmpty(InWatchApp.app.getLoginUser().provinceName)) {
				mProvince.setText(InWatchApp.app.getLoginUser().provinceName);
				provinceId = InWatchApp.app.getLoginUser().province;
				provinceName = InWatchApp.app.getLoginUser().provinceName;
			}
			if (!StringUtils.isEmpty(InWatchApp.app.getLoginUser().cityName)) {
				mCity.setText(InWatchApp.app.getLoginUser().cityName);
				cityId = InWatchApp.app.getLoginUser().city;
				cityName = InWatchApp.app.getLoginUser().cityName;
			}
			if (!StringUtils.isEmpty(InWatchApp.app.getLoginUser().districtName)) {
				mDistrict.setText(InWatchApp.app.getLoginUser().districtName);
				districtId = InWatchApp.app.getLoginUser().district;
				districtName = InWatchApp.app.getLoginUser().districtName;
			}
			if ((InWatchApp.app.getLoginUser().allergy_data != null) && !TextUtils.isEmpty(InWatchApp.app.getLoginUser().allergy_data.getAllergic_history_food())) {
				mAllergyFood.setText(InWatchApp.app.getLoginUser().allergy_data.getAllergic_history_food());
			}
			if ((InWatchApp.app.getLoginUser().allergy_data != null) && !TextUtils.isEmpty(InWatchApp.app.getLoginUser().allergy_data.getAllergic_history_animal_plant())) {
				mAllergyAnim.setText(InWatchApp.app.getLoginUser().allergy_data.getAllergic_history_animal_plant());
			}
			if ((InWatchApp.app.getLoginUser().allergy_data != null) && !TextUtils.isEmpty(InWatchApp.app.getLoginUser().allergy_data.getAllergic_history_drug())) {
				mAllergyDrug.setText(InWatchApp.app.getLoginUser().allergy_data.getAllergic_history_drug());
			}
			if ((InWatchApp.app.getLoginUser().allergy_data != null) && !TextUtils.isEmpty(InWatchApp.app.getLoginUser().allergy_data.getAllergic_history_other())) {
				mAllergyOther.setText(InWatchApp.app.getLoginUser().allergy_data.getAllergic_history_other());
			}
			// Any value other than "0" is treated as married, but isMarried is left at its default
			// 1 rather than assigned.
			if (!StringUtils.isEmpty(InWatchApp.app.getLoginUser().marital)) {
				if (InWatchApp.app.getLoginUser().marital.equals("0")) {
					isMarried = 0;
					mNoMarriedCbox.setChecked(true);
					mMarriedCbox.setChecked(false);
				} else {
					mMarriedCbox.setChecked(true);
					mNoMarriedCbox.setChecked(false);
				}
			}
			if (!StringUtils.isEmpty(InWatchApp.app.getLoginUser().is_alone)) {
				if (InWatchApp.app.getLoginUser().is_alone.equals("0")) {
					isAlone = 0;
					mNoAloneCbox.setChecked(true);
					mAloneCbox.setChecked(false);
				} else {
					mAloneCbox.setChecked(true);
					mNoAloneCbox.setChecked(false);
				}
			}
			// Joins each entry's ncd_name with two spaces, so entries A and B give "A  B  "; an
			// entry without that key is skipped after its stack trace is printed.
			if (InWatchApp.app.getLoginUser().ncdList != null) {
				StringBuilder sb= new StringBuilder();
				for (int i = 0; i < InWatchApp.app.getLoginUser().ncdList.length(); i++) {
					try {
						sb.append(InWatchApp.app.getLoginUser().ncdList.getJSONObject(i).getString("ncd_name"));
						sb.append("  ");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				mNcdShow.setText(sb);
				return;
			}
		}
		
	}
	
	private void initEvents() {
		mBack.setOnClickListener(mViewOnclickListener);
		mSave.setOnClickListener(mViewOnclickListener);
		mProvince.setOnClickListener(mViewOnclickListener);
		mCity.setOnClickListener(mViewOnclickListener);
		mDistrict.setOnClickListener(mViewOnclickListener);
		mNcdShow.setOnClickListener(mViewOnclickListener);
		mMarried.setOnClickListener(mViewOnclickListener);
		mAlone.setOnClickListener(mViewOnclickListener);
		mNoMarry.setOnClickListener(mViewOnclickListener);
		mNoAlone.setOnClickListener(mViewOnclickListener);
		mBirth.setOnClickListener(mViewOnclickListener);
	}
	
	private void initViews() {
		mBack = (ImageView) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mSave = (TextView) findViewById(R.id.iv_right);
		mProvince = (TextView) findViewById(R.id.province);
		mCity = (TextView) findViewById(R.id.city);
		mDistrict = (TextView) findViewById(R.id.district);
		mAllergyAnim = (EditText) findViewById(R.id.allergy_anim);
		mAllergyDrug = (EditText) findViewById(R.id.allergy_drug);
		mAllergyFood = (EditText) findViewById(R.id.allergy_food);
		mAllergyOther = (EditText) findViewById(R.id.allergy_other);
		mBirth = (TextView) findViewById(R.id.birth); 
		
		mMarried = findViewById(R.id.married);
		mNoMarry = findViewById(R.id.no_marry);
		mAlone = findViewById(R.id.alone);
		mNoAlone = findViewById(R.id.no_alone);
		mNcdShow = (TextView) findViewById(R.id.ncdlist);
		mMarriedCbox = (CheckBox) findViewById(R.id.checkbox_married);
		mNoMarriedCbox = (CheckBox) findViewById(R.id.checkbox_no_married);
		mAloneCbox = (CheckBox) findViewById(R.id.checkbox_alone);
		mNoAloneCbox = (CheckBox) findViewById(R.id.checkbox_no_alone);
		
		mErrorProvince = (ImageView) findViewById(R.id.error_province);
		mErrorBirth = (ImageView) findViewById(R.id.error_birth);
		
		// The watchers are attached before initDatas prefills text, so cached values already
		// update the error icons.
		mProvince.addTextChangedListener(mProvinceWatcher);
		mCity.addTextChangedListener(mProvinceWatcher);
		mDistrict.addTextChangedListener(mProvinceWatcher);
		
		mBirth.addTextChangedListener(mBirthWatcher);
		
		mSave.setText("保存");
	}
	
	/**
	 * One listener serves every clickable view, dispatching on the view id.
	 */
	private View.OnClickListener mViewOnclickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.province:
				{
					Intent intent = new Intent(AddInfoActivity.this, SelectedAddressActivity.class);
					intent.putExtra("tag", 100);
					startActivityForResult(intent, 10);
				}
				break;
			case R.id.city:
				{
					// Cities are listed by parent province id, so a city can't be picked before a
					// province; the district case below likewise needs a city.
					if (StringUtils.isEmpty(provinceId)) {
						ToastUtil.showToast(AddInfoActivity.this, "请先选择省份");
						break;
					}
					Intent intent = new Intent(AddInfoActivity.this, SelectedAddressActivity.class);
					intent.putExtra("tag", 101);
					intent.putExtra("father", provinceId);
					startActivityForResult(intent, 11);
				}
				break;
			case R.id.district:
				{
					if (StringUtils.isEmpty(cityId)) {
						ToastUtil.showToast(AddInfoActivity.this, "请先选择所在城市");
						break;
					}
					Intent intent = new Intent(AddInfoActivity.this, SelectedAddressActivity.class);
					intent.putExtra("tag", 102);
					intent.putExtra("father", cityId);
					startActivityForResult(intent, 12);
				}
				break;
				
			case R.id.birth:
				{
	
					// The picker opens at today's date and can only be closed with a choice, which
					// keeps it from being dismissed by a tap outside.
					DatePickerDialog dlg = new DatePickerDialog(AddInfoActivity.this, onDateSetListener, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
					dlg.setCancelable(false);
					dlg.setCanceledOnTouchOutside(false);
					dlg.show();
				}
				break;
			case R.id.married:
				{
					// Each tap sets the flag and both boxes together, so exactly one box of the
					// pair is checked.
					isMarried = 1;
					mMarriedCbox.setChecked(true);
					mNoMarriedCbox.setChecked(false);
				}
				break;
			case R.id.no_marry:
				{
					isMarried = 0;
					mMarriedCbox.setChecked(false);
					mNoMarriedCbox.setChecked(true);
				}
				break;
			case R.id.alone:
				{
					isAlone = 1;
					mAloneCbox.setChecked(true);
					mNoAloneCbox.setChecked(false);
				}
				break;
			case R.id.no_alone:
				{
					isAlone = 0;
					mAloneCbox.setChecked(false);
					mNoAloneCbox.setChecked(true);
				}
				break;
			case R.id.ncdlist:
				{
					Intent intent = new Intent(AddInfoActivity.this, FuruiWebActivity.class);
					intent.putExtra("contentType", 1);
					// Opens a web page for editing the list; the result may come back through
					// onNewIntent.
					intent.putExtra("loadURL", HttpManager.host+"/ncd/edit?flag=2");
					intent.putExtra("title", "慢病编辑");
					startActivity(intent);
				}
				break;
			case R.id.btn_back:
				finish();
				break;
			case R.id.iv_right:
				commit();
				break;
			default:
				break;
			}
		}
	};
	
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			String dateStr = year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日";
			Calendar cd = Calendar.getInstance();
			cd.set(Calendar.YEAR, year);
			cd.set(Calendar.MONTH, monthOfYear);
			cd.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			mBirthString = sdf.format(cd.getTime());
			mBirth.setText(dateStr);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Branches on resultCode rather than requestCode: 200 is a province, 300 a city and 400 a
		// district. Any other code, such as a cancelled pick, changes nothing.
		if (resultCode == 200) {
			//选择省份
			if (data != null && data.getExtras() != null) {
				// Picking the same province again does nothing. A different one clears the lower
				// levels so that a stale city id is never sent with a new province.
				if (!TextUtils.equals(provinceId, data.getExtras().getString("id"))) {
					cityId = "";
					cityName = "";
					districtId = "";
					districtName = "";
					provinceId = data.getExtras().getString("id");
					provinceName = data.getExtras().getString("name");
					mProvince.setText(provinceName);
					mCity.setText("");
					mDistrict.setText("");
					
					//进入相应的城市选择
					Intent intent = new Intent(AddInfoActivity.this, SelectedAddressActivity.class);
					intent.putExtra("tag", 101);
					intent.putExtra("father", provinceId);
					intent.putExtra("father_name", provinceName);
					startActivityForResult(intent, 11);
				}
			}
		} else if (resultCode == 300){
			if (data != null && data.getExtras() != null) {
				if (!TextUtils.equals(cityId, data.getExtras().getString("id"))) {
					districtId = "";
					districtName = "";
					cityId = data.getExtras().getString("id");
					cityName = data.getExtras().getString("name");
					mCity.setText(cityName);
					mDistrict.setText("");
					
					//进入相应的区县选择
					Intent intent = new Intent(AddInfoActivity.this, SelectedAddressActivity.class);
					intent.putExtra("tag", 102);
					intent.putExtra("father", cityId);
					intent.putExtra("father_name", cityName);
					startActivityForResult(intent, 12);
				}
			} 
		} else if (resultCode == 400) {
			if (data != null && data.getExtras() != null) {
				// The district is the last level, so it is stored without comparison or further
				// chaining.
				districtId = data.getExtras().getString("id");
				districtName = data.getExtras().getString("name");
				mDistrict.setText(districtName);
			}
		}
	}
	
	
	/**
	 * Builds a new UserInfoDetail from the current fields on each call, so the last value of every
	 * field wins.
	 */
	protected void commit() {
		String allergyFood = mAllergyFood.getText().toString();
		String allergyAnim = mAllergyAnim.getText().toString();
		String allergyDrug = mAllergyDrug.getText().toString();
		String allergyOther = mAllergyOther.getText().toString();
		userInfoDetail = new UserInfoDetail();
		//填充信息
		userInfoDetail.setProvince(provinceId);
		userInfoDetail.setCity(cityId);
		userInfoDetail.setDistrict(districtId);
		Allergy allergy = new Allergy();
		allergy.setAllergic_history_food(allergyFood);
		allergy.setAllergic_history_animal_plant(allergyAnim);
		allergy.setAllergic_history_drug(allergyDrug);
		allergy.setAllergic_history_other(allergyOther);
		userInfoDetail.setAllergy_data(allergy);
		userInfoDetail.setMarital(isMarried);
		userInfoDetail.setIs_alone(isAlone);
		userInfoDetail.setBirth(mBirthString);
		//检查数据信息
		String ret = userInfoDetail.checkInfo();
		if (!TextUtils.isEmpty(ret)) {
			ToastUtil.showToast(AddInfoActivity.this, ret);
			return;
		}
		
		// Own mode posts and finishes only after the server confirms. Otherwise the detail is
		// returned as JSON under "user" with result code 10001, and the caller reads it.
		if (isMyself) {
			HttpRequestAPI.addPatientInfo(getAuth(), JsonUtil.convertToJson(userInfoDetail), mHandler);
		} else {
			//数据提交
			Intent intent = new Intent(AddInfoActivity.this, ServicePackActivity.class);
			intent.putExtra("user", JsonUtil.convertToJson(userInfoDetail));
			setResult(10001, intent);
			finish();
		}
		
	}
	
	/**
	 * mHandler keeps the cached login user in step with the server: on an "ok" status it copies
	 * the values just sent into the cache, saves it and closes the screen.
	 */
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		
		@Override
		public void onStart() {
			// The progress dialog is built once and reused on later saves.
			if (mProgressDialog == null) {
				mProgressDialog = ToastUtils.showToastDialogNoClose(AddInfoActivity.this, "正在保存资料...", 1, true);
			} else {
				mProgressDialog.show();
			}
		}
		
		@Override
		public void onSuccess(JSONObject response) {
			if (mProgressDialog != null) mProgressDialog.dismiss();
			try {
				String status = response.getString("status");
				// Any other status leaves the dialog dismissed and the screen open, so the user
				// can retry.
				if (status.equals("ok")) {
					//更新user信息UserInfoDetail
					InWatchApp.app.getLoginUser().province = userInfoDetail.getProvince();
					// Names are taken from the activity fields, because userInfoDetail holds only
					// the ids.
					InWatchApp.app.getLoginUser().provinceName = provinceName;
					InWatchApp.app.getLoginUser().cityName = cityName;
					InWatchApp.app.getLoginUser().districtName = districtName;
					InWatchApp.app.getLoginUser().city = userInfoDetail.getCity();
					InWatchApp.app.getLoginUser().district = userInfoDetail.getDistrict();
					InWatchApp.app.getLoginUser().allergy_data = userInfoDetail.getAllergy_data();
					// Stored as a string because initDatas compares these cached flags with "0".
					InWatchApp.app.getLoginUser().marital = userInfoDetail.getMarital() + "";//婚姻状况
					InWatchApp.app.getLoginUser().is_alone = userInfoDetail.getIs_alone() + "";
					UserInfo.saveUser();
					AddInfoActivity.this.finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			// A failed request only removes the progress dialog; the entered data stays in the
			// form.
			if (mProgressDialog != null) mProgressDialog.dismiss();
		}
	};
	
	private TextWatcher mProvinceWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The icon shows while any of the three address levels is empty; a new province blanks
			// city and district, so it shows again until a district is chosen.
			if (mProvince.getText().length() == 0 || mCity.getText().length() == 0 || mDistrict.getText().length() == 0) {
				mErrorProvince.setVisibility(View.VISIBLE);
			} else {
				mErrorProvince.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	private TextWatcher mBirthWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// mBirth is filled only by the date picker, so the icon hides once a date is chosen.
			if (mBirth.getText().length() == 0) {
				mErrorBirth.setVisibility(View.VISIBLE);
			} else {
				mErrorBirth.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};
}
