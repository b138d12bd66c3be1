/*
 * Fetches the logged-in user's health data from remote HTTP APIs and stores it in local greenDAO
 * tables and preferences. The public download methods only send requests; the work happens later
 * in the JsonHttpResponseHandler fields, which parse each reply and write to the user session
 * (plans, event logs, daily indicators, trends, reports) or the common session (food suggestions).
 * Every request identifies the user by InWatchApp.app.getLoginUser().furuiId, and the handlers
 * write through the DAO sessions that getInstance sets up. The replies arrive independently, so
 * the handlers run in no fixed order and share no state besides those sessions and the login user.
 */
package com.galriza.app.data.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galriza.app.InWatchApp;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.common.CommonDaoSession;
import com.galriza.app.data.common.FoodSuggestionDao;
import com.galriza.app.data.common.model.FoodSuggestion;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.data.user.model.DayIndicators;
import com.galriza.app.data.user.model.DeepReport;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.data.user.model.HealthPlan;
import com.galriza.app.data.user.model.Trend;
import com.galriza.app.network.EyishengAPI;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.AppUtils;
import com.gartenix.lib.util.JsonParser;
import com.gartenix.lib.util.L;

import de.greenrobot.dao.query.QueryBuilder;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the context and both DAO sessions for the lifetime of the process through the static
 * instance below.
 */
public class UserDataDownload {

    /**
     * Set once by getInstance and never cleared, so the context and sessions from the first call
     * stay in use even if a different user logs in later.
     */
    private static UserDataDownload mDownload = null;
    private UserDaoSession mDaoSession ;
    private CommonDaoSession cDaoSession ;
    private Context mContext = null;

    /**
     * Only the first call uses its context argument; later calls return the existing instance
     * unchanged.
     */
    public static UserDataDownload getInstance(Context context){
        if(mDownload == null){
            mDownload = new UserDataDownload();
            mDownload.mContext = context;
            mDownload.mDaoSession = UserDaoMaster.getDefaultDaoSessionForUser(context);
            mDownload.cDaoSession = CommonDaoMaster.getDefaultDaoSession(context);
        }
        return mDownload;
    }

    /**
     * An object built here directly has a null context and null DAO sessions; only getInstance
     * fills them.
     */
    public UserDataDownload(){

    }

