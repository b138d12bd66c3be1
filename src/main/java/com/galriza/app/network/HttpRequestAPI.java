/*
 * Builds and posts form requests for the server calls the app makes, with one static method per
 * call that takes the call's values and a response handler and returns nothing. Each posting
 * method follows the same path: it takes the client from HttpManager.getHttpClientInstance, starts
 * the form with HttpManager.createBaseRequestParams and the stored mContext, puts its own fields,
 * joins a base address with a path, and hands form and handler to client.post. Calls on the host
 * base mostly carry an auth field. Calls on the kShouhuanApi base name fields as Model[field],
 * copy them into the shared HttpManager.sign map, and send the signature from
 * HttpManager.getSignString as sign. initHttpRequestApi has to run first, because every posting
 * method reads mContext.
 */
package com.galriza.app.network;

import android.content.Context;
import android.text.TextUtils;

import com.galriza.app.data.common.model.FamilyReg;
import com.galriza.app.data.user.model.DayIndicators;
import com.galriza.app.data.user.model.EventLog;
import com.gartenix.lib.http.AsyncHttpClient;
import com.gartenix.lib.http.AsyncHttpResponseHandler;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.http.RequestParams;
import com.gartenix.lib.util.L;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All of http request api
 * 
 */
public class HttpRequestAPI {
	
