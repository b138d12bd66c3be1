/*
 * Drives the case, reading, advice, rating, symptom and message screens under Robolectric against
 * the server AppTestCase starts for each test. Each test registers a fresh patient with newUser
 * and prepares server data through form posts (submit) and CaseSetup calls. It then opens screens,
 * runs the main looper with waitFor until replies arrive, and checks both the views and what the
 * server's store now holds. For web screens the tests check only the URL that would be loaded, and
 * post that page's form themselves where its effect matters.
 */
package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.moreui.activity.AddQuotaActivity;
import com.galriza.app.moreui.activity.AskListActivity;
import com.galriza.app.moreui.activity.CaseDetailActivity;
import com.galriza.app.moreui.activity.DoctorSuggestActivity;
import com.galriza.app.moreui.activity.MessageListActivity;
import com.galriza.app.moreui.activity.PayActivity;
import com.galriza.app.moreui.activity.Symptom2Activity;
import com.galriza.app.moreui.activity.SymptomActivity;
import com.galriza.app.moreui.fragment.CaseFragment;
import com.galriza.app.network.HttpManager;
import com.galriza.app.newui.activity.AssessActivity;
import com.galriza.app.newui.activity.CaseActivity;
import com.galriza.app.newui.activity.CaseManagerActivity;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.newui.activity.QuotaActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.CaseSetup;
import server.CaseStore;

/** Chronic-disease cases, readings, advice, ratings, self-diagnosis, messages. */
public class CaseTest extends AppTestCase {

	/**
	 * The single account every test registers; storedCase and balance look up this number, and
	 * logIn signs in with it.
	 */
	private static final String PHONE = "13822220001";
	private static final String PWD = "secret8";

	// ---------------------------------------------------------------- helpers

	/** Registers a new patient through the login screen; login then opens home. */
	private static MainActivity newUser() {
		// openLogin marks the app as already started before so the login screen opens directly;
		// next then waits for the home screen login starts once registration's result arrives.
		LoginActivity login = openLogin();
		register(login, PHONE, "陈明", PWD);
		return next(login, MainActivity.class);
	}

	/** Logs in again (as after a restart), so home shows what the server now holds. */
	private static MainActivity logIn() {
		// Goes through the login form instead of reusing the session, so home is rebuilt from the
		// server; tests call it after changing server data.
		LoginActivity login = openLogin();
		type(login, R.id.et_input_num, PHONE);
		type(login, R.id.et_input_pwd, PWD);
		click(login, R.id.btn_login);
		return next(login, MainActivity.class);
	}

	private static String auth() {
		// The token the app saved at login; it is an empty string before any login, and submit
		// appends it so each posted form carries this patient's token.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", 0).getString("auth", "");
	}

