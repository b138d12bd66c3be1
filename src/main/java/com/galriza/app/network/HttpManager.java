/*
 * Static holder for the request setup shared by the network wrappers. The base-URL fields start
 * null and are joined with the slash-led path fields below to form request URLs, so they must be
 * filled before any request is built. getHttpClientInstance hands out one lazily built client, and
 * createBaseRequestParams starts each form with the common device fields. For kShouhuanApi
 * requests, business values are also copied into the shared sign map; getSignString turns them
 * into the sign and empties the map. Filling the map and signing therefore belong to one request
 * at a time.
 */
package com.galriza.app.network;

import android.content.Context;

import com.gartenix.lib.http.AsyncHttpClient;
import com.gartenix.lib.http.RequestParams;
import com.gartenix.lib.util.BuildUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Everything the request wrappers share: the base URLs (set per environment by Const.init), the
 * paths appended to them, the one client, the parameters every request starts with, and the
 * sign of the kShouhuanApi requests.
 */
public class HttpManager {

	/** 主站 (JSON api, H5 pages) */
	public static String host;
	/** 帐号中心 (login, register, verify code, password) */
	public static String eYishengApi;
	/** 手环/健康数据 (signed requests) */
	public static String kShouhuanApi;
	/** 图片 (food images: imgHost + "/" + relative path) */
	public static String imgHost;
	/** 版本检测, full URL (GET) */
	public static String updateversion;
	/** 调理方案, full URL; not per environment */
	public static String etreatment = "http://api.vendor.example/treatment/api";

	/**
	 * Values to sign. The kShouhuanApi wrappers put each business key/value here as they put it
	 * into the form, then call getSignString(sign), which also empties it for the next request.
	 */
	public static TreeMap<String, String> sign = new TreeMap<String, String>();

	/**
	 * Added as the last pair, "key=" followed by this value, after all business pairs. Because it
	 * is private, it is only used in the signed string and is never put in the form.
	 */
	private static final String SIGN_KEY = "galriza_shouhuan";

	/**
	 * Stays null until getHttpClientInstance first builds it.
	 */
	private static AsyncHttpClient client;

