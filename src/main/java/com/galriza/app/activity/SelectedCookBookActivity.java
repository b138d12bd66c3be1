/*
 * Shows a meal plan ("combo") fetched from the server and lets the user accept it or ask for
 * another. onCreate binds the views, then initDatas sends the stored auth token to
 * getFoodCombodyList. On status 1, responseHandler stores the combo in InWatchApp.app, in
 * ValueStorage and in the "user" preferences. It then fills the title, the per-meal calories
 * (initHots), the nutrient percentages (initEnergy) and the meal list (MyAdapter), all three of
 * which read the combo back from InWatchApp.app and so must run after setFoodCombody. The finish
 * view saves the combo with a timestamp and opens AddDietRecordActivity.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.view.ListViewForScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ValueStorage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择菜谱页面
 *
 */
public class SelectedCookBookActivity extends BaseActivity implements View.OnClickListener{

	private ImageView mBackView;
	private TextView mTurnView, tx_break, tx_lunch, tx_dinner, tx_add, btn_finish;
	private TextView tx_danbai, tx_water, tx_fat;
	private TextView tx_more, foodComName, recommand;
	private ListViewForScrollView mListView;
	private ScrollView mScrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cookbook_layout);
		initViews();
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
		mListView = (ListViewForScrollView) findViewById(R.id.list);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTurnView = (TextView) findViewById(R.id.btn_turn);
		
		tx_break = (TextView) findViewById(R.id.tx_break);
		tx_lunch = (TextView) findViewById(R.id.tx_lunch);
		tx_dinner = (TextView) findViewById(R.id.tx_dinner);
		tx_add = (TextView) findViewById(R.id.tx_add);
		btn_finish = (TextView) findViewById(R.id.btn_finish);

		tx_danbai = (TextView) findViewById(R.id.tx_danbai);
		tx_water = (TextView) findViewById(R.id.tx_water);
		tx_fat = (TextView) findViewById(R.id.tx_fat);
		tx_more = (TextView) findViewById(R.id.tx_more);

		foodComName = (TextView) findViewById(R.id.tx_cookbook_name);
		recommand = (TextView) findViewById(R.id.jian);

		mBackView.setOnClickListener(this);
		tx_more.setOnClickListener(this);
		mTurnView.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
		
		mScrollView = (ScrollView) findViewById(R.id.scrollview);
		mScrollView.smoothScrollTo(0, 0);
	}
	
	private void writeComingDate() {

	}
	
	private void initDatas() {
		// The auth token comes from the private "user" preferences; if none is stored, an empty
		// string is still sent.
		SharedPreferences spf = getSharedPreferences("user", MODE_PRIVATE);
		HttpRequestAPI.getFoodCombodyList(spf.getString("auth", ""), responseHandler);
	}
	
	/**
	 * Acts only when status is 1; any other status leaves the screen unchanged. A JSONException,
	 * such as a missing key, skips every step after it, so the adapter and figures may stay unset.
	 */
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(response.getInt("status") == 1){
					Log.d("ddd", response.toString());
					SharedPreferences spf = getSharedPreferences("user", MODE_PRIVATE);
					InWatchApp.app.setFoodCombody(response.getJSONObject("combo"));
					ValueStorage.put("combo", response.getString("combo"));
					String name = InWatchApp.app.getFoodCombody().getString("title");
					// The literal string "null" is treated like an empty title, because getString
					// turns a JSON null into that text; the fallback label is shown instead.
					if(name != null && !name.equals("") && !name.equals("null")){
						foodComName.setText(name);
					}else {
						foodComName.setText("营养菜谱");
					}
					// Only a combo status of "2" shows the recommend label; every other value
					// hides it.
					if(InWatchApp.app.getFoodCombody().getString("status").equals("2")){
						recommand.setVisibility(View.VISIBLE);
					}else{
						recommand.setVisibility(View.GONE);
					}
					spf.edit().putString("foodcom", response.getJSONObject("combo").toString()).commit();
					// A new adapter is built on each response, so tapping the refresh view
					// rebuilds the whole list.
					mListView.setAdapter(new MyAdapter());
					
					initHots();
					initEnergy();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 设置热量的摄入情况
	 */
	private void initHots() {
		// Finds the nutrition entry with id "1" and uses its quantity as the day's total; if no
		// entry matches, the loop leaves object on the last entry.
		JSONObject object = null;
		try {
			JSONArray energy = InWatchApp.app.getFoodCombody().getJSONArray("nutritions");
			for(int i=0;i<energy.length();i++){
				object = energy.getJSONObject(i);
				if(object.getString("id").equals("1"))break;
			}
			double total = Double.valueOf(object.getString("quantity"));
			// Each meal gets rate percent of the total, truncated to int: total 2000 with rates
			// 30, 40 and 20 gives 600, 800 and 400.
			String breakfast = String.valueOf((int)(Double.valueOf(InWatchApp.app.getFoodCombody().getString("breakfast_energy_rate")) * total / 100));
			String lunch = String.valueOf((int)(Double.valueOf(InWatchApp.app.getFoodCombody().getString("lunch_energy_rate")) * total / 100));
			String dinner = String.valueOf((int)(Double.valueOf(InWatchApp.app.getFoodCombody().getString("dinner_energy_rate")) * total / 100));
			// The extra meal gets whatever is left after the three meals: 2000 − 1800 = 200. With
			// total 1999 and rates 33, 33 and 34, the meals get 659, 659 and 679, leaving 2.
			String add = String.valueOf((int)(total - Double.valueOf(breakfast) - Double.valueOf(lunch) - Double.valueOf(dinner)));
			// A leftover below 5, such as the 2 from truncation, is shown as 0kcal.
			if(Integer.valueOf(add) < 5) tx_add.setText("0kcal");
			else tx_add.setText(add + "kcal");
			
			tx_break.setText(breakfast + "kcal");
			tx_lunch.setText(lunch + "kcal");
			tx_dinner.setText(dinner + "kcal");
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 设置三大营养元素
	 */
	private void initEnergy() {
		try {
			// The three rates are shown exactly as the server sends them, with a percent sign
			// appended.
			tx_danbai.setText(InWatchApp.app.getFoodCombody().getString("protein_energy_rate") + "%");
			tx_water.setText(InWatchApp.app.getFoodCombody().getString("carbohydrate_energy_rate") + "%");
			tx_fat.setText(InWatchApp.app.getFoodCombody().getString("fat_energy_rate") + "%");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists one row per meal named in "meals_consequence", showing up to three dishes for each,
	 * and opens a detail dialog when a dish is tapped.
	 */
	private class MyAdapter extends BaseAdapter{

		private String[] arr;
		
		public MyAdapter() {
			String str = null;
			try {
				str = InWatchApp.app.getFoodCombody().getString("meals_consequence");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// meals_consequence arrives as text like ["breakfast","lunch"]. Dropping the first and
			// last characters and splitting on commas gives entries that still carry their quotes,
			// such as "breakfast" in quotes.
			arr = str.substring(1, str.length()-1).split(",");
		}
		
		@Override
		public int getCount() {
			return arr.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		@SuppressLint("ViewHolder")
		public View getView(int position, View convertView, ViewGroup parent) {
			String title = arr[position];
			// A new row is inflated on every call and convertView is never reused.
			View view = LayoutInflater.from(SelectedCookBookActivity.this).inflate(R.layout.item_cookbook_layout, parent, false);
			// Even rows get a grey background, so rows 0, 2 and 4 are shaded.
			if(position % 2 == 0){
				view.setBackgroundColor(Color.parseColor("#e3e3e3"));
			}
			TextView tx_title = (TextView) view.findViewById(R.id.tx_title);
			TextView tx_food1 = (TextView) view.findViewById(R.id.tx_food1);
			TextView tx_food2 = (TextView) view.findViewById(R.id.tx_food2);
			TextView tx_food3 = (TextView) view.findViewById(R.id.tx_food3);
			TextView[] txArr = {tx_food1, tx_food2, tx_food3};			
			// Matches by substring, so "breakfast" hits "break". A name that matches none of the
			// five cases keeps the layout's default title.
			if(title.contains("break")){
				tx_title.setText("早餐");
			}else if(title.contains("lunch")){
				tx_title.setText("午餐");
			}else if(title.contains("dinner")){
				tx_title.setText("晚餐");
			}else if(title.contains("add")){
				tx_title.setText("加餐");
			}else if(title.contains("whole")){
				tx_title.setText("未知");
			}
			try {
				// Strips the quotes left by the split, so the key into "foods" is the bare meal
				// name.
				JSONArray foodList = InWatchApp.app.getFoodCombody().getJSONObject("foods").getJSONArray(title.substring(1, title.length() - 1));
				if(foodList != null){
					// 最多显示三个菜品
					for(int i=0;i<foodList.length() && i != 3;i++){
						final JSONObject foodObject = foodList.getJSONObject(i);
						 String foodName = foodObject.getString("title");
						 txArr[i].setText(foodName);
						 // Each dish captures its own foodObject, so its dialog shows that dish's
						 // title, materials and image.
						 txArr[i].setOnClickListener(new View.OnClickListener() {
							
							@Override
							@SuppressLint("NewApi")
							public void onClick(View v) {
								final AlertDialog dialog = new AlertDialog.Builder(SelectedCookBookActivity.this).create();
								View view = LayoutInflater.from(SelectedCookBookActivity.this).inflate(R.layout.dialog_food_detail_layout, null, true);
								TextView tv = (TextView) view.findViewById(R.id.tx_name);
								TextView detail = (TextView) view.findViewById(R.id.detail);
								ImageView img = (ImageView) view.findViewById(R.id.img);
								Button btn = (Button) view.findViewById(R.id.btn);
								
								try {
									tv.setText(foodObject.getString("title"));
									detail.setText(foodObject.getString("materials"));
									String imgurl = foodObject.getString("img_path");
									// img_path is relative and is joined to HttpManager.imgHost
									// with a slash. An empty path loads no image.
									if(imgurl != null && !imgurl.equals("")){
										imgurl = HttpManager.imgHost + "/" + imgurl;
										ImageLoader.getInstance().displayImage(imgurl, img);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								// Zero padding lets the inflated layout fill the dialog.
								dialog.setView(view, 0, 0, 0, 0);
								dialog.show();
								btn.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
							}
						});
					}
					return view;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return view;
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Result code 500 is what the caller receives when this screen is closed with back.
			setResult(500);
			finish();
			break;
		case R.id.btn_finish:
			// The next screen is started before this one saves the combo and finishes.
			startActivity(new Intent(this, AddDietRecordActivity.class));
			SharedPreferences spf = getSharedPreferences("user", MODE_PRIVATE);
			// Stored as the combo JSON, then "&", then the wall-clock millis, under a per-user key.
			spf.edit().putString("combo" + InWatchApp.app.getLoginUser().furuiId, InWatchApp.app.getFoodCombody() + "&" + System.currentTimeMillis()).commit();
			finish();
			break;
		case R.id.btn_turn:
			// Repeats the request; the response replaces the title, figures and list.
			initDatas();
			break;
		case R.id.tx_more:
			startActivity(new Intent(this, FoodDetailActivity.class));
			break;
		default:
			break;
		}
	}
	

}
