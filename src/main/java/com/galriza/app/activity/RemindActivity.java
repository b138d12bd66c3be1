/*
 * Shows a reminder chosen by the "it" extra: a drink slot (it8 to it22, or 8 to 22), sleep,
 * wakeup, sit, or user-defined text from the "text" extra. onCreate takes one of three paths. With
 * the keyguard locked, it plays the default notification sound, vibrates, calls
 * InWatchBlueUtils.alarmRemind, shows a RemindDialog over the lock screen and asks for the next
 * alarm. Unlocked with the action "maindialog", it shows the same dialog silently; unlocked with
 * no action, it posts notification id 0 that opens InHealthLeadActivity, asks for the next alarm
 * and finishes. nextremind cancels the fired alarm and broadcasts that reminder kind's stored
 * settings from UserSettings.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.utils.UserSettings;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.RemindDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Either dialog button id routed to onClick simply finishes the activity.
 */
public class RemindActivity extends Activity implements View.OnClickListener{

	/**
	 * Rebuilt for each reminder on the no-action path, then handed straight to the notification
	 * manager.
	 */
	private Notification notification;
	/**
	 * Plays the default notification sound once per reminder.
	 */
	private MediaPlayer reminMediaPlayer;
	private Vibrator vibrator;
	/**
	 * Filled only inside nextremind, from UserSettings.loaduserSettings().
	 */
	private UserSettings userSettings;

	/**
	 * Both are looked up by initview after a dialog is shown.
	 */
	private TextView canc,ok;
	/**
	 * Disabled while a reminder shows over the lock screen, and enabled again when this screen is
	 * destroyed.
	 */
	private KeyguardManager.KeyguardLock mKeyguardLock;
	
