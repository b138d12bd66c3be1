/*
 * Stand-in backend for the app's vendor servers (main API + H5 host, SSO, image host, watch
 * API, version check). JDK only (com.sun.net.httpserver), data in memory, seeded from
 * seed.json beside it.
 *
 * The app keeps its own host names (utils/Const.init); the JVM's http.proxyHost/http.proxyPort
 * point them here, so a request line carries the absolute URL and this server routes by its
 * host and path. A host that is not one of the app's (e.g. localhost) is matched against every
 * route table in turn.
 *
 * Start: java -cp <classes> server.Server [port] [dir-with-seed.json]
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Server {

	/** A handler answers a JSON object (Map) or a {@link Raw} body. */
	public interface Handler {
		Object handle(Req r) throws Exception;
	}

	/** A non-JSON answer (files). */
	public static final class Raw {
		final int status;
		final String type;
		final byte[] data;

		public Raw(int status, String type, byte[] data) {
			this.status = status;
			this.type = type;
			this.data = data;
		}
	}

	public static final String HOST = "host", SSO = "sso", IMG = "img", WATCH = "watch";
	private static final String[] ROLES = { HOST, SSO, IMG, WATCH };

	/**
	 * The app's environments (utils/Const.init): HttpManager.host, eYishengApi, imgHost,
	 * kShouhuanApi, and the host of updateversion.
	 */
	static final String[][] ENVS = {
			{ "test.shop.example", "test.sso.example", "test.cms.example", "test.watch.example", "test.shop.example" },
			{ "vip.vendor.example", "api.vendor.example", "img.vendor.example", "watch.vendor.example", "vip.vendor.example" },
			{ "vip.vendor-staging.example", "api.vendor-staging.example", "img.vendor-staging.example",
					"watch.vendor-staging.example", "zh.vendor-staging.example" } };

	static final String SESSION_COOKIE = "GSESSION";

	// ---------------------------------------------------------------- route table

	private static final Map<String, Handler> ROUTES = new HashMap<>();
	private static final List<Object[]> PREFIXES = new ArrayList<>();

	static {
		// L. app update
		on(HOST, "/api/GetAPPVersion", AppApi::version);
		prefix(HOST, "/download/", AppApi::file);
		prefix(HOST, "/static/", AppApi::file);
		prefix(HOST, "/upload/", AppApi::file);

		// A. account (SSO host)
		on(SSO, "/api/login", AccountApi::login);
		on(SSO, "/api/register", AccountApi::register);
		on(SSO, "/api/getVerifyCode", AccountApi::verifyCode);
		on(SSO, "/api/forgetPassword", AccountApi::forgetPassword);
		// the conditioning-plan service (HttpManager.etreatment, on the SSO host)
		on(SSO, "/treatment/api", TreatmentApi::plan);
		// A. account (main host)
		prefix(HOST, "/api/synlogin/", AccountApi::synLogin);
		on(HOST, "/api/getToken", AccountApi::imToken);

		// B. user
		on(HOST, "/api/getUserInfo", UserApi::info);
		on(HOST, "/api/getUserAvatar", UserApi::avatar);
		on(HOST, "/api/UserDeviceInfo", UserApi::deviceInfo);
		on(HOST, "/api/pushParams", UserApi::pushParams);
		on(HOST, "/api/uploadLog", UserApi::dailyLog);

		// K. home
		on(HOST, "/api/advertisement", HomeApi::adverts);
		on(HOST, "/api/homeInfo", HomeApi::home);

		// watch API: user settings
		on(WATCH, "/api/userSetting/save", SettingsApi::save);
		on(WATCH, "/api/userSetting/get", HealthApi.signed(SettingsApi::get));
		// watch API: binding a watch
		on(WATCH, "/api/deviceBind/bind", DeviceApi::bind);
		on(WATCH, "/api/deviceBind/unbind", DeviceApi::unbind);
		// C. chat tips
		on(HOST, "/api/genRedPack", RedPackApi::gen);
		on(HOST, "/api/checkRedPack", RedPackApi::check);
		// G. doctors
		on(HOST, "/api/suggestDoctorList", DoctorApi::suggestDoctorList);
		on(HOST, "/api/updateCheckDoctor", DoctorApi::updateCheckDoctor);
		on(HOST, "/patient/mydoctor", DoctorApi::profilePage);
		// H. family
		on(HOST, "/api/familyList", FamilyApi::list);
		on(HOST, "/api/addFamily", FamilyApi::addMember);
		on(HOST, "/api/addChild", FamilyApi::addChild);
		on(HOST, "/api/updateChild", FamilyApi::editChild);
		on(HOST, "/api/cancelBind", FamilyApi::cancelBind);
		// J. service packages, orders, top-up, gift cards; A. WeChat sign-in
		on(HOST, "/api/getVipPackage", OrderApi::packages);
		on(HOST, "/api/checkNcdPrice", OrderApi::ncdPrice);
		on(HOST, "/api/createPreOrder", OrderApi::preOrder);
		on(HOST, "/api/paymentCallback", OrderApi::payPreOrder);
		on(HOST, "/api/ncdManageOrder", OrderApi::ncdOrder);
		on(HOST, "/api/ncdManagePreOrder", OrderApi::payNcdOrder);
		on(HOST, "/api/addPatientInfo", OrderApi::patientInfo);
		on(HOST, "/api/checkPhoneIsExists", OrderApi::checkPhone);
		on(HOST, "/api/payRegister", OrderApi::payRegister);
		on(HOST, "/api/payAccount", OrderApi::topUp);
		on(HOST, "/api/searchPayResult", OrderApi::payResult);
		on(HOST, "/api/cancelOrder", OrderApi::cancel);
		on(HOST, "/api/checkGiftCard", OrderApi::checkGiftCard);
		on(HOST, "/api/openGift", OrderApi::openGift);
		on(HOST, "/api/getGiftCard", OrderApi::giftCards);
		on(HOST, "/api/getMenzhenRecord", OrderApi::records);
		on(HOST, "/api/getRedEnvelop", OrderApi::redPacks);
		on(HOST, "/api/checkOpenId", OpenApi::check);
		on(HOST, "/api/openLogin", OpenApi::login);
		on(HOST, "/api/openRegi", OpenApi::register);
		// B. personal centre, settings, page uploads
		on(HOST, "/api/signIn", CentreApi::signIn);
		on(HOST, "/api/updateuserinfo", CentreApi::update);
		on(HOST, "/api/getInvitationCode", CentreApi::invitationCodes);
		on(HOST, "/api/setInvitationCodeShared", CentreApi::shareInvitationCode);
		on(SSO, "/api/setPassword", CentreApi::setPassword);
		on(HOST, "/api/exitLogin", CentreApi::exitLogin);
		on(HOST, "/api/clearSysMsg", CentreApi::clearMessages);
		on(HOST, "/api/uploadImage", CentreApi::uploadImage);
		on(HOST, "/api/uploadAudio", CentreApi::uploadAudio);
		// I, G, K. chronic-disease cases, advice, ratings, self-diagnosis, messages
		on(HOST, "/api/queryCase", CaseApi::list);
		on(HOST, "/api/getNcdDetail", CaseApi::detail);
		on(HOST, "/api/delCase", CaseApi::delete);
		on(HOST, "/api/insertQuota", CaseApi::insertReading);
		on(HOST, "/api/caseEngine", CaseApi::series);
		on(HOST, "/ncd/edit", CaseApi::editPage);
		on(HOST, "/symptom/edit", CaseApi::scorePage);
		on(HOST, "/api/doctorSuggestion", AdviceApi::advice);
		on(HOST, "/api/refuseConsultation", AdviceApi::refuse);
		on(HOST, "/api/doctorProposalStars", AdviceApi::rateAdvice);
		on(HOST, "/api/consultationStars", AdviceApi::rateConsultation);
		on(HOST, "/api/doctorTaskStars", AdviceApi::rateTask);
		on(HOST, "/api/searchSatisfaction", AdviceApi::findRating);
		on(HOST, "/api/queryMsgList", AdviceApi::messages);
		on(HOST, "/api/updateMsgStatus", AdviceApi::readMessage);
		on(HOST, "/api/getSymptomList", AskApi::symptoms);
		on(HOST, "/api/askList", AskApi::list);
		on(HOST, "/api/delAsk", AskApi::delete);
		prefix(HOST, "/interrogation/view/id/", AskApi::diagnosisPage);
		prefix(HOST, "/interrogation_member/views/id/", AskApi::recordPage);
		// D, F. health logs: today's recipe
		on(HOST, "/api/getfoodcombobyrandom", FoodApi::randomCombo);
		on(HOST, "/api/uploadfoodrecord", FoodApi::uploadRecord);
		// B, D, E, F. the watch API: profile, solutions, plans, event logs, day stats, report, trends
		HealthApi.routes();
	}

	/** Registers a path (matched without case and without a leading /index.php). */
	static void on(String role, String path, Handler h) {
		ROUTES.put(role + " " + Req.normalize(path), h);
	}

	static void prefix(String role, String prefix, Handler h) {
		PREFIXES.add(new Object[] { role, prefix.toLowerCase(), h });
	}

	private static Handler find(String role, String path) {
		Handler h = ROUTES.get(role + " " + path);
		if (h != null)
			return h;
		for (Object[] p : PREFIXES)
			if (p[0].equals(role) && path.startsWith((String) p[1]))
				return (Handler) p[2];
		return null;
	}

	static int envOf(String host) {
		for (int e = 0; e < ENVS.length; e++)
			for (String h : ENVS[e])
				if (h.equals(host))
					return e;
		return -1;
	}

	private static String roleOf(String host) {
		for (String[] env : ENVS)
			for (int k = 0; k < env.length; k++)
				if (env[k].equals(host))
					return k == 4 ? HOST : ROLES[k];
		return null;
	}

	// ---------------------------------------------------------------- life cycle

	private static HttpServer server;
	private static ExecutorService pool;
	private static volatile Store db;

	/**
	 * Starts the server on 127.0.0.1 with fresh data from seed.json (directory: system
	 * property stub.server.dir, default "stubs/server"). Port 0 = any free port.
	 *
	 * @return the bound port
	 */
	public static synchronized int start(int port) throws Exception {
		return start(port, Paths.get(System.getProperty("stub.server.dir", "stubs/server")));
	}

	public static synchronized int start(int port, Path dir) throws Exception {
		stop();
		db = Store.load(dir);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", Server::exchange);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.start();
		int bound = server.getAddress().getPort();
		log("listening on 127.0.0.1:" + bound + " (data " + dir.toAbsolutePath() + ")");
		return bound;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
			pool = null;
		}
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		if (args.length > 1)
			start(port, Paths.get(args[1]));
		else
			start(port);
	}

	// ---------------------------------------------------------------- test API

	/** The data in use (for the test API classes). */
	static Store store() {
		return db;
	}

	/** The newest SMS/voice code issued to a mobile, or null. */
	public static String lastCode(String mobile) {
		synchronized (db) {
			return db.lastCode(mobile);
		}
	}

	/** Every SMS/voice text issued so far, oldest first. */
	public static List<String> outbox() {
		synchronized (db) {
			return new ArrayList<>(db.outbox);
		}
	}

	/** What the server holds on an account (getUserInfo's result plus modelid), or null. */
	public static Map<String, Object> user(String mobile) {
		synchronized (db) {
			Store.User u = db.userByLogin(mobile);
			if (u == null)
				return null;
			Map<String, Object> m = Views.user(null, u);
			m.put("modelid", u.modelid);
			return m;
		}
	}

	/**
	 * Puts a paid service order of the account in the queue with no doctor chosen (as when the
	 * chosen doctor has declined it); the app's quick doctor choice then fills it.
	 *
	 * @return the order id
	 */
	public static long addPreOrder(String mobile) {
		synchronized (db) {
			Store.Order o = new Store.Order();
			o.id = db.nextId();
			o.uid = o.payerUid = db.userByLogin(mobile).uid;
			o.transStatus = 1;
			o.time = o.paidTime = Store.now();
			db.orders.add(o);
			return o.id;
		}
	}

	/** The doctor chosen for a waiting order (0 = none), or -1 when there is no such order. */
	public static long preOrderDoctor(long id) {
		synchronized (db) {
			for (Store.Order o : db.orders)
				if (o.id == id)
					return o.doctorUid;
			return -1;
		}
	}

	/** Sets an account's height (cm) and weight (kg), as the profile wizard saves them. */
	public static void setBody(String mobile, int height, int weight) {
		synchronized (db) {
			Store.User u = db.userByLogin(mobile);
			u.height = height;
			u.weight = weight;
		}
	}

	/** The event logs uploaded so far (health logs), oldest first. */
	public static List<Watch.Event> eventLogs() {
		synchronized (db) {
			return new ArrayList<>(db.watch.events);
		}
	}

	/** The meals recorded from today's recipe so far, oldest first. */
	public static List<Map<String, Object>> foodRecords() {
		synchronized (db) {
			return new ArrayList<>(db.foodRecords);
		}
	}

	/** The watch/health-log data (what the app uploaded to kShouhuanApi). */
	public static Watch watch() {
		return db.watch;
	}

	/** Publishes a new release; the version check offers it from then on. */
	public static void publishRelease(int versionCode, String versionName, String content) {
		synchronized (db) {
			db.release.put("apkVersionCode", (long) versionCode);
			db.release.put("apkVersionName", versionName);
			db.release.put("apkUpdateContent", content);
		}
	}

	/** The settings text a user's app last uploaded, or null. */
	public static String settings(String mobile) {
		synchronized (db) {
			Store.User u = db.userByLogin(mobile);
			return u == null ? null : db.settings.get(u.uid);
		}
	}

	/** The serial code of the watch bound to a user, or null. */
	public static String boundWatch(String mobile) {
		synchronized (db) {
			Store.User u = db.userByLogin(mobile);
			for (Store.DeviceBind b : db.deviceBinds.values())
				if (u != null && b.uid == u.uid)
					return b.deviceId;
			return null;
		}
	}

	/** Test setup: sets an account's balance (yuan, as text). */
	public static void setBalance(String mobile, String balance) {
		synchronized (db) {
			db.userByLogin(mobile).balance = balance;
		}
	}

	/** Test setup: makes every red packet older by that many seconds. */
	public static void ageRedPacks(long seconds) {
		synchronized (db) {
			for (Store.RedPack rp : db.redPacks)
				rp.time -= seconds;
		}
	}

	// ---------------------------------------------------------------- exchange

	static void log(String s) {
		System.out.println("[stub-server] " + s);
	}

	private static void exchange(HttpExchange ex) throws IOException {
		Store store = db;
		Object out;
		Req r = null;
		try {
			r = new Req(ex, store);
			String role = roleOf(r.host);
			Handler h = null;
			if (role != null) {
				h = find(role, r.path);
			} else {
				for (String ro : ROLES)
					if ((h = find(ro, r.path)) != null)
						break;
			}
			log(ex.getRequestMethod() + " " + r.hostPort + r.rawPath + " " + shown(r) + (h == null ? "  -> NO ROUTE" : ""));
			if (h == null) {
				out = new Raw(404, "application/json; charset=utf-8",
						Json.write(Json.obj("status", "fail", "message", "no such api: " + r.rawPath))
								.getBytes(StandardCharsets.UTF_8));
			} else {
				synchronized (store) {
					out = h.handle(r);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = new Raw(500, "application/json; charset=utf-8",
					Json.write(Json.obj("status", "fail", "message", String.valueOf(e)))
							.getBytes(StandardCharsets.UTF_8));
		}
		Raw raw = out instanceof Raw ? (Raw) out
				: new Raw(200, "application/json; charset=utf-8", Json.write(out).getBytes(StandardCharsets.UTF_8));
		if (raw.status == 200 && !(out instanceof Raw))
			log("  <- " + Json.write(out));
		ex.getResponseHeaders().set("Content-Type", raw.type);
		if (r != null)
			for (Map.Entry<String, String> c : r.setCookies.entrySet())
				ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; Path=/");
		ex.sendResponseHeaders(raw.status, raw.data.length == 0 ? -1 : raw.data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(raw.data);
		}
	}

	/** Fields for the log, passwords hidden. */
	private static String shown(Req r) {
		Map<String, Object> m = new java.util.LinkedHashMap<>();
		for (Map.Entry<String, String> e : r.params.entrySet())
			m.put(e.getKey(), e.getKey().toLowerCase().contains("password") ? "***" : e.getValue());
		for (Map.Entry<String, Req.Part> e : r.files.entrySet())
			m.put(e.getKey(), "<file " + e.getValue().filename + ", " + e.getValue().data.length + " bytes>");
		return m.isEmpty() ? "" : Json.write(m);
	}
}
