/*
 * End-to-end Robolectric tests for the profile wizard, the health plan screen, the reminder
 * settings and the upload and download of health logs, checked against what the server package's
 * Server and Watch hold afterwards. Most tests start with loggedIn, reach today's log through
 * todaysLog and step through the wizard with nextStep, since each step opens the next for a
 * result. restart and reinstall act out a new process or a new install by dropping static
 * sessions, closing or deleting databases and clearing preferences. forgetSessions runs before
 * every test, so no test inherits another's cached sessions. The post helpers send form requests
 * straight to the watch API, skipping the app's own upload code.
 */
package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriza.app.activity.AddSportRecordActivity;
import com.galriza.app.activity.DayIndexsActivity;
import com.galriza.app.activity.DietSportActivity;
import com.galriza.app.activity.HealthPlanActivity;
import com.galriza.app.activity.InHealthLeadActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.RemindSettingsActivity;
import com.galriza.app.activity.SelectAgeActivity;
import com.galriza.app.activity.SelectHeightActivity;
import com.galriza.app.activity.SelectSexActivity;
import com.galriza.app.activity.SelectWeightActivity;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDaoSession;
import com.galriza.app.data.user.UserDataDownload;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.data.user.model.DeepReport;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.data.user.model.HealthPlan;
import com.galriza.app.data.user.model.Trend;
import com.galriza.app.network.HttpManager;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.newui.activity.MoreActivity;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import server.Watch;

/** The profile wizard, the health plan and the sync of the health logs. */
public class HealthLogTest extends AppTestCase {

	/**
	 * One account number for every test: register and the log-in type it, and the server's user
	 * and settings lookups are keyed by it.
	 */
	private static final String PHONE = "13811120001";

	/**
	 * All database, preference and package-manager calls go through this application context, so
	 * restart and reinstall reach the same files the app uses.
	 */
	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The cast throws ClassCastException if the id belongs to a view that is not a TextView.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A new process starts without the cached database sessions and sync singletons. */
	@Before
	public void forgetSessions() throws Exception {
		// The user DAO master has its own reset; the three statics below have none, so reflection
		// sets each to null instead.
		UserDaoMaster.resetDaoSession();
		// Each row pairs a class with the name of one of its static fields; a renamed field makes
		// getDeclaredField throw, and because this runs before every test, every test fails.
		for (Object[] f : new Object[][] { { UserDataUpload.class, "dataUpload" }, { UserDataDownload.class, "mDownload" },
				{ CommonDaoMaster.class, "defaultDaoSession" } }) {
			Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			// The null receiver works only because each field is static.
			field.set(null, null);
		}
	}

	/** The process ends and starts again; the app's files stay. */
	private void restart() throws Exception {
		// The database is closed before its session is dropped, so the next session opens the same
		// file from disk instead of reusing an open handle.
		UserDaoMaster.getDefaultDaoSessionForUser(app()).getDatabase().close();
		forgetSessions();
		// The login user and the app's list live in memory only; clearing them leaves just what is
		// on disk, as a new process would find it.
		InWatchApp.app.setLoginUser(null);
		InWatchApp.list.clear();
	}