    /**
     * Fires six independent asynchronous requests and returns at once; each reply is handled by
     * its own handler field.
     */
    public void download(){
        HttpRequestAPI.getNewHealthPlan(Utils.provider_id, new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), healthPlanReponse);//获取新健康计划
        // The null time argument here differs from downloadUserDataByDay, which passes a creation
        // time to the same two calls.
        HttpRequestAPI.getEventLog(Utils.provider_id, new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), null, eventLogResponse);//获取事件日志
        HttpRequestAPI.getUserSettings(Utils.provider_id, new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), userSettingsResponse);//获取用户设置
        HttpRequestAPI.getStatLog(Utils.provider_id, new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), null, statLogResponse);//获取每日统计
        downloadTrend();//趋势分析
        getTreatment();
    }

    /**
     *获取深度周报所有数据接口
     */
    public void downloadReport(){
        // The period is anchored at Utils.getLastSundayTime(), and deepReportResponse stores that
        // same value as the report's creation time.
        HttpRequestAPI.getReport(Utils.provider_id , new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), String.valueOf(Utils.getLastSundayTime()), "1" , deepReportResponse );
    }

    public void downloadTrend(){
        // Same arguments as the throttled call in downloadTrendByUserAction, but without the
        // three-hour check.
        HttpRequestAPI.getTrend(Utils.provider_id ,new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), String.valueOf(Utils.getLastSundayTime()), "1", trendResponse );
    }

    public void getTreatment(){
        // Profile values from the login user are sent as strings; the empty strings and "260" are
        // passed unchanged, and treatmentResponse handles the reply.
        EyishengAPI.getTreatment(InWatchApp.DeviceId, String.valueOf(InWatchApp.app.getLoginUser().userPhone) , String.valueOf(InWatchApp.app.getLoginUser().email) , Utils.geta() , InWatchApp.app.getLoginUser().userName , Utils.resex() , Utils.getage() , String.valueOf(InWatchApp.app.getLoginUser().userHeight) , String.valueOf(InWatchApp.app.getLoginUser().userWeight) ,"" , "260" , "" , "", ""  , "" , treatmentResponse); //获取爱医生
    }

    /**
     * 距上次下载超过3个小时 重新下载趋势数据
     */
    public void downloadTrendByUserAction(){
        // The preferences file name includes the user id, so each account keeps its own
        // last-download time.
        SharedPreferences sp=mContext.getSharedPreferences("user_"+InWatchApp.app.getLoginUser().furuiId, Context.MODE_PRIVATE);
        long lasttime = sp.getLong("last_down_trend_time" , 0);
        // 3 * 60 * 60 * 1000 is 10,800,000 ms. With no stored time the default 0 makes the gap
        // huge, so the first call always downloads. Math.abs also triggers a download when the
        // stored time is more than three hours in the future.
        if(Math.abs(lasttime - System.currentTimeMillis()) > 3 * 60 * 60 * 1000){
            // The timestamp is written before the request is sent, so a request that then fails
            // still blocks further calls for three hours.
            sp.edit().putLong("last_down_trend_time", System.currentTimeMillis()).commit();
            HttpRequestAPI.getTrend(Utils.provider_id ,new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), String.valueOf(Utils.getLastSundayTime()), "1", trendResponse );
        }

    }

    /**
     * Stores only the first element of result.data: its "setting" string goes to UserSettings,
     * which saves it. A non-zero code or an empty array leaves the saved settings as they were.
     */
    private JsonHttpResponseHandler userSettingsResponse = new JsonHttpResponseHandler(){

        @Override
        public void onSuccess(int statusCode,  JSONObject response) {
            super.onSuccess(statusCode, response);
            L.d(response.toString());
            try {
                int code = response.getInt("code");
                if(code == 0){
                    if(response.getJSONObject("result") != null){
                        JSONArray data = response.getJSONObject("result").getJSONArray("data");
                        if(data != null && data.length() > 0){
                            JSONObject settings = data.getJSONObject(0);
                            UserSettings userS = new UserSettings(settings.getString("setting"));
                            userS.saveUserSetings();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }

    };



    /**
     * The caller supplies both handlers, so these day-specific replies are not handled by
     * eventLogResponse or statLogResponse unless the caller passes them in.
     */
    public void downloadUserDataByDay(long createTime, JsonHttpResponseHandler eventLoghandler, JsonHttpResponseHandler statLogHandler){
        HttpRequestAPI.getEventLog(Utils.provider_id, new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), new StringBuilder(String.valueOf(createTime)).toString(), eventLoghandler);
        HttpRequestAPI.getStatLog(Utils.provider_id, new StringBuilder(String.valueOf(InWatchApp.app.getLoginUser().furuiId)).toString(), new StringBuilder(String.valueOf(createTime)).toString(), statLogHandler);
    }



    /**
     * Merges the server's daily statistics into DayIndicators rows keyed by create_time. Unlike
     * the other handlers, it overrides the onSuccess variant that also receives headers.
     */
    public JsonHttpResponseHandler statLogResponse = new JsonHttpResponseHandler() {
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);

            try {
                L.d(response.toString());
                int code = response.getInt("code");
                if(code == 0){
                    L.d(response.toString());
                    JSONArray result = response.getJSONObject("result").getJSONArray("data");

                    if(result == null || result.length() <= 0){
                        return;
                    }
                    for(int i = 0; i < result.length() ; i++){
                        JSONObject jObj = result.getJSONObject(i);

                        // Looks up any existing local row for the same create_time, and only the
                        // first match is merged.
                        DayIndicatorsDao dao = mDaoSession.getDayIndicatorsDao();
                        QueryBuilder<DayIndicators> qb = dao.queryBuilder();
                        qb.where(DayIndicatorsDao.Properties.Date_time.eq( jObj.get("create_time")));
                        List<DayIndicators> dayIns = qb.list();
                        DayIndicators dayInLocal = null;
                        DayIndicators dayIn = new DayIndicators();
                        if(dayIns != null && dayIns.size() > 0){
                            dayInLocal = dayIns.get(0);
                        }
                        try {
                            // Fills a fresh DayIndicators from the record's "detail" JSON, which
                            // may throw the checked reflection exceptions caught below.
                            JsonParser.setJson2Obj(dayIn, jObj.getString("detail"));
                            // With a local row, each of diet, morning_sleep and night_sleep keeps
                            // the larger value. For example, local diet 2 and server diet 3 leave
                            // 3, while local 4 and server 3 keep 4.
                            if(dayInLocal != null){
                                // 合并本地与服务器数据 取较大值
                                if(dayInLocal.diet.intValue() < dayIn.diet.intValue()){
                                    dayInLocal.diet = dayIn.diet;
                                }
                                if(dayInLocal.morning_sleep.intValue() < dayIn.morning_sleep.intValue()){
                                    dayInLocal.morning_sleep = dayIn.morning_sleep;
                                }
                                if(dayInLocal.night_sleep.intValue() < dayIn.night_sleep.intValue()){
                                    dayInLocal.night_sleep = dayIn.night_sleep;
                                }
                                if(!TextUtils.isEmpty(dayIn.sport)){
                                    int kCal = Integer.parseInt(dayInLocal.sport.split(":")[0]);
                                    int step = Integer.parseInt(dayInLocal.sport.split(":")[1]);
                                    int kCal_a = Integer.parseInt(dayIn.sport.split(":")[0]);
                                    int step_a = Integer.parseInt(dayIn.sport.split(":")[1]);
                                    if(kCal < kCal_a){
                                        kCal = kCal_a;
                                    }
                                    // The calorie part and the step part each keep the larger
                                    // value. For example, local
                                    // "120:3000" and server "100:3500" give "120:3500". Both
                                    // strings must have the form "kcal:steps", or parsing fails.
                                    dayInLocal.sport = new StringBuilder(String.valueOf(kCal)).append(":").append(Math.max(step, step_a)).toString();
                                }
                                // Merged rows get state 1 and rows created from server data alone
                                // get state 0, so later code can tell the two apart.
                                dayInLocal.setState(1);
                                dao.insertOrReplace(dayInLocal);
                            }else{
                                // create_time is taken from the record itself; date_time is the
                                // key the lookup above matches on.
                                dayIn.setDate_time(jObj.getLong("create_time"));
                                dayIn.setState(0);
                                dao.insertOrReplace(dayIn);
                            }
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (ClassNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }

    };


    /**
     * Replaces the local event log table with the server's list, storing every record with state
     * 0.
     */
    public JsonHttpResponseHandler eventLogResponse = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            super.onSuccess(statusCode, response);
            EventLogDao dao = mDaoSession.getEventLogDao();
            // All local event logs are deleted only after the server has returned a list, even an
            // empty one, to replace them.
            try {
                int code = response.getInt("code");
                if(code == 0){
                    L.d(response.toString());
                    JSONArray result = response.getJSONObject("result").getJSONArray("data");
                    dao.deleteAll();
                    if(result == null || result.length() <= 0){
                        return;
                    }

                    for(int i = 0; i < result.length() ; i++){
                        JSONObject elJson = result.getJSONObject(i);

                        EventLog eventLog = new EventLog();
                        // Each field is read with a strict getter, so a record missing any of them
                        // throws, and the records after it are not inserted, although the table
                        // has already been cleared.
                        eventLog.setCreate_time(elJson.getLong("create_time"));
                        eventLog.setHealth_action_cat_id(elJson.getInt("health_action_cat_id"));
                        eventLog.setProvider_id(elJson.getInt("provider_id"));
                        elJson.getString("detail");
                        eventLog.setDetail(elJson.getString("detail"));
                        eventLog.setState(0);
                        dao.insert(eventLog);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    };

    /**
     * Parses the plans, rewrites each plan's detail from an array of targets into one object, then
     * replaces the stored plans.
     */
    private JsonHttpResponseHandler healthPlanReponse = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            super.onSuccess(statusCode, response);
            try {

                int code = response.getInt("code");
                if(code == 0){
                    JSONObject result = response.getJSONObject("result");
                    List<HealthPlan> healthPlans = new ArrayList<HealthPlan>();
                    JsonParser.setJson2Obj(healthPlans, result.getJSONArray("data"), HealthPlan.class);
                    if(healthPlans != null && healthPlans.size() > 0){
                        for(HealthPlan healPlan : healthPlans){
                            String detail = healPlan.getDetail();
                            if(!TextUtils.isEmpty(detail)){
                                // 将目标数组转换为 food/sport/sleep 目标对象
                                JSONArray detailJson = new JSONArray(detail);
                                JSONObject newDetail = new JSONObject();
                                for(int i = 0 ; i < detailJson.length(); i++){
                                    JSONObject obj = detailJson.getJSONObject(i);
                                    if(obj.getInt("health_action_cat_id") == 1){
                                        newDetail.put("food_target", (int)obj.getDouble("target_count"));
                                    }
                                    if(obj.getInt("health_action_cat_id") == 2){
                                        newDetail.put("sport_target", (int)obj.getDouble("target_count"));
                                    }
                                    if(obj.getInt("health_action_cat_id") == 3){
                                        newDetail.put("sleep_target", (int)obj.getDouble("target_count"));
                                    }
                                }
                                // A plan whose detail is empty keeps that detail as it is.
                                healPlan.setDetail(newDetail.toString());
                            }
                        }
                        // Runs only when the parsed list is non-empty, so an empty server list
                        // leaves the old plans in place; a parse error earlier also exits before
                        // anything is deleted.
                        mDaoSession.getHealthPlanDao().deleteAll();
                        mDaoSession.getHealthPlanDao().insertInTx(healthPlans);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }
    };



    /**
     * Stores up to three Trend rows, one per period key "1", "2" and "3" of the result object.
     */
    private JsonHttpResponseHandler trendResponse = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode,  JSONObject response) {
            super.onSuccess(statusCode, response);
            try {
                int code = response.getInt("code");
                if(code == 0){
                    // A result that is not a JSON object, such as an array, is ignored and nothing
                    // is stored.
                    if( response.get("result") instanceof JSONObject){
                        L.d(response.toString());
                        JSONObject result = response.getJSONObject("result");
                        int i = 1;
                        for(i = 1 ; i <= 3 ; i++){
                            JSONObject elJson = null;
                            try {
                                // A missing period key only skips that period, because this inner
                                // catch continues the loop.
                                elJson = result.getJSONObject(String.valueOf(i));
                            } catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }

                            TrendDao dao = mDaoSession.getTrendDao();
                            Trend trend = new Trend();
                            trend.setCreate_time(AppUtils.getCurrentTime(1));

                            // A missing report field here is not caught inside the loop, so the
                            // outer catch ends it and later periods are not stored.
                            trend.setSport_report(elJson.getString("sport_report"));
                            trend.setSleep_report(elJson.getString("sleep_report"));
                            trend.setDiet_report(elJson.getString("diet_report"));
                            trend.setDetail(elJson.getString("items"));
                            // The period number comes from the loop index, matching the key the
                            // row was read from.
                            trend.setPeriod(i);
                            dao.insertOrReplace(trend);
                        }
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }

    };

    /**
     * Stores a DeepReport built from the first element of the result array, with every field read
     * as a string.
     */
    private JsonHttpResponseHandler deepReportResponse = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode,  JSONObject response) {
            super.onSuccess(statusCode, response);
            try {
                int code = response.getInt("code");
                if(code == 0){
                    L.d(response.toString());
                    // An empty result array throws here and nothing is stored.
                    JSONObject jresult = response.getJSONArray("result").getJSONObject(0);
                    DeepReportDao dao = mDaoSession.getDeepReportDao();

                    DeepReport deepreport = new DeepReport();
                    // Stamped with the same last-Sunday value that downloadReport sends, not with
                    // a time from the reply.
                    deepreport.setCreat_time(Utils.getLastSundayTime());
                    deepreport.setSport_rank(jresult.getString("sport_rank"));
                    deepreport.setEnergy_daily(jresult.getString("energy_daily"));
                    deepreport.setEnergy_total(jresult.getString("energy_total"));
                    deepreport.setUnfinish_days(jresult.getString("unfinish_days"));
                    deepreport.setEnergy_max_daily(jresult.getString("energy_max_daily"));
                    deepreport.setSport_report(jresult.getString("sport_report"));
                    deepreport.setSleep_report(jresult.getString("sleep_report"));
                    deepreport.setDiet_report(jresult.getString("diet_report"));
                    deepreport.setFood_suggestion(jresult.getString("food_suggestion"));

                    dao.insertOrReplace(deepreport);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }

    };


    /**
     * Both callbacks only defer to the base handler, so the reply is not stored.
     */
    private JsonHttpResponseHandler checkReportResponse = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode,  JSONObject response) {
            super.onSuccess(statusCode, response);
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }

    };



    /**
     * Copies the calorie figures and remark into the login user, saves it, then rebuilds the food
     * suggestion table from numbered lines of the remark.
     */
    private JsonHttpResponseHandler treatmentResponse = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode,  JSONObject response) {
            super.onSuccess(statusCode, response);
            try {
                // Only a reply that contains "UserID" is handled; any other reply changes nothing.
                if(response.has("UserID")){
                    L.d(response.toString());
                    InWatchApp.app.getLoginUser().InCalorie = response.getInt("InCalorie");
                    InWatchApp.app.getLoginUser().OutCalorie = response.getInt("OutCalorie");
                    InWatchApp.app.getLoginUser().TreatRemark = response.getString("TreatRemark");
                    UserInfo.saveUser();
                    // The table is cleared before parsing, so a remark with no matching lines
                    // leaves it empty.
                    FoodSuggestionDao dao = cDaoSession.getFoodSuggestionDao();
                    if(dao.loadAll() != null && dao.loadAll().size() > 0){
                        dao.deleteAll();
                    }
                    // 取运动建议之前的饮食建议部分 按编号逐条提取
                    String str = response.getString("TreatRemark").split("关于增加运动量的建议")[0];
                    String regex = "，(.*)";
                    // Builds patterns for the numbers 1 to 8: a number, a full-width comma, a
                    // captured run of characters, then a carriage return. For "3，X\r" the pattern
                    // for i = 2 captures "X". Since "." does not match a line terminator, the
                    // capture stops at the end of the line.
                    for(int i = 0 ;  i < 8 ; i++){
                        String regex1 = String.valueOf(i+1) + regex + "\r";
                        Pattern pattern = Pattern.compile(regex1);
                        Matcher matcher = pattern.matcher(str);
                        while(matcher.find()){
                            FoodSuggestion food = new FoodSuggestion();
                            // Math.random() * 3 falls in [0, 3), so the cast gives a diet type of
                            // 0, 1 or 2 at random for each suggestion.
                            int ras = (int) (Math.random() * 3);
                            food.setContent(matcher.group(1));
                            food.setDiet_type(ras);
                            dao.insertOrReplace(food);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
        }

    };

    /**
     * Writes fourteen fixed category-5 EventLog rows with provider 1 and state 0, each detail
     * holding kilometre, step_count, time_duration and energy_consume. Two of the rows share the
     * same create_time.
     */
    public void insert(){
        EventLogDao dao = mDaoSession.getEventLogDao();

        EventLog eventLog = new EventLog();
        eventLog.setCreate_time(Long.parseLong("1412733600"));
        eventLog.setHealth_action_cat_id(5);
        eventLog.setProvider_id(1);
        eventLog.setDetail("{\"kilometre\":542,\"step_count\":519,\"time_duration\":72,\"energy_consume\":149}");
        eventLog.setState(0);
        dao.insertOrReplace(eventLog);

        EventLog eventLog1 = new EventLog();
        eventLog1.setCreate_time(Long.parseLong("1412733700"));
        eventLog1.setHealth_action_cat_id(5);
        eventLog1.setProvider_id(1);
        eventLog1.setDetail("{\"kilometre\":1592,\"step_count\":1128,\"time_duration\":12,\"energy_consume\":369}");
        eventLog1.setState(0);
        dao.insertOrReplace(eventLog1);

        EventLog eventLog2 = new EventLog();
        eventLog2.setCreate_time(Long.parseLong("1412763929"));
        eventLog2.setHealth_action_cat_id(5);
        eventLog2.setProvider_id(1);
        eventLog2.setDetail("{\"kilometre\":311,\"step_count\":326,\"time_duration\":6,\"energy_consume\":16}");
        eventLog2.setState(0);
        dao.insertOrReplace(eventLog2);

        EventLog eventLog3 = new EventLog();
        eventLog3.setCreate_time(Long.parseLong("1412763929"));
        eventLog3.setHealth_action_cat_id(5);
        eventLog3.setProvider_id(1);
        eventLog3.setDetail("{\"kilometre\":1137,\"step_count\":911,\"time_duration\":12,\"energy_consume\":45}");
        eventLog3.setState(0);
        dao.insertOrReplace(eventLog3);

        EventLog eventLog4 = new EventLog();
        eventLog4.setCreate_time(Long.parseLong("1412783111"));
        eventLog4.setHealth_action_cat_id(5);
        eventLog4.setProvider_id(1);
        eventLog4.setDetail("{\"step_count\":629,\"kilometre\":739,\"time_duration\":9,\"energy_consume\":31}");
        eventLog4.setState(0);
        dao.insertOrReplace(eventLog4);

        EventLog eventLog5 = new EventLog();
        eventLog5.setCreate_time(Long.parseLong("1412781111"));
        eventLog5.setHealth_action_cat_id(5);
        eventLog5.setProvider_id(1);
        eventLog5.setDetail("{\"step_count\":329,\"kilometre\":339,\"time_duration\":9,\"energy_consume\":151}");
        eventLog5.setState(0);
        dao.insertOrReplace(eventLog5);

        EventLog eventLog6 = new EventLog();
        eventLog6.setCreate_time(Long.parseLong("1412797345"));
        eventLog6.setHealth_action_cat_id(5);
        eventLog6.setProvider_id(1);
        eventLog6.setDetail("{\"kilometre\":34,\"step_count\":58,\"time_duration\":6,\"energy_consume\":16}");
        eventLog6.setState(0);
        dao.insertOrReplace(eventLog6);

        EventLog eventLog7 = new EventLog();
        eventLog7.setCreate_time(Long.parseLong("1412787850"));
        eventLog7.setHealth_action_cat_id(5);
        eventLog7.setProvider_id(1);
        eventLog7.setDetail("{\"kilometre\":457,\"step_count\":405,\"time_duration\":6,\"energy_consume\":202}");
        eventLog7.setState(0);
        dao.insertOrReplace(eventLog7);

        EventLog eventLog8 = new EventLog();
        eventLog8.setCreate_time(Long.parseLong("1412787350"));
        eventLog8.setHealth_action_cat_id(5);
        eventLog8.setProvider_id(1);
        eventLog8.setDetail("{\"kilometre\":782,\"step_count\":808,\"time_duration\":18,\"energy_consume\":376}");
        eventLog8.setState(0);
        dao.insertOrReplace(eventLog8);

        EventLog eventLog9 = new EventLog();
        eventLog9.setCreate_time(Long.parseLong("1412736589"));
        eventLog9.setHealth_action_cat_id(5);
        eventLog9.setProvider_id(1);
        eventLog9.setDetail("{\"kilometre\":1236,\"step_count\":987,\"time_duration\":15,\"energy_consume\":450}");
        eventLog9.setState(0);
        dao.insertOrReplace(eventLog9);

        EventLog eventLog10 = new EventLog();
        eventLog10.setCreate_time(Long.parseLong("1412723656"));
        eventLog10.setHealth_action_cat_id(5);
        eventLog10.setProvider_id(1);
        eventLog10.setDetail("{\"kilometre\":36,\"step_count\":98,\"time_duration\":22,\"energy_consume\":45}");
        eventLog10.setState(0);
        dao.insertOrReplace(eventLog10);

        EventLog eventLog11 = new EventLog();
        eventLog11.setCreate_time(Long.parseLong("1412734658"));
        eventLog11.setHealth_action_cat_id(5);
        eventLog11.setProvider_id(1);
        eventLog11.setDetail("{\"kilometre\":316,\"step_count\":298,\"time_duration\":24,\"energy_consume\":150}");
        eventLog11.setState(0);
        dao.insertOrReplace(eventLog11);

        EventLog eventLog12 = new EventLog();
        eventLog12.setCreate_time(Long.parseLong("1412953929"));
        eventLog12.setHealth_action_cat_id(5);
        eventLog12.setProvider_id(1);
        eventLog12.setDetail("{\"kilometre\":16,\"step_count\":28,\"time_duration\":21,\"energy_consume\":15}");
        eventLog12.setState(0);
        dao.insertOrReplace(eventLog12);

        EventLog eventLog13 = new EventLog();
        eventLog13.setCreate_time(Long.parseLong("1412954929"));
        eventLog13.setHealth_action_cat_id(5);
        eventLog13.setProvider_id(1);
        eventLog13.setDetail("{\"kilometre\":56,\"step_count\":68,\"time_duration\":2,\"energy_consume\":25}");
        eventLog13.setState(0);
        dao.insertOrReplace(eventLog13);
    }

    public void insertSleep(){
        // Steps back 86400 from AppUtils.getCurrentTime(4), and the row below is placed 79200 +
        // 3000 = 82200 after that point.
        long yestarday = AppUtils.getCurrentTime(4) - 86400 ;
        EventLogDao dao = mDaoSession.getEventLogDao();
        EventLog eventLog = new EventLog();
        // Writes a single category-3 row whose detail holds only deep_sleep_time_duration.
        eventLog.setCreate_time(yestarday + 79200 + 3000);
        eventLog.setHealth_action_cat_id(3);
        eventLog.setProvider_id(3);
        eventLog.setDetail("{\"deep_sleep_time_duration\":542}");
        eventLog.setState(0);
        dao.insertOrReplace(eventLog);
    }

    /**
     * Merges a server event log into a local one and returns the local object, which it changes in
     * place; with no local log, the server log is returned as it is.
     */
    private EventLog getEventLog(EventLog localEl , EventLog serEl ){
        if(localEl == null){
            localEl = serEl;
        }else{
            try {
                // For categories 4 and 5, the server detail replaces the local detail only when
                // its "step_count" is larger.
                if(localEl.getHealth_action_cat_id() == 4 || localEl.getHealth_action_cat_id() == 5){
                    JSONObject jsonObjLocal = new JSONObject(localEl.getDetail());
                    JSONObject jsonObj = new JSONObject(serEl.getDetail());
                    if(jsonObjLocal.getInt("step_count") < jsonObj.getInt("step_count")){
                        localEl.setDetail(jsonObj.toString());
                    }
                }else if(localEl.getHealth_action_cat_id() == 3){
                    JSONObject jsonObjLocal = new JSONObject(localEl.getDetail());
                    JSONObject jsonObj = new JSONObject(serEl.getDetail());
                    if(jsonObjLocal.getInt("shallow_sleep_time_duration") < jsonObj.getInt("shallow_sleep_time_duration") || jsonObjLocal.getInt("deep_sleep_time_duration") < jsonObj.getInt("deep_sleep_time_duration")){
                        localEl.setDetail(jsonObj.toString());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return localEl;
    }
}
