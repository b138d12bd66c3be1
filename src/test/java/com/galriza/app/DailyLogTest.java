/*
 * Robolectric tests that drive the app's logging screens as a user would and check what they show
 * against the local database and the test server. Each test starts from a reset install. It
 * registers a new user through newUserAtHome, then walks the personal centre to today's log and on
 * to the record screens, a day's log, the weekly report and the trend screen. Activity starts are
 * read from the shadow application's started-intent queue, so each click that opens a screen is
 * followed by startedIntent, which takes that intent off the queue before the next click. The rule
 * tests below insert EventLog rows directly and check the totals computed from them.
 */
package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.aretha.slidemenu.SlideMenu;
import com.galriza.app.activity.AddDietRecordActivity;
import com.galriza.app.activity.AddSportRecordActivity;
import com.galriza.app.activity.AddWaistlineRecordActivity;
import com.galriza.app.activity.AddWeightRecordActivity;
import com.galriza.app.activity.DayIndexsActivity;
import com.galriza.app.activity.DeepReportActivity;
import com.galriza.app.activity.DietSportActivity;
import com.galriza.app.activity.FoodDetailActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.MySchemeActivity;
import com.galriza.app.activity.SelectedCookBookActivity;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.common.FoodSuggestionDao;
import com.galriza.app.data.common.model.FoodSuggestion;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDataDownload;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.data.user.model.HealthPlan;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.newui.activity.MoreActivity;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.EventLogView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** Today's log, meals, sport, a day's log, the weekly report, trends. */
public class DailyLogTest extends AppTestCase {

	// ---------------------------------------------------------------- helpers

