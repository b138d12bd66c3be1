/*
 * Shows a suggested food combo for each meal taken from the app-wide combo JSON
 * (InWatchApp.app.getFoodCombody()), lets the user pick a portion multiplier on a wheel, and
 * records the choice. initView turns the "meals_consequence" text into meal tabs, then selects the
 * first tab; initComboData fills up to three food slots for the chosen meal and calls setHots,
 * which derives that meal's per-portion energy and nutrients from the day's nutrition totals and
 * the meal's energy rate. The wheel listener scales those per-portion values, and the finish
 * button uploads the choice, stores an EventLog, updates day indicators and closes. Fields such as
 * mArray, currentId, period and mKcal are shared across these steps, so initView must run before
 * any click is handled.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.ArrayWheelAdapter;
import com.galriza.app.view.OnWheelChangedListener;
import com.galriza.app.view.WheelView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.DeviceId;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddDietRecordActivity extends BaseActivity implements android.view.View.OnClickListener{
	/**UI**/
	private TextView  tv_lunch, tv_supper,tv_breakfast;
	private TextView tv_add1, tv_add2, tv_add3;
	private TextView tv_calorie_num;
	/**
	 * Tab views in screen order; index i shows meal mArray[i], and onClick passes the same index
	 * to initComboData.
	 */
	private ArrayList<TextView> txList = new ArrayList<TextView>();
	/**
	 * The three food slots; a meal shows at most this many dishes.
	 */
	private ArrayList<View> imgList = new ArrayList<View>();
	/**
	 * foodNum holds the portion multipliers shown on the wheel; mArray holds the meal keys parsed
	 * from "meals_consequence", in tab order.
	 */
	private String[] foodNum,mArray;
	private WheelView wheelView;
	private View mItemView1,mItemView2,mItemView3;
	
	/**DATA**/
	private int mKcal = 0;
	/**
	 * Per-portion values set by setHots for the selected meal, before the wheel multiplier is
	 * applied.
	 */
	private int signleFat = 0;
	private int signleDanBai = 0;
	private int signleMix = 0;
	/**
	 * Per-portion values times the wheel multiplier, recomputed on each wheel change.
	 */
	private int mTotalFat = 0;
	private int mTotalDanBai = 0;
	private int mTotalMix = 0;
	private int mTotalKcal = 0;
	/**
	 * Meal key sent to the server on upload, set by setHots from the matched meal tag.
	 */
	private String period = "" ;
	private String count = "";
	/**
	 * Index into mArray of the selected meal, read again when the record is built on finish.
	 */
	private int currentId=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_diet_record);
		initView();
	}
	private void initView(){
		tv_lunch = (TextView) findViewById(R.id.tv_lunch);
		tv_supper = (TextView) findViewById(R.id.tv_supper);
		tv_breakfast = (TextView) findViewById(R.id.tv_breakfast);
		tv_add1 = (TextView) findViewById(R.id.tv_add1);
		tv_add2 = (TextView) findViewById(R.id.tv_add2);
		tv_add3 = (TextView) findViewById(R.id.tv_add3);
		tv_calorie_num = (TextView) findViewById(R.id.tv_calorie_num);
		tv_lunch.setOnClickListener(this);
		tv_supper.setOnClickListener(this);
		tv_breakfast.setOnClickListener(this);
		tv_add1.setOnClickListener(this);
		tv_add2.setOnClickListener(this);
		tv_add3.setOnClickListener(this);
		
		mItemView1 = findViewById(R.id.food_combo_item_1);
		mItemView2 = findViewById(R.id.food_combo_item_2);
		mItemView3 = findViewById(R.id.food_combo_item_3);
		
		txList.add(tv_breakfast);
		txList.add(tv_lunch);
		txList.add(tv_supper);
		txList.add(tv_add1);
		txList.add(tv_add2);
		txList.add(tv_add3);
		imgList.add(mItemView1);
		imgList.add(mItemView2);
		imgList.add(mItemView3);
		
		wheelView = (WheelView) findViewById(R.id.wv_food_num);
		// Sixteen multipliers from 0.5 to 2.0 in steps of 0.1; index 5 is "1.0", the default
		// portion.
		foodNum = new String[]{"0.5","0.6","0.7","0.8","0.9","1.0","1.1","1.2","1.3","1.4","1.5","1.6","1.7","1.8","1.9","2.0"};
		wheelView.setBackgroundColor(Color.TRANSPARENT);
		wheelView.setVisibleItems(5);
		wheelView.setItemColor(0x4C333333);
		wheelView.setSelectItemColor(Color.BLACK);
		wheelView.setCyclic(false);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(foodNum));
		// Reads the wheel's current item rather than newValue, then scales all four per-portion
		// values; e.g. mKcal 600 at index 10 ("1.5") gives 900.
		wheelView.addChangingListener(new OnWheelChangedListener() {
			
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				mTotalKcal = (int) (mKcal*Float.parseFloat(foodNum[wheelView.getCurrentItem()]));
				mTotalDanBai = (int) (signleDanBai*Float.parseFloat(foodNum[wheelView.getCurrentItem()]));
				mTotalFat = (int) (signleFat*Float.parseFloat(foodNum[wheelView.getCurrentItem()]));
				mTotalMix = (int) (signleMix*Float.parseFloat(foodNum[wheelView.getCurrentItem()]));
				tv_calorie_num.setText(String.valueOf(mTotalKcal));
			}
		});
		// Starts on "1.0" so the shown energy equals the per-portion energy.
		wheelView.setCurrentItem(5);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_finish).setOnClickListener(this);
		try {
			// Cuts the first and last character off the "meals_consequence" string and splits on
			// commas; each token keeps its own surrounding characters, which initComboData strips
			// again before using it as a key. More than six tokens would run past txList.
			mArray = InWatchApp.app.getFoodCombody().getString("meals_consequence").substring(1, InWatchApp.app.getFoodCombody().getString("meals_consequence").length()-1).split(",");
			int i=0;
			// Labels each visible tab by substring match: breakfast, lunch, dinner, or an extra
			// meal for any token containing "add".
			for(i = 0 ; i< mArray.length;i++){
				txList.get(i).setVisibility(View.VISIBLE);
				if(mArray[i].contains("break")){
					txList.get(i).setText("早餐");
				}else if(mArray[i].contains("lunch")){
					txList.get(i).setText("午餐");
				}else if(mArray[i].contains("dinner")){
					txList.get(i).setText("晚餐");
				}else if(mArray[i].contains("add")){
					txList.get(i).setText("加餐");
				}
			}
			// Continues from the first unused index and hides the tabs that have no meal.
			for(;i<txList.size();i++){
				txList.get(i).setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Selects the first tab and loads its combo, which also sets mKcal, period and the
		// displayed energy.
		changeBtnStyle(tv_breakfast);
		initComboData(0);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	private void setupView(){
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.finish();
			break;
		// Uploads the selection, writes a local EventLog, updates the day's indicators, clears the
		// food-suggestion flag and closes; the local steps run without waiting for the upload
		// result.
		case R.id.btn_finish:
			SharedPreferences sharedPreferences = getSharedPreferences("user",
					MODE_PRIVATE);
			String auth = sharedPreferences.getString("auth", "");
			try {
				// Sends the meal key, the multiplier text and the combo id; the result arrives
				// later in responseHandler.
				HttpRequestAPI.upLoadCombody(auth, period, foodNum[wheelView.getCurrentItem()], InWatchApp.app.getFoodCombody().getString("id"), responseHandler);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			EventLog log = new EventLog();
			log.setHealth_action_cat_id(Const.CAT_FOOD);
			// Creation time in seconds, not milliseconds.
			log.setCreate_time(System.currentTimeMillis() / 1000);
			log.setProvider_id(Integer.parseInt(Utils.provider_id));
			log.setState(1);
			log.setDevice_id(DeviceId.getIMEI(this));
			JSONObject json = new JSONObject();
			try {
				// Stores the dish array of the selected meal, looked up with the same stripped key
				// as initComboData.
				json.put("item", ((JSONObject)InWatchApp.app.getFoodCombody().get("foods")).getJSONArray(mArray[currentId].substring(1, mArray[currentId].length()-1)));
				// Energy and nutrients are stored per portion; the multiplier is kept separately
				// under "count".
				json.put("energy", mKcal);
				json.put("chmix", signleMix);
				json.put("hot", signleFat);
				json.put("danbai", signleDanBai);
				json.put("count", foodNum[wheelView.getCurrentItem()]);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			log.setDetail(json.toString());
			// Inserts the record into the per-user database. The indicator update that follows
			// gets the unrounded scaled energy, e.g. 600 × 1.5 = 900.0.
			UserDaoMaster.getDefaultDaoSessionForUser(this)
					.getEventLogDao().insert(log);
			
			/**update indicators**/
			InWatchBlueUtils.updateDayIndicators(getApplicationContext(),mKcal*Float.parseFloat(foodNum[wheelView.getCurrentItem()]),System.currentTimeMillis());
			// Preferences are per user, keyed by the login user's furuiId; the flag set here stops
			// the food suggestion from being shown again.
			SharedPreferences sp = getSharedPreferences("user_"+InWatchApp.app.getLoginUser().furuiId, MODE_PRIVATE);
			sp.edit().putBoolean("need_show_food_suggestion", false).commit();
			// RESULT_OK is set before the upload reply arrives, so the caller sees success even if
			// the upload later fails.
			setResult(RESULT_OK);
			UserDataUpload.getInstance(this).upload();
			this.finish();
			break;
		// Each tab passes its position in txList, which is also its index into mArray.
		case R.id.tv_breakfast:
			changeBtnStyle(tv_breakfast);
			initComboData(0);
			break;
		case R.id.tv_lunch:
			changeBtnStyle(tv_lunch);
			initComboData(1);
			break;
		case R.id.tv_supper:
			changeBtnStyle(tv_supper);
			initComboData(2);
			break;
		case R.id.tv_add1:
			changeBtnStyle(tv_add1);
			initComboData(3);
			break;
		case R.id.tv_add2:
			changeBtnStyle(tv_add2);
			initComboData(4);
			break;
		case R.id.tv_add3:
			changeBtnStyle(tv_add3);
			initComboData(5);
			break;
		default:
			break;
		}
		
	}

	/**
	 * Status 1 in the reply means success and closes the screen; any other status, or a network
	 * failure, only shows a failure toast.
	 */
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			try {
				if (response != null && response.getInt("status") == 1) {
					Toast.makeText(AddDietRecordActivity.this, "上传成功", Toast.LENGTH_SHORT)
							.show();
					AddDietRecordActivity.this.finish();
				} else {
					Toast.makeText(AddDietRecordActivity.this, "上传失败", Toast.LENGTH_SHORT)
							.show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(Throwable error) {
			Toast.makeText(AddDietRecordActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			error.printStackTrace();
		}
	};

	public String getchMix(){
		return null;
	}
	public String getFat(){
		return null;
	}
	public String getDanBai(){
		return null;
	}
	/**
	 * Resets all six tabs to the unselected style, then highlights the one tapped.
	 */
	private void changeBtnStyle(TextView v) {
		tv_breakfast.setTextAppearance(this, R.style.text_unclick);
		tv_lunch.setTextAppearance(this, R.style.text_unclick);
		tv_supper.setTextAppearance(this, R.style.text_unclick);
		tv_add1.setTextAppearance(this, R.style.text_unclick);
		tv_add2.setTextAppearance(this, R.style.text_unclick);
		tv_add3.setTextAppearance(this, R.style.text_unclick);
		v.setTextAppearance(this, R.style.text_click);
	}
	/**
	 * Fills the food slots for meal index id from the combo's "foods" object and records id as
	 * currentId. An empty dish list hides all slots and never calls setHots, so the previous
	 * meal's energy values remain.
	 */
	private void initComboData(int id){
		currentId = id ;
		try {
			JSONObject obj = (JSONObject) (InWatchApp.app.getFoodCombody().get("foods"));
			if(null != obj){
				// Strips the first and last character of the meal token to get the key into
				// "foods".
				JSONArray menuArray = obj.getJSONArray(mArray[id].substring(1, mArray[id].length()-1));
				int i = 0;
				for(i = 0 ; i< menuArray.length();i++){
					// Stops after three dishes; returning here skips the hiding loop, which is not
					// needed since all three slots are then visible.
					if(i==3){
						return;
					}
					View view = imgList.get(i);
					view.setVisibility(View.VISIBLE);
					ImageView iv = (ImageView) view.findViewById(R.id.iv_food_1);
					TextView tv_name =	(TextView) view.findViewById(R.id.tv_food_1);
					final String path = menuArray.getJSONObject(i).getString("img_path");
					final String name = menuArray.getJSONObject(i).getString("title");
					final String _detail = menuArray.getJSONObject(i).getString("materials");
					// Runs once per dish with the same tag, so the meal's values are recomputed
					// each time with the same result.
					setHots(mArray[id]);
					tv_name.setText(name + "");
					// Empty, missing or the literal text "null" clears the image; otherwise the
					// path is joined to HttpManager.imgHost.
					if(path==null||path.equals("")||path.equals("null")){
						iv.setImageBitmap(null);
					}else{
						String imgurl =HttpManager.imgHost+"/"+ path; 
						ImageLoader.getInstance().displayImage(imgurl,iv);
					}
					// Tapping the image opens a dialog with the dish name, its materials and the
					// image; its button dismisses it.
					iv.setOnClickListener(new View.OnClickListener() {
						
						@SuppressLint("InflateParams")
						@Override
						public void onClick(View v) {
							final AlertDialog dialog = new AlertDialog.Builder(AddDietRecordActivity.this).create();
							View view = LayoutInflater.from(AddDietRecordActivity.this).inflate(R.layout.dialog_food_detail_layout, null,true);
							TextView tv = (TextView) view.findViewById(R.id.tx_name);
							TextView detail = (TextView) view.findViewById(R.id.detail);
							ImageView img = (ImageView) view.findViewById(R.id.img);
							Button btn = (Button) view.findViewById(R.id.btn);
							tv.setText(name+"");
							detail.setText(_detail+"");
							String imgurl =path;
							if(imgurl!=null&&!imgurl.equals("")){
								imgurl =HttpManager.imgHost+"/"+ imgurl; 
								ImageLoader.getInstance().displayImage(imgurl,img);
							}
							dialog.setView(view,0,0,0,0);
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
				// Hides the slots left over when the meal has fewer than three dishes.
				for(;i<imgList.size();i++){
					imgList.get(i).setVisibility(View.GONE);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	/**
	 * Finds the day's totals in "nutritions" by id ("1" energy, "2" protein, "3" mix, "4" fat),
	 * scales each by the meal's energy rate percent, resets the wheel to "1.0" and shows the
	 * energy.
	 */
	private void setHots(String mealTag){
		JSONObject object = null ;
		JSONObject mixObject = null;
		JSONObject fatObject = null ;
		JSONObject danBaiObject = null ;
		try {
			JSONArray array = InWatchApp.app.getFoodCombody().getJSONArray("nutritions");
			//kcal
			for(int i = 0; i< array.length();i++){
				// Scans for the entry with the wanted id; if none matches, the variable holds the
				// last entry scanned.
				object = array.getJSONObject(i);
				if(object.getString("id").equals("1")){
					break;
				}
			}
			//mix
			for(int i = 0; i< array.length();i++){
				mixObject = array.getJSONObject(i);
				if(mixObject.getString("id").equals("3")){
					break;
				}
			}
			//fat
			for(int i = 0; i< array.length();i++){
				fatObject = array.getJSONObject(i);
				if(fatObject.getString("id").equals("4")){
					break;
				}
			}
			//danbai
			for(int i = 0; i< array.length();i++){
				danBaiObject = array.getJSONObject(i);
				if(danBaiObject.getString("id").equals("2")){
					break;
				}
			}
			// Quantities are read as strings and parsed to doubles, so a non-numeric value throws
			// NumberFormatException, which is not caught here.
			double total = Double.valueOf(object.getString("quantity"));
			double totalMix = Double.valueOf(mixObject.getString("quantity"));
			double totalFat = Double.valueOf(fatObject.getString("quantity"));
			double totalDanbai = Double.valueOf(danBaiObject.getString("quantity"));
			// The tag is matched by substring in this order, so a tag containing "break" is
			// treated as breakfast.
			if(mealTag.contains("break")){
				// Rate is a percent: a total of 2000 with a breakfast rate of 30 gives 30 × 2000 /
				// 100 = 600, truncated to int.
				mKcal = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("breakfast_energy_rate"))*total/100);
				signleDanBai = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("breakfast_energy_rate"))*totalDanbai/100);
				signleFat =(int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("breakfast_energy_rate"))*totalFat/100);
				signleMix = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("breakfast_energy_rate"))*totalMix/100);
				mTotalKcal = mKcal;
				period = "breakfast";
				// Moving the wheel back to "1.0" lets the per-portion values reach the wheel
				// totals, resetting any earlier portion choice.
				wheelView.setCurrentItem(5);
				tv_calorie_num.setText(String.valueOf(mKcal));
			}else if(mealTag.contains("lunch")){
				mKcal = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("lunch_energy_rate"))*total/100);
				signleDanBai = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("lunch_energy_rate"))*totalDanbai/100);
				signleFat = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("lunch_energy_rate"))*totalFat/100);
				signleMix = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("lunch_energy_rate"))*totalMix/100);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "lunch";
				tv_calorie_num.setText(String.valueOf(mKcal));
			}else if(mealTag.contains("dinner")){
				mKcal = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("dinner_energy_rate"))*total/100);
				signleDanBai = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("dinner_energy_rate"))*totalDanbai/100);
				signleFat = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("dinner_energy_rate"))*totalFat/100);
				signleMix = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("dinner_energy_rate"))*totalMix/100);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "dinner";
				tv_calorie_num.setText(String.valueOf(mKcal));
			}else if(mealTag.contains("add_meal_1")){
				mKcal = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_1_energy_rate"))*total/100);
				signleDanBai = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_1_energy_rate"))*totalDanbai/100);
				signleFat = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_1_energy_rate"))*totalFat/100);
				signleMix = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_1_energy_rate"))*totalMix/100);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "add_meal_1";
				tv_calorie_num.setText(String.valueOf(mKcal));
			}else if(mealTag.contains("add_meal_2")){
				mKcal = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_2_energy_rate"))*total/100);
				signleDanBai = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_2_energy_rate"))*totalDanbai/100);
				signleFat = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_2_energy_rate"))*totalFat/100);
				signleMix = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_2_energy_rate"))*totalMix/100);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "add_meal_2";
				tv_calorie_num.setText(String.valueOf(mKcal));
			}else if(mealTag.contains("add_meal_3")){
				mKcal = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_3_energy_rate"))*total/100);
				signleDanBai = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_3_energy_rate"))*totalDanbai/100);
				signleFat = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_3_energy_rate"))*totalFat/100);
				signleMix = (int) (Double.valueOf(InWatchApp.app.getFoodCombody().getString("add_meal_3_energy_rate"))*totalMix/100);
				mTotalKcal = mKcal;
				wheelView.setCurrentItem(5);
				period = "add_meal_3";
				tv_calorie_num.setText(String.valueOf(mKcal));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Every close, including from the upload handler, plays the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
