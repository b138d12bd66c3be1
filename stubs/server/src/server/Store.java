/*
 * Stand-in backend: the data, kept in memory. Catalogue rows (doctors, packages, symptoms,
 * articles, adverts, the current release, bootstrap invitation codes) come from seed.json;
 * everything else is made by the requests.
 */
package server;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

	/** modelid of a patient account (LoginActivity accepts only this one). */
	public static final int PATIENT = 10;
	/** A verification code is good for this many seconds. */
	static final long CODE_LIFETIME = 10 * 60;

	static final SecureRandom RANDOM = new SecureRandom();

	// ---------------------------------------------------------------- rows

	public static final class User {
		public long uid;
		public String mobile = "";
		public String username = "";
		String salt = "";
		String passwordHash = "";
		public String realname = "";
		public int gender;
		public int modelid = PATIENT;
		/** Stored path ("/upload/…", "/static/…") or "" when none. */
		public String avatar = "";
		public String email = "";
		public String birth = "";
		/** cm and kg, 0 = not given. */
		public int height;
		public int weight;
		public String balance = "0";
		public int creditTotal;
		public int continueTimes;
		/** yyyy-MM-dd of the last daily sign-in, "" when never. */
		public String lastCheckIn = "";
		public String province = "", city = "", district = "";
		public String provinceName = "", cityName = "", districtName = "";
		public String marital = "", isAlone = "";
		public Map<String, Object> allergy = Json.obj("allergic_history_food", "",
				"allergic_history_animal_plant", "", "allergic_history_drug", "", "allergic_history_other", "");
		/** End of the annual service, epoch seconds; 0 = never opened. */
		public long endTime;
		/** The bound doctor, 0 = none. */
		public long doctorUid;
		public String imToken;
		public String inviteCode = "";
		public long introducerUid;
		public long createTime;
		public long updateTime;
		/** Doctor profile when this account is a doctor. */
		public Doctor doctor;
		/** The WeChat openid the account signs in with, "" when none. */
		public String openid = "";

		public void setPassword(String password) {
			salt = hex(8);
			passwordHash = sha256(salt + password);
		}

		public boolean checkPassword(String password) {
			return !passwordHash.isEmpty() && passwordHash.equals(sha256(salt + password));
		}
	}

	public static final class Doctor {
		public String introduce = "";
		public String unitName = "";
		public String latitude = "";
		public String longitude = "";
		public String province = "", city = "", district = "";
		public String provinceName = "", cityName = "", districtName = "";
		public int allowPatientNum;
		public boolean clinic;
		/** 3 医管家, 4 专科医生. */
		public int role = 3;
		public List<String> ncdIds = new ArrayList<>();
		/** Members and queue the doctor brought along (catalogue counts, before this server's own). */
		public int patientCount, queryCount;
		/** Further places the doctor sees patients at, each {latitude, longitude}. */
		public List<String[]> places = new ArrayList<>();
	}

	/** A paid service order waiting for its doctor to take the member on (check_queue). */
	public static final class SmsCode {
		public final String mobile;
		public final String code;
		/** "1" SMS, "2" voice call. */
		public final String type;
		public final long time;
		public boolean used;

		SmsCode(String mobile, String code, String type, long time) {
			this.mobile = mobile;
			this.code = code;
			this.type = type;
			this.time = time;
		}
	}

	public static final class InviteCode {
		public final String code;
		public final long owner;
		public long usedBy;
		public long usedTime;
		public long sharedTime;

		InviteCode(String code, long owner) {
			this.code = code;
			this.owner = owner;
		}
	}

	/** A link between a user and a family member (c_id is the link id). */
	public static final class Family {
		public long id;
		public long uid;
		public long memberUid;
		public boolean child;
		public String status = "1";
	}

	public static final class Message {
		public long id;
		public long uid;
		public String content = "";
		public String redirectUrl = "";
		public boolean read;
		public long time;
	}

	/**
	 * An order: a service pack (type 0 annual, 5 chronic disease) paid from the balance, a top-up
	 * through WeChat pay (type 1) or a redeemed gift card (type 6).
	 */
	public static final class Order {
		public long id;
		public int type;
		/** Who pays, and whom the service is for. */
		public long payerUid, uid;
		public long doctorUid;
		public String title = "";
		/** Package ids (type 0 and 5). */
		public List<String> packageIds = new ArrayList<>();
		public BigDecimal fee = BigDecimal.ZERO;
		/** Years of illness given with the order per ncd id, for the cases paying it opens (type 5). */
		public Map<String, String> ncdYears = new LinkedHashMap<>();
		/** Days of annual service added to make the chronic-disease year whole (type 5). */
		public int catchUpDays;
		public int serviceDays;
		public String words = "";
		public String outTradeNo = "";
		public String giftCardNo = "";
		/** 0 unpaid, 1 paid, 2 failed, 3 cancelled. */
		public int transStatus;
		/** 0 waiting for the doctor, 1 confirmed, 2 refused. */
		public int checkStatus;
		public long time, paidTime, effectTime;
	}

	public static final class GiftCard {
		public String cardNo;
		public String amount;
		public long expireTime;
		public long usedBy;
		public long useTime;
	}

	/** A tip (red packet) a user sent in chat; it waits for the receiver, else goes back after a day. */
	public static final class RedPack {
		public long id;
		public long uid;
		public long receiverUid;
		public String amount = "0";
		public String comment = "";
		public long time;
		/** When the receiver took it, 0 while it waits. */
		public long acceptTime;
		/** Not taken within a day: the amount went back to the sender's balance. */
		public boolean discarded;
	}

	/** A watch bound to a user (DeviceBind: device_id is the watch's serial code). */
	public static final class DeviceBind {
		public String deviceId = "";
		public long uid;
		public String providerId = "";
		public String mac = "";
		public long createTime;
	}

	// ---------------------------------------------------------------- tables

	public final Map<Long, User> users = new LinkedHashMap<>();
	public final Map<String, Long> tokens = new HashMap<>();
	public final List<SmsCode> codes = new ArrayList<>();
	/** Every SMS/voice text "sent", oldest first. */
	public final List<String> outbox = new ArrayList<>();
	public final Map<String, InviteCode> inviteCodes = new LinkedHashMap<>();
	public final List<Family> families = new ArrayList<>();
	public final List<Message> messages = new ArrayList<>();
	public final List<RedPack> redPacks = new ArrayList<>();
	/** uid → time of each device-info upload. */
	public final Map<Long, List<Long>> deviceInfos = new HashMap<>();
	/** uid → {channel_id, system, is_jpush}. */
	public final Map<Long, Map<String, String>> pushBindings = new HashMap<>();
	/** "uid yyyy-MM-dd" of each day a user opened the app. */
	public final Set<String> dailyLogs = new LinkedHashSet<>();
	/** uid → the user's settings JSON text (reminders, switches). */
	public final Map<Long, String> settings = new HashMap<>();
	/** Watch serial code → its binding. */
	public final Map<String, DeviceBind> deviceBinds = new LinkedHashMap<>();
	/** Files stored by uploads: path → bytes. */
	public final Map<String, byte[]> uploads = new HashMap<>();
	public final List<Order> orders = new ArrayList<>();
	/** Chronic-disease cases, readings, scores, advice, ratings, self-diagnosis records. */
	public final CaseStore ncd = new CaseStore();
	/** The watch/health-log data (HealthApi). */
	public final Watch watch = new Watch();

	// catalogue (seed)
	public Map<String, Object> release = new LinkedHashMap<>();
	public final List<Map<String, Object>> packages = new ArrayList<>();
	public final List<Map<String, Object>> symptoms = new ArrayList<>();
	public final List<Map<String, Object>> articles = new ArrayList<>();
	public final List<Map<String, Object>> adverts = new ArrayList<>();
	public final Map<String, GiftCard> giftCards = new LinkedHashMap<>();
	/** Region code → name (province, city, district), as the app's area database holds them. */
	public final Map<String, String> areas = new HashMap<>();
	/** System notices every new account finds among its messages. */
	public final List<Map<String, Object>> notices = new ArrayList<>();
	public final List<Map<String, Object>> foodCombos = new ArrayList<>();

	// health logs (FoodApi)
	/** uid → id of the food combo last offered. */
	public final Map<Long, String> currentCombo = new HashMap<>();
	/** Meals eaten from a combo: {id, uid, combo_id, period, count, energy, time}. */
	public final List<Map<String, Object>> foodRecords = new ArrayList<>();

	private long nextUid = 10001;
	private long nextId = 1;

	final Path dir;

	Store(Path dir) {
		this.dir = dir;
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	static Store load(Path dir) throws Exception {
		Store db = new Store(dir);
		Map<String, Object> seed = (Map<String, Object>) Json.parse(
				new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8));
		db.release = (Map<String, Object>) seed.get("release");
		for (Object o : list(seed, "users")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = new User();
			u.uid = num(m.get("uid"));
			u.mobile = str(m.get("mobile"));
			u.username = u.mobile;
			u.setPassword(str(m.get("password")));
			u.realname = str(m.get("realname"));
			u.gender = (int) num(m.get("gender"));
			u.modelid = (int) num(m.get("modelid"));
			u.avatar = str(m.get("avatar"));
			u.createTime = now();
			u.updateTime = u.createTime;
			Map<String, Object> d = (Map<String, Object>) m.get("doctor");
			if (d != null) {
				Doctor doc = new Doctor();
				doc.introduce = str(d.get("introduce"));
				doc.unitName = str(d.get("unit_name"));
				doc.latitude = str(d.get("latitude"));
				doc.longitude = str(d.get("longitude"));
				doc.province = str(d.get("province"));
				doc.city = str(d.get("city"));
				doc.district = str(d.get("district"));
				doc.provinceName = str(d.get("provinceName"));
				doc.cityName = str(d.get("cityName"));
				doc.districtName = str(d.get("districtName"));
				doc.allowPatientNum = (int) num(d.get("allowPatientNum"));
				doc.clinic = Boolean.TRUE.equals(d.get("clinic"));
				doc.role = (int) num(d.get("role"));
				for (Object id : (List<Object>) d.getOrDefault("ncd_ids", new ArrayList<>()))
					doc.ncdIds.add(str(id));
				doc.patientCount = (int) num(d.get("patientCount"));
				doc.queryCount = (int) num(d.get("queryCount"));
				for (Object pl : (List<Object>) d.getOrDefault("places", new ArrayList<>())) {
					Map<String, Object> place = (Map<String, Object>) pl;
					doc.places.add(new String[] { str(place.get("latitude")), str(place.get("longitude")) });
				}
				u.doctor = doc;
			}
			db.users.put(u.uid, u);
			db.nextUid = Math.max(db.nextUid, u.uid + 1);
		}
		for (Object o : list(seed, "invitation_codes")) {
			Map<String, Object> m = (Map<String, Object>) o;
			InviteCode c = new InviteCode(str(m.get("code")), num(m.get("owner")));
			db.inviteCodes.put(c.code.toUpperCase(), c);
		}
		for (Object o : list(seed, "packages"))
			db.packages.add((Map<String, Object>) o);
		for (Object o : list(seed, "symptoms"))
			db.symptoms.add((Map<String, Object>) o);
		for (Object o : list(seed, "articles"))
			db.articles.add((Map<String, Object>) o);
		for (Object o : list(seed, "adverts"))
			db.adverts.add((Map<String, Object>) o);
		for (Object o : list(seed, "gift_cards")) {
			Map<String, Object> m = (Map<String, Object>) o;
			GiftCard c = new GiftCard();
			c.cardNo = str(m.get("card_no"));
			c.amount = str(m.get("amount"));
			c.expireTime = num(m.get("expire_time"));
			db.giftCards.put(c.cardNo.toUpperCase(), c);
		}
		Map<String, Object> areas = (Map<String, Object>) seed.get("areas");
		if (areas != null)
			for (Map.Entry<String, Object> e : areas.entrySet())
				db.areas.put(e.getKey(), str(e.getValue()));
		for (Object o : list(seed, "notices"))
			db.notices.add((Map<String, Object>) o);
		db.ncd.load(seed);
		for (Object o : list(seed, "food_combos"))
			db.foodCombos.add((Map<String, Object>) o);
		for (Object o : list(seed, "solutions"))
			db.watch.solutions.add((Map<String, Object>) o);
		return db;
	}

	@SuppressWarnings("unchecked")
	private static List<Object> list(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? new ArrayList<>() : (List<Object>) v;
	}

	static long num(Object o) {
		if (o == null)
			return 0;
		if (o instanceof Number)
			return ((Number) o).longValue();
		String s = o.toString().trim();
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}

	static String str(Object o) {
		if (o == null)
			return "";
		if (o instanceof Double && (Double) o == Math.rint((Double) o))
			return String.valueOf(((Double) o).longValue());
		return o.toString();
	}

	// ---------------------------------------------------------------- users

	public User newUser() {
		User u = new User();
		u.uid = nextUid++;
		u.createTime = now();
		u.updateTime = u.createTime;
		users.put(u.uid, u);
		for (Map<String, Object> n : notices) {
			Message m = new Message();
			m.id = nextId();
			m.uid = u.uid;
			m.content = str(n.get("content"));
			m.redirectUrl = str(n.get("redirect_url"));
			m.time = u.createTime;
			messages.add(m);
		}
		return u;
	}

	/** By mobile or by account name. */
	public User userByLogin(String name) {
		for (User u : users.values())
			if (u.mobile.equals(name) || u.username.equals(name))
				return u;
		return null;
	}

	public User userByToken(String token) {
		Long uid = token == null || token.isEmpty() ? null : tokens.get(token);
		return uid == null ? null : users.get(uid);
	}

	public String newToken(User u) {
		String t = hex(16);
		tokens.put(t, u.uid);
		return t;
	}

	public void dropTokens(User u) {
		tokens.values().removeIf(uid -> uid == u.uid);
	}

	// ---------------------------------------------------------------- codes

	/** Issues a fresh code for the mobile and "sends" it to the outbox. */
	public SmsCode issueCode(String mobile, String type) {
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		SmsCode c = new SmsCode(mobile, code, type, now());
		codes.add(c);
		String text = ("2".equals(type) ? "[语音] " : "[短信] ") + mobile + " 您的验证码是" + code + "，10分钟内有效。";
		outbox.add(text);
		Server.log("outbox " + text);
		return c;
	}

	/** The newest code of the mobile if it is unused, unexpired and equal to the given one. */
	public SmsCode checkCode(String mobile, String code) {
		for (int k = codes.size() - 1; k >= 0; k--) {
			SmsCode c = codes.get(k);
			if (!c.mobile.equals(mobile))
				continue;
			if (c.used || now() - c.time > CODE_LIFETIME || !c.code.equals(code))
				return null;
			return c;
		}
		return null;
	}

	public String lastCode(String mobile) {
		for (int k = codes.size() - 1; k >= 0; k--)
			if (codes.get(k).mobile.equals(mobile))
				return codes.get(k).code;
		return null;
	}

	// ---------------------------------------------------------------- helpers

	public long nextId() {
		return nextId++;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		RANDOM.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	static String sha256(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder s = new StringBuilder();
			for (byte x : d)
				s.append(String.format("%02x", x));
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