	/**
	 * Every posting method passes this to HttpManager.createBaseRequestParams. It holds null until
	 * initHttpRequestApi runs, and until then null is what those calls receive.
	 */
	private static Context mContext;
	/**
	 * Stores the context once for all later requests. A second call replaces it for every form
	 * built afterwards. The field is static, so the reference is held for as long as the class
	 * stays loaded.
	 */
	public static void initHttpRequestApi(Context context){
		mContext = context;
	}
	/**
	 * get user info from server
	 * @param uid
	 * @param handler
	 */
	public static  void  getUserInfo(String uid,AsyncHttpResponseHandler<?> handler){
		// Signed request on the kShouhuanApi base. The uid goes into the form and, under the same
		// key, into the sign map, so the sign value is computed over it. The handler is not called
		// here; it is handed to client.post at the end.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserInfo[uid]", uid);
		// map is the HttpManager.sign object itself, not a new map. Puts made here land in the
		// same map that every other signed method in this class also fills.
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserInfo[uid]", uid);
		// Must come after every map put, because a field put into the map after this line would
		// not be part of signStr. The map is a TreeMap, so getSignString sees the entries in key
		// order, not in the order they were put. For example, UserInfo[gender] comes before
		// UserInfo[uid] because g sorts before u.
		String signStr=HttpManager.getSignString(map);
		// The signature travels as an ordinary form field named sign, next to the fields it was
		// computed from.
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetUserInfo);
		client.post(builder.toString(), param, handler);
	}

	
	
	/**
	 * 取得住院记录的用户头像
	 * @param uid
	 * @param auth
	 * @param handler
	 */
	public static void getUserPhoto(String  uid,String auth,AsyncHttpResponseHandler<?> handler){
		// Unsigned call on the host base. The uid and the auth token go straight into the form,
		// and no sign field is added. This shape, with no map and no getSignString, is the one
		// most host-base methods below share.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("uid", uid);
		param.put("auth", auth);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.getUserAvatar);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	/**
	 * 拒绝预问诊
	 * @param login_id
	 * @param handler
	 */
	public static void refuseConsultation(String login_id,AsyncHttpResponseHandler<?> handler){
		// The login_id argument goes out under the key consultation_id. The parameter name and the
		// key differ, and only the key appears in the form.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("consultation_id", login_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.refuseconsuliation);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 上传录音
	 * @param url
	 * @param auth
	 * @param handler
	 */
	public static void uploadAudio(String url,String auth,AsyncHttpResponseHandler<?> handler){
		// url is a local file path, and the file it names is attached to the form under audio, not
		// the path text. The auth token is put first, so it is already in the form if the attach
		// step fails.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		try {
			// url must not be null, because new File(null) throws NullPointerException. If the
			// file is missing, the exception is printed, the handler is told of the failure and no
			// request is posted.
			param.put("audio", new File(url));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			handler.onFailure(e, (String) null);
			return;
		}
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.uploadAudio);
		// Reached only after the file was attached, because the catch block returns. A posted
		// upload therefore always carries the audio part.
		client.post(builder.toString(), param, handler);
	}
	
	
	
	

	
	
	/**
	 * 礼品卡余额查询
	 * @param card_no
	 * @param auth
	 * @param handler
	 */
	public static void checkGiftCard(String card_no,String auth,	AsyncHttpResponseHandler<?> handler){
		// Sends the card number with the auth token to the checkGiftCard path on the host base.
		// card_no is passed through without any check here, so any validation of its format has to
		// happen before this call.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		param.put("card_no", card_no);
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.checkGiftCard);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 获取随访卡详情
	 * @param auth
	 * @param ncd_id
	 * @param handler
	 */
	public static void getNcdDetail(String auth,String ncd_id,AsyncHttpResponseHandler<?> handler){
		// Same host-base shape as checkGiftCard. ncd_id names the record whose detail is asked
		// for, next to the auth token.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		param.put("ncd_id", ncd_id);
		
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.getNcdDetail);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 检查收否已经注册
	 * @param telphone_or_uid
	 * @param handler
	 */
	public static void checkPhone(String telphone_or_uid,AsyncHttpResponseHandler<?> handler){
		// Needs no auth token from the caller. The one value may be a phone number or a uid, as
		// the key says, and it goes out exactly as given.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("telphone_or_uid", telphone_or_uid);
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.checkPhoneIsExeits);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 支付注册
	 * @param auth
	 * @param mobile
	 * @param realname
	 * @param sex
	 * @param password
	 * @param handler
	 */
	public static void payRegister(String auth,String mobile,String realname,String sex,String password,	AsyncHttpResponseHandler<?> handler){
		// Registers through the host base with the caller's auth token plus mobile, realname, sex
		// and password, all sent as given.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		
		param.put("mobile", mobile);
		param.put("realname", realname);
		param.put("sex", sex);
		// A fixed value: every call of payRegister sends recharge_false as the text 1, whatever
		// the arguments are.
		param.put("recharge_false", "1");
		param.put("password", password);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.payRegister);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 获取广告信息
	 * @param auth
	 * @param app
	 */
	public static void getAdvertisment(String auth,String app,AsyncHttpResponseHandler<?> handler){
		// app is passed through unchanged next to the auth token. The caller picks its value;
		// nothing here maps or checks it.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		
		param.put("app", app);
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.advertisment);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	
	/**
	 * 上传百度设备信息
	 * @param auth
	 * @param otherInfo
	 */
	public static void uploadDeviceInfo(String auth,String otherInfo,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		// Apart from the base params, the form holds the auth token and a baidu_device field fixed
		// at 1.
		param.put("auth", auth);
		
		param.put("baidu_device", "1");
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		// The path is a literal string here rather than an HttpManager constant, so moving this
		// endpoint means editing this line and not the shared constants.
		builder.append("/index.php/api/UserDeviceInfo");
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 首页信息
	 * @param auth
	 */
	public static void getHomeInfo(String auth,AsyncHttpResponseHandler<?> handler){
		// Posts the auth token alone on top of the base params; the server tells who is asking
		// from the token.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.homeInfo);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	/**
	 * 获取签约录
	 * @param auth
	 * @param page
	 */
	public static void getOrderList(String auth,String page,AsyncHttpResponseHandler<?> handler){
		// page is a string passed through as given, so the caller decides the numbering, for
		// example whether the first page is 0 or 1.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		
		param.put("page", page);
	
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.orderList);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	
	/**
	 * 获取套餐信息
	 * @param auth
	 * @param uid
	 */
	public static void getVipPackage(String auth,String uid,AsyncHttpResponseHandler<?> handler){
		// Sends uid next to the auth token, so the request names the user explicitly instead of
		// relying on the token alone.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		
		param.put("uid", uid);
	
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.getVipPackage);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	
	
	
	/**
	 * 取消签约录
	 * @param auth
	 * @param order_id
	 */
	public static void cancelOrder(String auth,String order_id,AsyncHttpResponseHandler<?> handler){
		// Cancels by order_id with the auth token. It has the same form as cancelNewOrder and
		// differs only in the path constant.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		
		param.put("order_id", order_id);
	
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.cancelOrder);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 取消新的签约录
	 * @param auth
	 * @param order_id
	 */
	public static void cancelNewOrder(String auth,String order_id,AsyncHttpResponseHandler<?> handler){
		// Same two fields as cancelOrder, posted to HttpManager.canceNewOrder instead, so picking
		// the right one of the two methods is what picks the endpoint.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		
		param.put("order_id", order_id);
	
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.canceNewOrder);
		client.post(builder.toString(), param, handler);
	}
	
	/**
	 * 绑定推送消息
	 * @param uid
	 * @param chanelId
	 */
	public static void uploadPushParams(String uid,String chanelId,AsyncHttpResponseHandler<?> handler){
		// Links the uid to the push channel id without any auth token. The system name and
		// is_jpush are fixed text, so every call reports the same system and is_jpush as 1.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("uid", uid);
		
		param.put("channel_id", chanelId);
		
		param.put("system", "zhongyibanghuanzhe");
		param.put("is_jpush", "1");
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.pushParams);
		client.post(builder.toString(), param, handler);
	}
	/**
	 * 获取订单信息
	 * @param auth
	 * @param order_id
	 */
	public static void orderPay(String auth,String order_id,AsyncHttpResponseHandler<?> handler){
		// Sends the order_id with the auth token to the orderPay path. The handler receives
		// whatever the server returns for that order.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("order_id", order_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.orderPay);
		client.post(builder.toString(), param, handler);
	}
	
	/**
	 * 血压上传
	 * @param auth
	 * @param ncd_id
	 */
	public static void insertQutoaG(String auth,String ncd_id,String blood_pressure_down,String blood_pressure_up,AsyncHttpResponseHandler<?> handler){
		// One of three methods that post to HttpManager.insertQuota. This one sends the two blood
		// pressure values, insertQutoaT sends the sugar readings and insertQutoaW sends weight and
		// waistline, so the same path receives three different field sets.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("blood_pressure_down", blood_pressure_down);
		param.put("blood_pressure_up", blood_pressure_up);
		param.put("ncd_id", ncd_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.insertQuota);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * Note the key is user_id here, not the uid used by most other host-base calls. Renaming it
	 * would change what the server receives.
	 */
	public static void getSymptom(String auth,String user_id,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("user_id", user_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.getSymptom);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * userId always goes out as an empty string, whatever the caller wants, and only page varies
	 * between calls.
	 */
	public static void getAskList(String auth,String page,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("userId", "");
		param.put("page", page);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.askList);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * Deletes by id with the auth token. The id is put under the plain key id, without any prefix.
	 */
	public static void delAsk(String auth,String id,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("id", id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.delAsk);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * Takes the same argument shape as getSymptom, but the second string goes out as id instead of
	 * user_id and is posted to getSymptom2.
	 */
	public static void getSymptom2(String auth,String id,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("id", id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.getSymptom2);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * page and page_size are both strings passed through as given. For example, page 2 with
	 * page_size 20 sends the text 2 and the text 20.
	 */
	public static void queryMsgList(String auth,String page,String page_size,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("page", page);
		param.put("page_size", page_size);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.queryMsgList);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 添加家庭成员
	 * @param auth
	 * @param name
	 * @param pwd
	 * @param handler
	 */
	public static void addMember(String auth,String name,String pwd,AsyncHttpResponseHandler<?> handler){
		// The name goes out as username and the pwd as password, together with the auth token of
		// the account adding the member.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("username", name);
		param.put("password", pwd);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.addFamily);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * Sends no auth token, only the message id on top of the base params.
	 */
	public static void updateMsgStatus(String id,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("id", id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.updateMsgStatus);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 查询支付结果
	 * @param auth
	 * @param number
	 * @param handler
	 */
	public static void queryPayResult(String auth,String number,AsyncHttpResponseHandler<?> handler){
		// number is sent under out_trade_no, the same key that searchPayStatus and orderSearch use
		// for a trade number.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("out_trade_no", number);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.searchPayResult);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 添加孩子
	 * @param auth
	 * @param gender
	 * @param name
	 * @param birth
	 * @param avatar 头像文件路径,为空时不上传
	 * @param handler
	 */
	public static void addchild(String auth,String gender,String name,String birth,String avatar,AsyncHttpResponseHandler<?> handler){
		// avatar is a file path. TextUtils.isEmpty is true for both null and an empty string, so
		// either one skips the file part and sends only the text fields.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("realname", name);
		param.put("birth", birth);
		param.put("gender", gender);
		if(!TextUtils.isEmpty(avatar)){
			try {
				param.put("avatar", new File(avatar));
			} catch (FileNotFoundException e) {
				// If the path is set but the file is missing, the stack trace is printed and the
				// request still goes out without an avatar. uploadAudio, by contrast, stops and
				// calls onFailure.
				e.printStackTrace();
			}
		}
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.addChildren);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 修改孩子信息
	 * @param auth
	 * @param gender
	 * @param name
	 * @param birth
	 * @param avatar 头像文件路径,为空时不上传
	 * @param handler
	 */
	public static void editChild(String auth,String gender,String name,String birth,String avatar,AsyncHttpResponseHandler<?> handler){
		// Same fields and the same avatar rule as addchild, posted to HttpManager.updateChild.
		// Here too, a missing avatar file still lets the other fields be posted.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("realname", name);
		param.put("birth", birth);
		param.put("gender", gender);
		if(!TextUtils.isEmpty(avatar)){
			try {
				param.put("avatar", new File(avatar));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.updateChild);
		client.post(builder.toString(), param, handler);
	}
	
	
	public static void addChildren(){}
	
	
	/**
	 * Sends ncd_id with the auth token. notification_id is optional, and a null or empty value
	 * leaves the key out entirely instead of sending it blank.
	 */
	public static void doctorSuggestion(String auth,String ncd_id,String notification_id,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("ncd_id", ncd_id);
		if(!TextUtils.isEmpty(notification_id)){
			param.put("notification_id", notification_id);
		}
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.doctorSuggestion);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 血糖上传
	 * @param auth
	 * @param ncd_id
	 */
	public static void insertQutoaT(String auth,String ncd_id,String before_breakfast,String two_hours_after_breakfast,String two_hours_after_lunch,
				String two_hours_after_dinner,String glycosylated_hemoglobin_result,AsyncHttpResponseHandler<?> handler){
		// Sends five glucose readings plus ncd_id to the shared insertQuota path. Every reading is
		// put as given, so an empty reading is still sent.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("before_breakfast", before_breakfast);
		param.put("two_hours_after_breakfast", two_hours_after_breakfast);
		param.put("two_hours_after_lunch", two_hours_after_lunch);
		param.put("two_hours_after_dinner", two_hours_after_dinner);
		param.put("glycosylated_hemoglobin_result", glycosylated_hemoglobin_result);
		
		param.put("ncd_id", ncd_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.insertQuota);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	/**
	 * 腰围上传
	 * @param auth
	 * @param ncd_id
	 */
	public static void insertQutoaW(String auth,String ncd_id,String body_weight,String waistline,AsyncHttpResponseHandler<?> handler){
		// The third insertQuota sender. body_weight and waistline go out together with ncd_id and
		// the auth token.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("body_weight", body_weight);
		param.put("waistline", waistline);
		param.put("ncd_id", ncd_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.insertQuota);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	/**
	 * 病例更新
	 * @param auth
	 * @param ncd_id
	 */
	public static void caseUpdate(String auth,String ncd_id,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("ncd_id", ncd_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.delCase);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 解除绑定
	 * @param auth
	 * @param user_id
	 */
	public static void cancelBind(String auth,String user_id,AsyncHttpResponseHandler<?> handler){
		// user_id goes out under the key uid, together with the auth token of the account that
		// asks to unbind.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("uid", user_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.cancelBind);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * Posts only the auth token. The family list comes back through the handler.
	 */
	public static void familyList(String auth,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.familyList);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	/**
	 * 病例档案
	 * @param auth
	 * @param ncd_id
	 * @param start_time
	 * @param end_time
	 */
	public static void caseEngine(String auth,String ncd_id,String start_time,String end_time,AsyncHttpResponseHandler<?> handler){
		// start_time and end_time are passed as given. Nothing here checks that the start comes
		// before the end or that the two use the same format.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("ncd_id", ncd_id);
		param.put("start_time", start_time);
		param.put("end_time", end_time);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.caseEngine);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 支付账户
	 * @param auth
	 * @param total_fee
	 * @param beneficiary
	 * @param order_type
	 */
	public static void payAcount(String auth,String total_fee,String beneficiary,String order_type,AsyncHttpResponseHandler<?> handler){
		// Passes total_fee, beneficiary and order_type through unchanged. The fee is a string, so
		// any formatting of the amount is the caller's job.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("total_fee", total_fee);
		param.put("beneficiary", beneficiary);
		param.put("order_type", order_type);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.payAcount);
		client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 创建订单
	 * @param auth
	 * @param package_id
	 * @param total_fee
	 * @param userId
	 * @param order_type
	 * @param handler
	 */
	public static void createOrder(String auth,String package_id,String total_fee,String userId,String order_type,String doctor_id,String giftCardNumber,List<FamilyReg> familyList,AsyncHttpResponseHandler<?> handler){
		// Builds the widest form in this class: package, fee, order type and doctor, an optional
		// gift card and beneficiary, and one group of fields per family member.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);

		param.put("auth", auth);
		param.put("deal_package_id", package_id);
		param.put("total_fee", total_fee);
		
		// order_type must not be null, because equals is called on it. Only the value 3 adds
		// gift_card_no; any other type ignores giftCardNumber.
		if(order_type.equals("3")){
			param.put("gift_card_no", giftCardNumber);
		}
		
		
		// beneficiary is left out when userId is null, empty or the literal text null. For
		// example, a userId of "null" coming from a string conversion sends no beneficiary field.
		if(!TextUtils.isEmpty(userId) && !userId.equals("null") )
			param.put("beneficiary", userId);
		
		param.put("order_type", order_type);
		param.put("doctor_id", doctor_id);
		
		
		// familyList must not be null, because size() is called on it. Each member adds four
		// indexed fields: two members give family_regi_info[0][gender] through
		// family_regi_info[1][realname], eight in all, and an empty list adds none.
		for(int i =0;i<familyList.size();i++){
			param.put("family_regi_info["+i+"][gender]", familyList.get(i).getGender());
			param.put("family_regi_info["+i+"][mobile]", familyList.get(i).getMobile());
			param.put("family_regi_info["+i+"][password]", familyList.get(i).getPassword());
			param.put("family_regi_info["+i+"][realname]", familyList.get(i).getRealname());	
		}
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.createOrder);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 检查支付状态
	 * @param auth
	 * @param out_trade_no
	 * @param handler
	 */
	public static void searchPayStatus(String auth,String out_trade_no,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		param.put("out_trade_no", out_trade_no);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.createOrder);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 搜索医生
	 * @param doctor_name
	 * @param handler
	 */
	public static void searchDoctor(String doctor_name,AsyncHttpResponseHandler<?> handler){
		// Needs no auth token. The doctor name goes out as typed, on top of the base params.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("doctor_name", doctor_name);

		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.searchDoctor);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	
	/**
	 * 
	 * 手机注册
	 * @param telphone 手机号
	 * @param verfly  短信验证码
	 * @param nickname 昵称
	 * @param sex 性别
	 * @param password 密码
	 * @param invitation_code 邀请码
	 * @param introducer_mobile 邀请人手机号
	 * @param handler
	 */
	public static void openRegister(String telphone,String verfly ,String nickname,String sex,String password,String invitation_code,String introducer_mobile,AsyncHttpResponseHandler<?> handler){
		// The only method in this class that posts to the HttpManager.eYishengApi base instead of
		// host or kShouhuanApi.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("telphone", telphone);
		param.put("realname", nickname);
		param.put("sex", sex);
		param.put("password", password);
		param.put("verfly", verfly);
		param.put("invitation_code", invitation_code);
		// introducer_mobile is optional and is left out when it is null or empty. invitation_code,
		// by contrast, is always put, whatever its value.
		if(!TextUtils.isEmpty(introducer_mobile))
			param.put("introducer_mobile", introducer_mobile);	
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.eYishengApi);
		builder.append(HttpManager.openRegister);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 查询病例
	 * @param auth
	 * @param handler
	 */
	public static void queryCase(String auth,AsyncHttpResponseHandler<?> handler){
		// Posts only the auth token to queryCase. The case list comes back through the handler.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.queryCase);
		client.post(builder.toString(), param, handler);
	}
	
	/**
	 * 绑定医生
	 * @param doctor_id
	 * @param auth
	 * @param handler
	 */
	public static void bindDoctor(String doctor_id,String auth,AsyncHttpResponseHandler<?> handler){
		// Binds the doctor_id to the account behind the auth token; both values go out as given.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("doctor_id", doctor_id);
		param.put("auth", auth);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.bindDoctor);
		client.post(builder.toString(), param, handler);
	}
	
	/**
	 * 获取用户信息
	 * @param auth
	 * @param handler
	 */
	public static void  getUserInfo2(String auth,AsyncHttpResponseHandler<?> handler){
		// Unlike getUserInfo, this asks through the host base with an auth token and no sign, so
		// it needs a token instead of a uid.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.kGetUserInfo2);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	
	
	
	
	
	/**
	 * 上传食谱
	 * @param auth
	 * @param handler
	 */
	public static void  upLoadCombody(String auth,String period,String count,String combo_id,AsyncHttpResponseHandler<?> handler){
		// The path is a literal string, not an HttpManager constant. period, count and combo_id go
		// out as given next to the auth token.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		
		param.put("period", period);
		param.put("count", count);
		param.put("combo_id", combo_id);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append("/index.php/api/uploadfoodrecord");
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 上传用户信息
	 * @param username
	 * @param avatar
	 * @param uid
	 * @param gender
	 * @param weight
	 * @param height
	 * @param birthday
	 * @param handler
	 */
	public static void uploadUserInfo(String username,String avatar,String uid,String gender,String weight,String height,String birthday,AsyncHttpResponseHandler<?> handler){
		// avatar and username must not be null, because equals is called on them. avatar is sent
		// as text here, not as a file, and it is left out of the form when it is empty.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("UserInfo[username]", username);
		if(!avatar.equals(""))
			param.put("UserInfo[avatar]", avatar);
		param.put("UserInfo[uid]", uid);
		param.put("UserInfo[gender]", gender);
		param.put("UserInfo[weight]", weight);
		param.put("UserInfo[height]", height);
		param.put("UserInfo[birthday]", birthday);
		
		// The avatar rule matches the form: an empty avatar is neither put in the form nor signed.
		// The other five fields are always signed.
		TreeMap<String , String > map=HttpManager.sign;
		if(!username.equals(""))
			map.put("UserInfo[username]", username);
		if(!avatar.equals(""))	
			map.put("UserInfo[avatar]", avatar);
		map.put("UserInfo[uid]", uid);
		map.put("UserInfo[gender]", gender);
		map.put("UserInfo[weight]", weight);
		map.put("UserInfo[height]", height);
		map.put("UserInfo[birthday]", birthday);
		// Computed only after the last map put, so every field added to the map above is included
		// in the signature.
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadUserInfo);
		client.post(builder.toString(), param, handler);
		// Logs the request address after the post has been handed to the client; the form values
		// are not logged.
		L.d(builder.toString());
	}
	
	
	
	/**
	 * 绑定手环
	 * @param provider_id
	 * @param uid
	 * @param device_id
	 * @param mac_address
	 * @param create_time
	 * @param handler
	 */
	public static void  updateBindStatus2(String provider_id,String uid,String device_id,String mac_address,String create_time,AsyncHttpResponseHandler<?> handler){
		// All five DeviceBind fields are put into both the form and the sign map under the same
		// keys, so the signature covers the whole binding.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("DeviceBind[uid]", uid);
		param.put("DeviceBind[provider_id]", provider_id);
		param.put("DeviceBind[device_id]", device_id);
		param.put("DeviceBind[mac_address]", mac_address);
		param.put("DeviceBind[create_time]", create_time);
		
		TreeMap<String , String > map=HttpManager.sign;
		map.put("DeviceBind[uid]", uid);
		map.put("DeviceBind[provider_id]", provider_id);
		map.put("DeviceBind[device_id]", device_id);
		map.put("DeviceBind[mac_address]", mac_address);
		map.put("DeviceBind[create_time]", create_time);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUpdateBindStatus2);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	/**
	 * 解除绑定
	 * @param provider_id
	 * @param uid
	 * @param device_id
	 * @param handler
	 */
	public static void unBindStatus(String provider_id,String uid,String device_id ,AsyncHttpResponseHandler<?> handler){
		// Sends the first three DeviceBind fields of updateBindStatus2, without mac_address and
		// create_time, to HttpManager.kUnbindBindStatus.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("DeviceBind[uid]", uid);
		param.put("DeviceBind[provider_id]", provider_id);
		param.put("DeviceBind[device_id]", device_id);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("DeviceBind[uid]", uid);
		map.put("DeviceBind[provider_id]", provider_id);
		map.put("DeviceBind[device_id]", device_id);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUnbindBindStatus);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	


	
	
	/**
	 * 性别更新
	 * @param uid
	 * @param gender
	 * @param handler
	 */
	public static void updateGender(String uid,String gender,AsyncHttpResponseHandler<?> handler){
		// One of five signed setters, together with updateWeight, updateHeight, updateAge and
		// updateNickName. Each sends uid plus one UserInfo field to kUpdateUserInfo and signs both
		// values.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserInfo[uid]", uid);
		param.put("UserInfo[gender]", gender);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserInfo[uid]", uid);
		map.put("UserInfo[gender]", gender);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUpdateUserInfo);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	

	/**
	 * return suggest doctors
	 * @param province province
	 * @param city city
	 * @param district district
	 * @param lng lng
	 * @param lat lat
	 * @param page page index
	 * @param doctorName  doctor name
	 * @param ncdIds ncd ids
	 * @param clinic clinic
	 */
	public static void getSuggestDoctorList(String province, String city,String district,String lng,String lat,String page,
			String doctorName,String ncdIds,String clinic,AsyncHttpResponseHandler<?> handler){
						// Unsigned and without auth. All nine strings are put without any check,
						// so the caller decides which filters to leave blank.
						AsyncHttpClient client =HttpManager.getHttpClientInstance();
						RequestParams param= HttpManager.createBaseRequestParams(mContext);
						param.put("province", province);
						param.put("city", city);
						param.put("district", district);
						param.put("lng", lng);
						param.put("lat", lat);
						param.put("clinic", clinic);
						param.put("ncd_ids",ncdIds);
						param.put("doctor_name", doctorName);
						param.put("page", page);						
						StringBuilder builder =new StringBuilder();
						builder.append(HttpManager.host);
						builder.append(HttpManager.suggestDoctorList);
						client.post(builder.toString(), param, handler);
	}
	
	
	/**
	 * 个人资料修改
	 * @param auth
	 * @param username
	 * @param gender
	 * @param birth
	 * @param uid
	 * @param weight
	 * @param height
	 * @param avatar
	 * @param handler
	 */
	public static void update(String auth,String username,String gender,String birth,String uid,String weight,String height,String avatar,AsyncHttpResponseHandler<?> handler){
		// Sends the profile fields with the auth token to a literal updateuserinfo path on the
		// host base, which is not the signed kUpdateUserInfo route that updateGender uses.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("auth", auth);
		param.put("username", username);
		param.put("gender", gender);
		param.put("birth", birth);
		param.put("uid", uid);
		param.put("weight", weight);
		param.put("height", height);
		
		// A null or empty avatar sends avatar as an empty string. A non-empty path whose file is
		// missing prints the trace and sends no avatar key at all, while the rest is still posted.
		if(avatar!=null && !avatar.equals("")){
			try {
				param.put("avatar", new File(avatar));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}else{
			param.put("avatar", "");
		}
		
		
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append("/index.php/api/updateuserinfo");
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}

	
	/**
	 * 体重设置
	 * @param uid
	 * @param weight
	 * @param handler
	 */
	public static void updateWeight(String uid,String weight,AsyncHttpResponseHandler<?> handler){
		// Same shape as updateGender, carrying UserInfo[weight] instead. The uid and the weight
		// are both put into the form and signed.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserInfo[uid]", uid);
		param.put("UserInfo[weight]", weight);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserInfo[uid]", uid);
		map.put("UserInfo[weight]", weight);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUpdateUserInfo);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	/**
	 * 身高设置
	 * @param uid
	 * @param height
	 * @param handler
	 */
	public static void updateHeight(String uid,String height,AsyncHttpResponseHandler<?> handler){
		// Same shape as updateGender, carrying UserInfo[height] instead. The uid and the height
		// are both put into the form and signed.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserInfo[uid]", uid);
		param.put("UserInfo[height]", height);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserInfo[uid]", uid);
		map.put("UserInfo[height]", height);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUpdateUserInfo);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	/**
	 * 年龄设置
	 * @param uid
	 * @param birthday
	 * @param handler
	 */
	public static void updateAge(String uid,String birthday,AsyncHttpResponseHandler<?> handler){
		// Same shape as updateGender. The birthday goes out under UserInfo[birthday] and is signed
		// along with the uid.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserInfo[uid]", uid);
		param.put("UserInfo[birthday]", birthday);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserInfo[uid]", uid);
		map.put("UserInfo[birthday]", birthday);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUpdateUserInfo);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	/**
	 * 姓名设置
	 * @param uid
	 * @param userName
	 * @param handler
	 */
	public static void updateNickName(String uid,String userName,AsyncHttpResponseHandler<?> handler){
		// Same shape as updateGender. userName goes out under UserInfo[username] and is signed
		// along with the uid.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserInfo[uid]", uid);
		param.put("UserInfo[username]", userName);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserInfo[uid]", uid);
		map.put("UserInfo[username]", userName);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUpdateUserInfo);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	
	/**
	 * 多维度定量分析报告
	 * @param provider_id
	 * @param uid
	 * @param date_time
	 * @param stat_type
	 * @param handler
	 */
	public static void getReport(String provider_id,String uid,String date_time,String stat_type,AsyncHttpResponseHandler<?> handler){
		// Four Report fields are put into the form and signed. date_time and stat_type are passed
		// as given, so their format is set by the caller.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("Report[provider_id]", provider_id);
		param.put("Report[uid]", uid);
		param.put("Report[date_time]", date_time);
		param.put("Report[stat_type]", stat_type);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("Report[provider_id]", provider_id);
		map.put("Report[uid]", uid);
		map.put("Report[date_time]", date_time);
		map.put("Report[stat_type]", stat_type);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kDeepRepor);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	/**
	 * Uses the same four Trend fields as getTrend and differs only in the path, kcheckTrend.
	 */
	public static void checkTrend(String provider_id,String uid,String date_time,String stat_type,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("Trend[provider_id]", provider_id);
		param.put("Trend[uid]", uid);
		param.put("Trend[date_time]", date_time);
		param.put("Trend[stat_type]", stat_type);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("Trend[provider_id]", provider_id);
		map.put("Trend[uid]", uid);
		map.put("Trend[date_time]", date_time);
		map.put("Trend[stat_type]", stat_type);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kcheckTrend);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	
	/**
	 * Uses the same four Trend fields as checkTrend, posted to HttpManager.ktrend.
	 */
	public static void getTrend(String provider_id,String uid,String date_time,String stat_type,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("Trend[provider_id]", provider_id);
		param.put("Trend[uid]", uid);
		param.put("Trend[date_time]", date_time);
		param.put("Trend[stat_type]", stat_type);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("Trend[provider_id]", provider_id);
		map.put("Trend[uid]", uid);
		map.put("Trend[date_time]", date_time);
		map.put("Trend[stat_type]", stat_type);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.ktrend);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	
	/**
	 * 常规健康报告
	 * @param provider_id
	 * @param uid
	 * @param handler
	 */
	public static void getSolution(String provider_id,String uid,AsyncHttpResponseHandler<?> handler){
		// Two signed Solution fields, provider_id and uid, posted to kGetSolution.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("Solution[provider_id]", provider_id);
		param.put("Solution[uid]", uid);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("Solution[provider_id]", provider_id);
		map.put("Solution[uid]", uid);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetSolution);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	
	/**
	 * Two signed HealthPlan fields, the same keys that healthPlanCreate starts with, posted to
	 * kGetNewHealthPlan.
	 */
	public static void getNewHealthPlan(String provider_id,String uid,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("HealthPlan[provider_id]", provider_id);
		param.put("HealthPlan[uid]", uid);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("HealthPlan[provider_id]", provider_id);
		map.put("HealthPlan[uid]", uid);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetNewHealthPlan);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	/**
	 * solutionId goes out as HealthPlan[solution_id]. The begin and end times are put and signed
	 * as given.
	 */
	public static void  healthPlanCreate(String provider_id,String uid,String solutionId,String begin_time,String end_time,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("HealthPlan[provider_id]", provider_id);
		param.put("HealthPlan[uid]", uid);
		param.put("HealthPlan[solution_id]", solutionId);
		param.put("HealthPlan[begin_time]", begin_time);
		param.put("HealthPlan[end_time]", end_time);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("HealthPlan[provider_id]", provider_id);
		map.put("HealthPlan[uid]", uid);
		map.put("HealthPlan[solution_id]", solutionId);
		map.put("HealthPlan[begin_time]", begin_time);
		map.put("HealthPlan[end_time]", end_time);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kHealthPlanCreate);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	public static void healthPlanDetailCreate(String provider_id,String uid,String[] health_action_cat_id,String health_plan_id,
			String[] taget_counts,AsyncHttpResponseHandler<?> handler){
		// Always writes exactly three rows, indexed 0 to 2. Both arrays need at least three
		// entries, since fewer throw ArrayIndexOutOfBoundsException and entries past the third are
		// not sent. The three rows make 15 form fields plus sign.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("HealthPlanDetail[0][provider_id]", provider_id);
		param.put("HealthPlanDetail[0][uid]", uid);
		param.put("HealthPlanDetail[0][health_action_cat_id]", health_action_cat_id[0]);
		param.put("HealthPlanDetail[0][health_plan_id]", health_plan_id);
		param.put("HealthPlanDetail[0][target_count]", taget_counts[0]);
		param.put("HealthPlanDetail[1][provider_id]", provider_id);
		param.put("HealthPlanDetail[1][uid]", uid);
		param.put("HealthPlanDetail[1][health_action_cat_id]", health_action_cat_id[1]);
		param.put("HealthPlanDetail[1][health_plan_id]", health_plan_id);
		param.put("HealthPlanDetail[1][target_count]", taget_counts[1]);
		param.put("HealthPlanDetail[2][provider_id]", provider_id);
		param.put("HealthPlanDetail[2][uid]", uid);
		param.put("HealthPlanDetail[2][health_action_cat_id]", health_action_cat_id[2]);
		param.put("HealthPlanDetail[2][health_plan_id]", health_plan_id);
		param.put("HealthPlanDetail[2][target_count]", taget_counts[2]);
		
		
		// Mirrors the same 15 keys and values into the sign map, so the signature covers every
		// row.
		TreeMap<String , String > map=HttpManager.sign;
		map.put("HealthPlanDetail[0][provider_id]", provider_id);
		map.put("HealthPlanDetail[0][uid]", uid);
		map.put("HealthPlanDetail[0][health_action_cat_id]", health_action_cat_id[0]);
		map.put("HealthPlanDetail[0][health_plan_id]", health_plan_id);
		map.put("HealthPlanDetail[0][target_count]", taget_counts[0]);
		
		map.put("HealthPlanDetail[1][provider_id]", provider_id);
		map.put("HealthPlanDetail[1][uid]", uid);
		map.put("HealthPlanDetail[1][health_action_cat_id]", health_action_cat_id[1]);
		map.put("HealthPlanDetail[1][health_plan_id]", health_plan_id);
		map.put("HealthPlanDetail[1][target_count]", taget_counts[1]);
		
		map.put("HealthPlanDetail[2][provider_id]", provider_id);
		map.put("HealthPlanDetail[2][uid]", uid);
		map.put("HealthPlanDetail[2][health_action_cat_id]", health_action_cat_id[2]);
		map.put("HealthPlanDetail[2][health_plan_id]", health_plan_id);
		map.put("HealthPlanDetail[2][target_count]", taget_counts[2]);
		String signStr=HttpManager.getSignString(map);
		
		
		
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kHealthPlanDetailCreate);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	
	public static void getHealthActionCat(String provider_id,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("HealthActionCat[provider_id]", provider_id);
		
		TreeMap<String , String > map=HttpManager.sign;
		map.put("HealthActionCat[provider_id]", provider_id);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetHealthActionCat);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	public static void getFoodComboDetail(String provider_id,String food_combo_id,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("FoodComboDetail[provider_id]", provider_id);
		param.put("FoodComboDetail[food_combo_id]", food_combo_id);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("FoodComboDetail[provider_id]", provider_id);
		map.put("FoodComboDetail[food_combo_id]", food_combo_id);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetFoodComboDetail);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	/**
	 * Adds no fields of its own, neither to the form nor to the map.
	 */
	public static void getSportList(AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetSportList);
		// Signs HttpManager.sign as it stands at this moment, because nothing is put into it
		// first.
		String signStr=HttpManager.getSignString(HttpManager.sign);
		param.put("sign", signStr);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	public static void uploadSleepLog(String provider_id,String uid ,String sleep_time,String deep_sleep_time,String half_sleep_time
			,String begin_time,String end_time,AsyncHttpResponseHandler<?> handler){
		// Seven SleepLog fields, each put into the form and into the sign map under the same key.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("SleepLog[provider_id]", provider_id);
		param.put("SleepLog[uid]", uid);
		param.put("SleepLog[sleep_time]", sleep_time);
		param.put("SleepLog[deep_sleep_time]", deep_sleep_time);
		param.put("SleepLog[half_sleep_time]", half_sleep_time);
		param.put("SleepLog[begin_time]", begin_time);
		param.put("SleepLog[end_time]", end_time);
		
		TreeMap<String , String > map=HttpManager.sign;
		map.put("SleepLog[provider_id]", provider_id);
		map.put("SleepLog[uid]", uid);
		map.put("SleepLog[sleep_time]", sleep_time);
		map.put("SleepLog[deep_sleep_time]", deep_sleep_time);
		map.put("SleepLog[half_sleep_time]", half_sleep_time);
		map.put("SleepLog[begin_time]", begin_time);
		map.put("SleepLog[end_time]", end_time);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadSleepLog);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
		
	}
	
	
	public static void uploadSportLog(String provider_id,String uid ,String	sport_id,String count,
			String begin_time,String end_time,AsyncHttpResponseHandler<?> handler){
		// Six SportLog fields, each mirrored into the sign map, posted to kUploadSportLog.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("SportLog[provider_id]", provider_id);
		param.put("SportLog[uid]", uid);
		param.put("SportLog[sport_id]", sport_id);
		param.put("SportLog[count]", count);
		param.put("SportLog[begin_time]", begin_time);
		param.put("SportLog[end_time]", end_time);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("SportLog[provider_id]", provider_id);
		map.put("SportLog[uid]", uid);
		map.put("SportLog[sport_id]", sport_id);
		map.put("SportLog[count]", count);
		map.put("SportLog[begin_time]", begin_time);
		map.put("SportLog[end_time]", end_time);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadSportLog);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
		
	}
	
	
	public static void uploadDietLog(String provider_id ,String uid,String	diet_type,String count,String create_time,AsyncHttpResponseHandler<?> handler){
		// Five DietLog fields, each mirrored into the sign map, posted to kUploadDietLog.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("DietLog[provider_id]", provider_id);
		param.put("DietLog[uid]", uid);
		param.put("DietLog[diet_type]", diet_type);
		param.put("DietLog[count]", count);
		param.put("DietLog[create_time]", create_time);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("DietLog[provider_id]", provider_id);
		map.put("DietLog[uid]", uid);
		map.put("DietLog[diet_type]", diet_type);
		map.put("DietLog[count]", count);
		map.put("DietLog[create_time]", create_time);
		
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadDietLog);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
		
	}
	
	
	public static void uploadDietLogDetail(String provider_id ,String uid,String	diet_type,String count,String create_time,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("DietLog[provider_id]", provider_id);
		param.put("DietLog[uid]", uid);
		param.put("DietLog[diet_type]", diet_type);
		param.put("DietLog[count]", count);
		param.put("DietLog[create_time]", create_time);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("DietLog[provider_id]", provider_id);
		map.put("DietLog[uid]", uid);
		map.put("DietLog[diet_type]", diet_type);
		map.put("DietLog[count]", count);
		map.put("DietLog[create_time]", create_time);
		
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadDietLog);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
		
	}
	
	
	
	public static void uploadDietStat(String provider_id ,String uid,String	stat_type,String date_time,
			String avg_breakfast_erenge,String avg_lunch_energe,String avg_supper_energe,AsyncHttpResponseHandler<?> handler){
		// Seven DietStat fields, each put into the form and signed; the energy averages go out as
		// the strings given.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("DietStat[provider_id]", provider_id);
		param.put("DietStat[uid]", uid);
		param.put("DietStat[stat_type]", stat_type);
		param.put("DietStat[date_time]", date_time);
		param.put("DietStat[avg_breakfast_erenge]", avg_breakfast_erenge);
		param.put("DietStat[avg_lunch_energe]", avg_lunch_energe);
		param.put("DietStat[avg_supper_energe]", avg_supper_energe);
		
		TreeMap<String , String > map=HttpManager.sign;
		map.put("DietStat[provider_id]", provider_id);
		map.put("DietStat[uid]", uid);
		map.put("DietStat[stat_type]", stat_type);
		map.put("DietStat[date_time]", date_time);
		map.put("DietStat[avg_breakfast_erenge]", avg_breakfast_erenge);
		map.put("DietStat[avg_lunch_energe]", avg_lunch_energe);
		map.put("DietStat[avg_supper_energe]", avg_supper_energe);
		
		
		
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadDietStat);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	
	public static void uploadSportStat(String provider_id ,String uid,String	stat_type,String date_time,
			String avg_breakfast_erenge,String avg_lunch_energe,String avg_supper_energe,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("DietStat[provider_id]", provider_id);
		param.put("DietStat[uid]", uid);
		param.put("DietStat[stat_type]", stat_type);
		param.put("DietStat[date_time]", date_time);
		param.put("DietStat[avg_breakfast_erenge]", avg_breakfast_erenge);
		param.put("DietStat[avg_lunch_energe]", avg_lunch_energe);
		param.put("DietStat[avg_supper_energe]", avg_supper_energe);
		
		TreeMap<String , String > map=HttpManager.sign;
		map.put("DietStat[provider_id]", provider_id);
		map.put("DietStat[uid]", uid);
		map.put("DietStat[stat_type]", stat_type);
		map.put("DietStat[date_time]", date_time);
		map.put("DietStat[avg_breakfast_erenge]", avg_breakfast_erenge);
		map.put("DietStat[avg_lunch_energe]", avg_lunch_energe);
		map.put("DietStat[avg_supper_energe]", avg_supper_energe);
		
		
		
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadDietStat);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	/**
	 * 饮食建议
	 * @param provider_id
	 * @param handler
	 */
	public static void getFoodSuggestion(String provider_id,AsyncHttpResponseHandler<?> handler){
		// Signs a single FoodSuggestion field. Unlike most signed calls here, it logs nothing
		// after posting.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("FoodSuggestion[provider_id]", provider_id);
		
		TreeMap<String , String > map=HttpManager.sign;
		map.put("FoodSuggestion[provider_id]", provider_id);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetSuggestion);
		client.post(builder.toString(), param, handler);
	}
	
	
	public static void getEventLog(String provider_id,String uid,String create_time,AsyncHttpResponseHandler<?> handler){
		L.d("testtest"+create_time);
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserEventLog[uid]", uid);
		param.put("UserEventLog[provider_id]", provider_id);
		// create_time is optional. A null value leaves the key out of both the form and the sign,
		// so the two always hold the same keys.
		if(create_time!=null){
			param.put("UserEventLog[create_time]", create_time);
		}
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserEventLog[uid]", uid);
		map.put("UserEventLog[provider_id]", provider_id);
		if(create_time!=null){
			map.put("UserEventLog[create_time]", create_time);
		}
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetEventLog);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 获取运动数据
	 * @param provider_id
	 * @param uid
	 * @param create_time
	 * @param handler
	 */
	public static void getStatLog(String provider_id,String uid,String create_time,AsyncHttpResponseHandler<?> handler){
		// Works the same way as getEventLog, with UserStatLog keys and kGetStatLog. A null
		// create_time drops the key from both the form and the map.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserStatLog[uid]", uid);
		param.put("UserStatLog[provider_id]", provider_id);
		if(create_time!=null){
			param.put("UserStatLog[create_time]", create_time);
		}
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserStatLog[uid]", uid);
		map.put("UserStatLog[provider_id]", provider_id);
		if(create_time!=null){
			map.put("UserStatLog[create_time]", create_time);
		}
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetStatLog);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * 上传单条事件日志
	 * @param provider_id
	 * @param uid
	 * @param eventLog
	 * @param handler
	 */
	public static void uploadEventLog(String provider_id,String uid,EventLog eventLog,AsyncHttpResponseHandler<?> handler){
		// eventLog must not be null. Its category id and create_time are turned into text with
		// String.valueOf, and the same text goes to the form and to the map.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		// The same UserEventLog keys that getEventLog reads back. A log without a device id (typed
		// in before one was known) leaves that key out of both the form and the sign.
		param.put("UserEventLog[uid]", uid);
		param.put("UserEventLog[provider_id]", provider_id);
		param.put("UserEventLog[health_action_cat_id]", String.valueOf(eventLog.getHealth_action_cat_id()));
		param.put("UserEventLog[create_time]", String.valueOf(eventLog.getCreate_time()));
		param.put("UserEventLog[detail]", eventLog.getDetail());
		if(eventLog.getDevice_id()!=null){
			param.put("UserEventLog[device_id]", eventLog.getDevice_id());
		}
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserEventLog[uid]", uid);
		map.put("UserEventLog[provider_id]", provider_id);
		map.put("UserEventLog[health_action_cat_id]", String.valueOf(eventLog.getHealth_action_cat_id()));
		map.put("UserEventLog[create_time]", String.valueOf(eventLog.getCreate_time()));
		map.put("UserEventLog[detail]", eventLog.getDetail());
		if(eventLog.getDevice_id()!=null){
			map.put("UserEventLog[device_id]", eventLog.getDevice_id());
		}
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadEventLog);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	/**
	 * 上传多条事件日志
	 * @param provider_id
	 * @param uid
	 * @param eventLogs
	 * @param handler
	 */
	public static void uploadEventLogList(String provider_id,String uid,List<EventLog> eventLogs,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		// An empty list posts only the base params and a sign computed over the shared map, with
		// no UserEventLog fields.
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		TreeMap<String , String > map=HttpManager.sign;
		// One indexed group per log, e.g. UserEventLog[0][uid], UserEventLog[1][uid], with the
		// same keys as uploadEventLog. Each value goes into the form and the sign.
		for(int i=0;i<eventLogs.size();i++){
			EventLog eventLog=eventLogs.get(i);
			String prefix="UserEventLog["+i+"]";
			param.put(prefix+"[uid]", uid);
			param.put(prefix+"[provider_id]", provider_id);
			param.put(prefix+"[health_action_cat_id]", String.valueOf(eventLog.getHealth_action_cat_id()));
			param.put(prefix+"[create_time]", String.valueOf(eventLog.getCreate_time()));
			param.put(prefix+"[detail]", eventLog.getDetail());
			map.put(prefix+"[uid]", uid);
			map.put(prefix+"[provider_id]", provider_id);
			map.put(prefix+"[health_action_cat_id]", String.valueOf(eventLog.getHealth_action_cat_id()));
			map.put(prefix+"[create_time]", String.valueOf(eventLog.getCreate_time()));
			map.put(prefix+"[detail]", eventLog.getDetail());
			if(eventLog.getDevice_id()!=null){
				param.put(prefix+"[device_id]", eventLog.getDevice_id());
				map.put(prefix+"[device_id]", eventLog.getDevice_id());
			}
		}
		// Signed once, after the loop, so every row's fields are in the map before getSignString
		// runs.
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadEventLogList);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	/**
	 * 上传每日统计
	 * @param provider_id
	 * @param uid
	 * @param dayIndicators
	 * @param handler
	 */
	public static void uploadStatLog(String provider_id,String uid,DayIndicators dayIndicators,AsyncHttpResponseHandler<?> handler) throws IllegalArgumentException, IllegalAccessException, JSONException{
		// Reflection and JSON errors are not caught here but thrown to the caller, and when one is
		// thrown nothing is posted.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		// The day's public fields (date_time, diet, sport, morning_sleep, night_sleep) become the
		// detail JSON, the text getStatLog hands back and UserDataDownload parses into a
		// DayIndicators again. create_time is the day, as getStatLog matches it.
		JSONObject detail=new JSONObject();
		// getFields returns only public fields, inherited public ones included. JSONObject.put
		// with a null value removes the key, so a field holding null is missing from detail.
		for(Field field : DayIndicators.class.getFields()){
			detail.put(field.getName(), field.get(dayIndicators));
		}
		param.put("UserStatLog[uid]", uid);
		param.put("UserStatLog[provider_id]", provider_id);
		param.put("UserStatLog[create_time]", String.valueOf(dayIndicators.getDate_time()));
		// detail is not changed between the two toString calls, so the form value and the signed
		// value are the same text.
		param.put("UserStatLog[detail]", detail.toString());
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserStatLog[uid]", uid);
		map.put("UserStatLog[provider_id]", provider_id);
		map.put("UserStatLog[create_time]", String.valueOf(dayIndicators.getDate_time()));
		map.put("UserStatLog[detail]", detail.toString());
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadStatLog);
		client.post(builder.toString(), param, handler);
		L.d(builder.toString());
	}
	
	
	
	/**
	 * 上传用户设置
	 * @param provider_id
	 * @param uid
	 * @param settings
	 * @param handler
	 */
	public static void uploadUserSettings(String provider_id,String uid,String settings,AsyncHttpResponseHandler<?> handler){
		// settings goes out as one string under UserSetting[setting]. Any structure inside it is
		// the caller's business.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserSetting[uid]", uid);
		param.put("UserSetting[provider_id]", provider_id);
		param.put("UserSetting[setting]", settings);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserSetting[uid]", uid);
		map.put("UserSetting[provider_id]", provider_id);
		map.put("UserSetting[setting]", settings);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUploadUserSetting);
		client.post(builder.toString(), param, handler);
	}
	
	/**
	 * Reads back what uploadUserSettings stores, using the same uid and provider_id keys and no
	 * setting field.
	 */
	public static void  getUserSettings(String provider_id,String uid,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserSetting[uid]", uid);
		param.put("UserSetting[provider_id]", provider_id);
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserSetting[uid]", uid);
		map.put("UserSetting[provider_id]", provider_id);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetUserSetting);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	
	public static void getSportEventLog(String provider_id,String uid,String create_time ,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("UserEventLog[uid]", uid);
		param.put("UserEventLog[provider_id]", provider_id);
		// The category field is fixed at 5 and is added only together with create_time. With a
		// null create_time this request equals getEventLog's.
		if(create_time!=null){
			param.put("UserEventLog[create_time]", create_time);
			param.put("UserEventLog[health_action_cat_id]","5");
		}
		TreeMap<String , String > map=HttpManager.sign;
		map.put("UserEventLog[uid]", uid);
		map.put("UserEventLog[provider_id]", provider_id);
		if(create_time!=null){
			map.put("UserEventLog[create_time]", create_time);
			map.put("UserEventLog[health_action_cat_id]","5");
		}
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kGetEventLog);
		client.post(builder.toString(), param, handler);
		
	}
	
	
	public static void  uploadUserHead(InputStream in,String uid,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		
		param.put("UserInfo[uid]", uid);
		
		// The avatar is attached as a stream part under the same kUpdateUserInfo path that the
		// text setters use.
		param.put("UserInfo[avatar]",in);
		
		TreeMap<String , String > map=HttpManager.sign;
		
		
		// Only the uid is put into the sign map. The avatar stream goes into the form but not into
		// the signature.
		map.put("UserInfo[uid]", uid);
		String signStr=HttpManager.getSignString(map);
		param.put("sign", signStr);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.kShouhuanApi);
		builder.append(HttpManager.kUpdateUserInfo);
		client.post(builder.toString(), param, handler);
	}
	
	
	
	public static void getFoodCombodyList(String auth,AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		param.put("auth", auth);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		// Literal path on the host base, with the auth token as the only field.
		builder.append("/index.php/api/getfoodcombobyrandom");
		client.post(builder.toString(), param, handler);
	}
	
	
	
	/**
	 * Sends no fields of its own, only the base params.
	 */
	public static void exitLogin(AsyncHttpResponseHandler<?> handler){
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
		StringBuilder builder =new StringBuilder();
		builder.append(HttpManager.host);
		builder.append(HttpManager.exitLogin);
		client.post(builder.toString(), param, handler);
	}
	/**
	 * 将输入流按行读成字符串,读完后关闭流
	 * @param is
	 * @return
	 */
	public static String convertStreamToString(InputStream is) { 
        // Uses the platform default charset. Each readLine result gets a newline added, so
        // "a\r\nb" becomes "a\nb\n", and an empty stream gives an empty string.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));   
        StringBuilder sb = new StringBuilder();   
        String line = null;  
        try {   
            while ((line = reader.readLine()) != null) {   
                sb.append(line + "\n");   
            }   
        } catch (IOException e) {   
            // If reading fails partway, the trace is printed and the lines read so far are still
            // returned.
            e.printStackTrace();   
        }finally{
             try {   
                 // Closes the stream the caller passed in, so it cannot be read again after this
                 // method returns.
                 is.close();   
             } catch (IOException e) {   
                 e.printStackTrace();   
             }   
        }
        return sb.toString();
    }
	
	
	
	
	/** 
	 * 第三方登录第一个接口 
	 */  
		public static void openRegi(String telphone,String verfly,String sex,String realname,String open_id,String login_type,
			JsonHttpResponseHandler mTokenHandler) {
		// The three text fields and the phone code go out with open_id and login_type, without any
		// auth token.
		AsyncHttpClient client = HttpManager.getHttpClientInstance();
		RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("telphone", telphone);
			param.put("verfly", verfly);
			param.put("sex", sex);
			param.put("realname", realname);
			param.put("open_id", open_id);
			param.put("login_type", login_type);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.openRegi);
			client.post(builder.toString(), param, mTokenHandler);
	}
	
	
	
	
	
		/**
		 * Sends only open_id and login_type, the same pair that checkOpenId uses, to the openLogin
		 * path.
		 */
		public static void openLogin(String open_id,String login_type,JsonHttpResponseHandler mTokenHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("open_id", open_id);
			param.put("login_type", login_type);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.openLogin);
			client.post(builder.toString(), param, mTokenHandler);
		}
	
	
	
	
	
		/**
		 * Same two fields as openLogin, posted to the chcekOpenId path.
		 */
		public static void checkOpenId(String open_id,String login_type,JsonHttpResponseHandler mTokenHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("open_id", open_id);
			param.put("login_type", login_type);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.chcekOpenId);
			client.post(builder.toString(), param, mTokenHandler);
		}
	
		/**
		 * 获取Token
		 * @param eauth
		 * @param mTokenHandler
		 */
		public static void getToken(String eauth, JsonHttpResponseHandler mTokenHandler) {
			// eauth goes out under the plain key auth.
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", eauth);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.getToken);
			client.post(builder.toString(), param, mTokenHandler);
		}
		
		
		public static void createPreOrder(String auth, String uid, String doctorId, String packageId,String userInfo, String paymentInfo,String words, JsonHttpResponseHandler mHandler) {
			// doctorId goes out as doctor_uid and userInfo as update_info. The other fields keep
			// their own names.
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("uid", uid);
			param.put("doctor_uid", doctorId);
			param.put("package_id", packageId);
			param.put("update_info", userInfo);
			param.put("payment_info", paymentInfo);
			param.put("words", words);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.createPreOrder);
			client.post(builder.toString(), param, mHandler);
		}
		
		/**
		 * data is sent as one string. Whatever structure it carries is built by the caller.
		 */
		public static void addPatientInfo(String auth, String data, JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("data", data);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.addPatientInfo);
			client.post(builder.toString(), param, mHandler);
		}
		
		/**
		 * 订单查询
		 * @param mobile
		 * @param auth
		 * @param pre_pay_id
		 * @param detailid
		 * @param number
		 * @param mHandler
		 */
		public static void orderSearch(String mobile, String auth, String pre_pay_id,String detailid,String number, JsonHttpResponseHandler mHandler) {
			// detailid goes out as detail_id and number as out_trade_no, posted to the
			// paymentCallback path.
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("mobile", mobile);
			param.put("pre_pay_id", pre_pay_id);
			param.put("detail_id", detailid);
			param.put("out_trade_no", number);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.paymentCallback);
			client.post(builder.toString(), param, mHandler);
		}
		
		
		/**
		 * Posts only the auth token to clearSysMsg.
		 */
		public static void clearSysMsg(String auth, JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.clearSysMsg);
			client.post(builder.toString(), param, mHandler);
		}
		
		
		/**
		 * Sends uid without any auth token.
		 */
		public static void getInvitationCode(String uid,AsyncHttpResponseHandler<?> mHandler){
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("uid", uid);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.getInvitationCode);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * price and comment go out as given, along with receiver_uid.
		 */
		public static void genRedPack(String auth, String price, String comment,
				String receiver_uid, JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("price", price);
			param.put("comment", comment);
			param.put("receiver_uid", receiver_uid);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.genRedPack);
			client.post(builder.toString(), param, mHandler);
		}

		public static void viewRedPack(String auth, String record_id,
				JsonHttpResponseHandler mHandler) {
			// dry_run is fixed at 1 for every call of this method.
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("dry_run", "1");
			param.put("record_id", record_id);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.checkRedPack);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * recharge_id goes out with the auth token to the discardRedEnvelop path.
		 */
		public static void DiscardRedEnvelop(String recharge_id,String auth,
				JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("recharge_id", recharge_id);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.discardRedEnvelop);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * orderId goes out as order_id and doctorId as doctor_uid.
		 */
		public static void UpdateCheckDoctor(String auth, String orderId,
				String doctorId, JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("order_id", orderId);
			param.put("doctor_uid", doctorId);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.UpdateCheckDoctor);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * askId goes out as doctor_task_id and comments as stars_comment.
		 */
		public static void DoctorTaskStars(String auth, String askId,
				String stars, String comments, String price,
				JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("doctor_task_id", askId);
			param.put("stars", stars);
			param.put("stars_comment", comments);
			param.put("price", price);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.DoctorTaskStars);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * Eight fields, two rating groups: the base stars, comment and price, and the specialist_
		 * stars, comment and price. consultId goes out under consutation_id, spelled as the key
		 * is.
		 */
		public static void ConsultationStars(
				String auth,
				String consultId,
				String stars,
				String price,
				String comment,
				String specialist_stars, 
				String specialist_comment,
				String specialist_price,
				JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("consutation_id", consultId);
			param.put("stars", stars);
			param.put("stars_comment", comment);
			param.put("price", price);
			param.put("specialist_stars", specialist_stars);
			param.put("specialist_comment", specialist_comment);
			param.put("specialist_price", specialist_price);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.ConsultationStars);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * proposal_id and the three rating values go out as given, with the auth token.
		 */
		public static void DoctorProposal(String auth, String proposal_id,
				String stars, String stars_comment, String price,
				AsyncHttpResponseHandler<?> mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("proposal_id", proposal_id);
			param.put("stars", stars);
			param.put("stars_comment", stars_comment);
			param.put("price", price);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.DoctorProposal);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * refer_id and type go out as given. The caller's type value decides what the search is
		 * about.
		 */
		public static void SearchSatisfaction(String auth, String refer_id,String type, JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("refer_id", refer_id);
			param.put("type", type);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.SearchSatisfaction);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * code goes out with the auth token to setInvitationCodeShared.
		 */
		public static void setInvitationCodeShared(String auth, String code,
				JsonHttpResponseHandler mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("code", code);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.setInvitationCodeShared);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * page is a string passed through as given.
		 */
		public static void GetRedEnvelop(String auth, String page,
				AsyncHttpResponseHandler<?> mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			param.put("page", page);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.GetRedEnvelop);
			client.post(builder.toString(), param, mHandler);
		}

		/**
		 * Posts only the auth token to uploadLog.
		 */
		public static void uploadLog(String auth,
				AsyncHttpResponseHandler<?> mHandler) {
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			param.put("auth", auth);
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.uploadLog);
			client.post(builder.toString(), param, mHandler);
		}
		
		
		
		/**
		 * 上传预问诊的图片
		 * @param auth
		 * @param file
		 * @param handler
		 */
		public static void uploadConsultationImage(String auth,File file,JsonHttpResponseHandler handler){
			AsyncHttpClient client = HttpManager.getHttpClientInstance();
			RequestParams param=HttpManager.createBaseRequestParams(mContext);
			// The auth token goes first, so it is already in the form when attaching the file
			// fails.
			param.put("auth", auth);
			// A missing file is printed, the handler is told of the failure and no request is
			// posted.
			try {
				param.put("consultation", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				handler.onFailure(e, (String) null);
				return;
			}
			// device and type are fixed text, so every image sent through this method gets the
			// same two values.
			param.put("device", "android");
			param.put("type", "ncdcase");
			StringBuilder builder =new StringBuilder();
			builder.append(HttpManager.host);
			builder.append(HttpManager.uploadImage);
			client.post(builder.toString(), param, handler);
			
		}
		
		
		/**
		 * ncdManageOrder
		 * @param auth
		 * @param ncd_years_id
		 * @param uid
		 * @param total_free
		 * @param doctor_uid
		 * @param ncd_package_ids
		 * @param words
		 * @param mHandler
		 */
public static void ncdManageOrder(String auth,String ncd_years_id,String uid,String total_free,String doctor_uid,String ncd_package_ids, String words,AsyncHttpResponseHandler<?> mHandler){
	// total_free goes out as payment_info, and the other fields keep their argument names.
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("uid", uid);
	param.put("payment_info", total_free);
	param.put("doctor_uid", doctor_uid);
	param.put("ncd_years_id", ncd_years_id);
	param.put("ncd_package_ids", ncd_package_ids);
	param.put("words", words);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.ncdManageOrder);
	client.post(builder.toString(), param, mHandler);
}

