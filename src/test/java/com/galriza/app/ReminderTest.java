/*
 * Drives the reminder screens of a logged-in app under Robolectric and checks the alarms they
 * leave with the AlarmManager shadow. Each test starts from a fresh registration made in logIn.
 * The helpers open a screen and set its time picker and weekday screen as a user would. They then
 * idle the main looper so posted scheduling work has run before alarms() filters the scheduled
 * alarms by their "it" extra. Alarms are fired by hand through the shadow, and the screen an alarm
 * starts is built from the intent it queued. Uploads are checked by polling the server's stored
 * settings.
 */
package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.galriza.app.activity.AddRemindActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.RemindActivity;
import com.galriza.app.activity.RemindSettingsActivity;
import com.galriza.app.activity.RepeatActivity;
import com.galriza.app.activity.SitReminActivity;
import com.galriza.app.activity.SleepRemindActivity;
import com.galriza.app.newui.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Reminder settings, own reminders, sit and sleep reminders, reminders that fire. The
 * scheduler is instrumented so that its clock is Robolectric's, which the tests move on.
 */
@Config(instrumentedPackages = "com.galriza.app.service")
public class ReminderTest extends AppTestCase {

	/**
	 * Maps a Calendar day constant to its weekday row on the repeat screen, so it is indexed from
	 * SUNDAY (1) to SATURDAY (7) and slot 0 is never used. SUNDAY picks repeat_layout7 and MONDAY
	 * repeat_layout1; passing 0 would click an id of 0.
	 */
	private static final int[] REPEAT_DAYS = { 0, R.id.repeat_layout7, R.id.repeat_layout1, R.id.repeat_layout2,
			R.id.repeat_layout3, R.id.repeat_layout4, R.id.repeat_layout5, R.id.repeat_layout6 };

	/**
	 * Runs before each test, so every test starts as a newly registered user on the home screen.
	 */
	@Before
	public void logIn() {
		Context app = RuntimeEnvironment.getApplication();
		// Registers the default notification sound with the media player shadow, with a 100 ms
		// duration and no preparation delay, so a reminder that plays it finds a known source.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		LoginActivity login = openLogin();
		register(login, "13822220001", "张三", "secret1");
		next(login, MainActivity.class);
	}

	private static AlarmManager alarmManager() {
		return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Collects the scheduled alarms whose PendingIntent carries the given "it" extra. An alarm
	 * without that extra never matches, and an empty list means none is set.
	 */
	private static List<ScheduledAlarm> alarms(String it) {
		List<ScheduledAlarm> found = new ArrayList<>();
		for (ScheduledAlarm a : shadowOf(alarmManager()).getScheduledAlarms()) {
			if (it.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("it"))) {
				found.add(a);
			}
		}
		return found;
	}

	/**
	 * Reads Robolectric's clock rather than the wall clock, so time moves only when a test idles
	 * the looper for a duration.
	 */
	private static Calendar now() {
		return at(ShadowSystem.currentTimeMillis());
	}