	/**
	 * The activity closes only when the action is "finish" and the boolean extra "finish" is true.
	 * An absent extra reads as false, so such a broadcast is ignored.
	 */
	private BroadcastReceiver dialogReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("finish") && intent.getBooleanExtra("finish", false)) {
				finish();
			}
		}
	};

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Used twice: to create the lock below and to test whether the screen is locked before
		// choosing a path.
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard lock is created with an empty tag and is only disabled in the locked-screen
		// branch.
		mKeyguardLock = mKeyguardManager.newKeyguardLock("");

		// Only the no-action path posts through this manager.
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish");
		// The receiver is registered for the life of the activity, so a "finish" broadcast can
		// close it from any branch below. onDestroy unregisters it.
		registerReceiver(dialogReceiver, filter);
		
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// MediaPlayer.create returns a player that is already prepared, so each branch can call
		// start() directly.
		reminMediaPlayer = MediaPlayer.create(getApplicationContext(),RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		// Without looping, the sound stops after one play, while the dialog stays up until
		// dismissed.
		reminMediaPlayer.setLooping(false);

		// True while the lock screen is shown and blocks input; this picks the over-lock-screen
		// dialog path.
		if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
			// Screen is locked: show the reminder over the lock screen
			mKeyguardLock.disableKeyguard();

			// Every branch calls equals on the "it" extra directly, so callers must always supply
			// it. Locked-path keys carry the "it" prefix, as in "it8".
			if (getIntent().getStringExtra("it").equals("it8")) {
				reminMediaPlayer.start();
				// The argument is a duration in milliseconds, so each reminder vibrates for one
				// second.
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				// The flags let this window show above the lock screen and wake the display, so
				// the dialog is visible without unlocking.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				// The icon depends on the slot: 250ml for 8, 10, 14, 20 and 22; 500ml for 12 and
				// 18; 750ml for 16. For example, "it12" shows drink_remind_12 with icon_500ml.
				Dialog drinkdialog8 = new RemindDialog(RemindActivity.this,
						"饮水提醒", getString(R.string.drink_remind_8),
						R.drawable.icon_250ml);
				drinkdialog8.show();
			} else if (getIntent().getStringExtra("it").equals("it10")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				Dialog drinkdialog10 = new RemindDialog(RemindActivity.this,
						"饮水提醒", getString(R.string.drink_remind_10),
						R.drawable.icon_250ml);
				drinkdialog10.show();
			} else if (getIntent().getStringExtra("it").equals("it12")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				Dialog drinkdialog12 = new RemindDialog(RemindActivity.this,
						"饮水提醒", getString(R.string.drink_remind_12),
						R.drawable.icon_500ml);
				drinkdialog12.show();
			} else if (getIntent().getStringExtra("it").equals("it14")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				Dialog drinkdialog14 = new RemindDialog(RemindActivity.this,
						"饮水提醒", getString(R.string.drink_remind_14),
						R.drawable.icon_250ml);
				drinkdialog14.show();
			} else if (getIntent().getStringExtra("it").equals("it16")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				Dialog drinkdialog16 = new RemindDialog(RemindActivity.this,
						"饮水提醒", getString(R.string.drink_remind_16),
						R.drawable.icon_750ml);
				drinkdialog16.show();
			} else if (getIntent().getStringExtra("it").equals("it18")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				Dialog drinkdialog18 = new RemindDialog(RemindActivity.this,
						"饮水提醒", getString(R.string.drink_remind_18),
						R.drawable.icon_500ml);
				drinkdialog18.show();
			} else if (getIntent().getStringExtra("it").equals("it20")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				Dialog drinkdialog20 = new RemindDialog(RemindActivity.this,
						"饮水提醒", getString(R.string.drink_remind_20),
						R.drawable.icon_250ml);
				drinkdialog20.show();
			} else if (getIntent().getStringExtra("it").equals("it22")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				Dialog drinkdialog22 = new RemindDialog(RemindActivity.this,
						"饮水提醒", getString(R.string.drink_remind_22),
						R.drawable.icon_250ml);
				drinkdialog22.show();
			} else if (getIntent().getStringExtra("it").equals("sleep")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				// Sleep and wakeup use the three-argument RemindDialog, with no drink icon; only
				// the fixed text differs.
				new RemindDialog(RemindActivity.this, "睡眠提醒",
						"亲，睡觉时间到啦").show();
			} else if (getIntent().getStringExtra("it").equals("wakeup")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				new RemindDialog(RemindActivity.this, "睡眠提醒",
						"亲，起床时间到啦").show();
			} else if (getIntent().getStringExtra("it").equals("sit")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				new RemindDialog(RemindActivity.this, "久坐提醒",
						getString(R.string.sit_remind_notification)).show();
			} else if (getIntent().getStringExtra("it").equals("defined")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
				// The body comes straight from the launching intent's "text" extra.
				new RemindDialog(RemindActivity.this, "提醒",
						getIntent().getStringExtra("text")).show();
			} else {
				// finish() only schedules closing, so nextremind and initview below still run for
				// an unknown kind.
				finish();
			}
			// This is reached for every locked-path kind, including an unknown one.
			nextremind();
			initview();

		} else if (getIntent().getAction() != null) {
			// This path has no sound, vibration, watch alert or nextremind call. Keys drop the
			// prefix ("8", not "it8"). A non-null action other than "maindialog" shows nothing and
			// does not finish.
			if (getIntent().getAction().equals("maindialog")) {
				// Icons match the locked path for each slot, so "16" still shows icon_750ml.
				if (getIntent().getStringExtra("it").equals("8")) {
					new RemindDialog(RemindActivity.this,
							"饮水提醒", getString(R.string.drink_remind_8),
							R.drawable.icon_250ml).show();
				} else if (getIntent().getStringExtra("it").equals("10")) {
					new RemindDialog(RemindActivity.this,
							"饮水提醒", getString(R.string.drink_remind_10),
							R.drawable.icon_250ml).show();
				} else if (getIntent().getStringExtra("it").equals("12")) {
					new RemindDialog(RemindActivity.this,
							"饮水提醒", getString(R.string.drink_remind_12),
							R.drawable.icon_500ml).show();
				} else if (getIntent().getStringExtra("it").equals("14")) {
					new RemindDialog(RemindActivity.this,
							"饮水提醒", getString(R.string.drink_remind_14),
							R.drawable.icon_250ml).show();
				} else if (getIntent().getStringExtra("it").equals("16")) {
					new RemindDialog(RemindActivity.this,
							"饮水提醒", getString(R.string.drink_remind_16),
							R.drawable.icon_750ml).show();
				} else if (getIntent().getStringExtra("it").equals("18")) {
					new RemindDialog(RemindActivity.this,
							"饮水提醒", getString(R.string.drink_remind_18),
							R.drawable.icon_500ml).show();
				} else if (getIntent().getStringExtra("it").equals("20")) {
					new RemindDialog(RemindActivity.this,
							"饮水提醒", getString(R.string.drink_remind_20),
							R.drawable.icon_250ml).show();
				} else if (getIntent().getStringExtra("it").equals("22")) {
					new RemindDialog(RemindActivity.this,
							"饮水提醒", getString(R.string.drink_remind_22),
							R.drawable.icon_250ml).show();
				} else if (getIntent().getStringExtra("it").equals("sleep")) {
					new RemindDialog(RemindActivity.this, "睡眠提醒",
							"亲，睡觉时间到啦").show();
				} else if (getIntent().getStringExtra("it").equals("wakeup")) {
					new RemindDialog(RemindActivity.this, "睡眠提醒",
							"亲，起床时间到啦").show();
				} else if (getIntent().getStringExtra("it").equals("sit")) {
					new RemindDialog(RemindActivity.this, "久坐提醒",
							getString(R.string.sit_remind_notification)).show();
				} else if (getIntent().getStringExtra("it").equals("defined")) {
					new RemindDialog(RemindActivity.this, "提醒",
							getIntent().getStringExtra("text")).show();
				} else {
					// The activity still closes for an unrecognised key, but initview runs first.
					finish();
				}

				initview();
			}
		} else {
			// Screen is unlocked: post a notification instead of a dialog
			if (getIntent().getStringExtra("it").equals("it8")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				// The ticker and the content text are the same string for each kind.
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.drink_remind_8)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				// The "i" extra carries the slot without its prefix ("it8" becomes "8"), for
				// InHealthLeadActivity to read when the notification is tapped.
				mIntent.putExtra("i", "8");
				// SINGLE_TOP delivers the intent to an existing top instance of
				// InHealthLeadActivity rather than stacking a new one.
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Every kind uses request code 0 with FLAG_UPDATE_CURRENT, so they share one
				// PendingIntent and the latest reminder's extras overwrite earlier ones.
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.drink_reminder))
						.setContentText(getString(R.string.drink_remind_8))
						.build();
				// Plain assignment leaves AUTO_CANCEL as the only flag, so tapping the
				// notification removes it.
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				// Every kind posts under id 0, so a newer reminder replaces the previous
				// notification instead of adding one.
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("it10")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.drink_remind_10)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "10");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.drink_reminder))
						.setContentText(getString(R.string.drink_remind_10))
						.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("it12")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.drink_remind_12)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "12");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.drink_reminder))
						.setContentText(getString(R.string.drink_remind_12))
						.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("it14")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.drink_remind_14)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "14");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.drink_reminder))
						.setContentText(getString(R.string.drink_remind_14))
						.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("it16")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.drink_remind_16)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "16");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.drink_reminder))
						.setContentText(getString(R.string.drink_remind_16))
						.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("it18")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.drink_remind_18)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "18");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.drink_reminder))
						.setContentText(getString(R.string.drink_remind_18))
						.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("it20")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.drink_remind_20)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "20");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.drink_reminder))
						.setContentText(getString(R.string.drink_remind_20))
						.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("it22")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.drink_remind_22)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "22");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.drink_reminder))
						.setContentText(getString(R.string.drink_remind_22))
						.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("sleep")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				// The sleep and wakeup branches share the sleep_reminder title; only the literal
				// text and the "i" value differ.
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker("亲，睡觉时间到啦").setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "sleep");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.sleep_reminder))
						.setContentText("亲，睡觉时间到啦").build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("wakeup")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker("亲，起床时间到啦").setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "wakeup");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.sleep_reminder))
						.setContentText("亲，起床时间到啦").build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("sit")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				// The sit reminder uses sit_reminder as its title and sit_remind_notification for
				// both ticker and body.
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getString(R.string.sit_remind_notification)).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "sit");
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle(getString(R.string.sit_reminder))
						.setContentText(
								getString(R.string.sit_remind_notification))
								.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			} else if (getIntent().getStringExtra("it").equals("defined")) {
				reminMediaPlayer.start();
				vibrator.vibrate(1000);
				InWatchBlueUtils.alarmRemind(this);
				// User-defined reminders put the "text" extra in the ticker and body, under a
				// fixed title.
				Notification.Builder mBuilder = new Notification.Builder(this)
				.setTicker(getIntent().getStringExtra("text")).setSmallIcon(R.drawable.ic_launcher);
				Intent mIntent = new Intent(this,
						InHealthLeadActivity.class);
				mIntent.putExtra("i", "defined");
				// The text is forwarded as well, since InHealthLeadActivity cannot look it up from
				// the "defined" key alone.
				mIntent.putExtra("text",
						getIntent().getStringExtra("text"));
				mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				PendingIntent pi = PendingIntent
						.getActivity(this, 0, mIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
				notification = mBuilder
						.setContentIntent(pi)
						.setContentTitle("提醒")
						.setContentText(
								getIntent().getStringExtra("text"))
								.build();
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				mNotificationManager.notify(0, notification);
			}
			// nextremind runs before finish, because it still reads this activity's intent extras.
			nextremind();
			// On this path the activity never shows a window of its own; the notification is the
			// only visible result.
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Registration happens on every path in onCreate, so this unregister is always paired with
		// it.
		unregisterReceiver(dialogReceiver);
		// This runs on every path, including the unlocked ones that never disabled the keyguard.
		mKeyguardLock.reenableKeyguard();
		super.onDestroy();
	}

	// On KitKat+ alarms are one-shot, so cancel the fired one and ask for the next to be scheduled
	private void nextremind() {

		// A "code" of 0, or one that is absent, means there is no alarm to cancel, so nothing is
		// rescheduled.
		if (Utils.isKitKat() && getIntent().getIntExtra("code", 0) != 0) {
			userSettings = UserSettings.loaduserSettings();
			// The broadcast has no target component; receivers match it by its action alone.
			Intent ito = new Intent();
			// Starts empty. If no entry matches, jo.getInt("id") throws after the action and
			// "open" are set, so the broadcast still goes out, with no id, name, time or day
			// extras.
			JSONObject jo = new JSONObject();
			// The fired alarm is cancelled first, and then the broadcast asks for the next one
			// with the current settings.
			cancelRemind(this,
					getIntent().getIntExtra("code", 0));
			if (getIntent().getStringExtra("it").equals("defined")){
				try {
					// The loop does not stop at a match. With duplicate names the last matching
					// entry wins, and null slots are skipped.
					for (int i = 0; i < userSettings.definedRemind.length(); i++) {
						if (!userSettings.definedRemind.isNull(i))
							if (userSettings.definedRemind.getJSONObject(i)
									.getString("name")
									.equals(getIntent().getStringExtra("name")))
								jo = userSettings.definedRemind.getJSONObject(i);
					}
					ito.setAction("definedremind");
					ito.putExtra("open", true);
					ito.putExtra("id", jo.getInt("id"));
					ito.putExtra("name", jo.getString("name"));
					ito.putExtra("time", jo.getString("time"));
					ito.putExtra("monday", jo.getBoolean("monday"));
					ito.putExtra("tuesday", jo.getBoolean("tuesday"));
					ito.putExtra("wednesday", jo.getBoolean("wednesday"));
					ito.putExtra("thursday", jo.getBoolean("thursday"));
					ito.putExtra("friday", jo.getBoolean("friday"));
					ito.putExtra("saturday", jo.getBoolean("saturday"));
					ito.putExtra("sunday", jo.getBoolean("sunday"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (getIntent().getStringExtra("it").equals("sleep")
					|| getIntent().getStringExtra("it").equals("wakeup")) {
				// Sleep and wakeup share one action and send both times, so one broadcast covers
				// both alarms whichever fired.
				ito.setAction("sleepremind");
				ito.putExtra("open", true);
				ito.putExtra("sleeptime", userSettings.sleep_remind_time);
				ito.putExtra("wakeuptime", userSettings.wakeup_remind_time);
			} else if (getIntent().getStringExtra("it").equals("sit")) {
				try {
					// Only the first sit entry is read. If it is missing, the exception comes
					// before setAction, and the broadcast is sent with no action.
					jo = userSettings.sitRemind.getJSONObject(0);
					ito.setAction("sitremind");
					ito.putExtra("open", true);
					ito.putExtra("time",
							jo.getString("time"));
					ito.putExtra("monday", jo.getBoolean("monday"));
					ito.putExtra("tuesday", jo.getBoolean("tuesday"));
					ito.putExtra("wednesday", jo.getBoolean("wednesday"));
					ito.putExtra("thursday", jo.getBoolean("thursday"));
					ito.putExtra("friday", jo.getBoolean("friday"));
					ito.putExtra("saturday", jo.getBoolean("saturday"));
					ito.putExtra("sunday", jo.getBoolean("sunday"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Drink reminders carry only the action and "open"; slot times are not included.
				ito.setAction("drinkremind");
				ito.putExtra("open", true);
			}
			sendBroadcast(ito);
		}
	}
	
	/**
	 * Only stores the two button views; it is called after a dialog is shown on both dialog paths.
	 */
	private void initview(){
		canc = (TextView) findViewById(R.id.bt_cancel);
		ok = (TextView) findViewById(R.id.bt_ok);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_cancel:
			finish();
			break;
		case R.id.bt_ok:
			finish();
			break;

		}
	}
	
	/**
	 * Builds a PendingIntent for RemindActivity with the given request code. AlarmManager.cancel
	 * removes any alarm whose PendingIntent matches it by request code and intent filter, ignoring
	 * extras.
	 */
	private void cancelRemind(Context context, int code) {
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent it = new Intent(context, RemindActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, code, it, 0);
		am.cancel(pi);
	}
}
