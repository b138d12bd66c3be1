/*
 * Lets the user pick one of three health solutions (row ids 1, 2 and 3) and turns that choice into
 * a health plan. initView computes BMI from the logged-in user's weight and height.
 * getDataFromDatabase then does one of three things: shows the saved choice from locally stored
 * solutions, asks the server for the user's current plan, or downloads the solutions first through
 * parseJson. The finish button saves the choice on the user and sends a plan-create request. Its
 * handler stores the plan locally and sends the plan details, whose handler leaves the screen.
 * mSelectPlan, weight, bmi, healthPlan and dialog carry state between these steps.
 */
package com.galriza.app.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.data.user.HealthPlanDao;
import com.galriza.app.data.user.SolutionDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.model.HealthPlan;
import com.galriza.app.data.user.model.Solution;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.utils.Utils;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthPlanActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Loading dialog, created only when a network is available at start and null otherwise. Every
	 * dismissal except the timed one checks for null, and the timed one exists only when the
	 * dialog was created.
	 */
	private Dialog dialog = null;
	/**
	 * Chosen solution: 0 until a mode method runs, then 1 keep shape, 2 weight loss or 3 sport.
	 * These match the solution row ids and are the value sent to the server.
	 */
	private int mSelectPlan;
	private TextView mWalkStepsTv, mBmiTv, mRunTimeTv, mCalorieTv,
			mSleepTimeTv, mHealthLevel;
	private TextView mLossWeightTv, mKeepShapeTv, mSportTv;
	SolutionDao mSolutionDao;
	HealthPlanDao mHealthPlanDao;
	/**
	 * Placeholders until solutions are loaded; getDataFromDatabase and parseJson replace them with
	 * the rows loaded by ids 1, 2 and 3.
	 */
	Solution mKeepSolution = new Solution(), mLooseSolution = new Solution(),
			mSportSolution = new Solution();
	

	private boolean isFirst; // 是否第一次选择方案
	/**
	 * Set by getBMIData from the logged-in user, in kg and cm; weight also scales the solution
	 * targets in setValue and in the plan handler.
	 */
	int weight, height;
	float bmi;
	/**
	 * Built or reused when the finish button is pressed, then completed with its detail JSON in
	 * mHealthPlanHandler.
	 */
	HealthPlan healthPlan;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_plan);
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mNetworkStateReceiver, filter);
		mSolutionDao = UserDaoMaster.getDefaultDaoSessionForUser(this).getSolutionDao();
		mHealthPlanDao = UserDaoMaster.getDefaultDaoSessionForUser(this).getHealthPlanDao();
		
		// Defaults to true when the extra is missing; in the first-time flow the back button stays
		// hidden and the back key is swallowed.
		isFirst = getIntent().getBooleanExtra("is_first", true);
		if(!isFirst){
			findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		}
		// initView runs on both branches; only the loading dialog and its timer depend on this
		// network check.
		if (NetUtil.isNetworkAvailable(HealthPlanActivity.this)) {
			dialog = ToastUtils.showToastDialogNoClose(
					HealthPlanActivity.this,
					getText(R.string.getNewHealthPlan).toString(),
					Toast.LENGTH_LONG, false);
			// Created on the main thread, so handleMessage and the inner delayed Handler run there
			// too. After 20000 ms (20 s) the loading dialog is closed whether or not data arrived.
			// setValue may close it sooner.
			final Handler handler = new Handler() {
				public void handleMessage(Message msg) {
					if (msg.what == 0) {
						new Handler().postDelayed(new Runnable() {
							public void run() {
								dialog.dismiss();
							}
						}, 20000);
					}
				}
			};

			new Thread() {
				@Override
				public void run() {
					handler.sendEmptyMessage(0);
				}
			}.start();
			initView();
		} else {
			Toast.makeText(HealthPlanActivity.this,
					getResources().getString(R.string.network_not_available),
					Toast.LENGTH_SHORT).show();
			initView();
		}
	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; each connectivity change re-runs
	 * initView, which recomputes BMI and reloads or refetches the solutions.
	 */
	private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				initView();
			}
		}

	};

	/**
	 * Computes BMI as kg divided by metres squared. Example: 70 kg and 175 cm give 70 / 3.0625 =
	 * 22.86, shown as BMI: 22 and classed normal. The class uses the unrounded value, so 25.4
	 * shows BMI: 25 but is classed overweight, and anything under 18 falls through to lean.
	 */
	private void getBMIData() {
		// Restores the logged-in user from the id kept in the user preferences when the app holds
		// none, since the lines below read that user directly.
		if(InWatchApp.app.getLoginUser() == null){
			UserInfo.loadLoginUser(Integer.parseInt(getSharedPreferences("user", 0)
					.getString("user_id","-1")));
		}
		weight = InWatchApp.app.getLoginUser().userWeight; // kg
		height = InWatchApp.app.getLoginUser().userHeight; // cm
		bmi = weight / (height / 100.0f * height / 100.0f);
		mBmiTv.setText("BMI: " + (int) bmi);
		if (18 <= bmi && bmi <= 25) {
			mHealthLevel.setText(R.string.normal_weight);
		} else if (25 < bmi && bmi <= 30) {
			mHealthLevel.setText(R.string.overweight);
		} else if (30 < bmi && bmi <= 35) {
			mHealthLevel.setText(R.string.mild_obesity);
		} else if (35 < bmi && bmi <= 40) {
			mHealthLevel.setText(R.string.moderate_obesity);
		} else if (40 < bmi) {
			mHealthLevel.setText(R.string.severe_obesity);
		} else {
			mHealthLevel.setText(R.string.lean);
		}
	}

	/**
	 * 请求方案列表，获取对应方案id 保存
	 * 
	 * 从数据库中获取方案和计算, 若本地未储存方案信息，则访问网络
	 */
	private void initView() {
		// Looks up every view and sets listeners again each time it runs from onCreate or the
		// connectivity receiver. getBMIData must come before getDataFromDatabase because setValue
		// scales by weight.
		mBmiTv = (TextView) findViewById(R.id.health_bmi);

		// 保持体态
		mKeepShapeTv = (TextView) findViewById(R.id.health_keep);
		mKeepShapeTv.setOnClickListener(this);
		// 瘦身减重
		mLossWeightTv = (TextView) findViewById(R.id.health_weight_loss);
		mLossWeightTv.setOnClickListener(this);
		// 运动增肌
		mSportTv = (TextView) findViewById(R.id.health_sport_man);
		mSportTv.setOnClickListener(this);

		// 走步
		mWalkStepsTv = (TextView) findViewById(R.id.health_walk_step);
		// 跑步
		mRunTimeTv = (TextView) findViewById(R.id.health_run_min);
		// 卡路里
		mCalorieTv = (TextView) findViewById(R.id.health_kaluli);
		// 睡眠
		mSleepTimeTv = (TextView) findViewById(R.id.health_sleep_hours);

		mHealthLevel = (TextView) findViewById(R.id.health_level);

		findViewById(R.id.btn_finish).setOnClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(this);
		getBMIData();
		getDataFromDatabase();
	}

	/**
	 * Three paths. Cached solutions with a saved choice show that choice and return. Cached
	 * solutions without a choice (userSolutionId -1) ask the server for the current plan. No
	 * cached rows download the solutions. Offline with cached rows and no choice, nothing is
	 * selected and mSelectPlan stays 0.
	 */
	public void getDataFromDatabase() {
		if (mSolutionDao.loadAll().size() > 0) {
			mKeepSolution =  mSolutionDao.load(1l);
			mLooseSolution = mSolutionDao.load(2l);
			mSportSolution = mSolutionDao.load(3l);
			// Ids outside 1 to 3 select nothing but still return without any request.
			if (InWatchApp.app.getLoginUser().userSolutionId != -1) {
				switch (InWatchApp.app.getLoginUser().userSolutionId) {
				case 1:
					modeSolutionKeep();
					break;
				case 2:
					modeSolutionLoose();
					break;
				case 3:
					modeSolutionSport();
					break;

				default:
					break;
				}
				return;
			} else if (NetUtil.isNetworkAvailable(HealthPlanActivity.this)) {

				HttpRequestAPI.getNewHealthPlan(Utils.provider_id, InWatchApp.app.getLoginUser().furuiId+"", mGetHealthPlanHandler);
			}
		}else {
			if (NetUtil.isNetworkAvailable(HealthPlanActivity.this)) {
				HttpRequestAPI.getSolution(Utils.provider_id, InWatchApp.app.getLoginUser().furuiId+"", mHandler);
			}
		}
	}
	
	/**
	 * Handles the solution download: success stores and selects through parseJson. A failure
	 * closes the dialog and shows the fetch-failed hint only when a dialog exists.
	 */
	JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			parseJson(response);
			L.d(response.toString());
		}

		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null) {
				dialog.dismiss();
				Toast.makeText(HealthPlanActivity.this,
						R.string.get_fitness_fail_hint, Toast.LENGTH_SHORT)
						.show();
				L.d(errorResponse.toString());
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
				Toast.makeText(HealthPlanActivity.this,
						R.string.get_fitness_fail_hint, Toast.LENGTH_SHORT)
						.show();
				L.d(content.toString());
			}
		}
	};
	
	/**
	 * Mode buttons only change the selection. The finish button acts only when online and when the
	 * chosen solution has both energy values; it then saves the choice and starts the plan-create
	 * request.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_keep:
			modeSolutionKeep();
			break;
		case R.id.health_weight_loss:
			modeSolutionLoose();
			break;
		case R.id.health_sport_man:
			modeSolutionSport();

			break;
		case R.id.btn_finish:
			if (!NetUtil.isNetworkAvailable(HealthPlanActivity.this)) {
				Toast.makeText(HealthPlanActivity.this,
						getResources().getString(R.string.network_not_available),
						Toast.LENGTH_SHORT).show();
			} else if (!isSelectedSolutionReady()) {
				Toast.makeText(HealthPlanActivity.this,
						R.string.get_fitness_fail_hint, Toast.LENGTH_SHORT).show();
			} else {
				// Times are Unix seconds; the end lies 24*60*60*60 = 5,184,000 seconds (60 days)
				// after the begin.
				long begin_time = System.currentTimeMillis() / 1000,end_time = begin_time + 24*60*60*60;
				// Reuses the user's first stored plan if there is one, so repeated submissions
				// update that record instead of adding another. mHealthPlanHandler chooses insert
				// or update by whether the id is null.
				List<HealthPlan> list = mHealthPlanDao.queryBuilder().where(HealthPlanDao.Properties.Uid.eq(InWatchApp.app.getLoginUser().furuiId)).list();
				if(list.size() == 0){
					healthPlan = new HealthPlan();
				}else {
					healthPlan = list.get(0);
				}
				healthPlan.setBegin_time(begin_time);
				healthPlan.setCreate_time(begin_time);
				healthPlan.setEnd_time(end_time);
				healthPlan.setHeight(InWatchApp.app.getLoginUser().userHeight);
				healthPlan.setUid(InWatchApp.app.getLoginUser().furuiId);
				healthPlan.setWeight(InWatchApp.app.getLoginUser().userWeight);
				healthPlan.setBmi(new StringBuilder().append((int)bmi).toString());
				
				// The choice is saved on the user before the server replies, so
				// getDataFromDatabase shows it on the next visit even if the request fails.
				InWatchApp.app.getLoginUser().userSolutionId = mSelectPlan;
				UserInfo.saveUser();
				
				HttpRequestAPI.healthPlanCreate(Utils.provider_id, InWatchApp.app.getLoginUser().furuiId+"", mSelectPlan+"", begin_time+"", end_time+"", mHealthPlanHandler);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each mode method marks its button and arrow, then fills the targets only when the solutions
	 * table has rows, so setValue never reads the placeholder Solution objects.
	 */
	private void modeSolutionKeep(){
		mSelectPlan = 1;
		setChoosedButton(mKeepShapeTv, findViewById(R.id.health_arrow_keep));
		if (mSolutionDao.loadAll().size() > 0) {
			setValue(mKeepSolution);
		}
	}
	
	private void modeSolutionLoose(){
		mSelectPlan = 2;
		setChoosedButton(mLossWeightTv, findViewById(R.id.health_arrow_loss));
		if (mSolutionDao.loadAll().size() > 0) {
			setValue(mLooseSolution);
		}
	}

	private void modeSolutionSport(){
		mSelectPlan = 3;
		setChoosedButton(mSportTv, findViewById(R.id.health_arrow_sport));
		if (mSolutionDao.loadAll().size() > 0) {
			setValue(mSportSolution);
		}
	}
	
	/**
	 * Answers the current-plan request. Code 8 defaults to weight loss. Code 0 stores the first
	 * entry's solution_id on the user and selects it. Other codes change nothing.
	 */
	JsonHttpResponseHandler mGetHealthPlanHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d("get new health plan" + response.toString());
			try {
				if(response.getInt("code") == 8){
					modeSolutionLoose();
				}else if(response.getInt("code") == 0){
					JSONObject json = response.getJSONObject("result").getJSONArray("data").getJSONObject(0);
					InWatchApp.app.getLoginUser().userSolutionId = json.getInt("solution_id");
					UserInfo.saveUser();
					switch (InWatchApp.app.getLoginUser().userSolutionId) {
					case 1:
						modeSolutionKeep();
						break;
					case 2:
						modeSolutionLoose();
						break;
					case 3:
						modeSolutionSport();
						break;

					default:
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(Throwable e, JSONObject errorResponse) {
			L.d(errorResponse.toString());
		}

		public void onFailure(Throwable error, String content) {
			L.d(content.toString());
		}
	};
	
	/**
	 * On code 0 it takes the new plan id and picks the solution for mSelectPlan, already checked
	 * by isSelectedSolutionReady. It writes the targets into healthPlan, stores it and sends the
	 * details. Any other code opens MainActivity and closes this screen.
	 */
	JsonHttpResponseHandler mHealthPlanHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d("health plan create"+response.toString());
			try {
				if(response.getInt("code") == 0){
					int plan_id = response.getJSONObject("result").getJSONArray("data").getJSONObject(0).getInt("id");
					// Category ids pair by position with target_count: 1 is food intake, 2 sport
					// consumption, 3 sleep of 7. Example: energy_intake 30 at 70 kg gives a food
					// target of 2100.0.
					String[] health_action_cat_id = {"1", "2", "3"};
					Solution s = null;
					switch (mSelectPlan) {
					case 1:
						s = mKeepSolution;
						break;
					case 2:
						s = mLooseSolution;
						break;
					case 3:
						s = mSportSolution;
						break;

					default:
						break;
					}
					String[] target_count = {Float.parseFloat(s.getEnergy_intake()) * weight+"", Float.parseFloat(s.getEnergy_consume()) * weight+"", 7+""};
					
					JSONObject json = new JSONObject();
					json.put("food_target", Float.parseFloat(s.getEnergy_intake()) * weight+"");
					json.put("sport_target", Float.parseFloat(s.getEnergy_consume()) * weight+"");
					json.put("sleep_target", 7+"");
					healthPlan.setDetail(json.toString());
					if(healthPlan.getId() == null){
						mHealthPlanDao.insert(healthPlan);
					}else {
						mHealthPlanDao.update(healthPlan);
					}
					HttpRequestAPI.healthPlanDetailCreate(Utils.provider_id, InWatchApp.app.getLoginUser().furuiId+"", health_action_cat_id, plan_id+"", target_count, mHealthPlanDetailHandler);
				}else {
					Intent intent = new Intent(HealthPlanActivity.this,MainActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null) {
				dialog.dismiss();
				Toast.makeText(HealthPlanActivity.this,
						R.string.save_fitness_fail_hint, Toast.LENGTH_SHORT)
						.show();
				L.d(errorResponse.toString());
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
				Toast.makeText(HealthPlanActivity.this,
						R.string.save_fitness_fail_hint, Toast.LENGTH_SHORT)
						.show();
				L.d(content.toString());
			}
		}
	};
	
	/**
	 * On code 0 the first-time flow opens MainActivity before closing; otherwise the screen just
	 * closes back to its caller. Other codes keep the screen open.
	 */
	JsonHttpResponseHandler mHealthPlanDetailHandler = new JsonHttpResponseHandler() {
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d("health plan detail"+response.toString());
			try {
				if(response.getInt("code") == 0){
					if (isFirst) {
						Intent intent = new Intent(HealthPlanActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void onFailure(Throwable e, JSONObject errorResponse) {
			if (dialog != null) {
				dialog.dismiss();
				Toast.makeText(HealthPlanActivity.this,
						R.string.save_fitness_fail_hint, Toast.LENGTH_SHORT)
						.show();
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			if (dialog != null) {
				dialog.dismiss();
				Toast.makeText(HealthPlanActivity.this,
						R.string.save_fitness_fail_hint, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * Resets all three buttons and arrows to the unchosen look before marking the given pair, so
	 * only one option appears chosen.
	 */
	private void setChoosedButton(TextView text, View arrow) {
		mKeepShapeTv.setBackgroundResource(R.drawable.health_plan_unchoose);
		mLossWeightTv.setBackgroundResource(R.drawable.health_plan_unchoose);
		mSportTv.setBackgroundResource(R.drawable.health_plan_unchoose);
		findViewById(R.id.health_arrow_loss).setVisibility(View.INVISIBLE);
		findViewById(R.id.health_arrow_keep).setVisibility(View.INVISIBLE);
		findViewById(R.id.health_arrow_sport).setVisibility(View.INVISIBLE);
		text.setBackgroundResource(R.drawable.health_plan_choosed);
		arrow.setVisibility(View.VISIBLE);
	}

	/**
	 * Targets scale with body weight, both truncated to int. energy_intake times weight goes to
	 * the calorie view and energy_consume times weight to the walk view; for example, 30 at 70 kg
	 * shows 2100. Sleep is fixed at 7. Filling values also closes the loading dialog before its 20
	 * s timer.
	 */
	private void setValue(Solution solution) {
		int calorie = (int) (Float.parseFloat(solution.getEnergy_intake()) * weight);
		int walk = (int) (Float.parseFloat(solution.getEnergy_consume()) * weight);
		mWalkStepsTv.setText(new StringBuilder().append(walk).toString());
		mCalorieTv.setText(new StringBuilder().append(calorie).toString());
		mSleepTimeTv.setText(new StringBuilder().append(7).toString());
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Stores each downloaded solution by its server id, replacing any row with the same id, then
	 * reloads ids 1 to 3 and selects the saved choice. A user with no choice (-1) gets weight
	 * loss.
	 */
	protected void parseJson(JSONObject response) {
		try {
			JSONArray array = response.getJSONObject("result").getJSONArray("data");
			for(int i = 0;i< array.length();i++){
				JSONObject json = array.getJSONObject(i);
				Solution s = new Solution();
				s.setId(json.getLong("id"));
				s.setName(json.getString("name"));
				s.setEnergy_intake(json.getString("energy_intake"));
				s.setEnergy_consume(json.getString("energy_consume"));
				s.setCreate_time(json.getLong("create_time"));
				s.setUpdate_time(json.getLong("update_time"));
				s.setProvider_id(json.getInt("provider_id"));
				mSolutionDao.insertOrReplace(s);
			}
			
			mKeepSolution =  mSolutionDao.load(1l);
			mLooseSolution = mSolutionDao.load(2l);
			mSportSolution = mSolutionDao.load(3l);
			
			switch (InWatchApp.app.getLoginUser().userSolutionId) {
			case 1:
				modeSolutionKeep();
				break;
			case -1:
			case 2:
				modeSolutionLoose();
				break;
			case 3:
				modeSolutionSport();
				break;

			default:
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * In the first-time flow the back key is consumed, so the screen can only be left through the
	 * finish flow.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(isFirst && keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Maps mSelectPlan to its solution. A value of 0, a row that did not load (null) or missing
	 * energy values all mean not ready, which keeps the plan handler from reading a null solution.
	 */
	private boolean isSelectedSolutionReady() {
		Solution s = mSelectPlan == 1 ? mKeepSolution : mSelectPlan == 2 ? mLooseSolution
				: mSelectPlan == 3 ? mSportSolution : null;
		return s != null && s.getEnergy_intake() != null && s.getEnergy_consume() != null;
	}
	
	/**
	 * Closes a still-visible dialog before the activity goes away and unregisters the receiver
	 * added in onCreate.
	 */
	@Override
	protected void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onDestroy();
		unregisterReceiver(mNetworkStateReceiver);
	}
}