	/** Sends a server page's form, as the page does in the WebView (which loads nothing here). */
	private static String submit(String path, String... fields) {
		try {
			// The separator depends on whether the path already has a query: "/ncd/edit?flag=1"
			// becomes "/ncd/edit?flag=1&auth=…", while "/ncd/edit" becomes "/ncd/edit?auth=…".
			URL url = new URL(HttpManager.host + path + (path.contains("?") ? "&" : "?") + "auth=" + auth());
			// The proxy is given explicitly from the http.proxyPort property AppTestCase set, so
			// this request reaches the test server under HttpManager.host just as the app's
			// requests do.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1",
					Integer.parseInt(System.getProperty("http.proxyPort"))));
			HttpURLConnection c = (HttpURLConnection) url.openConnection(proxy);
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			StringBuilder form = new StringBuilder();
			// fields are name/value pairs; values are URL-encoded in UTF-8 and names are sent as
			// given, so ("ncd_id","28","years","3") gives ncd_id=28&years=3.
			for (int k = 0; k < fields.length; k += 2)
				form.append(k == 0 ? "" : "&").append(fields[k]).append('=').append(URLEncoder.encode(fields[k + 1], "UTF-8"));
			try (OutputStream out = c.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// getInputStream throws on an HTTP error status; the catch below rethrows it
			// unchecked, so a failing post fails the test.
			try (InputStream in = c.getInputStream()) {
				in.transferTo(body);
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The case-edit page adds a case. */
	private static void addCase(String ncdId, String years) {
		// The page answers with a saved message on success, which is all this checks.
		assertTrue(submit("/ncd/edit", "ncd_id", ncdId, "years", years).contains("已保存"));
	}

	/** The symptom-score page: one answer (0-3) per question. */
	private static void score(String ncdId, int... answers) {
		// The answers become fields q0, q1…: score("28", 1, 2, 0, 1) posts q0=1&q1=2&q2=0&q3=1.
		String[] form = new String[answers.length * 2];
		for (int k = 0; k < answers.length; k++) {
			form[2 * k] = "q" + k;
			form[2 * k + 1] = String.valueOf(answers[k]);
		}
		assertTrue(submit("/symptom/edit?ncd_id=" + ncdId, form).contains("评分已保存"));
	}

	private static Intent nextIntent() {
		// This consumes the next started intent, as next() does; intents queue in start order, so
		// each click's screen must be taken before the next click or a later check reads an older
		// intent.
		waitFor("a screen to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The page a FuruiWebActivity started from the intent loads. */
	private static String pageOf(Intent intent) {
		assertEquals(FuruiWebActivity.class.getName(), intent.getComponent().getClassName());
		// Setting up the activity runs its creation, which loads the page into the WebView; the
		// shadow records that URL even though nothing is fetched.
		FuruiWebActivity web = Robolectric.buildActivity(FuruiWebActivity.class, intent).setup().get();
		return shadowOf((WebView) web.findViewById(R.id.notices_webview)).getLastLoadedUrl();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int imageOf(View v) {
		// The resource id the drawable was created from, so tests can compare it with R.drawable
		// constants.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	private static void clickItem(AdapterView<?> list, int position) {
		// The row view is built fresh from the adapter and the position doubles as the id;
		// performItemClick only calls the list's item-click listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	private static void confirm() {
		// Clicks the positive button of the most recently shown alert, so it must follow directly
		// the action that opened the confirmation.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static <T extends Activity> ActivityController<T> open(Class<T> cls, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras are pairs and all are put as String extras; setup() then runs the activity
		// through create, start and resume.
		for (int k = 0; k < extras.length; k += 2)
			intent.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** The rows of a pull-to-refresh list (its own header row left out). */
	private static ListAdapter rows(Activity a, int id) {
		// The pull-to-refresh view holds an inner ListView with id android.R.id.list, whose own
		// header row sits at position 0; the wrapped adapter gives data rows only, which is why
		// item clicks on the inner list below use position 1 for the first data row.
		ListView list = (ListView) a.findViewById(id).findViewById(android.R.id.list);
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	/** Drags a pull-to-refresh list down and lets go. */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// Four events 50 ms apart at x = 50: down at y = 10, moves to 40 and 400, and up at 400, a
		// 390-pixel drag.
		float[] ys = { 10, 40, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < ys.length; k++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 50, actions[k], 50, ys[k], 0));
	}

	private static void touch(View view) {
		long t = SystemClock.uptimeMillis();
		// A tap at (5, 5), inside the view's top-left corner, with down and up 50 ms apart.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	private static CaseStore.Case storedCase(String ncdId) {
		// The patient's stored case for the disease, read through the server's store; null once it
		// has been deleted or never added.
		return CaseSetup.read(db -> db.ncd.caseOf(db.userByLogin(PHONE).uid, ncdId));
	}

	private static Map<String, String> lastReading(String ncdId) {
		return CaseSetup.read(db -> {
			Map<String, String> last = null;
			// The store keeps readings in the order they were saved, so the loop ends with the
			// latest one for the disease; null when there is none.
			for (CaseStore.Reading x : db.ncd.readings)
				if (x.ncdId.equals(ncdId))
					last = x.values;
			return last;
		});
	}

	private static String balance(String mobile) {
		// String.valueOf turns a missing balance into "null", which then fails the comparison.
		return String.valueOf(server.Server.user(mobile).get("balance"));
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void theHubShowsMyCaseFromHomeAndOpensItsEntries() {
		newUser();
		addCase("28", "3");
		score("28", 1, 2, 0, 1);
		// All server changes come before logIn, so the home screen is built from them.
		CaseSetup.openPlan(PHONE, "28", 365, "200");
		MainActivity home = logIn();
		assertEquals(View.VISIBLE, home.findViewById(R.id.ncd_icon).getVisibility());

		click(home, R.id.ncd_icon);
		CaseManagerActivity hub = next(home, CaseManagerActivity.class);
		// The title joins the disease name and the years given to addCase ("3").
		waitFor("the case", () -> text(hub, R.id.years).equals("糖尿病  3年"));
		assertEquals(R.drawable.state_new_01, imageOf(hub.findViewById(R.id.quota)));
		assertEquals("今天", text(hub, R.id.curr_date));

		AdapterView<?> grid = (AdapterView<?>) hub.findViewById(R.id.gv_chronic);
		assertEquals(6, grid.getAdapter().getCount());
		// Entries are checked in grid order; position 1 opens a native advice screen carrying the
		// case id instead of a web page, so its expected page is null.
		String[] pages = { "/ncdCase/caseItem?ncd_id=28", null, "/ncd/view?ncd_id=28&unfold=specialist_diagnosis",
				"/ncd/view?ncd_id=28&unfold=relevant_info", HttpManager.healthknonalage + "28",
				"/index.php/ncdCase/patientView?ncd_id=28" };
		for (int k = 0; k < pages.length; k++) {
			clickItem(grid, k);
			Intent started = nextIntent();
			if (pages[k] == null) {
				assertEquals("com.galriza.app.moreui.activity.DoctorSuggestActivity", started.getComponent().getClassName());
				assertEquals("28", started.getStringExtra("ncd_id"));
			} else {
				// Only the start is compared because the auth token and further parameters follow.
				assertTrue(pageOf(started).startsWith(HttpManager.host + pages[k]));
			}
		}

		// The date tap shows the trend WebView inside the hub; back then hides it instead of
		// finishing the screen.
		click(hub, R.id.date);
		WebView trend = (WebView) hub.findViewById(R.id.mWebView);
		assertEquals(View.VISIBLE, trend.getVisibility());
		assertTrue(shadowOf(trend).getLastLoadedUrl().startsWith(HttpManager.host + "/symptom/trendh5?ncd_id=28&auth=" + auth()));
		hub.onBackPressed();
		assertEquals(View.GONE, trend.getVisibility());
		assertFalse(hub.isFinishing());
	}

	@Test
	public void theCaseListShowsGradesAndNewAdviceAndOpensTheHubAndTheEditPage() {
		newUser();
		addCase("28", "3");
		addCase("13", "1");
		// All-highest answers give case 28 its most severe grade, while the unscored case 13 shows
		// its no-grade text; only the case with unread advice shows the alert dot.
		score("28", 3, 3, 3, 3);
		CaseSetup.bindDoctor(PHONE, "13900000100");
		CaseSetup.advise(PHONE, "28", "注意控制主食", "", false);

		CaseActivity list = open(CaseActivity.class).get();
		ListView lv = (ListView) list.findViewById(R.id.list);
		waitFor("the cases", () -> lv.getAdapter().getCount() == 2);
		View sugar = lv.getAdapter().getView(0, null, lv), pressure = lv.getAdapter().getView(1, null, lv);
		assertEquals("糖尿病", text(sugar, R.id.name));
		assertEquals("严重", text(sugar, R.id.quota));
		assertEquals(View.VISIBLE, sugar.findViewById(R.id.alert).getVisibility());
		assertEquals("高血压", text(pressure, R.id.name));
		assertEquals("暂无", text(pressure, R.id.quota));
		assertEquals(View.GONE, pressure.findViewById(R.id.alert).getVisibility());

		clickItem(lv, 1);
		// Row 1 is case 13, so its hub is started with that id.
		assertEquals("13", next(list, CaseManagerActivity.class).getIntent().getStringExtra("ncd_id"));
		click(list, R.id.iv_right);
		assertTrue(pageOf(nextIntent()).startsWith(HttpManager.host + "/ncd/edit?flag=1&auth=" + auth()));
		// the edit page deletes a case: the list and the hub no longer show it
		assertTrue(submit("/ncd/edit?flag=1", "delete", "13").contains("已删除"));
		// A new list is opened so it loads from the server after the deletion.
		ListView after = (ListView) open(CaseActivity.class).get().findViewById(R.id.list);
		waitFor("the case gone", () -> after.getAdapter().getCount() == 1);
		assertEquals("糖尿病", text(after.getAdapter().getView(0, null, after), R.id.name));
		assertNull(storedCase("13"));
	}

	@Test
	public void aBloodSugarReadingIsStoredAndShown() {
		newUser();
		addCase("28", "3");
		ActivityController<CaseManagerActivity> hub = open(CaseManagerActivity.class, "ncd_id", "28");
		// QuotaActivity is opened without extras yet shows case 28's chart, so the hub must have
		// loaded the case into its static mCaseObject first; both conditions are waited for.
		waitFor("the case", () -> CaseManagerActivity.mCaseObject != null && text(hub.get(), R.id.years).startsWith("糖尿病"));

		QuotaActivity quota = open(QuotaActivity.class).get();
		assertEquals("早餐前血糖(mmol/L):", text(quota, R.id.quota_item1));
		assertTrue(shadowOf((WebView) quota.findViewById(R.id.chart)).getLastLoadedUrl()
				.startsWith(HttpManager.host + "/symptom/NcdTrendChart?ncd_id=28&auth=" + auth()));
		// Only the second field is filled, so the stored reading holds that single value under the
		// second item's name.
		type(quota, R.id.quota_input2, "8.4");
		click(quota, R.id.iv_right);
		waitFor("the reading", () -> lastReading("28") != null);
		assertEquals(Map.of("早餐后血糖", "8.4"), lastReading("28"));

		// Pausing and resuming makes the hub load the case again, and a newly opened QuotaActivity
		// then shows the saved value in the same field.
		hub.pause().resume();
		waitFor("the new reading", () -> CaseManagerActivity.mCaseObject.toString().contains("8.4"));
		assertEquals("8.4", text(open(QuotaActivity.class).get(), R.id.quota_input2));
	}

	@Test
	public void caseDetailsShowTheAdviceAndTheReadingsAddedThere() {
		newUser();
		addCase("31", "2");
		score("31", 1, 1, 0, 0);
		CaseSetup.bindDoctor(PHONE, "13900000100");
		CaseSetup.advise(PHONE, "31", "控制饮食，每周运动五次", "内分泌科", false);

		CaseDetailActivity detail = open(CaseDetailActivity.class, "ncd_id", "31", "ncd_name", "肥胖症").get();
		waitFor("the advice", () -> text(detail, R.id.suggest_content).equals("控制饮食，每周运动五次"));
		assertTrue(text(detail, R.id.transe_content).contains("内分泌科"));
		// The series labels fill the tx_item slots only after the readings arrive, so each is
		// waited for rather than asserted at once.
		waitFor("the score series", () -> text(detail, R.id.tx_item1).equals("症状评分"));

		click(detail, R.id.quota);
		AddQuotaActivity add = next(detail, AddQuotaActivity.class);
		type(add, R.id.ed_item1, "85");
		type(add, R.id.ed_item2, "70");
		click(add, R.id.iv_right);
		waitFor("the save", add::isFinishing);
		// The toast is read after the screen finishes, when the save's reply has been handled.
		assertEquals("添加成功!", toast());
		assertEquals(Map.of("腰围", "85", "体重", "70"), lastReading("31"));

		CaseDetailActivity again = open(CaseDetailActivity.class, "ncd_id", "31", "ncd_name", "肥胖症").get();
		waitFor("the reading series", () -> text(again, R.id.tx_item3).equals("体重"));
		assertEquals("腰围", text(again, R.id.tx_item2));
	}

	@Test
	public void casesAreDeletedFromBothEditScreens() {
		newUser();
		addCase("28", "3");
		addCase("13", "1");
		addCase("31", "2");
		// The fragment is hosted in a bare FragmentActivity so that recreate() can rebuild it as a
		// rotation would.
		ActivityController<FragmentActivity> turning = Robolectric.buildActivity(FragmentActivity.class).setup();
		turning.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CaseFragment()).commit();
		waitFor("the first case's page", () -> turning.get().findViewById(R.id.title1) != null);
		// turned, the screen is made again with its case pages
		FragmentActivity host = turning.recreate().get();
		// After recreation the restored fragment is a new instance, so it is looked up by its
		// container instead of reusing the one added above.
		CaseFragment tab = (CaseFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
		// mCaseArr is static and shared across fragment instances; the wait also needs the
		// restored view before reading its title.
		waitFor("my cases", () -> tab.getView() != null && CaseFragment.mCaseArr != null && CaseFragment.mCaseArr.length() == 3);
		assertEquals("糖尿病", text(tab.getView(), R.id.title_middle));
		waitFor("the first case's page", () -> host.findViewById(R.id.title1) != null);
		assertEquals("糖尿病人如何科学运动", text(host, R.id.title1));

		// This screen and the one opened at 1409 are two EditCaseActivity classes in different
		// packages, and deletion is checked through each.
		tab.getView().findViewById(R.id.iv_right).performClick();
		com.galriza.app.moreui.activity.EditCaseActivity edit = next(host, com.galriza.app.moreui.activity.EditCaseActivity.class);
		ListView rows = (ListView) edit.findViewById(R.id.listview);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("糖尿病", text(first, R.id.name));
		first.findViewById(R.id.del).performClick();
		confirm();
		waitFor("the deletion", () -> rows.getAdapter().getCount() == 2);
		assertNull(storedCase("28"));

		com.galriza.app.newui.activity.EditCaseActivity edit2 = open(com.galriza.app.newui.activity.EditCaseActivity.class).get();
		ListView rows2 = (ListView) edit2.findViewById(R.id.listview);
		// With case 28 gone, the first row of the second edit screen is case 13.
		View pressure = rows2.getAdapter().getView(0, null, rows2);
		assertEquals("高血压", text(pressure, R.id.name));
		pressure.findViewById(R.id.del).performClick();
		confirm();
		waitFor("the deletion", () -> rows2.getAdapter().getCount() == 1);
		assertNull(storedCase("13"));

		click(edit2, R.id.add_case);
		// The add button opens the edit page without flag=1.
		assertTrue(pageOf(nextIntent()).startsWith(HttpManager.host + "/ncd/edit?auth=" + auth()));
		CaseActivity list = open(CaseActivity.class).get();
		waitFor("the list", () -> ((ListView) list.findViewById(R.id.list)).getAdapter().getCount() == 1);
	}

	@Test
	public void doctorAdviceIsReadAndItsConsultationAskedForOrRefused() {
		newUser();
		addCase("28", "3");
		CaseSetup.bindDoctor(PHONE, "13900000100");
		DoctorSuggestActivity none = open(DoctorSuggestActivity.class, "ncd_id", "28", "ncd_name", "糖尿病").get();
		waitFor("no advice", () -> text(none, R.id.suggest_content).equals("暂无医生建议"));
		// isShown is false also when a parent is hidden, so this checks that none of the three
		// buttons can be seen.
		for (int button : new int[] { R.id.btn_refuse, R.id.btn_add, R.id.btn_add_stars })
			assertFalse(none.findViewById(button).isShown());
		// The returned id of the new advice is what the consultation link must carry as reason_id.
		long advice = CaseSetup.advise(PHONE, "28", "请每天监测空腹血糖", "内分泌科", true);

		ActivityController<CaseManagerActivity> hub = open(CaseManagerActivity.class, "ncd_id", "28");
		AdapterView<?> grid = (AdapterView<?>) hub.get().findViewById(R.id.gv_chronic);
		// The grid is waited on until its adapter holds five entries; the badge on entry 1 marks
		// the unread advice.
		waitFor("the entries", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.number).getVisibility());
		clickItem(grid, 1);
		DoctorSuggestActivity advise = next(hub.get(), DoctorSuggestActivity.class);
		waitFor("the advice", () -> text(advise, R.id.suggest_content).equals("请每天监测空腹血糖"));
		assertEquals("王建国", text(advise, R.id.name));
		assertEquals(View.VISIBLE, advise.findViewById(R.id.btn_add).getVisibility());
		assertFalse(advise.findViewById(R.id.btn_add_stars).isShown());

		click(advise, R.id.btn_add);
		assertTrue(pageOf(nextIntent()).startsWith(HttpManager.host + HttpManager.onlineHuiZhen + "?reason_id=" + advice + "&reason_type=1&auth="));

		// Refusing hides the refuse button and records the refusal in the store; reopened, the
		// screen offers the rating instead of the consultation.
		click(advise, R.id.btn_refuse);
		waitFor("the refusal", () -> "已拒绝会诊".equals(toast()));
		assertEquals(View.GONE, advise.findViewById(R.id.btn_refuse).getVisibility());
		assertEquals("refused", CaseSetup.read(db -> db.ncd.advices.get(0).consultation));

		DoctorSuggestActivity again = open(DoctorSuggestActivity.class, "ncd_id", "28", "ncd_name", "糖尿病").get();
		waitFor("the rating button", () -> text(again, R.id.btn_add_stars).equals("评价本次服务"));
		assertEquals(View.GONE, again.findViewById(R.id.btn_add).getVisibility());
	}

	@Test
	public void adviceIsRatedWithATipFromTheBalanceAndTheRatingShown() {
		newUser();
		addCase("28", "3");
		CaseSetup.bindDoctor(PHONE, "13900000100");
		long advice = CaseSetup.advise(PHONE, "28", "请每天监测空腹血糖", "", false);
		// With a balance of 20 and a tip of 5, the patient keeps 15 and the doctor's balance
		// becomes 5.
		CaseSetup.credit(PHONE, "20");

		DoctorSuggestActivity advise = open(DoctorSuggestActivity.class, "ncd_id", "28", "ncd_name", "糖尿病").get();
		waitFor("the rating button", () -> text(advise, R.id.btn_add_stars).equals("评价本次服务"));
		click(advise, R.id.btn_add_stars);
		// The rating screen is started for a result; the test builds it from that intent and later
		// hands the result back with receiveResult itself.
		ShadowActivity.IntentForResult request = shadowOf(advise).getNextStartedActivityForResult();
		assertEquals(String.valueOf(advice), request.intent.getStringExtra("id"));
		AssessActivity assess = Robolectric.buildActivity(AssessActivity.class, request.intent).setup().get();
		click(assess, R.id.star2);
		type(assess, R.id.comment, "很专业");
		type(assess, R.id.ed_acount, "5");
		click(assess, R.id.btn_commit);
		waitFor("the rating", assess::isFinishing);
		assertEquals("评价成功", toast());
		assertEquals("15", balance(PHONE));
		assertEquals("5", balance("13900000100"));

		shadowOf(advise).receiveResult(request.intent, Activity.RESULT_OK, null);
		// After RESULT_OK the button switches to viewing the rating; the screen it opens shows the
		// saved comment, tip and star 2, with the commit button hidden.
		assertEquals("查看评价", text(advise, R.id.btn_add_stars));
		click(advise, R.id.btn_add_stars);
		AssessActivity view = Robolectric.buildActivity(AssessActivity.class,
				shadowOf(advise).getNextStartedActivityForResult().intent).setup().get();
		waitFor("the rating", () -> text(view, R.id.comment).equals("很专业"));
		assertEquals("5", text(view, R.id.ed_acount));
		assertEquals(R.drawable.checked_review03, imageOf(view.findViewById(R.id.icon2)));
		assertEquals(View.GONE, view.findViewById(R.id.btn_commit).getVisibility());
	}

	@Test
	public void aSymptomOfTheHeadOpensItsDiagnosisPage() {
		MainActivity home = newUser();
		click(home, R.id.rl_ask);
		SymptomActivity symptoms = next(home, SymptomActivity.class);
		ListView found = (ListView) symptoms.findViewById(R.id.list2);
		waitFor("the first part's symptoms", () -> found.getAdapter() != null && found.getAdapter().getCount() == 3);
		// the neck, and the head again before the neck's reply: the late reply is not the head's
		touch(symptoms.findViewById(R.id.test_rl4));
		touch(symptoms.findViewById(R.id.test_rl7));
		// The latest dialog is the loading one; once it closes, both replies have been handled and
		// the list must still hold the head's three symptoms.
		waitFor("the neck's reply", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, found.getAdapter().getCount());
		// Touched one at a time, the neck gives two symptoms and the head three again.
		touch(symptoms.findViewById(R.id.test_rl4));
		waitFor("the neck's symptoms", () -> found.getAdapter().getCount() == 2);
		touch(symptoms.findViewById(R.id.test_rl7));
		waitFor("the head's symptoms", () -> found.getAdapter().getCount() == 3);
		assertEquals("头痛", text(found.getAdapter().getView(0, null, found), R.id.title));

		clickItem(found, 0);
		// Choosing a symptom finishes the symptom screen and opens its diagnosis page, id 101 for
		// the first head symptom.
		assertTrue(symptoms.isFinishing());
		String page = pageOf(nextIntent());
		assertTrue(page, page.startsWith(HttpManager.host + "/index.php/interrogation/view/id/101?user_id="));
		assertTrue(page.contains("&auth=" + auth()));
		assertTrue(submit("/index.php/interrogation/view/id/101", "answer", "午后头痛两天").contains("已提交"));
		assertEquals("头痛", CaseSetup.read(db -> db.ncd.asks.get(0).title));
	}

	@Test
	public void myDiagnosisRecordsAreListedOpenedAndDeleted() {
		newUser();
		// Two records are made by posting pages 101 and 401 directly; logIn comes after so home
		// can show the new-record dot.
		submit("/index.php/interrogation/view/id/101", "answer", "午后头痛两天");
		submit("/index.php/interrogation/view/id/401", "answer", "活动后胸闷");
		MainActivity home = logIn();
		waitFor("the new-record dot", () -> home.findViewById(R.id.new_wen).getVisibility() == View.VISIBLE);
		click(home, R.id.rl_ask);
		SymptomActivity symptoms = next(home, SymptomActivity.class);
		click(symptoms, R.id.iv_right);
		AskListActivity asks = next(symptoms, AskListActivity.class);

		// The pull starts the list's load, so the rows are waited for afterwards.
		pullDown(asks.findViewById(R.id.list));
		ListAdapter rows = rows(asks, R.id.list);
		waitFor("my records", () -> rows.getCount() == 2);
		View newest = rows.getView(0, null, null);
		assertEquals("胸闷", text(newest, R.id.content));
		assertEquals("陈明", text(newest, R.id.name));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.alert).getVisibility());

		ListView list = (ListView) asks.findViewById(R.id.list).findViewById(android.R.id.list);
		// Position 1 skips the list's header row; the newest row is the second record stored,
		// hence asks.get(1) in the expected page.
		list.performItemClick(newest, 1, 1);
		String id = CaseSetup.read(db -> String.valueOf(db.ncd.asks.get(1).id));
		assertTrue(pageOf(nextIntent()).startsWith(HttpManager.host + "/index.php/interrogation_member/views/id/" + id + "?auth="));

		// Row 1 is the older record, asks.get(0); it stays in the store and is only marked
		// deleted.
		rows.getView(1, null, null).findViewById(R.id.del).performClick();
		confirm();
		waitFor("the deletion", () -> rows.getCount() == 1);
		assertEquals("删除成功", toast());
		assertTrue(CaseSetup.read(db -> db.ncd.asks.get(0).deleted));
	}

	@Test
	public void messagesAreListedAndMarkedReadWhenOpened() {
		newUser();
		addCase("28", "3");
		CaseSetup.bindDoctor(PHONE, "13900000100");
		CaseSetup.advise(PHONE, "28", "请每天监测空腹血糖", "", false);
		CaseSetup.advise(PHONE, "28", "下周复查糖化血红蛋白", "", false);

		MessageListActivity messages = open(MessageListActivity.class).get();
		ListAdapter rows = rows(messages, R.id.listview);
		// the two advice messages, newest first, above the two notices every new account has
		waitFor("my messages", () -> rows.getCount() == 4);
		View first = rows.getView(0, null, null);
		assertEquals("王建国医生给您的糖尿病提出了新的管理建议", text(first, R.id.content));
		assertEquals(android.graphics.Color.BLACK, ((TextView) first.findViewById(R.id.content)).getCurrentTextColor());

		ListView list = (ListView) messages.findViewById(R.id.listview).findViewById(android.R.id.list);
		// Position 1 skips the header; the newest message is the fourth stored,
		// db.messages.get(3), while the other advice, get(2), stays unread.
		list.performItemClick(first, 1, 1);
		long id = CaseSetup.read(db -> db.messages.get(3).id);
		assertEquals(HttpManager.host + "/index.php/notification/view/id/" + id, nextIntent().getStringExtra("loadURL"));
		waitFor("the message read", () -> CaseSetup.read(db -> db.messages.get(3).read));
		assertFalse(CaseSetup.read(db -> db.messages.get(2).read));
		// Reading the message turns its row text from black to grey once the row is built again.
		assertEquals(0xff888888, ((TextView) rows.getView(0, null, null).findViewById(R.id.content)).getCurrentTextColor());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void theLevelOfTheNewestScorePicksTheIconAndTheOneBeforeTheFace() {
		newUser();
		addCase("28", "3");
		ActivityController<CaseManagerActivity> hub = open(CaseManagerActivity.class, "ncd_id", "28");
		CaseManagerActivity screen = hub.get();
		waitFor("the case", () -> text(screen, R.id.years).startsWith("糖尿病"));
		// Before any score the case shows icon 06 and the no-previous-score text.
		assertEquals(R.drawable.state_new_06, imageOf(screen.findViewById(R.id.quota)));
		assertEquals("无", text(screen, R.id.last_score_text));

		// Each round scores, reloads the hub, and expects the icon of that round's level and, as
		// previous level, the text of the round before: round 0 has none, rounds 1 and 2 show the
		// levels of rounds 0 and 1.
		int[][] answers = { { 0, 0, 0, 0 }, { 2, 2, 2, 0 }, { 3, 3, 3, 2 } };
		int[] icons = { R.drawable.state_new_01, R.drawable.state_new_02, R.drawable.state_new_04 };
		String[] before = { "无", "优秀", "良好" };
		for (int k = 0; k < answers.length; k++) {
			score("28", answers[k]);
			hub.pause().resume();
			// The icon is copied into a local so the waiting lambda can capture it.
			int icon = icons[k];
			waitFor("icon " + k, () -> imageOf(screen.findViewById(R.id.quota)) == icon);
			assertEquals(before[k], text(screen, R.id.last_score_text));
		}
		// After the loop the previous score is round 1's, whose level gives the smile face.
		assertEquals(R.drawable.smile_face, imageOf(screen.findViewById(R.id.last_score_icon)));
	}

	@Test
	public void eachDiseaseAsksForItsOwnReadings() {
		newUser();
		addCase("13", "1");
		addCase("28", "2");
		// The blood-pressure case needs both values: with only the first, the screen asks for the
		// second and does not save.
		AddQuotaActivity pressure = open(AddQuotaActivity.class, "ncd_id", "13").get();
		type(pressure, R.id.ed_item1, "130");
		click(pressure, R.id.iv_right);
		assertEquals("请输入舒张压", toast());
		type(pressure, R.id.ed_item2, "85");
		click(pressure, R.id.iv_right);
		waitFor("the save", pressure::isFinishing);
		assertEquals(Map.of("收缩压", "130", "舒张压", "85"), lastReading("13"));

		// The blood-sugar case accepts any single value but refuses an empty form.
		AddQuotaActivity sugar = open(AddQuotaActivity.class, "ncd_id", "28").get();
		click(sugar, R.id.iv_right);
		assertEquals("请至少输入一项指标", toast());
		type(sugar, R.id.ed_item5, "6.5");
		click(sugar, R.id.iv_right);
		waitFor("the save", sugar::isFinishing);
		assertEquals(Map.of("糖化血红蛋白", "6.5"), lastReading("28"));
	}

	@Test
	public void tooLittleBalanceForTheTipOpensTopUpAndARatingIsGivenOnce() {
		newUser();
		addCase("28", "3");
		CaseSetup.bindDoctor(PHONE, "13900000100");
		long advice = CaseSetup.advise(PHONE, "28", "请每天监测空腹血糖", "", false);
		// The extras the rating screen is opened with directly: its origin, a type and the advice
		// id.
		String[] extras = { "from", "ncd", "type", "1", "id", String.valueOf(advice) };

		AssessActivity assess = open(AssessActivity.class, extras).get();
		// Submitting before choosing a star is refused with a prompt.
		click(assess, R.id.btn_commit);
		assertEquals("请评价本次服务后再提交", toast());
		click(assess, R.id.star0);
		type(assess, R.id.ed_acount, "50");
		// A tip of 50 exceeds the zero balance, so the top-up screen opens, the rating screen
		// stays and the balance is untouched.
		click(assess, R.id.btn_commit);
		next(assess, PayActivity.class);
		assertFalse(assess.isFinishing());
		assertEquals("0", balance(PHONE));

		// Clearing the tip lets the same rating go through without payment.
		type(assess, R.id.ed_acount, "");
		click(assess, R.id.btn_commit);
		waitFor("the rating", assess::isFinishing);

		// A second rating of the same advice is refused by the server and the store keeps one
		// rating.
		AssessActivity twice = open(AssessActivity.class, extras).get();
		click(twice, R.id.star3);
		click(twice, R.id.btn_commit);
		waitFor("the refusal", () -> "评价失败，您已评价过".equals(toast()));
		assertEquals(1, (int) CaseSetup.read(db -> db.ncd.ratings.size()));
	}

	@Test
	public void theSymptomGridOpensADiagnosisOnlyWhileTheServiceRuns() {
		newUser();
		ActivityController<Symptom2Activity> grid = open(Symptom2Activity.class, "id", "4", "userid", "10001");
		AdapterView<?> items = (AdapterView<?>) grid.get().findViewById(R.id.grid);
		waitFor("the chest's symptoms", () -> items.getAdapter().getCount() == 2);
		// Without an open service the item shows an expiry alert and starts no screen.
		clickItem(items, 0);
		assertEquals("您的服务已到期，开通或续费后才能使用",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		// The service is opened and the patient logs in again before the grid is reopened.
		CaseSetup.openService(PHONE, 30);
		logIn();
		Symptom2Activity paid = open(Symptom2Activity.class, "id", "4", "userid", "10001").get();
		AdapterView<?> items2 = (AdapterView<?>) paid.findViewById(R.id.grid);
		waitFor("the chest's symptoms", () -> items2.getAdapter().getCount() == 2);
		clickItem(items2, 1);
		// Item 1 of body part 4 opens diagnosis page 402, with the userid extra in its query.
		assertTrue(pageOf(nextIntent()).startsWith(HttpManager.host + "/index.php/interrogation/view/id/402?user_id=10001&auth="));
	}
}
