/*
 * Turns a stream of watch activity records into sleep, sitting and step entries in the event log.
 * isThree buffers sleep records three at a time in static counters. sleepTreat then classifies the
 * summed movement with Sport.sleepType and either adds the minutes to the latest sleep entry
 * (category 3) or inserts a new one. When deep-sleep minutes add up to four hours, delNosleep
 * takes those minutes back from earlier sleep entries and InsertSilent books them as a sitting
 * entry (category 11). The counters live in static fields, so getData and saveData move them to
 * and from SharedPreferences.
 */
package com.galriza.app.bluetooth;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.model.BlueToothModel;
import com.galriza.app.data.model.SportData;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.utils.Sport;
import com.gartenix.lib.util.AppUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 睡眠数据处理类
 */
public class SleepTreatment {
	//连续不动达到该分钟数时视为没有带手表
	private static final int not_wear_watch_sleep_TIME=4*60;
	private static final boolean isLog=true;

	private static int sport_sleep=0;
	/**
	 * Grows with each deep-sleep batch. A shallow batch clears it while it is under the 240-minute
	 * limit, and it is also cleared once its minutes are booked as sitting.
	 */
	private static int not_wear_watch_sleep=0;//没有带手表时加的时间
	private static int sleep_step=0;//累计的体动数
	/**
	 * isThree fires only when this reaches exactly 3, and sleepTreat sets it back to 0 after every
	 * batch it handles.
	 */
	private static int sleep_index=0;//累计的数据条数
	private static String TAG ="zoulequan";
	
	
	public static void sleepTreat( EventLogDao eventLogDao,EventLog eventLog,SportData sportData,BlueToothModel model,Context mContext,boolean isSleep) throws JSONException{
		String time=AppUtils.formatDateTime(sportData.createTime, "yyyy-MM-dd HH:mm:ss");
		mLog("\n数据时间:"+time);
		// When isSleep is false, isThree adds nothing, so a waking record flushes any 1 or 2
		// buffered sleep records. With nothing buffered, or while a sleep batch is still filling,
		// the call ends here.
		if(!isThree(sportData,mContext,isSleep)){
			mLog("未满9分钟");
			if (!isSleep&&sleep_index>=1) {
			}else {
				return;
			}
		}
		//分析数据，将最新数据插入到数据表中
		int DeepSleptTime=0;//深睡时间
		int shallowTime=0;//浅睡时间
		boolean isSprotData=false;//是否插入运动数据
		boolean isSit=false;//是否插入静坐数据
		boolean isSitQuietly=false;//是否插入最后的静坐数据
		// A full sleep batch is three 3-minute records, so 9 minutes. A flush uses the buffered
		// count instead, e.g. 2 records give 2*3 = 6 minutes.
		int time3=isSleep?9:sleep_index*3;
		// The summed movement of the batch picks the kind. Case 1 goes to deep sleep, case 5 adds
		// no minutes and leaves the still counter as it is, and any other value goes to shallow
		// sleep.
		switch (Sport.sleepType(sleep_step)){
			//深睡眠
			case 1:{
				DeepSleptTime=time3;
				not_wear_watch_sleep+=time3;
				// Reaching the limit turns into a sitting entry here only on a flush (isSleep
				// false), i.e. when a non-sleep record arrives after sleep records.
				if(not_wear_watch_sleep>=not_wear_watch_sleep_TIME&&!isSleep){
					isSitQuietly=true;
				}
				break;
			}
			case 5:{
				break;
			}
			default:{
				//不是深睡眠，插入没有带手表的静坐时间
				shallowTime=time3;
				// A shallow batch after at least 240 still minutes books those minutes as sitting;
				// a shorter still run is dropped by clearing the counter.
				if(not_wear_watch_sleep>=not_wear_watch_sleep_TIME){
					isSit=true;
				}else {
					not_wear_watch_sleep=0;
				}
				break;
			}
		}
		mLog("深睡时间加:"+DeepSleptTime+" 浅睡时间加:"+shallowTime+" 是否插入运动数据:"+isSprotData+" 是否插入静数据"+isSit
				+" 连续不动时间："+not_wear_watch_sleep
				);	
		if(isSit){
			mLog("需要插入一个静坐数据");
			long sport_time=sportData.createTime;
			// The minutes are moved only when the latest entry is sleep (category 3); otherwise
			// the counter keeps its value for a later batch.
			if(eventLog!=null&&eventLog.getHealth_action_cat_id()==3){
				
				mLog("插入一个静坐数据 并删除原来的深睡数据:"+not_wear_watch_sleep+"分");

				// Order matters: the minutes are first taken out of the older sleep entries, then
				// the sitting entry covering them is added, then the counter is cleared so the
				// same minutes are not moved twice.
				delNosleep(sport_time, not_wear_watch_sleep, eventLogDao,mContext);
				InsertSilent(eventLog, eventLogDao, model, sportData,not_wear_watch_sleep); 
				not_wear_watch_sleep=0;
			}
		}
		if(isSprotData)//有体动数据，则插入运动数据
			insertSportData( eventLog,eventLogDao, model, sportData, mContext,time3);
		else {
			if(eventLog!=null){
				mLog("getHealth_action_cat_id="+eventLog.getHealth_action_cat_id());
			}
		// The batch minutes go into the open sleep entry when the latest entry is category 3.
		// Otherwise a new sleep entry is started from this record's time in seconds.
		if(eventLog!=null&&eventLog.getHealth_action_cat_id() == 3 ){
			mLog("更新睡眠数据");
			updateSleep(eventLogDao, eventLog, model, DeepSleptTime, shallowTime,sportData.createTime,mContext);
		}else{
			mLog("插入睡眠数据");
			insertSleep(eventLogDao, eventLog, model, sportData.createTime/1000, DeepSleptTime, shallowTime,mContext);	
		}
		}
		// This runs after the batch's deep minutes have already been written to a sleep entry, so
		// delNosleep then takes the whole still count, those minutes included, back out of the
		// sleep entries.
		if(isSitQuietly){
			mLog("需要插入最后的静坐数据");
			if(eventLog!=null&&eventLog.getHealth_action_cat_id()==3){
				//如果类型为睡眠，将睡眠时间与静坐时间计为一条静坐类型数据
				long sport_time=sportData.createTime;
				mLog("插入一个最后的静坐数据 并删除原来的深睡数据:"+not_wear_watch_sleep+"分");		
				eventLog.getCreate_time().longValue();
				delNosleep(sport_time, not_wear_watch_sleep, eventLogDao,mContext);
				InsertSilent(eventLog, eventLogDao, model, sportData,not_wear_watch_sleep); 
				not_wear_watch_sleep=0;
			}
		}
		// Clearing both counters ends the batch, so the next sleep record starts a fresh group of
		// three.
		sleep_index=0;
		sleep_step=0;
	}
	/**
	 * Books the buffered movement as a step entry (category 5). An open category 5 entry gets
	 * distance, calories, minutes and steps added. Otherwise the latest entry is saved with state
	 * 1 and, if any steps were buffered, a new entry is inserted. The day totals receive
	 * "calories:steps" with the start time in milliseconds.
	 */
	private static void insertSportData(EventLog eventLog,EventLogDao eventLogDao,BlueToothModel model,SportData sportData,Context mContext,int sportTime) throws JSONException{
		
		//当前时间，为上一条运动数据的开始时间
				long insertTime=(long)(sportData.createTime)/1000;
				// The start is this record's time in seconds moved back by the batch minutes,
				// capped at 9, e.g. 6 minutes gives 360 seconds back.
				if(sportTime<9){
					insertTime-=(sportTime*60);
				}else {
					insertTime-=(9*60);
				}
				//如果上条数据为运动状态，将体动数和类型id取出来计算,更新到数据表中
					if ( eventLog!=null&&eventLog.getHealth_action_cat_id().intValue() == 5) {
						mLog("更新运动数据");
						JSONObject jsonObjectDetail = new JSONObject(eventLog.getDetail());
						boolean isMan;
						if (InWatchApp.app.getLoginUser().userSex==1) {
							isMan=true;
						}else {
							isMan=false;
						}
						//计算步行距离与步数		
						int distance = jsonObjectDetail.getInt("kilometre");
						// Sport.Distance is divided by 100 in int arithmetic, so each call adds
						// only the whole part and fractions are lost per batch.
						distance += Sport.Distance(sleep_step, isMan, InWatchApp.app.getLoginUser().userHeight)/100;
						jsonObjectDetail.put("kilometre", distance);
						//计算消耗卡路里数
						int calories = jsonObjectDetail.getInt("energy_consume");
					    int newCalories=Sport.KcalMethod3(InWatchApp.app.getLoginUser().userWeight, sleep_step, InWatchApp.app.getLoginUser().userHeight);
						calories += newCalories;
						jsonObjectDetail.put("energy_consume", calories);
						int time_duration=jsonObjectDetail.getInt("time_duration");
						time_duration+=sportTime;
						jsonObjectDetail.put("time_duration", time_duration);
						//计算出来的步数更新到数据库中
						int stepcount=jsonObjectDetail.getInt("step_count");
						stepcount+=sleep_step;
						jsonObjectDetail.put("step_count", stepcount);
						eventLog.setDetail(jsonObjectDetail.toString());
						eventLog.setState(1);
						eventLogDao.update(eventLog);
						InWatchBlueUtils.updateDayIndicators(mContext,new StringBuilder(String.valueOf(newCalories)).append(":").append(sleep_step).toString(),insertTime*1000);
					} else {
						if (eventLog!=null) {
							eventLog.setState(1);
							eventLogDao.update(eventLog);
						}
						mLog("插入运动数据");
						//没有查到上条数据是运动状态的，则新插入一条数据
						if (sleep_step>0) {
							EventLog eventUpdate = new EventLog();
							eventUpdate.setDevice_id(model.snCode);
							eventUpdate.setHealth_action_cat_id(5);
							eventUpdate.setCreate_time(insertTime);
							JSONObject jsonObjectDetail = new JSONObject();
							boolean isMan;
							if (InWatchApp.app.getLoginUser().userSex==1) {
								isMan=true;
							}else {
								isMan=false;
							}
							int mDistance=Sport.Distance(sleep_step, isMan, InWatchApp.app.getLoginUser().userHeight)/100;
							jsonObjectDetail.put("kilometre", mDistance);
						
							//如果体动数大于0，则插入运动数据
							int mCalories=Sport.KcalMethod3(InWatchApp.app.getLoginUser().userWeight, sleep_step, InWatchApp.app.getLoginUser().userHeight);
							jsonObjectDetail.put("energy_consume", mCalories);
							jsonObjectDetail.put("time_duration", sportTime);
							jsonObjectDetail.put("step_count", sleep_step);
				
							eventUpdate.setDetail(jsonObjectDetail.toString());
							eventUpdate.setState(1);
							eventLogDao.insert(eventUpdate);
							InWatchBlueUtils.updateDayIndicators(mContext,new StringBuilder(String.valueOf(mCalories)).append(":").append(sleep_step).toString(),insertTime*1000);
						}
					}
	}
	/**
	 * 将没有带手表的时间从之前的睡眠数据中扣除，从最新的一条开始
	 * @throws JSONException 
	 */
	