	// ---------------- host: JSON api
	public static String kGetUserInfo2 = "/index.php/api/getUserInfo";
	/**
	 * Paths joined to host. Each one starts with a slash and includes the index.php prefix. They
	 * are non-final statics, so any code can replace one while the app runs.
	 */
	public static String getUserAvatar = "/index.php/api/getUserAvatar";
	public static String refuseconsuliation = "/index.php/api/refuseConsultation";
	public static String uploadAudio = "/index.php/api/uploadAudio";
	public static String checkGiftCard = "/index.php/api/checkGiftCard";
	public static String getNcdDetail = "/index.php/api/getNcdDetail";
	public static String checkPhoneIsExeits = "/index.php/api/checkPhoneIsExists";
	public static String payRegister = "/index.php/api/payRegister";
	public static String advertisment = "/index.php/api/advertisement";
	public static String homeInfo = "/index.php/api/homeInfo";
	public static String orderList = "/index.php/api/orderList";
	public static String getVipPackage = "/index.php/api/getVipPackage";
	/**
	 * cancelOrder, canceNewOrder and cancelNcdOrder are separate paths, so changing one leaves the
	 * other two alone.
	 */
	public static String cancelOrder = "/index.php/api/cancelOrder";
	public static String canceNewOrder = "/index.php/api/cancelNewOrder";
	public static String pushParams = "/index.php/api/pushParams";
	public static String orderPay = "/index.php/api/orderPay";
	public static String insertQuota = "/index.php/api/insertQuota";
	public static String getSymptom = "/index.php/api/getSymptom";
	public static String askList = "/index.php/api/askList";
	public static String delAsk = "/index.php/api/delAsk";
	public static String getSymptom2 = "/index.php/api/getSymptomList";
	public static String queryMsgList = "/index.php/api/queryMsgList";
	public static String addFamily = "/index.php/api/addFamily";
	public static String updateMsgStatus = "/index.php/api/updateMsgStatus";
	public static String searchPayResult = "/index.php/api/searchPayResult";
	public static String addChildren = "/index.php/api/addChild";
	public static String updateChild = "/index.php/api/updateChild";
	public static String doctorSuggestion = "/index.php/api/doctorSuggestion";
	public static String delCase = "/index.php/api/delCase";
	public static String cancelBind = "/index.php/api/cancelBind";
	public static String familyList = "/index.php/api/familyList";
	public static String caseEngine = "/index.php/api/caseEngine";
	public static String payAcount = "/index.php/api/payAccount";
	public static String createOrder = "/index.php/api/createOrder";
	public static String searchDoctor = "/index.php/api/searchDoctor";
	public static String queryCase = "/index.php/api/queryCase";
	public static String bindDoctor = "/index.php/api/bindDoctor";
	public static String suggestDoctorList = "/index.php/api/suggestDoctorList";
	public static String exitLogin = "/index.php/api/exitLogin";
	public static String openRegi = "/index.php/api/openRegi";
	public static String openLogin = "/index.php/api/openLogin";
	public static String chcekOpenId = "/index.php/api/checkOpenId";
	public static String getToken = "/index.php/api/getToken";
	public static String createPreOrder = "/index.php/api/createPreOrder";
	public static String addPatientInfo = "/index.php/api/addPatientInfo";
	public static String paymentCallback = "/index.php/api/paymentCallback";
	public static String clearSysMsg = "/index.php/api/clearSysMsg";
	public static String getInvitationCode = "/index.php/api/getInvitationCode";
	public static String genRedPack = "/index.php/api/genRedPack";
	public static String checkRedPack = "/index.php/api/checkRedPack";
	public static String discardRedEnvelop = "/index.php/api/discardRedEnvelop";
	public static String UpdateCheckDoctor = "/index.php/api/updateCheckDoctor";
	public static String DoctorTaskStars = "/index.php/api/doctorTaskStars";
	public static String ConsultationStars = "/index.php/api/consultationStars";
	public static String DoctorProposal = "/index.php/api/doctorProposalStars";
	public static String SearchSatisfaction = "/index.php/api/searchSatisfaction";
	public static String setInvitationCodeShared = "/index.php/api/setInvitationCodeShared";
	public static String GetRedEnvelop = "/index.php/api/getRedEnvelop";
	public static String uploadLog = "/index.php/api/uploadLog";
	public static String uploadImage = "/index.php/api/uploadImage";
	public static String ncdManageOrder = "/index.php/api/ncdManageOrder";
	public static String ncdManagePreOrder = "/index.php/api/ncdManagePreOrder";
	public static String ncdManageChooseDoctor = "/index.php/api/ncdManageChooseDoctor";
	public static String checkNcdPrice = "/index.php/api/checkNcdPrice";
	public static String getMenzhenRecord = "/index.php/api/getMenzhenRecord";
	public static String cancelNcdOrder = "/index.php/api/cancelNcdOrder";
	public static String openGift = "/index.php/api/openGift";
	public static String getUserOnlineOrOffline = "/index.php/api/getUserOnlineOrOffline";
	public static String getGiftCard = "/index.php/api/getGiftCard";
	public static String signIn = "/index.php/api/signIn";
	public static String getAcountInfo = "/index.php/api/getAccountInfo";

	// ---------------- host: H5 pages
	/** 健康知识; callers append an ncd id (or nothing) */
	public static String healthknonalage = "/index.php/article/index/role/patient?ncd_id=";
	/** 我的消息 */
	public static String mymessage = "/index.php/notification/view";
	/** 我的档案 */
	public static String myinfo = "/index.php/patient/info";
	/** 我的订单 */
	public static String myOrder = "/index.php/order/list";
	/** 我的医生 */
	public static String mydoctor = "/patient/mydoctor";
	/** 签到 */
	public static String h5_signin = "/index.php/credit/signin";
	/** 积分记录 */
	public static String h5_record = "/index.php/credit/record";
	/** 账户余额 */
	public static String myHuiZhen = "/index.php/account/balance";
	/** 申请会诊; the caller appends "?reason_id=...&reason_type=1" */
	public static String onlineHuiZhen = "/index.php/consultation/apply";
	/** 体质报告 */
	public static String addreport = "/index.php/report/constitution";
	/** 自查 */
	public static String owncheck = "/index.php/report/selfcheck";

	// ---------------- eYishengApi
	public static String eLogin = "/api/login";
	/**
	 * Paths joined to eYishengApi. Unlike the host paths, they have no index.php prefix.
	 */
	public static String eForgetpsw = "/api/forgetPassword";
	public static String esetpsw = "/api/setPassword";
	public static String eecsen = "/api/getInfo";
	public static String getVerfiyCode = "/api/getVerifyCode";
	public static String openRegister = "/api/register";

