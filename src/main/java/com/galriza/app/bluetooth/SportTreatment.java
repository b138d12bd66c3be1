/*
 * Books one watch activity record, counted as 3 minutes, into the event log according to its step
 * count. When Sport.StepType returns 3, the record goes to a category 4 entry. Zero steps go to a
 * sitting entry (category 11), and any other count goes to a category 5 entry. If the latest entry
 * already has that category, its JSON totals are increased; otherwise the latest entry is saved
 * with state 1 and a new entry is inserted, dated from the record time in seconds. Changes that
 * carry steps also pass "calories:steps" to InWatchBlueUtils.updateDayIndicators.
 */
package com.galriza.app.bluetooth;

import android.content.Context;
import android.util.Log;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.model.BlueToothModel;
import com.galriza.app.data.model.SportData;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.utils.Sport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 运动类型数据处理类
 */
public class SportTreatment {
	private static boolean isLog=false;
	public static void sportTreat( EventLogDao eventLogDao,EventLog eventLog,SportData sportData,BlueToothModel model,Context mContext) throws JSONException{
		if(eventLog!=null){
			mLog("进入运动检测方法,上次类型id="+eventLog.getHealth_action_cat_id());
		}else {
			mLog("进入运动检测方法,eventLog=null");
		}
		// Each record covers 3 minutes, the amount added to time_duration and SitQuietly.
		int sportTime=3;//每条数据的分钟数
		//如果步数/用时得出运动类型为运动，则更新到数据表中
		if(Sport.StepType(sportData.stepCount,3.0F)==3){
			// A record of more than 10000 steps changes nothing in this branch: neither the totals
			// nor the day indicators.
			if (eventLog!=null&&eventLog.getHealth_action_cat_id()==4) {
				JSONObject jsonObjectDetail = new JSONObject(eventLog.getDetail());
				//上条数据为运动类型，则将更新后的结果保存到数据表中
				if(sportData.stepCount>10000){
				}else {
					boolean isMan;
					if (InWatchApp.app.getLoginUser().userSex==1) {
						isMan=true;
					}else {
						isMan=false;
					}			
					//计算步行距离与步数		
					int distance = jsonObjectDetail.getInt("kilometre");
					// The int division by 100 drops fractions, so each record adds only whole
					// units of distance.
					distance += Sport.Distance(sportData.stepCount, isMan, InWatchApp.app.getLoginUser().userHeight)/100;
					jsonObjectDetail.put("kilometre", distance);
					//计算消耗卡路里数
					int calories = jsonObjectDetail.getInt("energy_consume");
					int newCalories=Sport.KcalMethod3(InWatchApp.app.getLoginUser().userWeight, sportData.stepCount, InWatchApp.app.getLoginUser().userHeight);
					calories += newCalories;
					jsonObjectDetail.put("energy_consume", calories);
					int time_duration=jsonObjectDetail.getInt("time_duration");
					time_duration+=sportTime;
					jsonObjectDetail.put("time_duration", time_duration);
					//计算出来的步数更新到数据库中
					int stepcount=jsonObjectDetail.getInt("step_count");
					stepcount+=sportData.stepCount;
					jsonObjectDetail.put("step_count", stepcount);
					eventLog.setDetail(jsonObjectDetail.toString());
					eventLog.setState(1);
					eventLogDao.update(eventLog);
					// Only this record's calories and steps go to the day totals, not the running
					// sums.
					InWatchBlueUtils.updateDayIndicators(mContext,new StringBuilder(String.valueOf(newCalories)).append(":").append(sportData.stepCount).toString(),sportData.createTime);
				}
				
			} else {
				// A latest entry of another category is saved with state 1 even when a record over
				// 10000 steps then inserts nothing.
				if (eventLog!=null) {
					eventLog.setState(1);
					eventLogDao.update(eventLog);
				}
				if(sportData.stepCount>10000){
					
				}else{
					//没有查到上条数据是运动状态的，则新插入一条数据
					EventLog eventUpdate = new EventLog();
					eventUpdate.setDevice_id(model.snCode);
					eventUpdate.setHealth_action_cat_id(4);
					eventUpdate.setCreate_time(sportData.createTime / 1000);
					JSONObject jsonObjectDetail = new JSONObject();
					boolean isMan;
					if (InWatchApp.app.getLoginUser().userSex==1) {
						isMan=true;
					}else {
						isMan=false;
					}
					int distance=Sport.Distance(sportData.stepCount, isMan, InWatchApp.app.getLoginUser().userHeight)/100;
					jsonObjectDetail.put("kilometre", distance);
					int calories=Sport.KcalMethod3(InWatchApp.app.getLoginUser().userWeight, sportData.stepCount, InWatchApp.app.getLoginUser().userHeight);
					jsonObjectDetail.put("energy_consume", calories);
					jsonObjectDetail.put("time_duration", sportTime);
					jsonObjectDetail.put("step_count", sportData.stepCount);
					eventUpdate.setDetail(jsonObjectDetail.toString());
					eventUpdate.setState(1);
					eventLogDao.insert(eventUpdate);
					InWatchBlueUtils.updateDayIndicators(mContext,new StringBuilder(String.valueOf(calories)).append(":").append(sportData.stepCount).toString(),sportData.createTime);
				}
				}
		}else if(sportData.stepCount<1){
			//上次数据类型为静坐，则直接更新数据表中的静坐时间
			mLog("进入插入静");
			// A record with no steps adds 3 minutes to an open sitting entry or starts a new one
			// holding 3.
			if(eventLog!=null&&eventLog.getHealth_action_cat_id()==11){	
					JSONObject jsonObjectDetail = new JSONObject(eventLog
							.getDetail());
					int SitQuietly = jsonObjectDetail.getInt("SitQuietly");
					SitQuietly += sportTime;
					jsonObjectDetail.put("SitQuietly", SitQuietly);
					eventLog.setDetail(jsonObjectDetail.toString());
					eventLog.setState(1);
					eventLogDao.update(eventLog);
					mLog("接上次，更新静时间<==eventLog.getHealth_action_cat_id()="+eventLog.getHealth_action_cat_id());
			} else {
				if (eventLog!=null) {
					eventLog.setState(1);
					eventLogDao.update(eventLog);
				}
				EventLog eventUpdate = new EventLog();
				eventUpdate.setDevice_id(model.snCode);
				eventUpdate.setHealth_action_cat_id(11);
				// createTime is in milliseconds; entries store seconds.
				eventUpdate.setCreate_time(sportData.createTime / 1000);
				JSONObject jsonObjectDetail = new JSONObject();
				jsonObjectDetail.put("SitQuietly", sportTime);
				eventUpdate.setDetail(jsonObjectDetail.toString());
				eventUpdate.setState(1);
				eventLogDao.insert(eventUpdate);
				mLog("重新插入静<==eventLog.getHealth_action_cat_id()="+eventUpdate.getHealth_action_cat_id()+";插入类型id=11");
			}				
		}else{
			//运动数据较小只有几步或几十步时
			if (eventLog!=null&&eventLog.getHealth_action_cat_id()== 5) {
				//如果数据库中最新的数据类型为步行，则将体动数和类型id取出来计算		
				JSONObject jsonObjectDetail = new JSONObject(eventLog
				.getDetail());
				// Distance, calories, duration and steps are all added to the stored
				// values.
				boolean isMan;
				if (InWatchApp.app.getLoginUser().userSex==1) {
					isMan=true;
				}else {
					isMan=false;
				}
				// As in the category 4 branch, a detail string missing one of these keys makes
				// getInt throw a JSONException that reaches the caller.
				int distance = jsonObjectDetail.getInt("kilometre");
				distance += Sport.Distance(sportData.stepCount, isMan, InWatchApp.app.getLoginUser().userHeight)/100;
				jsonObjectDetail.put("kilometre", distance);
				//计算消耗卡路里数
				int calories = jsonObjectDetail.getInt("energy_consume");
				int newCalories=Sport.KcalMethod3(InWatchApp.app.getLoginUser().userWeight, sportData.stepCount, InWatchApp.app.getLoginUser().userHeight);
				calories += newCalories;
				jsonObjectDetail.put("energy_consume", calories);
				int time_duration=jsonObjectDetail.getInt("time_duration");
				time_duration+=sportTime;
				jsonObjectDetail.put("time_duration", time_duration);
				//计算出来的步数更新到数据库中
				int stepcount=jsonObjectDetail.getInt("step_count");
				stepcount+=sportData.stepCount;
				jsonObjectDetail.put("step_count", stepcount);
				eventLog.setDetail(jsonObjectDetail.toString());
				eventLog.setState(1);
				eventLogDao.update(eventLog);
				mLog("接上次更新步行  <==eventLog.getHealth_action_cat_id()==5;step="+stepcount);
				// The day totals receive this record's time in milliseconds, while new entries
				// store it in seconds.
				InWatchBlueUtils.updateDayIndicators(mContext,new StringBuilder(String.valueOf(newCalories)).append(":").append(sportData.stepCount).toString(),sportData.createTime);
			}else{
					if (eventLog!=null) {
						eventLog.setState(1);
						eventLogDao.update(eventLog);
					}
					//如果体动数大于0，则插入运动数据
					if(sportData.stepCount>0){
						EventLog eventUpdate = new EventLog();
						eventUpdate.setDevice_id(model.snCode);
						eventUpdate.setHealth_action_cat_id(5);
						// The new category 5 entry starts at this record's time, and its totals
						// begin with this record alone.
						eventUpdate.setCreate_time(sportData.createTime / 1000);
						JSONObject jsonObjectDetail = new JSONObject();
						boolean isMan;
						if (InWatchApp.app.getLoginUser().userSex==1) {
							isMan=true;
						}else {
							isMan=false;
						}
						int mDistance=Sport.Distance(sportData.stepCount, isMan, InWatchApp.app.getLoginUser().userHeight)/100;
						jsonObjectDetail.put("kilometre", mDistance);
						int mCalories=Sport.KcalMethod3(InWatchApp.app.getLoginUser().userWeight, sportData.stepCount, InWatchApp.app.getLoginUser().userHeight);
						jsonObjectDetail.put("energy_consume", mCalories);
						jsonObjectDetail.put("time_duration", sportTime);
						jsonObjectDetail.put("step_count", sportData.stepCount);
						eventUpdate.setDetail(jsonObjectDetail.toString());
						eventUpdate.setState(1);	
						eventLogDao.insert(eventUpdate);
						mLog("重新插入步行 插入类型id 5，插入步数"+sportData.stepCount);
						InWatchBlueUtils.updateDayIndicators(mContext,new StringBuilder(String.valueOf(mCalories)).append(":").append(sportData.stepCount).toString(),sportData.createTime);
					}	
			}
		}

	}
	/**
	 * isLog is false, so these messages are never written unless it is changed.
	 */
	private static void mLog(String msg) {
		if(isLog){
			Log.d("SportTreatment",msg );
		}
		
	}
}