/**
 * pre_order_id goes out with the auth token.
 */
public static void ncdManagePreOrder(String auth,String pre_order_id,AsyncHttpResponseHandler<?> mHandler){
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("pre_order_id", pre_order_id);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.ncdManagePreOrder);
	client.post(builder.toString(), param, mHandler);
}

/**
 * comsume_record_id is spelled as the server key is.
 */
public static void ncdManageChooseDoctor(String auth,String doctor_uid,String comsume_record_id,AsyncHttpResponseHandler<?> mHandler){
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("doctor_uid", doctor_uid);
	param.put("comsume_record_id", comsume_record_id);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.ncdManageChooseDoctor);
	client.post(builder.toString(), param, mHandler);
}

/**
 * uid goes out with the auth token.
 */
public static void checkNcdPrice(String auth,String uid,AsyncHttpResponseHandler<?> mHandler ){
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("uid", uid);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.checkNcdPrice);
	client.post(builder.toString(), param, mHandler);
}

/**
 * The id argument goes out under the key uid.
 */
public static void getMenZhenRecords(String auth,String id,String page,AsyncHttpResponseHandler<?> mHandler){
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("uid", id);
	param.put("page", page);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.getMenzhenRecord);
	client.post(builder.toString(), param, mHandler);
}

/**
 * visiable_id goes out as check_item_id, and status is fixed at 2 for every call.
 */