	/** A new install: no database session or sync singleton is left from an earlier test. */
	@Before
	public void freshInstall() throws Exception {
		UserDaoMaster.resetDaoSession();
		// Each pair names a class and one of its static fields, which is set back to null. Because
		// the receiver is null, set(null, null) works only on static fields; on an instance field
		// it throws NullPointerException.
		for (Object[] f : new Object[][] { { CommonDaoMaster.class, "defaultDaoSession" },
				{ UserDataUpload.class, "dataUpload" }, { UserDataDownload.class, "mDownload" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			// setAccessible lets the write through whatever access modifier the field has.
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** A new user logged in, after the profile wizard (170 cm, 70 kg), who sleeps at 00:30. */
	private static MainActivity newUserAtHome(String phone) {
		LoginActivity login = openLogin();
		register(login, phone, "陈七", "secret7");
		MainActivity home = next(login, MainActivity.class);
		downloaded(1);
		server.Server.setBody(phone, 170, 70);
		InWatchApp.app.getLoginUser().userHeight = 170;
		InWatchApp.app.getLoginUser().userWeight = 70;
		UserInfo.saveUser();
		// with a bedtime after midnight a day's log is the calendar day, whatever time the test runs
		UserSettings settings = UserSettings.loaduserSettings();
		settings.sleep_time = "0:30";
		settings.saveUserSetings();
		return home;
	}

	/** Logs in again a second later (trends are stamped to the second): the log-in downloads this week's trends. */
	private static void logInAgain(String phone) {
		// Whole seconds now; the wait below spins until the clock reaches the next second, so the
		// new log-in's trends are stamped later than anything recorded so far.
		long stamp = System.currentTimeMillis() / 1000;
		waitFor("the next second", () -> System.currentTimeMillis() / 1000 > stamp);
		LoginActivity login = openLogin();
		type(login, R.id.et_input_num, phone);
		type(login, R.id.et_input_pwd, "secret7");
		click(login, R.id.btn_login);
		next(login, MainActivity.class);
		downloaded(2);
	}

	/** The home avatar opens the personal centre (an implicit intent the manifest resolves). */
	private static MoreActivity personalCentre(MainActivity home) {
		click(home, R.id.headimg);
		// peekNextStartedActivity only looks at the queue; getNextStartedActivity on the next line
		// removes the intent, so a later startedIntent does not see it again.
		waitFor("the personal centre", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The avatar's intent is implicit, so its target is found by resolving it against the
		// manifest rather than from getComponent.
		ResolveInfo info = home.getPackageManager().resolveActivity(intent, 0);
		assertEquals(MoreActivity.class.getName(), info.activityInfo.name);
		// setup runs the screen through create, start and resume, so its views are populated
		// before the caller reads them.
		return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
	}

	/**
	 * Returns the controller rather than the activity so callers can later pause and resume the
	 * log with backTo and make it reload.
	 */
	private static ActivityController<DietSportActivity> todaysLog(MoreActivity more) {
		click(more, R.id.my_sport);
		Intent intent = startedIntent(DietSportActivity.class);
		return Robolectric.buildActivity(DietSportActivity.class, intent).setup();
	}

	/**
	 * Waits for a start, removes it from the queue and asserts which class it targets.
	 * getComponent is read directly, so this suits explicit intents only.
	 */
	private static Intent startedIntent(Class<?> cls) {
		waitFor(cls.getSimpleName() + " to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Back on a screen: it pauses for the one it opened and resumes. */
	private static void backTo(ActivityController<?> screen) {
		// Pausing and resuming runs onPause and onResume as a return from another screen would.
		// idle then runs whatever the resume posted to the main looper, so the texts read
		// afterwards are current.
		screen.pause().resume();
		idle();
	}

	private static void idle() {
		// Runs every task already due on the main looper without advancing its clock.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Every text shown under a view, in order. */
	private static List<String> texts(View v) {
		// Walks the tree depth first: a view's own text comes first, then each child's texts in
		// child-index order. A layout holding a title TextView and then a group with two values
		// yields [title, value1, value2].
		List<String> out = new ArrayList<>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	/** The event rows of a log list (after its header views). */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<>();
		// A ListView with headers counts the header views first in its adapter, so starting at
		// getHeaderViewsCount skips them. Each row view is built fresh, with a null convertView.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			rows.add(texts(list.getAdapter().getView(i, null, list)));
		return rows;
	}

	private static List<EventLog> localLogs() {
		// Every EventLog row in the current user's database, whatever its category or state.
		return UserDaoMaster.getDefaultDaoSessionForUser(RuntimeEnvironment.getApplication()).getEventLogDao().loadAll();
	}

	private static int serverLogs(int cat) {
		// Counts the server's events whose catId matches, so two meals give 2 for CAT_FOOD.
		int n = 0;
		for (server.Watch.Event e : server.Server.eventLogs())
			if (e.catId == cat)
				n++;
		return n;
	}

	/** Records today's lunch from the recipe, as a user does from today's log. */
	private static void recordLunch(ActivityController<DietSportActivity> log) {
		click(log.get(), R.id.add_diet_btn);
		SelectedCookBookActivity book = Robolectric.buildActivity(SelectedCookBookActivity.class,
				startedIntent(SelectedCookBookActivity.class)).setup().get();
		// The list has an adapter only once the recipe has loaded; btn_finish is not pressed
		// before then.
		waitFor("today's recipe", () -> ((ListView) book.findViewById(R.id.list)).getAdapter() != null);
		click(book, R.id.btn_finish);
		AddDietRecordActivity add = Robolectric.buildActivity(AddDietRecordActivity.class,
				startedIntent(AddDietRecordActivity.class)).setup().get();
		click(add, R.id.tv_lunch);
		click(add, R.id.btn_finish);
		// Both a food record and a food event log must reach the server before returning, so
		// callers can count on the meal being uploaded.
		waitFor("the meal on the server", () -> server.Server.foodRecords().size() == 1 && serverLogs(Const.CAT_FOOD) == 1);
		backTo(log);
	}

	/** Records a bike ride of the given minutes starting now. */
	private static void recordBike(ActivityController<DietSportActivity> log, int minutes) {
		click(log.get(), R.id.sport_record_btn);
		AddSportRecordActivity add = Robolectric.buildActivity(AddSportRecordActivity.class,
				startedIntent(AddSportRecordActivity.class)).setup().get();
		click(add, R.id.sport_bike);
		click(add, R.id.continue_time);
		Dialog picker = ShadowDialog.getLatestDialog();
		TimePicker time = (TimePicker) picker.findViewById(R.id.timePicker);
		// The picker's hour and minute carry the duration: 30 minutes sets 0 h 30 min, and 90
		// would set 1 h 30 min.
		time.setHour(minutes / 60);
		time.setMinute(minutes % 60);
		picker.dismiss();
		click(add, R.id.btn_finish);
		// A finishing screen means the ride was accepted; with no sport chosen it stays open.
		assertTrue(add.isFinishing());
		waitFor("the ride on the server", () -> serverLogs(Const.CAT_BIKE) == 1);
		backTo(log);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void personalCentreOpensTodaysLog() {
		MoreActivity more = personalCentre(newUserAtHome("13811120001"));
		ActivityController<DietSportActivity> screen = todaysLog(more);
		DietSportActivity log = screen.get();

		// A new user's day shows zero intake, zero percent and no event rows.
		assertEquals("0", text(log, R.id.tv_yingshi_ka));
		assertEquals("0 %", text(log, R.id.tv_yingshi_per));
		assertEquals(0, rows((ListView) log.findViewById(R.id.listview)).size());

		SlideMenu menu = (SlideMenu) log.findViewById(R.id.slideMenu);
		click(log, R.id.iv_right);
		assertTrue(menu.isOpen());
		click(log, R.id.to_sync_data_img);
		assertFalse(menu.isOpen());
		click(log, R.id.iv_right);
		// A synthetic tap, down and then up 50 ms later, at x 10 and half the menu's height. The
		// next assertion checks that this tap closes the open menu.
		long t = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, menu.getHeight() / 2, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, menu.getHeight() / 2, 0));
		assertFalse(menu.isOpen());

		// the sync strip follows the watch while the screen is there, and stops listening after
		log.sendBroadcast(new Intent("com.inwatch.health.SPORT_DATA_SYNC").putExtra("state", 99).putExtra("percent", 40));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(log, R.id.processing).endsWith("40%"));
		// After destroy, no registered receiver may still listen for the sync action.
		screen.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(r -> r.getIntentFilter().hasAction("com.inwatch.health.SPORT_DATA_SYNC")));
	}

	@Test
	public void aLogOfAKindTheListDoesNotShowLeavesTodaysLogWorking() {
		MoreActivity more = personalCentre(newUserAtHome("13811120018"));
		// A category-20 log with an empty detail, stamped now, is stored before the log opens.
		insertLog(20, System.currentTimeMillis() / 1000, "{}");
		DietSportActivity log = todaysLog(more).get();
		ListView list = (ListView) log.findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idle();
		// Every item in the adapter must have a laid-out child view, so the unlisted kind does not
		// stop the list from drawing.
		assertEquals(list.getAdapter().getCount(), list.getChildCount());
	}

	@Test
	public void aMealFromTodaysRecipeShowsInTodaysLog() {
		ActivityController<DietSportActivity> log = todaysLog(personalCentre(newUserAtHome("13811120002")));
		click(log.get(), R.id.add_diet_btn);
		SelectedCookBookActivity book = Robolectric.buildActivity(SelectedCookBookActivity.class,
				startedIntent(SelectedCookBookActivity.class)).setup().get();
		waitFor("today's recipe", () -> ((ListView) book.findViewById(R.id.list)).getAdapter() != null);
		// The recipe name before turning; the wait below passes only once btn_turn shows a
		// different one.
		String first = text(book, R.id.tx_cookbook_name);
		click(book, R.id.btn_turn);
		waitFor("another recipe", () -> !text(book, R.id.tx_cookbook_name).equals(first));

		click(book, R.id.tx_more);
		FoodDetailActivity detail = Robolectric.buildActivity(FoodDetailActivity.class,
				startedIntent(FoodDetailActivity.class)).setup().get();
		// The detail screen opened from "more" must show the recipe now on the book screen, with
		// more than three entries in its list.
		assertEquals(text(book, R.id.tx_cookbook_name), text(detail, R.id.tv_title));
		assertTrue(((ListView) detail.findViewById(R.id.list)).getAdapter().getCount() > 3);

		// The lunch label carries a "kcal" suffix; with it stripped, the bare number can be
		// compared with the record screen and the log.
		String lunchKcal = text(book, R.id.tx_lunch).replace("kcal", "");
		click(book, R.id.btn_finish);
		AddDietRecordActivity add = Robolectric.buildActivity(AddDietRecordActivity.class,
				startedIntent(AddDietRecordActivity.class)).setup().get();
		click(add, R.id.tv_lunch);
		assertEquals(lunchKcal, text(add, R.id.tv_calorie_num));
		click(add, R.id.btn_finish);
		waitFor("the meal on the server", () -> server.Server.foodRecords().size() == 1 && serverLogs(Const.CAT_FOOD) == 1);
		// Choosing tv_lunch must reach the server as period "lunch".
		assertEquals("lunch", server.Server.foodRecords().get(0).get("period"));
		backTo(log);

		assertEquals(lunchKcal, text(log.get(), R.id.tv_yingshi_ka));
		List<List<String>> rows = rows((ListView) log.get().findViewById(R.id.listview));
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).contains(lunchKcal));
		assertEquals(1, localLogs().size());
		// The one local row is the meal, stored under CAT_FOOD.
		assertEquals(Const.CAT_FOOD, (int) localLogs().get(0).getHealth_action_cat_id());
	}

	@Test
	public void sportWeightAndWaistlineShowInTodaysLogAndReachTheServer() {
		ActivityController<DietSportActivity> log = todaysLog(personalCentre(newUserAtHome("13811120003")));
		recordBike(log, 30);
		// 30 minutes of bike at 318 kcal per hour (the table in eachSportIsRecorded...) gives 318
		// × 0.5 = 159.
		assertEquals("159", text(log.get(), R.id.tv_yundong_hour));
		// 159 against the default sport target: the totals test shows 150 kcal as 25 %, and a
		// default of 600 fits both (159 / 600 = 26.5 %, shown as 27 %).
		assertEquals("27 %", text(log.get(), R.id.tv_yundong_per));

		// weight and waistline: screens nothing in the app starts, opened from their manifest entries
		AddWeightRecordActivity weight = Robolectric.buildActivity(AddWeightRecordActivity.class).setup().get();
		// The weight screen starts from the 70 kg saved in newUserAtHome.
		assertEquals("70", text(weight, R.id.tv_weight));
		click(weight, R.id.finish_btn);
		// the upload of a second record waits until the first one's answer is in
		com.galriza.app.data.user.EventLogDao logs = com.galriza.app.data.user.UserDaoMaster
				.getDefaultDaoSessionForUser(weight).getEventLogDao();
		// The wait also needs every local log to have state 0, meaning no upload is left
		// outstanding before the waistline is recorded.
		waitFor("the weight sent", () -> serverLogs(Const.CAT_WEIGHT) == 1
				&& logs.queryBuilder().where(com.galriza.app.data.user.EventLogDao.Properties.State.notEq(0)).count() == 0);
		AddWaistlineRecordActivity waist = Robolectric.buildActivity(AddWaistlineRecordActivity.class).setup().get();
		click(waist, R.id.finish_btn);
		waitFor("both on the server", () -> serverLogs(Const.CAT_WEIGHT) == 1 && serverLogs(Const.CAT_WAISTLINE) == 1);
		backTo(log);

		List<List<String>> rows = rows((ListView) log.get().findViewById(R.id.listview));
		// Three rows: the ride, the weight and the waistline. The joined text must hold the 70 kg
		// weight, a cm waistline and the ride's 159.
		assertEquals(3, rows.size());
		String all = rows.toString();
		assertTrue(all, all.contains("70") && all.contains("kg") && all.contains("cm") && all.contains("159"));
	}

	@Test
	public void aDaysLogGoesBackAndForthAndFetchesADayWithNothingLocal() {
		ActivityController<DietSportActivity> log = todaysLog(personalCentre(newUserAtHome("13811120004")));
		recordLunch(log);
		String lunchKcal = text(log.get(), R.id.tv_yingshi_ka);

		click(log.get(), R.id.layout_food);
		Intent intent = startedIntent(DayIndexsActivity.class);
		// The food layout opens the day screen with indexs_type 0.
		assertEquals(0, intent.getIntExtra("indexs_type", -1));
		DayIndexsActivity day = Robolectric.buildActivity(DayIndexsActivity.class, intent).setup().get();
		assertEquals("饮食记录", text(day, R.id.tv_title));
		assertEquals(lunchKcal, text(day, R.id.tv_have_intake));
		ViewGroup slider = (ViewGroup) day.findViewById(R.id.dateSliderContainer);
		// The slider's middle child labels the shown day; on opening it reads today's label.
		assertEquals("今天", ((TextView) slider.getChildAt(1)).getText().toString());

		// The first slider child steps back one day.
		slider.getChildAt(0).performClick();
		// yesterday's download replaces the local logs with that day's: none
		waitFor("yesterday's log", () -> localLogs().isEmpty() && text(day, R.id.tv_have_intake).equals("0"));
		// The middle label has moved off today, and yesterday shows no rows.
		assertNotEquals("今天", ((TextView) slider.getChildAt(1)).getText().toString());
		assertEquals(0, rows((ListView) day.findViewById(R.id.listview)).size());

		// The third child steps forward again. Today's meal now has to come back from the server,
		// because yesterday's download cleared the local rows.
		slider.getChildAt(2).performClick();
		waitFor("today's log from the server", () -> text(day, R.id.tv_have_intake).equals(lunchKcal));
		assertEquals(1, rows((ListView) day.findViewById(R.id.listview)).size());
	}

	@Test
	public void theWeeklyReportShowsTheUploadedRecords() {
		ActivityController<DietSportActivity> log = todaysLog(personalCentre(newUserAtHome("13811120005")));
		recordLunch(log);
		recordBike(log, 30);

		click(log.get(), R.id.large_report);
		ActivityController<DeepReportActivity> report = Robolectric.buildActivity(DeepReportActivity.class,
				startedIntent(DeepReportActivity.class)).setup();
		// One stored DeepReport row means the report download has finished.
		waitFor("the report", () -> UserDaoMaster.getDefaultDaoSessionForUser(report.get()).getDeepReportDao().count() == 1);
		backTo(report);
		// Advances the main looper 100 ms so delayed view updates run before the checks.
		idleFor(100);
		assertEquals(View.GONE, report.get().findViewById(R.id.nodata_advice).getVisibility());
		// The report's energy total is the single 30-minute ride, 159.
		assertEquals("159", text(report.get(), R.id.energy_total));
		assertEquals("第1名", text(report.get(), R.id.sport_rank));
		// The server stores the meal energy as a number; its text form ends in ".0", and stripping
		// that matches the whole number the report shows.
		assertEquals(String.valueOf(server.Server.foodRecords().get(0).get("energy")).replace(".0", ""),
				text(report.get(), R.id.avg_lunch_energy));
		// 70 kg over (1.70 m)² gives 24.2, shown as 24.
		assertEquals("BMI: 24", text(report.get(), R.id.bmi));
	}

	@Test
	public void theTrendShowsThisWeeksRecords() {
		ActivityController<DietSportActivity> log = todaysLog(personalCentre(newUserAtHome("13811120006")));
		recordBike(log, 30);

		// The ride was recorded after the first log-in, so this log-in is what brings this week's
		// trend down.
		logInAgain("13811120006");
		click(log.get(), R.id.trend);
		MySchemeActivity trend = Robolectric.buildActivity(MySchemeActivity.class, startedIntent(MySchemeActivity.class)).setup().get();

		click(trend, R.id.cur_week_btn);
		List<String> shown = texts(trend.findViewById(R.id.myscheme_sport_top_layout));
		assertEquals("577", shown.get(0));
		// The third text of the sport header is the week's sport energy: the one ride, 159.
		assertEquals("159", shown.get(2));
		assertEquals(View.VISIBLE, ((ViewGroup) trend.findViewById(R.id.frame)).getChildAt(0).getVisibility());

		click(trend, R.id.pre_week_btn);
		// The previous week has no ride, so its sport energy reads 0.
		assertEquals("0", texts(trend.findViewById(R.id.myscheme_sport_top_layout)).get(2));

		click(trend, R.id.myscheme_title_layout);
		// The title opens a popup whose diet entry switches the screen from the sport header to
		// the diet header.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.select_text_diet).performClick();
		assertEquals("饮食", text(trend, R.id.myscheme_title_txt));
		assertEquals(View.GONE, trend.findViewById(R.id.myscheme_sport_top_layout).getVisibility());
		assertEquals(View.VISIBLE, trend.findViewById(R.id.myscheme_diet_top_layout).getVisibility());
		assertEquals("1921", texts(trend.findViewById(R.id.myscheme_diet_top_layout)).get(0));
	}

	/** Lets the requests in flight be answered (nothing on screen tells when). */
	private static void settle() {
		// Waits 1.5 s of wall-clock time, since no view change marks the end of these requests.
		long end = System.currentTimeMillis() + 1500;
		waitFor("a while", () -> System.currentTimeMillis() > end);
	}

	private static void idleFor(long ms) {
		// Moves the main looper's clock forward by ms and runs each task that falls due on the
		// way.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	// ---------------------------------------------------------------- rules

	private static void insertLog(int cat, long time, String detail) {
		// Stored with provider 1 and state 1 under the given category and detail; time is in
		// seconds, as today() returns.
		EventLog log = new EventLog();
		log.setHealth_action_cat_id(cat);
		log.setCreate_time(time);
		log.setProvider_id(1);
		log.setState(1);
		log.setDetail(detail);
		UserDaoMaster.getDefaultDaoSessionForUser(RuntimeEnvironment.getApplication()).getEventLogDao().insert(log);
	}

	/** Seconds of today (local) at the given hour and minute. */
	private static long today(int hour, int minute) {
		// The millisecond field is left at its current value, but dividing by 1000 drops it, so
		// the result is whole seconds at hh:mm:00.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void totalsAreMeasuredAgainstThePlansTargetsElseTheDefaults() {
		ActivityController<DietSportActivity> log = todaysLog(personalCentre(newUserAtHome("13811120011")));
		// The food row's energy 500 with count 1.5 is shown as 500 × 1.5 = 750 intake.
		insertLog(Const.CAT_FOOD, today(12, 0), "{\"energy\":500,\"count\":\"1.5\",\"item\":[]}");
		// An hour of yoga with 150 kcal consumed.
		insertLog(Const.CAT_YOGA, today(12, 0), "{\"time_duration\":\"60\",\"energy_consume\":\"150\"}");
		backTo(log);
		assertEquals("750", text(log.get(), R.id.tv_yingshi_ka));
		// 750 against the default food target shows 39 %; 150 against the default sport target
		// shows 25 %.
		assertEquals("39 %", text(log.get(), R.id.tv_yingshi_per));
		assertEquals("25 %", text(log.get(), R.id.tv_yundong_per));

		// With a plan of 1500 food and 300 sport for this user, both totals read 50 %: 750 / 1500
		// and 150 / 300.
		HealthPlan plan = new HealthPlan();
		plan.setUid(InWatchApp.app.getLoginUser().furuiId);
		plan.setDetail("{\"food_target\":1500,\"sport_target\":300,\"sleep_target\":8}");
		UserDaoMaster.getDefaultDaoSessionForUser(log.get()).getHealthPlanDao().insert(plan);
		backTo(log);
		assertEquals("50 %", text(log.get(), R.id.tv_yingshi_per));
		assertEquals("50 %", text(log.get(), R.id.tv_yundong_per));

		click(log.get(), R.id.layout_food);
		DayIndexsActivity diet = Robolectric.buildActivity(DayIndexsActivity.class, startedIntent(DayIndexsActivity.class)).setup().get();
		// The day screens opened from the log show the same totals and the plan's targets.
		assertEquals("750", text(diet, R.id.tv_have_intake));
		assertEquals("目标1500大卡", text(diet, R.id.target));
		click(log.get(), R.id.layout_sport);
		DayIndexsActivity sport = Robolectric.buildActivity(DayIndexsActivity.class, startedIntent(DayIndexsActivity.class)).setup().get();
		assertEquals("运动记录", text(sport, R.id.tv_title));
		assertEquals("150", text(sport, R.id.tv_have_consume));
		assertEquals("目标300大卡", text(sport, R.id.target));
		click(log.get(), R.id.layout_sleep);
		DayIndexsActivity sleep = Robolectric.buildActivity(DayIndexsActivity.class, startedIntent(DayIndexsActivity.class)).setup().get();
		assertEquals("睡眠记录", text(sleep, R.id.tv_title));
	}

	@Test
	public void eachSportIsRecordedInItsCategoryWithItsEnergyPerHour() {
		newUserAtHome("13811120012");
		int[] buttons = { R.id.sport_bike, R.id.sport_skip, R.id.sport_bowling, R.id.sport_badminton, R.id.sport_golf,
				R.id.sport_basket, R.id.sport_yoga, R.id.sport_climb };
		int[] cats = { Const.CAT_BIKE, Const.CAT_SKIP, Const.CAT_BOWLING, Const.CAT_BADMINTON, Const.CAT_GOLF,
				Const.CAT_BASKET, Const.CAT_YOGA, Const.CAT_CLIMB };
		// Kcal per hour for each sport, in the same order as buttons and cats.
		int[] kcal = { 318, 371, 136, 200, 204, 272, 110, 340 };

		// With no sport chosen, btn_finish leaves the screen open.
		AddSportRecordActivity none = Robolectric.buildActivity(AddSportRecordActivity.class).setup().get();
		click(none, R.id.btn_finish);
		assertFalse("nothing chosen, nothing recorded", none.isFinishing());
		for (int i = 0; i < buttons.length; i++) {
			AddSportRecordActivity add = Robolectric.buildActivity(AddSportRecordActivity.class).setup().get();
			click(add, buttons[i]);
			click(add, R.id.continue_time);
			Dialog picker = ShadowDialog.getLatestDialog();
			((TimePicker) picker.findViewById(R.id.timePicker)).setHour(2);
			((TimePicker) picker.findViewById(R.id.timePicker)).setMinute(30);
			// 2 h 30 min is shown as "02小时30分钟" and stored as 150 minutes.
			assertEquals("02小时30分钟", text(add, R.id.tv_continue_time));
			click(add, R.id.btn_finish);
			// Relies on loadAll returning rows in insertion order, so row i is sport i.
			EventLog log = localLogs().get(i);
			assertEquals(cats[i], (int) log.getHealth_action_cat_id());
			// Energy is kcal per hour × 2.5, truncated by the int cast: skip gives 371 × 2.5 =
			// 927.5, stored as "927".
			assertEquals("{\"time_duration\":\"150\",\"energy_consume\":\"" + (int) (kcal[i] * 2.5) + "\"}", log.getDetail());
		}
	}

	@Test
	public void aDayRunsFromBedtimeToBedtime() {
		newUserAtHome("13811120013");
		UserSettings settings = UserSettings.loaduserSettings();
		// A bedtime of 22:30 makes a day run from 22:30 one evening to 22:30 the next.
		settings.sleep_time = "22:30";
		settings.saveUserSetings();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		yesterday.set(Calendar.HOUR_OF_DAY, 22);
		yesterday.set(Calendar.MINUTE, 40);
		insertLog(Const.CAT_FOOD, yesterday.getTimeInMillis() / 1000, "{\"energy\":100,\"count\":\"1.0\"}");
		insertLog(Const.CAT_FOOD, today(12, 0), "{\"energy\":200,\"count\":\"1.0\"}");
		insertLog(Const.CAT_FOOD, today(22, 40), "{\"energy\":400,\"count\":\"1.0\"}");
		long noon = today(12, 0) * 1000;
		// At today's noon the day began yesterday at 22:30, so it holds yesterday's 22:40 meal and
		// today's noon meal: 100 + 200 = 300. Today's 22:40 meal falls in tomorrow, which holds
		// only 400.
		assertEquals(300, (int) EventLogView.getDietIndicators(RuntimeEnvironment.getApplication(), noon));
		assertEquals(400, (int) EventLogView.getDietIndicators(RuntimeEnvironment.getApplication(), noon + 86400000L));

		settings.sleep_time = "0:30";
		settings.saveUserSetings();
		// With a 0:30 bedtime the day is nearly the calendar day, so today holds 200 + 400 = 600.
		assertEquals(600, (int) EventLogView.getDietIndicators(RuntimeEnvironment.getApplication(), noon));
	}

	@Test
	public void theWeeksAndTheMonthHoldTheirOwnDays() {
		MainActivity home = newUserAtHome("13811120014");
		// Seconds at the start of the current week: a Sunday at hour 0, with now less than seven
		// days later.
		long sunday = Utils.getLastSundayTime();
		Calendar week = Calendar.getInstance();
		week.setTimeInMillis(sunday * 1000);
		assertEquals(Calendar.SUNDAY, week.get(Calendar.DAY_OF_WEEK));
		assertEquals(0, week.get(Calendar.HOUR_OF_DAY));
		week.add(Calendar.DAY_OF_MONTH, 7);
		assertTrue(sunday * 1000 <= System.currentTimeMillis() && System.currentTimeMillis() < week.getTimeInMillis());
		SimpleDateFormat day = new SimpleDateFormat("MM.dd");
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(sunday * 1000);
		c.add(Calendar.DAY_OF_MONTH, -7);
		String lastWeek = day.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 6);
		// The last week runs from seven days before that Sunday to the Saturday before it, as
		// "MM.dd-MM.dd".
		assertEquals(lastWeek + "-" + day.format(c.getTime()), Utils.getLastWeek());
		c.add(Calendar.DAY_OF_MONTH, 1);
		String thisWeek = day.format(c.getTime());
		c.add(Calendar.DAY_OF_MONTH, 6);
		// This week runs from that Sunday to the next Saturday.
		assertEquals(thisWeek + "-" + day.format(c.getTime()), Utils.getWeek());
		Calendar month = Calendar.getInstance();
		// "MM." from today's date followed by "01" must match the first five characters of the
		// month's range.
		assertEquals(day.format(month.getTime()).substring(0, 3) + "01", Utils.getMonth().substring(0, 5));

		// a bike ride last Thursday and one today: each week, and the month, count its own
		c.setTimeInMillis(sunday * 1000);
		// Noon three days before Sunday, a Thursday of last week. The day is kept in c for the
		// month check below.
		c.add(Calendar.DAY_OF_MONTH, -3);
		c.set(Calendar.HOUR_OF_DAY, 12);
		insertLog(Const.CAT_BIKE, c.getTimeInMillis() / 1000, "{\"time_duration\":\"60\",\"energy_consume\":\"318\"}");
		insertLog(Const.CAT_BIKE, System.currentTimeMillis() / 1000, "{\"time_duration\":\"30\",\"energy_consume\":\"159\"}");
		// The rows are uploaded, and after both reach the server the next log-in brings them back
		// as trends.
		UserDataUpload.getInstance(home).upload();
		waitFor("the upload", () -> serverLogs(Const.CAT_BIKE) == 2);

		logInAgain("13811120014");
		ActivityController<MySchemeActivity> controller = Robolectric.buildActivity(MySchemeActivity.class).setup();
		MySchemeActivity trend = controller.get();
		click(trend, R.id.pre_week_btn);
		assertEquals("318", texts(trend.findViewById(R.id.myscheme_sport_top_layout)).get(2));
		// A pause and resume keep the chosen week, so the date still shows last week's range.
		controller.pause().resume();
		assertEquals(Utils.getLastWeek(), text(trend, R.id.date));
		click(trend, R.id.cur_week_btn);
		assertEquals("159", texts(trend.findViewById(R.id.myscheme_sport_top_layout)).get(2));
		click(trend, R.id.cur_month_btn);
		boolean sameMonth = c.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		// The month holds both rides (318 + 159 = 477) only if last Thursday is in this month;
		// otherwise it holds just 159.
		assertEquals(sameMonth ? "477" : "159", texts(trend.findViewById(R.id.myscheme_sport_top_layout)).get(2));

		// turned to the side, the screen is made again and shows this week
		MySchemeActivity turned = controller.recreate().get();
		click(turned, R.id.cur_week_btn);
		assertEquals("159", texts(turned.findViewById(R.id.myscheme_sport_top_layout)).get(2));
	}

	@Test
	public void aWeekWithoutRecordsHasNoReport() {
		newUserAtHome("13811120015");
		ActivityController<DeepReportActivity> report = Robolectric.buildActivity(DeepReportActivity.class).setup();
		// Leaves time for the report request to be answered, since with no records nothing on
		// screen changes.
		settle();
		backTo(report);
		idleFor(100);
		assertEquals(View.VISIBLE, report.get().findViewById(R.id.nodata_advice).getVisibility());
		// No report row is stored and the no-data advice shows.
		assertEquals(0, UserDaoMaster.getDefaultDaoSessionForUser(report.get()).getDeepReportDao().count());
	}

	@Test
	public void theRecipeIsFoundOnTheDayItWasChosenOnly() {
		ActivityController<DietSportActivity> log = todaysLog(personalCentre(newUserAtHome("13811120016")));
		click(log.get(), R.id.add_diet_btn);
		SelectedCookBookActivity book = Robolectric.buildActivity(SelectedCookBookActivity.class,
				startedIntent(SelectedCookBookActivity.class)).setup().get();
		waitFor("today's recipe", () -> ((ListView) book.findViewById(R.id.list)).getAdapter() != null);
		long before = System.currentTimeMillis();
		click(book, R.id.btn_finish);
		startedIntent(AddDietRecordActivity.class);
		// The chosen recipe is kept in the "user" preferences under "combo" plus the user id, as
		// two parts joined by "&". The second part is the choice time in milliseconds.
		String key = "combo" + InWatchApp.app.getLoginUser().furuiId;
		SharedPreferences prefs = log.get().getSharedPreferences("user", 0);
		String[] stored = prefs.getString(key, "").split("&");
		long stamp = Long.parseLong(stored[1]);
		assertTrue(before <= stamp && stamp <= System.currentTimeMillis());

		click(log.get(), R.id.add_diet_btn);
		// The same day, adding a meal goes straight to the record screen with request code 100,
		// skipping the recipe.
		assertEquals(100, shadowOf(log.get()).getNextStartedActivityForResult().requestCode);
		startedIntent(AddDietRecordActivity.class);

		// The stored time moved back a full day makes the recipe old, so the recipe screen opens
		// again.
		prefs.edit().putString(key, stored[0] + "&" + (stamp - 86400000L)).commit();
		click(log.get(), R.id.add_diet_btn);
		startedIntent(SelectedCookBookActivity.class);
	}

	@Test
	public void atMealTimeTheFoodSuggestionShowsAndItsDialogLeadsToTheRecipe() {
		MainActivity home = newUserAtHome("13811120017");
		// the log-in with height and weight asks the conditioning-plan service for diet advice
		logInAgain("13811120017");
		FoodSuggestionDao suggestions = CommonDaoMaster.getDefaultDaoSession(home).getFoodSuggestionDao();
		waitFor("the diet advice", () -> suggestions.count() > 0);
		FoodSuggestion first = suggestions.loadAll().get(0);
		int intake = InWatchApp.app.getLoginUser().InCalorie;
		// The advice text must carry the user's computed intake followed by "千卡".
		assertTrue(first.getContent(), intake > 0 && first.getContent().contains(intake + "千卡"));
		MoreActivity more = personalCentre(home);
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now the meal time (8, 12 or 18 o'clock) the first line was given
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// diet_type 0, 1 or 2 picks meal hour 8, 12 or 18, and the offset makes that the local
		// hour. Meal hour 12 at UTC hour 20 gives -8, so the zone is GMT-08:00.
		int offset = new int[] { 8, 12, 18 }[first.getDiet_type()] - utcHour;
		// Keeps the offset within -12 to +14. Meal hour 18 at UTC hour 2 gives 16, which becomes
		// -8, the same hour on the previous day.
		offset += offset < -12 ? 24 : offset > 14 ? -24 : 0;
		// %+03d writes a signed two-digit hour, so -8 becomes "GMT-08:00".
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
		try {
			ActivityController<DietSportActivity> log = todaysLog(more);
			ListView list = (ListView) log.get().findViewById(R.id.listview);
			// At meal time the suggestion adds a third header above the log's rows.
			assertEquals(3, list.getHeaderViewsCount());
			assertEquals(first.getContent(), text(log.get(), R.id.tv_jianyi));

			((View) log.get().findViewById(R.id.tv_jianyi).getParent()).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// Confirming the dialog opens the recipe screen.
			dialog.findViewById(R.id.confirm).performClick();
			startedIntent(SelectedCookBookActivity.class);

			((View) log.get().findViewById(R.id.tv_jianyi).getParent()).performClick();
			// Cancelling removes the suggestion header, and a new log screen keeps it removed.
			ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
			assertEquals(2, list.getHeaderViewsCount());
			ListView again = (ListView) todaysLog(more).get().findViewById(R.id.listview);
			assertEquals("dismissed until the next meal", 2, again.getHeaderViewsCount());
		} finally {
			// The default zone is process-wide, so it is restored even when an assertion fails,
			// leaving later tests unaffected.
			TimeZone.setDefault(zone);
		}
	}
}