	private static void delNosleep(long creatTime,int NoSpTime,EventLogDao eventLogDao,Context mContext) throws JSONException{
			// Walks sleep entries older than creatTime (milliseconds, compared as seconds) newest
			// first and takes NoSpTime minutes out of them. An entry whose total does not exceed
			// the owed minutes is emptied and its total stored as no_wear_sleep_time_duration. The
			// first entry with more keeps the rest as shallow sleep with deep set to 0, and the
			// walk stops. Example: 240 owed against entries of 200 and 100 leaves the first empty
			// with 200 no-wear, and the second with 60 shallow and 40 no-wear.
			int no_wear_sleep_time_duration=0;
			int wantTime=NoSpTime;
			int shallow_sleep_time_duration=0;
			int deep_sleep_time_duration=0;
			//查出该时间之前的睡眠数据
			List<EventLog> eventLogs = eventLogDao.queryBuilder()
					.where(EventLogDao.Properties.Create_time.lt(creatTime/1000), EventLogDao.Properties.Health_action_cat_id.eq(3))
					.orderDesc(EventLogDao.Properties.Create_time).list();
			Log.d("zoulequan", "删除没有睡眠的时间。eventLogs.size="+eventLogs.size());
			for (EventLog ev : eventLogs) {
				// With 0 or less owed, no entry is touched and the day totals receive 0.
				if(NoSpTime<=0){
					break;
				}else {
					JSONObject jsonObjectDetail = new JSONObject(ev
							.getDetail());
					shallow_sleep_time_duration=jsonObjectDetail.getInt("shallow_sleep_time_duration");
					deep_sleep_time_duration=jsonObjectDetail.getInt("deep_sleep_time_duration");
					if (NoSpTime>=shallow_sleep_time_duration+deep_sleep_time_duration) {
						//若缺觉时间大于快慢睡时间之和，更新于数据库中
						//将原来为快睡慢睡的时间改为没有带手表时间
						jsonObjectDetail.put("shallow_sleep_time_duration", 0);
						jsonObjectDetail.put("deep_sleep_time_duration", 0);
						no_wear_sleep_time_duration=shallow_sleep_time_duration+deep_sleep_time_duration;
						jsonObjectDetail.put("no_wear_sleep_time_duration", no_wear_sleep_time_duration);
						ev.setDetail(jsonObjectDetail.toString());
						ev.setState(1);
						eventLogDao.update(ev);
						NoSpTime=NoSpTime-shallow_sleep_time_duration-deep_sleep_time_duration;
					}else {
						//若缺觉时间小于快慢睡时间之和，更新于数据库中
						//将原来为快睡慢睡的时间改为没有带手表时间
						jsonObjectDetail.put("shallow_sleep_time_duration", shallow_sleep_time_duration+deep_sleep_time_duration-NoSpTime);
						jsonObjectDetail.put("deep_sleep_time_duration", 0);
						no_wear_sleep_time_duration=NoSpTime;
						NoSpTime=0;
						jsonObjectDetail.put("no_wear_sleep_time_duration", no_wear_sleep_time_duration);
						ev.setDetail(jsonObjectDetail.toString());
						ev.setState(1);		
						eventLogDao.update(ev);
						break;
					}
					
				}
			}
			// At this point NoSpTime holds the minutes still owed when no record was left to take
			// from. It is 0 when the records took it all.
			InWatchBlueUtils.updateDayIndicators(mContext,-(wantTime-NoSpTime),creatTime,InWatchBlueUtils.isMorning(creatTime));
	}
	/**
	 * 插入或更新一条静坐数据
	 * @param eventLog
	 * @param eventLogDao
	 * @param model
	 * @param sportData
	 * @param NoSpTime
	 * @throws JSONException
	 */
	private static void InsertSilent(EventLog eventLog, EventLogDao eventLogDao,BlueToothModel model,
			SportData sportData,int NoSpTime) throws JSONException{
		//将没有带手表时间计入
		if (eventLog!=null&&eventLog.getHealth_action_cat_id()==11) {
			//如果上次查到的是静坐，更新静坐数据
			JSONObject jsonObjectDetail = new JSONObject(eventLog
					.getDetail());
			int old_sport_time= jsonObjectDetail.getInt("SitQuietly");
			int up_sport_time=NoSpTime;
			// With the latest entry already a sitting entry, its SitQuietly value is replaced by
			// NoSpTime rather than increased.
			jsonObjectDetail.put("SitQuietly", up_sport_time);
			eventLog.setDetail(jsonObjectDetail.toString());
			eventLog.setState(1);
			eventLogDao.update(eventLog);
		} else {
			// The latest entry of another kind is saved with state 1 before the new sitting entry
			// is inserted.
			if (eventLog!=null) {
				eventLog.setState(1);
				eventLogDao.update(eventLog);
			}
			EventLog eventUpdate = new EventLog();
			eventUpdate.setDevice_id(model.snCode);
			eventUpdate.setHealth_action_cat_id(11);
			// The new entry starts NoSpTime minutes before this record, e.g. 240 minutes moves the
			// start 14400 seconds back, so it ends at the record's own time.
			eventUpdate.setCreate_time(sportData.createTime / 1000 -NoSpTime*60);
			JSONObject jsonObjectDetail = new JSONObject();
			jsonObjectDetail.put("SitQuietly", NoSpTime);
			eventUpdate.setDetail(jsonObjectDetail.toString());
			eventUpdate.setState(1);
			eventLogDao.insert(eventUpdate);
		}

		
	}
	/**
	 * 在上一条睡眠数据上累加深睡和浅睡时间
	 * @param eventLogDao
	 * @param eventLog
	 * @param model
	 * @param DeepSleptTime
	 * @param shallowTime
	 */
	private static void updateSleep(EventLogDao eventLogDao,EventLog eventLog,BlueToothModel model,int DeepSleptTime,int shallowTime,long createTime,Context mContext){
		// Adds the batch minutes to the stored shallow and deep totals and passes their sum to the
		// day totals with the record time in milliseconds. A detail string without either key
		// makes getInt throw, and the JSONException is printed with the entry left unchanged.
		try {
			JSONObject jsonObjectDetail = new JSONObject(eventLog.getDetail());
			int shallow_sleep_time_duration=jsonObjectDetail.getInt("shallow_sleep_time_duration");
			int deep_sleep_time_duration=jsonObjectDetail.getInt("deep_sleep_time_duration");
			if(jsonObjectDetail!=null){
				jsonObjectDetail.put("shallow_sleep_time_duration", shallow_sleep_time_duration+shallowTime);
				jsonObjectDetail.put("deep_sleep_time_duration", deep_sleep_time_duration+DeepSleptTime);
				eventLog.setDetail(jsonObjectDetail.toString());
				eventLog.setState(1);
				eventLogDao.update(eventLog);
				InWatchBlueUtils.updateDayIndicators(mContext,DeepSleptTime+shallowTime,createTime,InWatchBlueUtils.isMorning(createTime));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 在数据库中插入睡眠数据
	 */
	private static void insertSleep(EventLogDao eventLogDao,EventLog eventLog, BlueToothModel model,
			long insertTIme,int DeepSleptTime,int shallowTime,Context mContext)
			throws JSONException {
		//睡眠开始时间从当前时间向前推，最多9分钟
		long sleepStartTime=insertTIme;
		// insertTIme is in seconds. The start moves back by the batch minutes, at most 9, e.g. 6
		// minutes gives 360 seconds. For case 5 both values are 0, so an empty sleep entry is
		// inserted at the record's own time.
		if((DeepSleptTime+shallowTime)<9){
			sleepStartTime-=(DeepSleptTime+shallowTime)*60;
		}else {
			sleepStartTime-=(9*60);
		}
		if (eventLog != null) {
			eventLog.setState(1);
			eventLogDao.update(eventLog);
		}
		// 如果数据中没有上条数据为睡眠数据，插入一条睡眠
		EventLog eventUpdate = new EventLog();
		eventUpdate.setDevice_id(model.snCode);
		eventUpdate.setCreate_time(sleepStartTime);
		eventUpdate.setHealth_action_cat_id(3);
		JSONObject jsonObjectDetail = new JSONObject();
		jsonObjectDetail.put("deep_sleep_time_duration", DeepSleptTime);
		jsonObjectDetail.put("shallow_sleep_time_duration", shallowTime);
		eventUpdate.setDetail(jsonObjectDetail.toString());
		eventUpdate.setState(1);
		eventLogDao.insert(eventUpdate);
		// The day totals take milliseconds, hence the *1000 on the start time in seconds.
		InWatchBlueUtils.updateDayIndicators(mContext,DeepSleptTime+shallowTime,sleepStartTime*1000,InWatchBlueUtils.isMorning(sleepStartTime*1000));
		Log.d("zoulequan", "插入一条睡眠数据，深睡:"+DeepSleptTime+" 浅睡:"+shallowTime);
	}
	/**
	 * 获取静静坐，运动，没带手表的数据
	 */
	public static void getData(Context mContext) {
		// Restores the static counters from the "noActionTime" preferences, each defaulting to 0
		// when never saved. A batch in progress therefore carries over only if saveData ran
		// before.
		SharedPreferences scoreInfo = mContext.getSharedPreferences("noActionTime",  Context.MODE_PRIVATE); 
		sport_sleep=scoreInfo.getInt("sport_sleep", 0);
		not_wear_watch_sleep=scoreInfo.getInt("not_wear_watch_sleep", 0);
		sleep_step=scoreInfo.getInt("sleep_step", 0);
		sleep_index=scoreInfo.getInt("sleep_index", 0);
	}
	/**
	 * 将静静坐，运动，没带手表时间保存下来
	 */
	public static void saveData(Context mContext) {
		SharedPreferences sp = mContext.getSharedPreferences("noActionTime",  
                Context.MODE_PRIVATE); 
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("sport_sleep", sport_sleep);
		editor.putInt("not_wear_watch_sleep", not_wear_watch_sleep);
		editor.putInt("sleep_step", sleep_step);
		editor.putInt("sleep_index", sleep_index);
		// commit writes synchronously, so the counters are stored by the time saveData returns.
		editor.commit();
	}
	/**
	 * 睡眠状态下累计体动数和条数，累计满三条时返回true
	 * 
	 * @param moveList
	 * @return
	 */
	private static boolean isThree(SportData moveList,Context mContext,boolean isSleep) {
		// Only sleep records are counted; the result is true only when exactly 3 are buffered.
		if (isSleep) {
			sleep_step+=moveList.stepCount;
			sleep_index++;
		}
		mLog("索引="+sleep_index+" 体动数:"+sleep_step);
		if (sleep_index==3){
			return true;
		}else {
			return false;
		}
			
	}
	private static void mLog(String msg) {
		if(isLog){
			Log.d(TAG,msg );
		}
	}
}