	private static Calendar at(long millis) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		return c;
	}

	/**
	 * Polls until the server holds settings for the test phone that contain the given text. The
	 * null check comes first because nothing may have been uploaded yet.
	 */
	private static void uploaded(String part) {
		waitFor("the settings upload", () -> server.Server.settings("13822220001") != null
				&& server.Server.settings("13822220001").contains(part));
	}

	/** Sets the time in the picker dialog the layout opens, as a user turns its wheels. */
	private static void pickTime(android.app.Activity screen, int layout, int hour, int minute) {
		click(screen, layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		// Only the hour and minute are set on the wheels; the dialog is then dismissed rather than
		// confirmed through a button.
		dialog.dismiss();
	}

	/** The picture a switch shows: the one its state picks from its drawable. */
	private static int switchShows(android.app.Activity screen, int id) {
		// getCurrent returns the drawable that the container's state selects, and the shadow
		// reports the resource it came from, so the result compares directly with R.drawable.on or
		// R.drawable.off.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable().getCurrent()).getCreatedFromResId();
	}

	/** Chooses weekdays on the repeat screen and hands its result back. */
	private static void pickDays(android.app.Activity screen, int layout, int... calendarDays) {
		// The click starts the repeat screen for a result; the request is read from the calling
		// screen's shadow.
		click(screen, layout);
		ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
		// The same start is also queued on the application shadow. Taking it off there keeps a
		// later next() or getNextStartedActivity from seeing this screen.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Robolectric does not start the repeat screen itself, so it is built by hand from the
		// request's intent.
		RepeatActivity repeat = Robolectric.buildActivity(RepeatActivity.class, request.intent).setup().get();
		// With no days passed nothing is clicked, which leaves the reminder with no weekday.
		for (int day : calendarDays) {
			click(repeat, REPEAT_DAYS[day]);
		}
		click(repeat, R.id.btn_finish);
		// Feeds the repeat screen's result code and intent back to the calling screen, as if it
		// had returned.
		shadowOf(screen).receiveResult(request.intent, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
	}

	/**
	 * Adds one reminder through the settings screen's add button and returns the add screen. The
	 * looper is idled at the end so scheduling posted from the finish click has run before the
	 * caller counts alarms.
	 */
	private static AddRemindActivity addReminder(String name, int hour, int minute, int... days) {
		RemindSettingsActivity settings = Robolectric.buildActivity(RemindSettingsActivity.class).setup().get();
		click(settings, R.id.iv_right);
		AddRemindActivity add = next(settings, AddRemindActivity.class);
		type(add, R.id.add_text_et, name);
		pickTime(add, R.id.add_remind_layout, hour, minute);
		pickDays(add, R.id.add_repeat_layout, days);
		click(add, R.id.btn_finish);
		shadowOf(Looper.getMainLooper()).idle();
		return add;
	}

	/**
	 * Sets two reminders two minutes ahead, one repeating on today's weekday and one with no
	 * weekday. It fires both and checks which one is set again.
	 */
	@Test
	public void anOwnReminderFiresAtItsTimeAndIsSetAgain() {
		// The weekday comes from the time two minutes ahead, so a run just before midnight still
		// picks the day the alarms fall on.
		Calendar soon = now();
		soon.add(Calendar.MINUTE, 2);
		int today = soon.get(Calendar.DAY_OF_WEEK);
		// 复诊 repeats 永不 (no weekday): it fires once.
		addReminder("复诊", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE));
		addReminder("吃药", soon.get(Calendar.HOUR_OF_DAY), soon.get(Calendar.MINUTE), today);

		List<ScheduledAlarm> set = alarms("defined");
		// One alarm for each reminder, both on today.
		assertEquals(2, set.size());
		for (ScheduledAlarm a : set) {
			assertEquals(today, at(a.triggerAtTime).get(Calendar.DAY_OF_WEEK));
			// At most two minutes ahead because the picked minute drops the seconds. For example,
			// at 10:15:40 both are set for 10:17 and fall 80 s later.
			assertTrue(a.triggerAtTime - ShadowSystem.currentTimeMillis() <= 2 * 60 * 1000);
		}
		// Moves the clock three minutes, past both trigger times, before the alarms are fired by
		// hand.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> shown = new ArrayList<>();
		for (ScheduledAlarm a : set) {
			// Firing queues the reminder screen's start on the application. The screen is built
			// from that intent and the looper idled, so its notification is posted before the text
			// of notification 0 is read.
			shadowOf(alarmManager()).fireAlarm(a);
			Intent fired = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			Robolectric.buildActivity(RemindActivity.class, fired).setup();
			shadowOf(Looper.getMainLooper()).idle();
			shown.add(shadowOf(nm).getNotification(0).extras.getString("android.text"));
		}
		assertTrue(shown.contains("吃药") && shown.contains("复诊"));

		// Afterwards only the weekly reminder has an alarm again, and it is more than six days
		// ahead, on the same weekday a week on.
		List<ScheduledAlarm> again = alarms("defined");
		assertEquals(1, again.size());
		assertEquals("吃药", shadowOf(again.get(0).operation).getSavedIntent().getStringExtra("text"));
		assertTrue(again.get(0).triggerAtTime > ShadowSystem.currentTimeMillis() + 6 * 24 * 3600 * 1000L);
	}

	/**
	 * Sets three weekday alarms, switches one reminder off, removes it and adds another. It checks
	 * the alarm counts and the ids behind the request codes.
	 */
	@Test
	public void anOwnReminderSwitchedOffOrDeletedLeavesNoAlarmAndIdsDoNotCollide() {
		addReminder("早操", 7, 0, Calendar.MONDAY);
		addReminder("午休", 13, 0, Calendar.MONDAY, Calendar.FRIDAY);
		// One alarm per chosen weekday: one for the first reminder and two for the second.
		assertEquals(3, alarms("defined").size());

		// Built first so its name extra can be compared with the intent the list row sends; it
		// later reopens the same reminder for removal.
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), AddRemindActivity.class).putExtra("add", false).putExtra("name", "早操");
		RemindSettingsActivity settings = Robolectric.buildActivity(RemindSettingsActivity.class).setup().get();
		android.widget.ListView list = (android.widget.ListView) settings.findViewById(R.id.listview);
		// Clicks the first row, which the name check below shows is the 7:00 reminder.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AddRemindActivity first = next(settings, AddRemindActivity.class);
		assertEquals(edit.getStringExtra("name"), first.getIntent().getStringExtra("name"));
		assertEquals(R.drawable.on, switchShows(first, R.id.add_remind_btn));
		click(first, R.id.add_remind_btn);
		assertEquals(R.drawable.off, switchShows(first, R.id.add_remind_btn));
		click(first, R.id.btn_finish);
		shadowOf(Looper.getMainLooper()).idle();
		// Switching off drops only that reminder's single alarm: 3 - 1 = 2.
		assertEquals(2, alarms("defined").size());

		first = Robolectric.buildActivity(AddRemindActivity.class, edit).setup().get();
		click(first, R.id.remove_btn);
		addReminder("散步", 19, 0, Calendar.MONDAY);
		assertEquals(3, alarms("defined").size());
		for (ScheduledAlarm a : alarms("defined")) {
			// Recovers an id from each alarm's request code by subtracting 1 and dividing by 11.
			// For example, 23 gives 2 and 34 gives 3; integer division makes every code from 23 to
			// 33 give 2.
			int id = (shadowOf(a.operation).getRequestCode() - 1) / 11;
			assertTrue("ids 2 and 3 only: " + id, id == 2 || id == 3);
		}
		// The added reminder's name must reach the server's stored settings.
		uploaded("散步");
	}

	/**
	 * Switches drink reminders on and checks the eight two-hourly alarms and the upload. It then
	 * shows one reminder over a locked screen and switches them off.
	 */
	@Test
	public void drinkRemindersMakeEightDailyAlarmsUntilSwitchedOff() {
		RemindSettingsActivity settings = Robolectric.buildActivity(RemindSettingsActivity.class).setup().get();
		click(settings, R.id.drink_remind_btn);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.on, switchShows(settings, R.id.drink_remind_btn));
		List<ScheduledAlarm> drink = new ArrayList<>();
		// Hours 8, 10, ..., 22 give eight slots. Each has its own "it" value, such as "it8", and
		// exactly one alarm within the next 24 hours.
		for (int h = 8; h <= 22; h += 2) {
			List<ScheduledAlarm> slot = alarms("it" + h);
			assertEquals(1, slot.size());
			Calendar c = at(slot.get(0).triggerAtTime);
			assertEquals(h, c.get(Calendar.HOUR_OF_DAY));
			assertTrue(slot.get(0).triggerAtTime - ShadowSystem.currentTimeMillis() <= 24 * 3600 * 1000L);
			drink.addAll(slot);
		}
		assertEquals(8, drink.size());
		uploaded("\"drinkRemind\":true");

		// on a locked screen the reminder shows over the lock, which is back once it is closed
		KeyguardManager keyguard = (KeyguardManager) settings.getSystemService(Context.KEYGUARD_SERVICE);
		// Makes the keyguard shadow report the screen as locked.
		shadowOf(keyguard).setinRestrictedInputMode(true);
		shadowOf(alarmManager()).fireAlarm(drink.get(0));
		ActivityController<RemindActivity> shown = Robolectric.buildActivity(RemindActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		// While the reminder is shown, a lock obtained from the keyguard reports as disabled.
		assertFalse(shadowOf(keyguard.newKeyguardLock("")).isEnabled());
		// The cancel button in the reminder's dialog finishes the screen. Its lifecycle is then
		// driven to destroy by hand, after which the lock reports as enabled again.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown.get().isFinishing());
		shown.pause().stop().destroy();
		assertTrue(shadowOf(keyguard.newKeyguardLock("")).isEnabled());

		click(settings, R.id.drink_remind_btn);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.off, switchShows(settings, R.id.drink_remind_btn));
		// No alarm of any kind may remain, not only the drink slots.
		assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
	}

	/**
	 * Checks the days and time of the sit reminder and the times of the sleep and wake-up
	 * reminders. It then checks that switching sit off removes its alarms.
	 */
	@Test
	public void sitAndSleepRemindersFollowTheirTimesAndDays() {
		SitReminActivity sit = Robolectric.buildActivity(SitReminActivity.class).setup().get();
		click(sit, R.id.sit_remind_btn);
		pickDays(sit, R.id.sit_repeat_layout, Calendar.TUESDAY, Calendar.THURSDAY);
		click(sit, R.id.btn_finish);
		shadowOf(Looper.getMainLooper()).idle();
		// Before a time is picked, the sit alarm falls at hour 10.
		assertEquals(10, at(alarms("sit").get(0).triggerAtTime).get(Calendar.HOUR_OF_DAY));

		// A new screen reads back the stored state, so the switch shows on after the earlier
		// finish.
		sit = Robolectric.buildActivity(SitReminActivity.class).setup().get();
		assertEquals(R.drawable.on, switchShows(sit, R.id.sit_remind_btn));
		pickTime(sit, R.id.sit_remind_layout, 15, 30);
		click(sit, R.id.btn_finish);
		shadowOf(Looper.getMainLooper()).idle();
		List<ScheduledAlarm> sits = alarms("sit");
		// One alarm per chosen day, each at the picked 15:30.
		assertEquals(2, sits.size());
		for (ScheduledAlarm a : sits) {
			Calendar c = at(a.triggerAtTime);
			int day = c.get(Calendar.DAY_OF_WEEK);
			assertTrue(day == Calendar.TUESDAY || day == Calendar.THURSDAY);
			assertEquals(15, c.get(Calendar.HOUR_OF_DAY));
			assertEquals(30, c.get(Calendar.MINUTE));
		}

		SleepRemindActivity sleep = Robolectric.buildActivity(SleepRemindActivity.class).setup().get();
		click(sleep, R.id.sleep_remind_btn);
		assertEquals(R.drawable.on, switchShows(sleep, R.id.sleep_remind_btn));
		pickTime(sleep, R.id.sleep_remind_layout, 23, 0);
		pickTime(sleep, R.id.wakeup_remind_layout, 6, 45);
		click(sleep, R.id.btn_finish);
		shadowOf(Looper.getMainLooper()).idle();
		// The wake-up alarm is checked by minute only; 45 cannot come from the 23:00 sleep time.
		assertEquals(23, at(alarms("sleep").get(0).triggerAtTime).get(Calendar.HOUR_OF_DAY));
		assertEquals(45, at(alarms("wakeup").get(0).triggerAtTime).get(Calendar.MINUTE));

		// Clicking the switch again turns it off, and finishing then clears every sit alarm.
		sit = Robolectric.buildActivity(SitReminActivity.class).setup().get();
		click(sit, R.id.sit_remind_btn);
		click(sit, R.id.btn_finish);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms("sit").isEmpty());
	}
}