	// ---------------- kShouhuanApi (signed)
	public static String kGetUserInfo = "/api/userInfo/get";
	/**
	 * Each kShouhuanApi path follows /api/<resource>/<action>. For example, kUploadEventLog
	 * creates one event, while kUploadEventLogList posts to batchCreate.
	 */
	public static String kUploadUserInfo = "/api/userInfo/create";
	public static String kUpdateUserInfo = "/api/userInfo/update";
	public static String kUpdateBindStatus2 = "/api/deviceBind/bind";
	public static String kUnbindBindStatus = "/api/deviceBind/unbind";
	public static String kDeepRepor = "/api/report/deep";
	public static String kcheckTrend = "/api/trend/check";
	public static String ktrend = "/api/trend/get";
	public static String kGetSolution = "/api/solution/list";
	public static String kGetNewHealthPlan = "/api/healthPlan/latest";
	public static String kHealthPlanCreate = "/api/healthPlan/create";
	public static String kHealthPlanDetailCreate = "/api/healthPlanDetail/create";
	public static String kGetHealthActionCat = "/api/healthActionCat/list";
	public static String kGetFoodComboDetail = "/api/foodComboDetail/get";
	public static String kGetSportList = "/api/sport/list";
	public static String kUploadSleepLog = "/api/sleepLog/create";
	public static String kUploadSportLog = "/api/sportLog/create";
	public static String kUploadDietLog = "/api/dietLog/create";
	public static String kUploadDietStat = "/api/dietStat/create";
	public static String kGetSuggestion = "/api/foodSuggestion/list";
	public static String kGetEventLog = "/api/userEventLog/list";
	public static String kGetStatLog = "/api/userStatLog/list";
	public static String kUploadUserSetting = "/api/userSetting/save";
	public static String kGetUserSetting = "/api/userSetting/get";
	public static String kUploadEventLog = "/api/userEventLog/create";
	public static String kUploadEventLogList = "/api/userEventLog/batchCreate";
	public static String kUploadStatLog = "/api/userStatLog/create";

	/**
	 * The one client all requests go through (it keeps the cookies the servers set).
	 */
	public static synchronized AsyncHttpClient getHttpClientInstance() {
		// The method is synchronized, so two threads asking at the same moment on first use still
		// get the same client instead of each building one.
		if (client == null) {
			client = new AsyncHttpClient();
		}
		return client;
	}

	/**
	 * New params holding what every request sends: device=android and
	 * android_version=<versionName>. context may be null (nothing is read from it).
	 */
	public static RequestParams createBaseRequestParams(Context context) {
		// Each call builds a new object, so keys added for one request never carry over to
		// another.
		RequestParams params = new RequestParams();
		params.put("device", "android");
		// The version name comes from BuildUtil, not from context.
		params.put("android_version", BuildUtil.getAppVersionName());
		return params;
	}

	/**
	 * Lower-case hex MD5 of "k1=v1&k2=v2&...&key=SIGN_KEY" over the entries in key order (null
	 * and empty values left out: the form leaves out null ones, and the server signs an empty
	 * field as absent), then empties map, so that each request signs only its own values.
	 */
	public static String getSignString(TreeMap<String, String> map) {
		// For example, the entries {b:"2", a:"1", c:""} give "a=1&b=2&key=" followed by SIGN_KEY:
		// the TreeMap puts keys in order and the empty c is left out. The MD5 of that string is
		// the result.
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// No null keys can reach this loop, because a TreeMap with natural ordering rejects a
			// null key when it is put.
			if (entry.getValue() == null || entry.getValue().isEmpty()) {
				continue;
			}
			// Keys and values are appended as they are, without URL encoding and without escaping
			// any '&' or '=' inside a value.
			builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
		}
		builder.append("key=").append(SIGN_KEY);
		// Cleared before hashing, so the next request starts from an empty map even if hashing
		// throws.
		map.clear();
		try {
			// The string is hashed as UTF-8 bytes, so non-ASCII values are signed by their UTF-8
			// encoding.
			byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into 0 to 255, so each byte gives exactly two
				// digits; for example, byte -1 gives "ff", not "ffffffff".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so neither branch is expected to
			// run. They rethrow unchecked exceptions to keep checked exceptions out of the
			// method's signature.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