public static void cancelNcdOrder(String auth,String visiable_id,AsyncHttpResponseHandler<?> mHandler){
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("status", "2");
	param.put("check_item_id", visiable_id);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.cancelNcdOrder);
	client.post(builder.toString(), param, mHandler);
}


/**
 * gift_card_no and uid go out with the auth token.
 */
public static void openGift(String auth,String uid,String gift_card_no,AsyncHttpResponseHandler<?> mHandler){
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("uid", uid);
	param.put("gift_card_no", gift_card_no);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.openGift);
	client.post(builder.toString(), param, mHandler);
}


/**
 * uid goes out with the auth token.
 */
public static void getUserOnlineOrOffline(String auth,String uid,AsyncHttpResponseHandler<?> mHandler){
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("uid", uid);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.getUserOnlineOrOffline);
	client.post(builder.toString(), param, mHandler);
}


/**
 * page is a string passed through as given, next to uid.
 */
public static void getGiftCard(String auth,String uid,String page,AsyncHttpResponseHandler<?> mHandler){
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	param.put("uid", uid);
	param.put("page", page);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.getGiftCard);
	client.post(builder.toString(), param, mHandler);
}

/**
 * 签到
 * @param auth
 * @param response
 */
public static void signIn(String auth,AsyncHttpResponseHandler<?> response){
	// Posts only the auth token, and the answer comes back through the response handler.
	AsyncHttpClient client = HttpManager.getHttpClientInstance();
	RequestParams param=HttpManager.createBaseRequestParams(mContext);
	param.put("auth", auth);
	StringBuilder builder =new StringBuilder();
	builder.append(HttpManager.host);
	builder.append(HttpManager.signIn);
	client.post(builder.toString(), param,response);
}
	
}
