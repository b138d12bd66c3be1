/*
 * Shows one doctor's profile from a JSON string passed in the launching intent under "doctor". The
 * screen shows a name, star rating, hospital name and address, a combined location line, an
 * introduction and a rounded avatar. onCreate runs initViews, initDatas and initEvents, and only
 * then builds the image options. The avatar load is posted 20 ms later, so options is already set
 * when loadImage runs on the main thread. The shared listener scales and rounds the loaded bitmap
 * into mPhotoView, and the back button closes the screen.
 */
package com.galriza.app.moreui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.widget.MyRatingBar;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.util.ImageUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDoctorInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTopTitleView;
	private TextView mNameView;
	private TextView mUnitNameView;
	private TextView mUnitAddrView;
	private MyRatingBar mRatingBar;
	private TextView mNoteView;
	/**
	 * The parsed doctor JSON. It is only read inside initDatas.
	 */
	private JSONObject mObject;
	private ImageView mPhotoView;
	private DisplayImageOptions options;
	private TextView mFamilyAddr;
	private TextView mTitleView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_doctor_info_layout);
		
		initViews();
		initDatas();
		initEvents();
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
	}
	
	private void initViews() {
		mPhotoView = (ImageView) findViewById(R.id.my_pic);
		mTopTitleView = (TextView) findViewById(R.id.tv_title);
		mNameView = (TextView) findViewById(R.id.name);
		mUnitNameView = (TextView) findViewById(R.id.unitname);
		mUnitAddrView = (TextView) findViewById(R.id.unitaddr);
		mFamilyAddr = (TextView) findViewById(R.id.familyaddr);
		mRatingBar = (MyRatingBar) findViewById(R.id.level);
		mNoteView = (TextView) findViewById(R.id.note);
		mTitleView = (TextView) findViewById(R.id.title);
	}
	
	@SuppressWarnings("deprecation")
	private void initDatas() {
		try {
			mTopTitleView.setText("医生信息");
			// Every field is read with getString or getInt, which throw when a key is absent. Any
			// missing key jumps to the catch and shows a failure toast. Views set before that read
			// keep their new text, and later ones keep their layout text.
			mObject = new JSONObject(getIntent().getExtras().getString("doctor"));
			final String avatar = mObject.getString("avatar");
			String name = mObject.getString("doctor_realname");
			int star = mObject.getInt("doctor_star");
			String unit_name = mObject.getString("hospital_title");
			String unit_province = mObject.getString("hospital_province");
			String unit_city = mObject.getString("hospital_city");
			String unit_district = mObject.getString("hospital_district");
			String unit_addr = mObject.getString("hospital_address");
			String province = mObject.getString("province");
			String city = mObject.getString("city");
			String district = mObject.getString("area");
			String address = mObject.getString("address");
			String note = mObject.getString("introduce");
			// The parts are joined without separators, skipping any that are empty or the text
			// "null". For example, province "A", city "null", district "C" and address "D" give
			// "ACD".
			String location = "";
			if(!TextUtils.isEmpty(province) && !province.equals("null")){
				location += province;
			}
			if(!TextUtils.isEmpty(city) && !city.equals("null")){
				location += city;
			}
			if(!TextUtils.isEmpty(district) && !district.equals("null")){
				location += district;
			}
			if(!TextUtils.isEmpty(address) && !address.equals("null")){
				location += address;
			}
			// The value is appended after two spaces to the label text already in the layout. The
			// unit name, unit address and note lines below follow the same pattern.
			mFamilyAddr.setText(mFamilyAddr.getText().toString() + "  " +location);
			if(!TextUtils.isEmpty(avatar) && !avatar.equals("null")){
				// Deferred until after onCreate returns, because options is only built at its end.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getImageLoader().loadImage(avatar, options, listener);
					}
				}, 20);
			}
			// Only emptiness is checked here, so an empty name leaves the layout text in place.
			if(!TextUtils.isEmpty(name)){
				mNameView.setText(name);
			}
			mTitleView.setText("医管家");
			// The star value from the JSON goes straight to the rating bar as its progress.
			mRatingBar.setProgress(star);
			if(!TextUtils.isEmpty(unit_name) && !unit_name.equals("null")){
				mUnitNameView.setText(mUnitNameView.getText().toString() + "  " + unit_name);
			}else{
				mUnitNameView.setText(mUnitNameView.getText().toString() + "  " + "暂无工作单位");
			}
			// Only hospital_address decides which branch runs. When it is present, province, city
			// and district are prefixed to it without separators.
			if(!TextUtils.isEmpty(unit_addr) && !unit_addr.equals("null")){
				mUnitAddrView.setText(mUnitAddrView.getText().toString() + "  " + unit_province + unit_city + unit_district + unit_addr);
			}else{
				mUnitAddrView.setText(mUnitAddrView.getText().toString() + "  " + "暂无单位地址");
			}
			if(!TextUtils.isEmpty(note) && !note.equals("null")){
				mNoteView.setText(mNoteView.getText().toString() + "  " + note);
			}else{
				mNoteView.setText(mNoteView.getText().toString() + "  " + "暂无详细介绍");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtil.showToast(MyDoctorInfoActivity.this, "获取医生信息失败");
		}
	}
	
	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}
	
	 /**
	  * Start, failure and cancel are ignored, so mPhotoView keeps its layout image in those cases.
	  * It writes to mPhotoView directly, because loadImage is called without a target view.
	  */
	 private ImageLoadingListener listener = new ImageLoadingListener() {
	        @Override
	        public void onLoadingStarted(String imageUri, View view) {

	        }

	        @Override
	        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	        }

	        @Override
	        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	        	if(loadedImage != null){
    				// Scales to a square of map_photo_size on both sides, then rounds it with a
    				// radius of half the scaled width. For example, a 100 px side gives radius 50.
    				Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int)getResources().getDimension(R.dimen.map_photo_size), (int)getResources().getDimension(R.dimen.map_photo_size), false);
    				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth()/2,-1);
    				// The scaled copy is recycled only when it is a new bitmap, because the loaded
    				// one may still be held by the loader's cache.
    				if (btm != loadedImage)
    				    btm.recycle();
    				mPhotoView.setImageBitmap(null);
    				mPhotoView.setImageBitmap(btm1);
    			}
	        }

	        @Override
	        public void onLoadingCancelled(String imageUri, View view) {

	        }
	    };
}