	/** The app is removed and installed again: its health logs and settings go too. */
	private void reinstall() throws Exception {
		// Restarting first closes the database, so deleting it below does not remove a file that
		// is still open.
		restart();
		// Every database whose name starts with the default name is deleted, not only the one with
		// the exact name.
		for (String db : app().databaseList())
			if (db.startsWith(UserDaoMaster.DEFAULT_DATABASE_NAME))
				app().deleteDatabase(db);
		// Each preference file is emptied through an editor, not deleted. Preference objects the
		// process has already cached therefore read empty too, and commit writes synchronously, so
		// the clear is done before the next log-in starts.
		for (File f : new File(app().getDataDir(), "shared_prefs").listFiles())
			app().getSharedPreferences(f.getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * Registers PHONE with the password the later log-ins type, expects the home screen and calls
	 * downloaded(1) before handing it back.
	 */
	private static MainActivity loggedIn() {
		LoginActivity login = openLogin();
		register(login, PHONE, "孙丽", "secret9");
		MainActivity home = next(login, MainActivity.class);
		downloaded(1);
		return home;
	}

	/** Home → avatar → personal centre → 我的运动: today's log. */
	private static DietSportActivity todaysLog(MainActivity home) {
		// Robolectric only records started activities, so each screen on this path is built by
		// hand from the intent it was given.
		click(home, R.id.headimg);
		// The avatar's start can arrive later, so the queue is polled before the intent is taken
		// off it.
		waitFor("the personal centre", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent centre = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Resolving through the package manager checks the target class however the intent names
		// it.
		assertEquals(MoreActivity.class.getName(), app().getPackageManager().resolveActivity(centre, 0).activityInfo.name);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, centre).setup().get();
		click(more, R.id.my_sport);
		return next(more, DietSportActivity.class);
	}

	/** The wizard step a step opens for its result. */
	private static <T extends Activity> T nextStep(Activity from, Class<T> cls) {
		// The wizard steps use startActivityForResult, so the intent is taken from the starting
		// activity's shadow.
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		// The application's next started intent is dropped as well, so later reads of that queue,
		// such as the assertNull on peekNextStartedActivity, start after this step.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// getComponent is null for an implicit intent, so this needs the step to name its class.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The plan button of a user without a weight: sex → height → weight → birthday, each with its defaults. */
	private static List<Activity> walkWizard(DietSportActivity today, int sexButton) {
		// Only next is pressed on height, weight and age, so each keeps its default for the chosen
		// sex: for rb_female the first test finds 165 cm, 50 kg and 1988-06-01.
		click(today, R.id.plan);
		SelectSexActivity sex = next(today, SelectSexActivity.class);
		click(sex, sexButton);
		click(sex, R.id.btn_next);
		SelectHeightActivity height = nextStep(sex, SelectHeightActivity.class);
		click(height, R.id.btn_next);
		SelectWeightActivity weight = nextStep(height, SelectWeightActivity.class);
		click(weight, R.id.btn_next);
		SelectAgeActivity age = nextStep(weight, SelectAgeActivity.class);
		click(age, R.id.btn_next);
		// Steps come back in wizard order, index 0 the sex step to index 3 the birthday step,
		// which is the one that opens the plan.
		return Arrays.asList(sex, height, weight, age);
	}

	// ---------------------------------------------------------------- the jobs

	@Test
	public void theWizardSavesTheProfileClosesItsStepsAndOpensThePlan() {
		DietSportActivity today = todaysLog(loggedIn());
		List<Activity> steps = walkWizard(today, R.id.rb_female);
		// Finishing the birthday step opens the plan, and today's log closes behind the wizard.
		next(steps.get(3), HealthPlanActivity.class);
		assertTrue(today.isFinishing());

		UserInfo me = InWatchApp.app.getLoginUser();
		assertEquals(Const.FEMAIL, me.userSex);
		assertEquals(165, me.userHeight);
		assertEquals(50, me.userWeight);
		assertTrue(me.userBirthday.startsWith("1988-06-01"));
		Map<String, Object> account = server.Server.user(PHONE);
		// In this list the server account stores female as gender 2, with height and weight
		// unchanged.
		assertEquals(Arrays.asList(2, 165, 50), Arrays.asList(account.get("gender"), account.get("height"), account.get("weight")));
		assertTrue(((String) account.get("birth")).startsWith("1988-06-01"));
		// The profile map is keyed by long, so the id is cast: an int would box to Integer and
		// match no key.
		Watch.Profile watch = server.Server.watch().profiles.get((long) me.furuiId);
		assertEquals(Arrays.asList(2, 165, 50), Arrays.asList(watch.gender, watch.height, watch.weight));
		Calendar birth = Calendar.getInstance();
		// The watch keeps the birthday in seconds; Calendar wants milliseconds.
		birth.setTimeInMillis(watch.birthday * 1000);
		// Calendar months count from zero, hence the JUNE constant in place of 6.
		assertEquals(Arrays.asList(1988, Calendar.JUNE, 1), Arrays.asList(birth.get(Calendar.YEAR), birth.get(Calendar.MONTH), birth.get(Calendar.DATE)));

		// FINISH goes back up the chain, and every step closes.
		for (int k = 3; k > 0; k--) {
			// The loop walks from the birthday step (3) down to height (1), checking that each
			// closed with FINISH.
			Activity step = steps.get(k);
			assertEquals(Const.FINISH, shadowOf(step).getResultCode());
			assertTrue(step.isFinishing());
			// Handing FINISH to the previous step, with the intent that started the closed one,
			// makes that step finish too. So after the loop even the sex step, which is never fed
			// a result, is finishing.
			shadowOf(steps.get(k - 1)).receiveResult(step.getIntent(), Const.FINISH, null);
		}
		assertTrue(steps.get(0).isFinishing());
	}

	@Test
	public void aChosenPlanIsSavedOnBothSidesAndFoundAgainAfterARestart() throws Exception {
		List<Activity> steps = walkWizard(todaysLog(loggedIn()), R.id.rb_female);
		HealthPlanActivity plan = next(steps.get(3), HealthPlanActivity.class);
		// The solutions fill in after the screen opens; until then the kcal field reads "0".
		waitFor("the solutions", () -> !text(plan, R.id.health_kaluli).equals("0"));
		// 50 kg at 165 cm: BMI 18.4. A new user is shown 瘦身减重 (25 kcal/kg in, 8 out).
		assertEquals("BMI: 18", text(plan, R.id.health_bmi));
		// The BMI text drops the fraction: 50 / 1.65² = 18.4 shows as 18.
		assertEquals("体重正常", text(plan, R.id.health_level));
		// 25 kcal × 50 kg = 1250 in and 8 × 50 = 400 out.
		assertEquals(Arrays.asList("1250", "400"), Arrays.asList(text(plan, R.id.health_kaluli), text(plan, R.id.health_walk_step)));

		// Choosing the keep solution rewrites all three targets on the same screen.
		click(plan, R.id.health_keep);
		assertEquals(Arrays.asList("1500", "250", "7"),
				Arrays.asList(text(plan, R.id.health_kaluli), text(plan, R.id.health_walk_step), text(plan, R.id.health_sleep_hours)));
		click(plan, R.id.btn_finish);
		next(plan, MainActivity.class);

		int uid = InWatchApp.app.getLoginUser().furuiId;
		Watch.Plan saved = server.Server.watch().latestPlan(uid, 1);
		assertEquals(1, saved.solutionId);
		// Targets are keyed by category: 1 food, 2 sport and 3 sleep, the same numbering the
		// report test posts with counts 1500, 250 and 7.
		assertEquals("{1=1500.0, 2=250.0, 3=7.0}", saved.targets.toString());
		// The plan runs 60 days: 60 × 24 × 3600 = 5,184,000 seconds.
		assertEquals(60L * 24 * 3600, saved.endTime - saved.beginTime);
		// get(0) takes the only local plan row, which must match the server on times and food
		// target.
		HealthPlan local = UserDaoMaster.getDefaultDaoSessionForUser(plan).getHealthPlanDao().loadAll().get(0);
		assertEquals(saved.beginTime, local.getBegin_time());
		assertEquals(saved.beginTime, local.getCreate_time());
		// The local detail JSON stores the food target as the string "1500.0", not a number.
		assertEquals("1500.0", new JSONObject(local.getDetail()).getString("food_target"));

		// After the restart the lead screen goes straight to home, because the account's files are
		// still on disk.
		restart();
		MainActivity home = next(Robolectric.buildActivity(InHealthLeadActivity.class).setup().get(), MainActivity.class);
		DietSportActivity today = todaysLog(home);
		// This user now has a weight, so the plan button opens the plan directly rather than the
		// wizard.
		click(today, R.id.plan);
		HealthPlanActivity again = next(today, HealthPlanActivity.class);
		// The visible arrow marks the chosen solution: keep is shown and loss hidden.
		assertEquals(View.VISIBLE, again.findViewById(R.id.health_arrow_keep).getVisibility());
		assertEquals(View.INVISIBLE, again.findViewById(R.id.health_arrow_loss).getVisibility());
		assertEquals("1500", text(again, R.id.health_kaluli));

		// A reminder switched on is kept on the server too.
		click(Robolectric.buildActivity(RemindSettingsActivity.class).setup().get(), R.id.drink_remind_btn);
		// String.valueOf turns a missing settings entry into "null", so polling is safe before the
		// upload arrives.
		waitFor("the settings upload", () -> String.valueOf(server.Server.settings(PHONE)).contains("\"drinkRemind\":true"));

		// Installed anew, the log-in brings the plan and the reminder back: today's log measures against the plan.
		reinstall();
		LoginActivity login = openLogin();
		type(login, R.id.et_input_num, PHONE);
		type(login, R.id.et_input_pwd, "secret9");
		click(login, R.id.btn_login);
		home = next(login, MainActivity.class);
		// After the reinstall the plan comes only from the server; polling stops once exactly one
		// row is stored.
		waitFor("the plan's download", () -> UserDaoMaster.getDefaultDaoSessionForUser(app()).getHealthPlanDao().count() == 1);
		waitFor("the settings' download", () -> UserSettings.loaduserSettings().drinkRemind);
		assertTrue(Robolectric.buildActivity(RemindSettingsActivity.class).setup().get().findViewById(R.id.drink_remind_btn).isSelected());
		DietSportActivity fresh = todaysLog(home);
		click(fresh, R.id.layout_food);
		// Today's food target is read from the downloaded plan's 1500 kcal.
		assertEquals("目标1500大卡", text(next(fresh, DayIndexsActivity.class), R.id.target));
		click(fresh, R.id.plan);
		HealthPlanActivity restored = next(fresh, HealthPlanActivity.class);
		// The reopened plan again loads its solutions after opening, so the kcal field is polled.
		waitFor("the solutions", () -> !text(restored, R.id.health_kaluli).equals("0"));
		assertEquals(View.VISIBLE, restored.findViewById(R.id.health_arrow_keep).getVisibility());
		assertEquals("1500", text(restored, R.id.health_kaluli));
	}

	@Test
	public void sportRecordedOnOneInstallShowsOnAFreshInstallOfTheSameAccount() throws Exception {
		DietSportActivity today = todaysLog(loggedIn());
		// Recording a bike session writes both an event log row and the day's indicators.
		click(today, R.id.sport_record_btn);
		AddSportRecordActivity sport = next(today, AddSportRecordActivity.class);
		click(sport, R.id.sport_bike);
		click(sport, R.id.btn_finish);
		UserDaoSession logs = UserDaoMaster.getDefaultDaoSessionForUser(sport);
		// State 0 marks a row as sent; the sync test inserts rows with states 2 and 1 and waits
		// for both to reach 0.
		waitFor("the upload", () -> logs.getEventLogDao().queryBuilder().where(EventLogDao.Properties.State.eq(0)).count() == 1
				&& logs.getDayIndicatorsDao().loadAll().get(0).getState() == 0);
		int uid = InWatchApp.app.getLoginUser().furuiId;
		assertEquals(1, server.Server.watch().events.size());
		assertEquals(uid, server.Server.watch().stats.get(0).uid);
		// The consumed energy is taken from the server's copy, so the fresh install is compared
		// against what was uploaded.
		String kcal = new JSONObject(server.Server.watch().events.get(0).detail).getString("energy_consume");

		// The reinstall wipes the local rows; what follows can only come back from the server.
		reinstall();
		LoginActivity login = openLogin();
		type(login, R.id.et_input_num, PHONE);
		type(login, R.id.et_input_pwd, "secret9");
		click(login, R.id.btn_login);
		today = todaysLog(next(login, MainActivity.class));
		click(today, R.id.layout_sport);
		DayIndexsActivity day = next(today, DayIndexsActivity.class);
		// A day without local records is fetched from the server: back a day, a look at it (each
		// day's answer replaces the local logs), then to today again.
		ViewGroup days = (ViewGroup) day.findViewById(R.id.dateSliderContainer);
		// Child 0 is the day before and child 2 is today.
		days.getChildAt(0).performClick();
		// This wait is by the clock, not by state: it gives the look at yesterday 1.5 seconds to
		// come back before today is picked.
		long look = System.currentTimeMillis() + 1500;
		waitFor("a look at yesterday", () -> System.currentTimeMillis() > look);
		days.getChildAt(2).performClick();
		// Polls until today's consumed energy matches the uploaded value.
		waitFor("today's sport", () -> text(day, R.id.tv_have_consume).equals(kcal));
		UserDaoSession fresh = UserDaoMaster.getDefaultDaoSessionForUser(day);
		waitFor("today's rows", () -> fresh.getEventLogDao().count() == 1 && fresh.getDayIndicatorsDao().count() == 1);
		// Category 12 is what the bike button records.
		assertEquals(12, (int) fresh.getEventLogDao().loadAll().get(0).getHealth_action_cat_id());
		// A day's sport is "energy:steps"; the bike logs no steps, so the part after the colon is
		// 0.
		assertEquals(kcal + ":0", fresh.getDayIndicatorsDao().loadAll().get(0).getSport());
	}

	// ---------------------------------------------------------------- the wizard's rules

	@Test
	public void eachStepStartsAtItsSexDefaultsKeepsToItsRangeAndPreviousGoesBack() {
		loggedIn();
		SelectSexActivity sex = Robolectric.buildActivity(SelectSexActivity.class).setup().get();
		// Next with no sex chosen shows a toast and starts nothing.
		click(sex, R.id.btn_next);
		assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		click(sex, R.id.rb_male);
		click(sex, R.id.btn_next);
		SelectHeightActivity height = nextStep(sex, SelectHeightActivity.class);
		click(height, R.id.btn_next);
		// The male default height is 175 cm.
		assertEquals(175, InWatchApp.app.getLoginUser().userHeight);
		SelectWeightActivity weight = nextStep(height, SelectWeightActivity.class);
		ViewGroup wheel = (ViewGroup) weight.findViewById(R.id.wv_weight);
		// The third child of the weight wheel holds the text of the default, 70 for a male.
		assertEquals("70", ((TextView) ((ViewGroup) wheel.getChildAt(2)).getChildAt(0)).getText().toString());

		// Previous closes the step with NOT_FINISH.
		click(weight, R.id.btn_pre);
		assertEquals(Const.NOT_FINISH, shadowOf(weight).getResultCode());
		assertTrue(weight.isFinishing());
		shadowOf(height).receiveResult(weight.getIntent(), Const.NOT_FINISH, null);
		// Unlike FINISH, NOT_FINISH leaves the earlier step open, so the user lands back on it.
		assertFalse(height.isFinishing());

		sex = Robolectric.buildActivity(SelectSexActivity.class).setup().get();
		click(sex, R.id.rb_female);
		click(sex, R.id.btn_next);
		height = nextStep(sex, SelectHeightActivity.class);
		WheelView cm = (WheelView) height.findViewById(R.id.wv_height);
		// The height wheel's index is cm − 30, so the female default of 165 cm sits at 135.
		assertEquals(165 - 30, cm.getCurrentItem());
		// Index 191 would be 221 cm, past the end; the wheel ignores it and stays at 135.
		cm.setCurrentItem(220 - 30 + 1);
		assertEquals(165 - 30, cm.getCurrentItem());
		// Index 190 is 220 cm, the highest the wheel accepts.
		cm.setCurrentItem(220 - 30);
		click(height, R.id.btn_next);
		assertEquals(220, InWatchApp.app.getLoginUser().userHeight);
		weight = nextStep(height, SelectWeightActivity.class);
		wheel = (ViewGroup) weight.findViewById(R.id.wv_weight);
		assertEquals("50", ((TextView) ((ViewGroup) wheel.getChildAt(2)).getChildAt(0)).getText().toString());
		((antistatic.spinnerwheel.AbstractWheel) wheel).setCurrentItem(500);
		click(weight, R.id.btn_next);
		assertEquals(150, InWatchApp.app.getLoginUser().userWeight);
	}

	@Test
	public void theBmiBandNamesTheWeightLevel() {
		loggedIn();
		// The height is set on the in-memory user, and each screen built below reads the changed
		// weight.
		InWatchApp.app.getLoginUser().userHeight = 170;
		// kg → BMI at 170 cm: 17.3, 20.8, 27.7, 32.9, 38.1, 41.5
		int[] kilos = { 50, 60, 80, 95, 110, 120 };
		String[] bands = { "BMI: 17 偏瘦", "BMI: 20 体重正常", "BMI: 27 超重", "BMI: 32 轻度肥胖", "BMI: 38 中度肥胖", "BMI: 41 重度肥胖" };
		// The printed BMI is cut, not rounded: 80 / 1.7² = 27.7 shows 27, and 120 / 1.7² = 41.5
		// shows 41.
		for (int k = 0; k < kilos.length; k++) {
			InWatchApp.app.getLoginUser().userWeight = kilos[k];
			HealthPlanActivity plan = Robolectric.buildActivity(HealthPlanActivity.class,
					new Intent(app(), HealthPlanActivity.class).putExtra("is_first", false)).setup().get();
			assertEquals(bands[k], text(plan, R.id.health_bmi) + " " + text(plan, R.id.health_level));
		}
	}

	// ---------------------------------------------------------------- the sync's rules

	@Test
	public void uploadMarksRowsSentAndSendingARowAgainKeepsOneCopy() {
		loggedIn();
		UserDaoSession logs = UserDaoMaster.getDefaultDaoSessionForUser(app());
		EventLog run = new EventLog();
		run.setHealth_action_cat_id(4);
		run.setCreate_time(System.currentTimeMillis() / 1000);
		run.setProvider_id(1);
		run.setDetail("{\"kilometre\":1200,\"step_count\":1500,\"time_duration\":10,\"energy_consume\":80}");
		// A row with state 2 or 1 counts as unsent; upload sets both to 0.
		run.setState(2);
		logs.getEventLogDao().insert(run);
		// The day's indicators take "energy:steps", here 80 kcal and 1500 steps.
		InWatchBlueUtils.updateDayIndicators(app(), "80:1500", System.currentTimeMillis());
		UserDataUpload.getInstance(app()).upload();
		waitFor("the upload", () -> logs.getEventLogDao().load(run.getId()).getState() == 0
				&& logs.getDayIndicatorsDao().loadAll().get(0).getState() == 0);
		assertEquals(1, server.Server.watch().events.size());
		// The day's stat carries the same "energy:steps" text as its sport field.
		assertTrue(server.Server.watch().stats.get(0).detail.contains("\"sport\":\"80:1500\""));

		// The watch adds to the same run and the day: both go again and replace what was sent.
		run.setDetail("{\"kilometre\":2400,\"step_count\":3000,\"time_duration\":20,\"energy_consume\":160}");
		// State 1 marks the changed run as unsent again.
		run.setState(1);
		logs.getEventLogDao().update(run);
		// The same 80:1500 is added to what the day already holds: 80 + 80 = 160 and 1500 + 1500 =
		// 3000.
		InWatchBlueUtils.updateDayIndicators(app(), "80:1500", System.currentTimeMillis());
		UserDataUpload.getInstance(app()).upload();
		waitFor("the second upload", () -> logs.getEventLogDao().load(run.getId()).getState() == 0
				&& logs.getDayIndicatorsDao().loadAll().get(0).getState() == 0);
		// Still one event and one stat: the server replaces the sent rows rather than adding
		// copies.
		assertEquals(1, server.Server.watch().events.size());
		assertEquals(1, server.Server.watch().stats.size());
		assertTrue(server.Server.watch().events.get(0).detail.contains("\"step_count\":3000"));
		assertTrue(server.Server.watch().stats.get(0).detail.contains("\"sport\":\"160:3000\""));
	}

	@Test
	public void theWeeklyReportAndTrendsAreComputedFromTheUploadedLogsAgainstThePlan() throws Exception {
		MainActivity home = loggedIn();
		String uid = String.valueOf(InWatchApp.app.getLoginUser().furuiId);
		// the newest plan on the server: 1500 kcal in, 250 kcal of sport, 7 hours of sleep a day
		TreeMap<String, String> plan = new TreeMap<>();
		plan.put("HealthPlan[provider_id]", "1");
		plan.put("HealthPlan[uid]", uid);
		plan.put("HealthPlan[solution_id]", "1");
		plan.put("HealthPlan[begin_time]", String.valueOf(System.currentTimeMillis() / 1000));
		plan.put("HealthPlan[end_time]", String.valueOf(System.currentTimeMillis() / 1000 + 60 * 86400));
		// The new plan's id is read from result.data[0].id and ties the targets below to this
		// plan.
		String planId = signedPost(HttpManager.kHealthPlanCreate, plan).getJSONObject("result").getJSONArray("data")
				.getJSONObject(0).getString("id");
		TreeMap<String, String> targets = new TreeMap<>();
		String[] counts = { "1500", "250", "7" };
		// Rows 0 to 2 get categories 1 to 3 and the counts 1500, 250 and 7, in that order.
		for (int k = 0; k < 3; k++) {
			String row = "HealthPlanDetail[" + k + "]";
			targets.put(row + "[provider_id]", "1");
			targets.put(row + "[uid]", uid);
			targets.put(row + "[health_action_cat_id]", String.valueOf(k + 1));
			targets.put(row + "[health_plan_id]", planId);
			targets.put(row + "[target_count]", counts[k]);
		}
		// Code 0 means accepted; the sign test shows 1001 for a refused request.
		assertEquals(0, signedPost(HttpManager.kHealthPlanDetailCreate, targets).getInt("code"));

		// The week starts on the latest Sunday: a run, a night and a meal on it; a sport the day before.
		UserDaoSession logs = UserDaoMaster.getDefaultDaoSessionForUser(home);
		Calendar sunday = Calendar.getInstance();
		// getLastSundayTime gives seconds; Calendar takes milliseconds.
		sunday.setTimeInMillis(Utils.getLastSundayTime() * 1000);
		Calendar saturday = (Calendar) sunday.clone();
		saturday.add(Calendar.DAY_OF_MONTH, -1);
		// 120 + 300 = 420 minutes of sleep is 7.0 hours, the sleep figures asserted below.
		logs.getEventLogDao().insert(event(sunday, 7, 3, "{\"deep_sleep_time_duration\":120,\"shallow_sleep_time_duration\":300}"));
		// 5000 metres counts as 5 in total_running, and 300 kcal is the week's whole sport energy.
		logs.getEventLogDao().insert(event(sunday, 8, 4, "{\"kilometre\":5000,\"step_count\":6000,\"time_duration\":40,\"energy_consume\":300}"));
		// 1800 kcal eaten is over the 1500 target, so over_intake is "1".
		logs.getEventLogDao().insert(event(sunday, 12, 1, "{\"item\":[],\"energy\":1800,\"count\":\"1.0\"}"));
		logs.getEventLogDao().insert(event(saturday, 18, 12, "{\"time_duration\":\"30\",\"energy_consume\":\"100\"}"));
		UserDataUpload.getInstance(home).upload();
		// All four rows are on the server before the report and trends are asked for.
		waitFor("the upload", () -> server.Server.watch().events.size() == 4);

		UserDataDownload.getInstance(home).downloadReport();
		UserDataDownload.getInstance(home).downloadTrend();
		// three periods of trends came with the log-in, three more now
		waitFor("the report and the trends", () -> logs.getDeepReportDao().count() == 1 && logs.getTrendDao().count() == 6);

		// Saturday's sport is last week's; the days of this week so far count for the averages.
		int days = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 1;
		DeepReport week = logs.getDeepReportDao().loadAll().get(0);
		assertEquals(Utils.getLastSundayTime(), week.getCreat_time());
		assertEquals(Arrays.asList("300", String.valueOf(Math.round(300.0 / days)), "300", String.valueOf(days - 1), "第1名"),
				Arrays.asList(week.getEnergy_total(), week.getEnergy_daily(), week.getEnergy_max_daily(), week.getUnfinish_days(),
						week.getSport_rank()));
		JSONObject sport = new JSONObject(week.getSport_report());
		assertEquals(Arrays.asList(5, "40分钟", 6000), Arrays.asList(sport.getInt("total_running"), sport.getString("running_time_duration"),
				sport.getInt("total_steps")));
		JSONObject sleep = new JSONObject(week.getSleep_report());
		assertEquals(Arrays.asList("7.0", days - 1), Arrays.asList(sleep.getString("avg_sleep_time"), sleep.getInt("invalid_days")));
		assertEquals("1", new JSONObject(week.getDiet_report()).getString("over_intake"));

		// Period 1 holds last week and period 2 this week; with either missing, the asserts below
		// throw NullPointerException.
		Trend lastWeek = null, thisWeek = null;
		for (Trend t : logs.getTrendDao().loadAll()) {
			if (t.getPeriod() == 1)
				lastWeek = t;
			if (t.getPeriod() == 2)
				thisWeek = t;
		}
		// Sport 300 against the 250 target counts days 1; diet 1800 against 1500 below counts days
		// 0.
		assertEquals("{\"target\":250,\"total\":300,\"avg\":" + Math.round(300.0 / days) + ",\"days\":1}", thisWeek.getSport_report());
		assertEquals("{\"target\":1500,\"total\":1800,\"avg\":1800,\"days\":0}", thisWeek.getDiet_report());
		// This week's detail has one entry per day, the first for Sunday, labelled month-day.
		JSONArray sundays = new JSONArray(thisWeek.getDetail());
		assertEquals(7, sundays.length());
		assertEquals(String.format("%1$tm-%1$td", sunday), sundays.getJSONObject(0).getString("show_time"));
		assertEquals(Arrays.asList(300, 7.0, 1800), Arrays.asList(sundays.getJSONObject(0).getInt("energy_total"),
				sundays.getJSONObject(0).getDouble("sleep_total"), sundays.getJSONObject(0).getInt("total_intake")));
		JSONArray before = new JSONArray(lastWeek.getDetail());
		// The entry at index 6 of last week is Saturday, carrying the 100 kcal sport.
		assertEquals(String.format("%1$tm-%1$td", saturday), before.getJSONObject(6).getString("show_time"));
		assertEquals(100, before.getJSONObject(6).getInt("energy_total"));
	}

	private static EventLog event(Calendar day, int hour, int category, String detail) {
		EventLog e = new EventLog();
		// Times are in seconds: the day's start plus the hour, e.g. hour 8 adds 28,800.
		e.setCreate_time(day.getTimeInMillis() / 1000 + hour * 3600);
		e.setHealth_action_cat_id(category);
		e.setProvider_id(1);
		e.setDetail(detail);
		// State 1 leaves the row for upload to send.
		e.setState(1);
		return e;
	}

	@Test
	public void theWatchApiRefusesARequestWhoseSignDoesNotMatch() throws Exception {
		loggedIn();
		int uid = InWatchApp.app.getLoginUser().furuiId;
		TreeMap<String, String> day = new TreeMap<>();
		day.put("UserStatLog[uid]", String.valueOf(uid));
		day.put("UserStatLog[provider_id]", "1");
		// A fixed time in seconds; the same value is the date_time in the detail.
		day.put("UserStatLog[create_time]", "1797465600");
		day.put("UserStatLog[detail]", "{\"date_time\":1797465600,\"diet\":0,\"morning_sleep\":0,\"night_sleep\":0,\"sport\":\"90:0\"}");
		// The sign is made from a copy, so whatever getSignString does to its map leaves day as it
		// is for the posts.
		String sign = HttpManager.getSignString(new TreeMap<>(day));

		// With no sign field the request is refused with 1001.
		assertEquals(1001, post(HttpManager.kUploadStatLog, day, null).getInt("code"));
		// Changing a field after signing makes the sign stale, so this request is refused too and
		// nothing is stored.
		day.put("UserStatLog[uid]", String.valueOf(uid + 1));
		assertEquals(1001, post(HttpManager.kUploadStatLog, day, sign).getInt("code"));
		assertTrue(server.Server.watch().stats.isEmpty());

		day.put("UserStatLog[uid]", String.valueOf(uid));
		// With the signed uid back, the same sign matches and the stat is stored under that uid.
		assertEquals(0, post(HttpManager.kUploadStatLog, day, sign).getInt("code"));
		assertEquals(uid, server.Server.watch().stats.get(0).uid);
	}

	/** A form POST to the watch host, signed as the app signs it. */
	private static JSONObject signedPost(String path, TreeMap<String, String> fields) throws Exception {
		// Signs a copy of the fields, so the map the caller gave is posted exactly as it was.
		return post(path, fields, HttpManager.getSignString(new TreeMap<>(fields)));
	}

	/** A form POST to the watch host, as the app sends it. */
	private static JSONObject post(String path, Map<String, String> fields, String sign) throws Exception {
		// The device fields go first and are not among the signed fields; only the caller's fields
		// are signed.
		StringBuilder form = new StringBuilder("device=android&android_version=1.0");
		for (Map.Entry<String, String> f : fields.entrySet())
			form.append('&').append(URLEncoder.encode(f.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(f.getValue(), "UTF-8"));
		if (sign != null)
			form.append("&sign=").append(sign);
		HttpURLConnection c = (HttpURLConnection) new URL(HttpManager.kShouhuanApi + path).openConnection();
		// Turning on output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// getInputStream throws on an error status, so only a successful reply's body is
			// parsed as JSON.
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
