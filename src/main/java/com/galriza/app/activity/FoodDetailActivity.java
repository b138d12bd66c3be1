/*
 * Reads the cached combo from InWatchApp and flattens its foods into two parallel lists, one row
 * per dish, which FoodAdapter then shows. Meals follow the order in meals_consequence. Each meal's
 * label is set only on its first dish, so the adapter shows it as a section heading.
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

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.HttpManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜谱详情：按 meals_consequence 的顺序列出当前菜谱（InWatchApp.getFoodCombody()）每一餐的全部菜品，
 * 每个菜品显示名称、用料和图片。
 */
public class FoodDetailActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBackView;
	private TextView mTitleView;
	private ListView mListView;

	/**
	 * 每一行一个菜品；meal 为该餐名称，只在这一餐的第一个菜品上显示
	 */
	private List<String> mMeals = new ArrayList<String>();
	/**
	 * Shares indexes with mMeals: mFoods.get(i) is the dish and mMeals.get(i) is its heading or
	 * null.
	 */
	private List<JSONObject> mFoods = new ArrayList<JSONObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_food_detail_layout);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mListView = (ListView) findViewById(R.id.list);
		mBackView.setOnClickListener(this);
		initDatas();
	}

	private void initDatas() {
		JSONObject combo = InWatchApp.app.getFoodCombody();
		try {
			String name = combo.getString("title");
			// An empty title or the text null falls back to the default title.
			if (name != null && !name.equals("") && !name.equals("null")) {
				mTitleView.setText(name);
			} else {
				mTitleView.setText("营养菜谱");
			}
			// meals_consequence is read as a string and parsed again as an array of meal keys.
			JSONArray meals = new JSONArray(combo.getString("meals_consequence"));
			JSONObject foods = combo.getJSONObject("foods");
			for (int i = 0; i < meals.length(); i++) {
				String meal = meals.getString(i);
				JSONArray foodList = foods.optJSONArray(meal);
				// A meal key with no dish array under foods adds no rows.
				if (foodList == null) {
					continue;
				}
				for (int j = 0; j < foodList.length(); j++) {
					// For example, a breakfast key with three dishes adds the headings 早餐, null,
					// null.
					mMeals.add(j == 0 ? getMealName(meal) : null);
					mFoods.add(foodList.getJSONObject(j));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mListView.setAdapter(new FoodAdapter());
	}

	/**
	 * 餐次名称，与选择菜谱页面的对应关系相同
	 */
	private String getMealName(String meal) {
		// Checks run in order and the first match wins, so a key that contains both break and add
		// is labeled 早餐.
		if (meal.contains("break")) {
			return "早餐";
		} else if (meal.contains("lunch")) {
			return "午餐";
		} else if (meal.contains("dinner")) {
			return "晚餐";
		} else if (meal.contains("add")) {
			return "加餐";
		}
		return "未知";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	private class FoodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFoods.size();
		}

		@Override
		public Object getItem(int position) {
			return mFoods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(FoodDetailActivity.this).inflate(R.layout.listitem_food_detail_layout, parent, false);
			}
			TextView meal = (TextView) convertView.findViewById(R.id.tx_title);
			TextView name = (TextView) convertView.findViewById(R.id.tx_name);
			TextView detail = (TextView) convertView.findViewById(R.id.detail);
			ImageView img = (ImageView) convertView.findViewById(R.id.img);

			// Rows are recycled, so the heading's visibility is set in both branches.
			if (mMeals.get(position) != null) {
				meal.setVisibility(View.VISIBLE);
				meal.setText(mMeals.get(position));
			} else {
				meal.setVisibility(View.GONE);
			}
			JSONObject food = mFoods.get(position);
			name.setText(food.optString("title"));
			detail.setText(food.optString("materials"));
			// img_path 是相对路径，拼在 HttpManager.imgHost 之后
			String imgurl = food.optString("img_path");
			// Clearing the old image first keeps a recycled row from showing the previous dish's
			// picture when this dish has none or is still loading.
			img.setImageDrawable(null);
			if (!imgurl.equals("") && !imgurl.equals("null")) {
				ImageLoader.getInstance().displayImage(HttpManager.imgHost + "/" + imgurl, img);
			}
			return convertView;
		}
	}
}
