/*
 * Drives the app's watch screens under Robolectric, with a Watch object playing the device through
 * the Bluetooth shadows. The watch is found by the LE scan, accepts the GATT connection, records
 * every command frame the app writes and queues its replies on the main looper. Tests register a
 * user, go through the binding screens with scan and boundWatch, then work the watch screens. They
 * check the frames the watch got, the rows in the user database and the state on the server. App
 * statics outlive a test, so freshProcess resets them before and after each one, and restart
 * clears the login user to start the app again from its launcher.
 */
package com.galriza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galriza.app.activity.AboutWatchActivity;
import com.galriza.app.activity.ConnectDevice1Activity;
import com.galriza.app.activity.ConnectDevice2Activity;
import com.galriza.app.activity.ConnectFailActivity;
import com.galriza.app.activity.ConnectSuccessActivity;
import com.galriza.app.activity.DeviceScanActivity;
import com.galriza.app.activity.DevicesListActivity;
import com.galriza.app.activity.DietSportActivity;
import com.galriza.app.activity.InHealthLeadActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.MyWatchActivity;
import com.galriza.app.activity.ScenceModeActivity;
import com.galriza.app.activity.SelectSexActivity;
import com.galriza.app.activity.SleepMonitorActivity;
import com.galriza.app.bluetooth.BluetoothOpertionUtils;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.model.BlueToothModel;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.model.DayIndicators;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.moreui.activity.MyDeviceActivity;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.newui.activity.MoreActivity;
import com.galriza.app.utils.UserSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * Bind a watch, my watch, scene mode and sleep monitor, sync, about the watch, the
 * older connect screen. The watch's side is played through Robolectric's Bluetooth shadows.
 */
public class WatchTest extends AppTestCase {

	private static final String PHONE = "13833330001";
	/**
	 * Twenty ASCII characters, exactly the length that advertise copies into the scan record.
	 */
	private static final String SERIAL = "PI2015A0000000012345";

	/**
	 * A new watch is made for each test in phoneWithBluetooth.
	 */
	private Watch watch;

	/**
	 * Enables the adapter, declares LE support and adds an accelerometer, which the shake sync
	 * listens to, before any screen is opened.
	 */
	@Before
	public void phoneWithBluetooth() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		watch = new Watch("C0:11:22:33:44:55", SERIAL);
		freshProcess();
	}

	/** The app's classes outlive a test here: no link, nothing learned from a watch, no open user database. */
	@After
	public void freshProcess() {
		// Closes the link first, then clears what the link utilities remember and the user's
		// database session.
		BluetoothOpertionUtils.getInstance(RuntimeEnvironment.getApplication()).close();
		InWatchBlueUtils.isValidUser = false;
		InWatchBlueUtils.isSyncDataing = false;
		InWatchBlueUtils.currentScenceMode = null;
		UserDaoMaster.resetDaoSession();
	}

	// ---------------------------------------------------------------- the watch's side

	/**
	 * A watch as its firmware behaves: it advertises as "Pi" with its serial in the scan record,
	 * takes a GATT connection, answers the command frames written to it and notifies its replies.
	 */
	static final class Watch {
		/**
		 * The watch's own service with its command (write) and reply (notify) characteristics,
		 * plus the device information service and the notification descriptor.
		 */
		static final UUID OWN = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
		static final UUID COMMAND = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
		static final UUID REPLY = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
		static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
		static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

		final String serial;
		final BluetoothDevice device;
		/** Every frame the app wrote, oldest first. */
		final List<byte[]> received = new ArrayList<>();
		/** Stored sport frames: steps, how many 3-minute records share them, sleep flag. */
		final List<int[]> frames = new ArrayList<>();
		/**
		 * When false, a connection attempt is accepted but never answered, and it fails after 30 s
		 * of looper time.
		 */
		boolean inRange = true;
		/** Writes that went to a characteristic other than the command channel. */
		int strayWrites;
		/**
		 * Sent in the device info reply split into a high and a low byte: 400 goes out as 1 and
		 * 144.
		 */
		int adc = 400;
		/**
		 * The connection the phone opened last; null until the first attempt.
		 */
		BluetoothGatt gatt;
		/**
		 * Created anew on each accepted connection; replies are sent by setting its value.
		 */
		BluetoothGattCharacteristic reply;
		/**
		 * Bytes 4 to 8 of a 0x33 set frame are stored here; the replies to 0x33 reads and to 0x35
		 * send the first four.
		 */
		byte[] alerts = new byte[5];
		/**
		 * Taken from byte 7 of a 0x34 frame and echoed at the end of the alert replies.
		 */
		int scene;

		Watch(String address, String serial) {
			this.serial = serial;
			// The adapter shadow hands out the device for this address. Its name is set, and its
			// connection attempts are routed to accept.
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			shadowOf(device).setName("Pi");
			shadowOf(device).setGattConnectionInterceptor(this::accept);
		}

		/** One advertisement, as the phone's LE scan hears it. */
		void advertise() {
			advertise(device, serial);
		}

		/**
		 * Builds a 62-byte scan record and delivers it to every LE scan callback registered at
		 * that moment, so nothing is heard while no scan runs. The serial's first 20 ASCII bytes
		 * go at offset 13; a serial shorter than 20 characters makes the copy throw.
		 */
		static void advertise(BluetoothDevice device, String serial) {
			byte[] record = new byte[62];
			record[0] = 2;
			record[1] = 1;
			record[2] = 6;
			record[3] = 0x1e;
			record[4] = (byte) 0xff;
			System.arraycopy(serial.getBytes(StandardCharsets.US_ASCII), 0, record, 13, 20);
			for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
				cb.onLeScan(device, -60, record);
		}

		/**
		 * True only while a connection exists and the GATT shadow reports it connected.
		 */
		boolean connected() {
			return gatt != null && shadowOf(gatt).isConnected();
		}

		/**
		 * Returns the newest frame whose byte 1, read unsigned, equals the type, or null if none
		 * was written.
		 */
		byte[] last(int type) {
			for (int i = received.size() - 1; i >= 0; i--)
				if ((received.get(i)[1] & 0xff) == type)
					return received.get(i);
			return null;
		}

		/**
		 * Called for each connection attempt. Out of range, it posts a failing state change 30 s
		 * of looper time later and offers no services. In range, it offers the two services and
		 * allows notification on the reply. It then wraps the app's callback in Side so that
		 * writes reach answer, and reports the connection on a later looper turn.
		 */
		private void accept(BluetoothGatt g) {
			gatt = g;
			if (!inRange) {
				// Android gives up on a device that does not answer after about 30 s (GATT_ERROR).
				new Handler(Looper.getMainLooper()).postDelayed(() -> shadowOf(g).getGattCallback().onConnectionStateChange(g, 133,
						BluetoothGatt.STATE_DISCONNECTED), 30000);
				return;
			}
			ShadowBluetoothGatt s = shadowOf(g);
			BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			info.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("00002a29-0000-1000-8000-00805f9b34fb"),
					BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
			BluetoothGattService own = new BluetoothGattService(OWN, BluetoothGattService.SERVICE_TYPE_PRIMARY);
			own.addCharacteristic(new BluetoothGattCharacteristic(COMMAND, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
			reply = new BluetoothGattCharacteristic(REPLY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
			reply.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
			own.addCharacteristic(reply);
			s.addDiscoverableService(info);
			s.addDiscoverableService(own);
			s.allowCharacteristicNotification(reply);
			s.setGattCallback(new Side(s.getGattCallback()));
			// Posted rather than called, so the connection is reported only once the looper runs,
			// after the app's connect call has returned.
			later(() -> s.notifyConnection(device.getAddress()));
		}

		private static void later(Runnable r) {
			new Handler(Looper.getMainLooper()).post(r);
		}

		/**
		 * Truncates each int to a byte, then posts the reply. If the reply runs after the link has
		 * gone, it is dropped.
		 */
		private void notify(int... bytes) {
			byte[] frame = new byte[bytes.length];
			for (int i = 0; i < bytes.length; i++)
				frame[i] = (byte) bytes[i];
			later(() -> {
				if (!connected())
					return;
				reply.setValue(frame);
				shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, reply);
			});
		}

		/** The firmware's answer to one command frame. */
		private void answer(byte[] f) {
			// Every frame is recorded, including frames of a type not handled below.
			received.add(f);
			switch (f[1] & 0xff) {
			case 0x32: // user id: 4 check, 3 delete
				if (f[3] == 4)
					notify(0x24, 0x92, 1, 5);
				break;
			case 0x31: // device info: version 1.2, battery, adc
				// Version bytes 1 and 2 are followed by the adc in two bytes. The about screen
				// shows this version as 258, that is 1 * 256 + 2.
				notify(0x24, 0x91, 7, 0, 0, 1, 2, 90, adc >> 8, adc & 0xff);
				break;
			case 0x39: // how many sport frames
				notify(0x24, 0x99, 2, frames.size() >> 8, frames.size() & 0xff);
				break;
			case 0x3A: { // one sport frame
				// The frame index is big-endian in bytes 3 and 4. An index past the stored frames
				// gets no reply; with two frames stored, index 2 gets none.
				int n = ((f[3] & 0xff) << 8) | (f[4] & 0xff);
				if (n < frames.size()) {
					int[] fr = frames.get(n);
					// The reply carries back the index, the steps in two bytes, the record count
					// and the sleep flag. Steps above 65535 lose their high bits.
					notify(0x24, 0x9A, 6, f[3], f[4], fr[0] >> 8, fr[0] & 0xff, fr[1], fr[2]);
				}
				break;
			}
			case 0x44: // reset the sport frames
				// Only a frame whose byte 2 equals 2 clears the frames; the sync tests wait on
				// that by checking frames.isEmpty().
				if (f[2] == 2)
					frames.clear();
				break;
			case 0x34: // scene mode
				scene = f[7] & 0xff;
				break;
			case 0x33: // alert bits: 0x80 sets them, 0 reads them
				// Byte 3 decides the action: 0x80 stores bytes 4 to 8 as the alerts, and any other
				// value asks for a reply.
				if ((f[3] & 0xff) == 0x80)
					System.arraycopy(f, 4, alerts, 0, 5);
				else
					notify(0x24, 0x93, 6, 0, alerts[0], alerts[1], alerts[2], alerts[3], scene);
				break;
			case 0x35:
				notify(0x24, 0x95, 6, 0, alerts[0], alerts[1], alerts[2], alerts[3], scene);
				break;
			default:
				break;
			}
		}

		/** Sits between the phone's GATT and the app's callback, where the radio would be. */
		private final class Side extends BluetoothGattCallback {
			private final BluetoothGattCallback app;

			Side(BluetoothGattCallback app) {
				this.app = app;
			}

			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
				// The value is cloned so that a later write to the same characteristic cannot
				// change the recorded frame. Answering only posts the replies, so the app still
				// sees its write completed before any reply arrives.
				if (c.getUuid().equals(COMMAND))
					answer(c.getValue().clone());
				else
					strayWrites++;
				app.onCharacteristicWrite(g, c, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
				app.onDescriptorWrite(g, d, status);
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
				app.onCharacteristicChanged(g, c);
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
				app.onReadRemoteRssi(g, rssi, status);
			}
		}
	}

	// ---------------------------------------------------------------- the app's screens

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Home → avatar (the personal centre) → my device → my watch. */
	private static MyWatchActivity openMyWatch(Activity home) {
		click(home, R.id.headimg);
		// The avatar's start is polled for rather than read at once.
		waitFor("the personal centre", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent avatar = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The avatar sends an intent that the package manager must resolve to the personal centre.
		assertEquals(MoreActivity.class.getName(), app().getPackageManager().resolveActivity(avatar, 0).activityInfo.name);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, avatar).setup().get();
		click(more, R.id.my_device);
		MyDeviceActivity device = next(more, MyDeviceActivity.class);
		click(device, R.id.my_watch);
		return next(device, MyWatchActivity.class);
	}

	/**
	 * Registers the test phone as a new user and returns the home screen.
	 */
	private static MainActivity newUserHome() {
		LoginActivity login = openLogin();
		register(login, PHONE, "李雷", "secret1");
		return next(login, MainActivity.class);
	}

	/** Starts the app again from its launcher, with the login kept: home. */
	private static MainActivity restart() {
		// Closes the link and clears the login user before the launcher activity runs.
		BluetoothOpertionUtils.getInstance(app()).close();
		InWatchApp.app.setLoginUser(null);
		Robolectric.buildActivity(InHealthLeadActivity.class).setup();
		// The launcher starts home itself, so home is taken from the application's queue with no
		// calling screen.
		return next(null, MainActivity.class);
	}

	/**
	 * Accepts the latest alert dialog and idles so that its action has run.
	 */
	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** My watch → bind → step 1 → the scan hears the watches → the list → the first row. */
	private DevicesListActivity scan(MyWatchActivity myWatch, Runnable advertising) {
		click(myWatch, R.id.bind_my_watch);
		confirm();
		ConnectDevice1Activity step1 = next(myWatch, ConnectDevice1Activity.class);
		click(step1, R.id.btn_next);
		DeviceScanActivity scan = next(step1, DeviceScanActivity.class);
		advertising.run();
		// Ten seconds of looper time let the scan end and open the list screen with what it heard.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return next(scan, DevicesListActivity.class);
	}

	private static void pick(DevicesListActivity list, int row) {
		ListView lv = list.findViewById(R.id.devices_list);
		// Clicks a row by building its view through the adapter, passing the row as both the
		// position and the id.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
	}

	/** Binds the watch through the screens a user goes through, then opens my watch again. */
	private MyWatchActivity boundWatch() {
		// Leaves a freshly registered user bound to the watch with the link open. A new my-watch
		// screen is returned so it shows the bound state.
		MyWatchActivity myWatch = openMyWatch(newUserHome());
		DevicesListActivity list = scan(myWatch, watch::advertise);
		pick(list, 0);
		next(list, ConnectSuccessActivity.class);
		ActivityController<MyWatchActivity> again = Robolectric.buildActivity(MyWatchActivity.class).setup();
		return again.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void bindAWatchFoundByTheScanFromThePersonalCentre() throws Exception {
		// A new user starts with the no-binding tips shown.
		MyWatchActivity myWatch = openMyWatch(newUserHome());
		assertEquals(View.VISIBLE, myWatch.findViewById(R.id.no_binding_tips_layout).getVisibility());

		DevicesListActivity list = scan(myWatch, watch::advertise);
		ListView lv = list.findViewById(R.id.devices_list);
		// One row for the one watch, labelled with the device-number text followed by its serial.
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(app().getString(R.string.device_number) + SERIAL, ((TextView) row.findViewById(R.id.devices_mac)).getText().toString());

		// closing the binding dialog leaves the watch unbound
		pick(list, 0);
		// Gives the binding dialog 3.5 s of looper time to appear, then closes it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
		ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// A real second lets background work end before the final idle; after it, the server must
		// hold no watch and no screen may have opened.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(server.Server.boundWatch(PHONE));
		assertNull(shadowOf(list).getNextStartedActivity());

		pick(list, 0);
		ConnectSuccessActivity ok = next(list, ConnectSuccessActivity.class);
		assertEquals(app().getString(R.string.device_number) + SERIAL, text(ok, R.id.tv_tips1));
		// The second pick binds the watch, and the success screen, the server and the link all
		// agree.
		assertEquals(SERIAL, server.Server.boundWatch(PHONE));
		assertTrue(watch.connected());
		// Bytes 4 to 7 carry the sleep and wake-up times, as the later test with 23:15 and 07:00
		// shows, so binding wrote 22:30 and 6:20.
		assertArrayEquals(new byte[] { 0x24, 0x42, 5, 1, 22, 30, 6, 20 }, Arrays.copyOf(watch.last(0x42), 8));

		click(ok, R.id.btn_go);
		// The go button leads home.
		assertEquals(MainActivity.class.getName(), shadowOf(ok).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void myWatchStaysBoundAfterARestartReconnectsSyncsTheClockAndUnbinds() {
		boundWatch();
		MyWatchActivity myWatch = openMyWatch(restart());
		// After binding and a restart, the watch is bound but not linked, so both layouts are
		// shown until the hint reconnects.
		assertEquals(View.VISIBLE, myWatch.findViewById(R.id.connected_show_layout).getVisibility());
		assertEquals(View.VISIBLE, myWatch.findViewById(R.id.blue_no_connect_layout).getVisibility());

		click(myWatch, R.id.yaoyiyao_hint);
		waitFor("the watch to connect again", () -> myWatch.findViewById(R.id.blue_no_connect_layout).getVisibility() == View.GONE);
		assertTrue(watch.connected());

		click(myWatch, R.id.sync_sys_time_layout);
		// The phone's clock, as android.text.format.Time reads it here.
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ShadowSystem.currentTimeMillis());
		// Byte 4 of the clock frame holds the year cast to a byte, so only its low eight bits are
		// compared. Bytes 5 and 6 hold Calendar's zero-based month and the day of the month.
		byte[] clock = watch.last(0x3B);
		assertEquals((byte) now.get(Calendar.YEAR), clock[4]);
		assertEquals(now.get(Calendar.MONTH), clock[5]);
		assertEquals(now.get(Calendar.DAY_OF_MONTH), clock[6]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(myWatch, R.id.sync_sys_time_tv).startsWith(app().getString(R.string.last_synchronization)));

		click(myWatch, R.id.btn_auto_sync);
		// The auto-sync switch is saved locally at once, while its upload is awaited.
		assertTrue(UserSettings.loaduserSettings().isAutoSync);
		waitFor("the settings upload", () -> server.Server.settings(PHONE).contains("\"isAutoSync\":true"));

		click(myWatch, R.id.bind_my_watch);
		confirm();
		waitFor("the unbinding", () -> server.Server.boundWatch(PHONE) == null && !InWatchApp.app.getLoginUser().isBindDevice);
		assertEquals(View.VISIBLE, myWatch.findViewById(R.id.no_binding_tips_layout).getVisibility());
		// Unbinding sent the watch a 0x32 frame whose byte 3 is 3, which the watch treats as a
		// delete.
		assertTrue(watch.received.stream().anyMatch(f -> f[1] == 0x32 && f[3] == 3));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(watch.connected());
		// After another restart, the user keeps no bound flag and an empty device address.
		restart();
		assertFalse(InWatchApp.app.getLoginUser().isBindDevice);
		assertEquals("", InWatchApp.app.getLoginUser().deviceAddress);
	}

	@Test
	public void sceneModeAndSleepTimesAreWrittenToTheWatch() {
		MyWatchActivity myWatch = boundWatch();
		click(myWatch, R.id.layout_modify_account);
		ScenceModeActivity scene = next(myWatch, ScenceModeActivity.class);
		click(scene, R.id.shock_mode_layout);
		assertEquals(View.VISIBLE, scene.findViewById(R.id.shock_mode_img).getVisibility());
		// Choosing the shock mode wrote these five alert bytes through a 0x33 set frame.
		assertArrayEquals(new byte[] { 1, 2, 4, 8, 0x10 }, watch.alerts);

		// Opened again in a new process, the screen reads the mode back from the watch.
		InWatchBlueUtils.currentScenceMode = null;
		ScenceModeActivity again = Robolectric.buildActivity(ScenceModeActivity.class).setup().get();
		waitFor("the mode read from the watch", () -> again.findViewById(R.id.shock_mode_img).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, again.findViewById(R.id.standard_mode_img).getVisibility());

		// 无 stays chosen when the screen opens again, and after a restart as the watch reports it.
		click(again, R.id.shock_mode_layout);
		click(again, R.id.none_mode_layout);
		// Reopened straight away, the screen shows the none mode.
		ScenceModeActivity reopened = Robolectric.buildActivity(ScenceModeActivity.class).setup().get();
		assertEquals(View.VISIBLE, reopened.findViewById(R.id.none_mode_img).getVisibility());
		assertEquals(View.GONE, reopened.findViewById(R.id.shock_mode_img).getVisibility());
		InWatchBlueUtils.currentScenceMode = null;
		ScenceModeActivity read = Robolectric.buildActivity(ScenceModeActivity.class).setup().get();
		waitFor("无 read from the watch", () -> read.findViewById(R.id.none_mode_img).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, read.findViewById(R.id.standard_mode_img).getVisibility());

		click(myWatch, R.id.layout_sleep_control);
		SleepMonitorActivity sleep = next(myWatch, SleepMonitorActivity.class);
		// The sleep screen writes a 0x42 frame with the picked times and saves them zero-padded as
		// HH:mm.
		pickTime(sleep, R.id.sleep_time_layout, 23, 15);
		pickTime(sleep, R.id.wake_up_time_layout, 7, 0);
		click(sleep, R.id.sync_sleep_remind);
		assertArrayEquals(new byte[] { 0x24, 0x42, 5, 1, 23, 15, 7, 0 }, Arrays.copyOf(watch.last(0x42), 8));
		assertEquals("23:15", UserSettings.loaduserSettings().sleep_time);
		assertEquals("07:00", UserSettings.loaduserSettings().wakeup_time);
		waitFor("the settings upload", () -> server.Server.settings(PHONE).contains("\"sleep_time\":\"23:15\""));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The success toast appears after one more second of looper time.
		assertEquals(app().getString(R.string.synchronous_success), ShadowToast.getTextOfLatestToast());
	}

	private static void pickTime(Activity screen, int layout, int hour, int minute) {
		click(screen, layout);
		TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		ShadowDialog.getLatestDialog().dismiss();
	}

	/** Sets the sleep window so that the last hour is awake (or asleep) time. */
	private static void sleepWindow(boolean asleepNow) {
		// Builds the window around the current hour of the default calendar, with hours not
		// zero-padded. Asleep at 14, it runs 12:00 to 15:59, so the past hour is inside it. Awake
		// at 14, it runs 16:00 to 18:59, so the past hour is outside it.
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		UserSettings settings = UserSettings.loaduserSettings();
		settings.sleep_time = ((hour + (asleepNow ? 22 : 2)) % 24) + ":00";
		settings.wakeup_time = ((hour + (asleepNow ? 1 : 4)) % 24) + ":59";
		settings.saveUserSetings();
	}

	private static List<EventLog> rows(int category) {
		// Loads every event log of the user and keeps those with the given category id; the list
		// is empty when none match.
		List<EventLog> found = new ArrayList<>();
		for (EventLog log : UserDaoMaster.getDefaultDaoSessionForUser(app()).getEventLogDao().loadAll())
			if (log.getHealth_action_cat_id() == category)
				found.add(log);
		return found;
	}

	private static DayIndicators today() {
		// Returns the DayIndicators row whose date equals the value of AppUtils.getCurrentTime(4),
		// or null when no such row exists yet.
		long midnight = com.gartenix.lib.util.AppUtils.getCurrentTime(4);
		for (DayIndicators d : UserDaoMaster.getDefaultDaoSessionForUser(app()).getDayIndicatorsDao().loadAll())
			if (d.getDate_time() == midnight)
				return d;
		return null;
	}

	@Test
	public void syncFromTodaysLogBringsTheWatchStepsIn() throws Exception {
		boundWatch();
		// The window is put away from the current hour so these frames count as steps.
		sleepWindow(false);
		// Steps per record times records: 300 * 2 + 90 * 1 = 690.
		watch.frames.add(new int[] { 300, 2, 0 });
		watch.frames.add(new int[] { 90, 1, 0 });
		// the personal centre (the home avatar's action) → my sport: today's log
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent("com.galriza.app.userinfo")).setup().get();
		click(more, R.id.my_sport);
		waitFor("today's log", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent toLog = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DietSportActivity.class.getName(), toLog.getComponent().getClassName());
		ActivityController<DietSportActivity> log = Robolectric.buildActivity(DietSportActivity.class, toLog).setup();
		click(log.get(), R.id.to_sync_data_img);
		// Done once the watch's frames were reset and the sync flag has dropped; the stored steps
		// are awaited separately.
		waitFor("the sync", () -> watch.frames.isEmpty() && !InWatchBlueUtils.isSyncDataing);
		waitFor("the steps to be stored", () -> today() != null && today().getSport().endsWith(":690"));
		assertEquals(690, new JSONObject(rows(5).get(0).getDetail()).getInt("step_count"));
		// only the two frames the watch announced are asked for
		assertTrue(watch.received.stream().noneMatch(f -> (f[1] & 0xff) == 0x3A && (((f[3] & 0xff) << 8) | (f[4] & 0xff)) >= 2));

		// The list is read after a pause and resume, and one row showing 690 is expected.
		log.pause().resume();
		List<String> shown = new ArrayList<>();
		ListView list = log.get().findViewById(R.id.listview);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_paobu_distance)).getText().toString());
		assertEquals("[690]", shown.toString());

		// A shake syncs again; the watch has nothing new.
		watch.frames.add(new int[] { 30, 1, 0 });
		SensorManager sm = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// An accelerometer reading of 25 on x, far above gravity, is sent as the shake that starts
		// a second sync.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				new float[] { 25, 0, 9.8f }).build());
		waitFor("the second sync", () -> watch.frames.isEmpty() && !InWatchBlueUtils.isSyncDataing);
		// 690 + 30 = 720: the third frame's steps are added to today's total.
		waitFor("the steps to be added", () -> today().getSport().endsWith(":720"));
	}

	@Test
	public void aboutTheWatchShowsItsSerialFirmwareAndBattery() {
		MyWatchActivity myWatch = boundWatch();
		click(myWatch, R.id.layout_about_watch);
		AboutWatchActivity about = next(myWatch, AboutWatchActivity.class);
		assertEquals(SERIAL, text(about, R.id.watch_code));
		assertEquals("C0:11:22:33:44:55", text(about, R.id.watch_mac));
		// The version arrives in the watch's reply to the device info frame; bytes 1 and 2 read as
		// 1 * 256 + 2 = 258.
		waitFor("the watch's answer", () -> text(about, R.id.watch_rom_ver).equals("258"));
		// With the watch reporting 90, the screen shows the fine level.
		assertEquals(app().getString(R.string.fine), text(about, R.id.watch_dianliang));
		click(about, R.id.battery_toast);
		assertEquals(app().getString(R.string.use_assured), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theOlderConnectScreenSpeaksToItsBluetoothService() {
		newUserHome();
		ActivityController<ConnectDevice2Activity> screen = Robolectric.buildActivity(ConnectDevice2Activity.class).setup();
		ConnectDevice2Activity old = screen.get();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// Opening the screen broadcasts a "ui" bundle with status 5.
		assertEquals("5", sent.get(sent.size() - 1).getBundleExtra("ui").getString("status"));

		Bundle connected = new Bundle();
		connected.putString("status", "1");
		connected.putString("service", "1");
		connected.putString("mac", "C0:11:22:33:44:55");
		// Sends the screen a report of a connection; it answers with status 8 and opens the
		// success screen.
		app().sendBroadcast(new Intent("ui.action.name").putExtra("ble", connected));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("8", sent.get(sent.size() - 1).getBundleExtra("ui").getString("status"));
		next(old, ConnectSuccessActivity.class);

		// once the screen is gone, a later connection gets no answer from it
		screen.pause().stop().destroy();
		// After destroy, the count grows only by the test's own broadcast, so the screen sent no
		// answer.
		int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		app().sendBroadcast(new Intent("ui.action.name").putExtra("ble", connected));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(broadcasts + 1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void watchPacketsBecomeSleepAndSportRows() throws Exception {
		boundWatch();
		// The window is put around the current hour so both frames, flagged as sleep, count as
		// sleep.
		sleepWindow(true);
		// Two frames of three 3-minute records each make 2 * 3 * 3 = 18 minutes of sleep, which
		// the assertions below split into 9 deep and 9 shallow, with no step rows.
		watch.frames.add(new int[] { 0, 3, 1 });
		watch.frames.add(new int[] { 2, 3, 1 });
		InWatchBlueUtils.syncSportData(app());
		waitFor("the sync", () -> watch.frames.isEmpty() && !InWatchBlueUtils.isSyncDataing);
		waitFor("the sleep to be stored", () -> today() != null && today().getNight_sleep() + today().getMorning_sleep() == 18);
		JSONObject sleep = new JSONObject(rows(3).get(0).getDetail());
		assertEquals(9, sleep.getInt("deep_sleep_time_duration"));
		assertEquals(9, sleep.getInt("shallow_sleep_time_duration"));
		assertEquals(0, rows(4).size() + rows(5).size() + rows(11).size());
		// Every write went to the command characteristic.
		assertEquals(0, watch.strayWrites);
	}

	@Test
	public void theScanListsOnlyWatchesWithASerial() {
		MyWatchActivity myWatch = openMyWatch(newUserHome());
		click(myWatch, R.id.bind_my_watch);
		confirm();
		ConnectDevice1Activity step1 = next(myWatch, ConnectDevice1Activity.class);
		click(step1, R.id.btn_next);
		DeviceScanActivity scan = next(step1, DeviceScanActivity.class);
		// A device with another name advertises the same serial and must not be listed.
		BluetoothDevice band = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:66");
		shadowOf(band).setName("Mi Band");
		Watch.advertise(band, SERIAL);
		for (BluetoothAdapter.LeScanCallback cb : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			cb.onLeScan(watch.device, -60, new byte[20]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Nothing was listed, so no list screen opened and the scan button is offered again.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		assertEquals(View.VISIBLE, scan.findViewById(R.id.btn_scan).getVisibility());

		click(scan, R.id.btn_scan);
		// Two advertisements from the same watch make one row.
		watch.advertise();
		watch.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		DevicesListActivity list = next(scan, DevicesListActivity.class);
		assertEquals(1, ((ListView) list.findViewById(R.id.devices_list)).getAdapter().getCount());
	}

	@Test
	public void aWatchHeldByAnotherUserOrOutOfReachIsNotBound() throws Exception {
		// Binds the serial to another uid on the server before the test user tries.
		java.net.HttpURLConnection other = (java.net.HttpURLConnection) new java.net.URL("http://watch.vendor.example/api/deviceBind/bind")
				.openConnection();
		other.setDoOutput(true);
		other.getOutputStream().write(("DeviceBind[uid]=100&DeviceBind[device_id]=" + SERIAL).getBytes(StandardCharsets.UTF_8));
		assertEquals(200, other.getResponseCode());

		MyWatchActivity myWatch = openMyWatch(newUserHome());
		DevicesListActivity list = scan(myWatch, watch::advertise);
		pick(list, 0);
		ConnectFailActivity fail = next(list, ConnectFailActivity.class);
		assertEquals(app().getString(R.string.have_bound_hint), text(fail, R.id.tv_tips));
		assertFalse(InWatchApp.app.getLoginUser().isBindDevice);
		// skipping with no weight entered yet goes to the profile wizard
		click(fail, R.id.btn_pre);
		next(fail, SelectSexActivity.class);

		// The same my-watch screen is reused for a second scan, which fails the same way.
		list = scan(myWatch, watch::advertise);
		pick(list, 0);
		fail = next(list, ConnectFailActivity.class);
		click(fail, R.id.btn_next);
		DeviceScanActivity scan = next(fail, DeviceScanActivity.class);
		// Out of range from here, the next connection is accepted but fails after 30 s of looper
		// time.
		watch.inRange = false;
		watch.advertise();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		DevicesListActivity again = next(scan, DevicesListActivity.class);
		pick(again, 0);
		// Polling waits for the timeout toast; no Bluetooth model is then stored for the address.
		waitFor("the attempts to give up", () -> app().getString(R.string.connection_timeout_hint).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(BlueToothModel.loadBlueToothModel(watch.device.getAddress()));
	}

	@Test
	public void watchSettingsNeedALinkAndAnHourOfSleep() {
		boundWatch();
		// The link is closed while the watch stays bound.
		BluetoothOpertionUtils.getInstance(app()).close();
		ScenceModeActivity scene = Robolectric.buildActivity(ScenceModeActivity.class).setup().get();
		click(scene, R.id.light_mode_layout);
		assertEquals(app().getString(R.string.bluetooth_not_connected), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, scene.findViewById(R.id.light_mode_img).getVisibility());
		// Reset so the next assertion reads a toast from the second click, not the first.
		ShadowToast.reset();
		click(scene, R.id.none_mode_layout);
		assertEquals(app().getString(R.string.bluetooth_not_connected), ShadowToast.getTextOfLatestToast());

		SleepMonitorActivity sleep = Robolectric.buildActivity(SleepMonitorActivity.class).setup().get();
		pickTime(sleep, R.id.sleep_time_layout, 23, 30);
		// 23:30 to 0:10 is 40 minutes across midnight, under the required hour.
		pickTime(sleep, R.id.wake_up_time_layout, 0, 10);
		click(sleep, R.id.sync_sleep_remind);
		assertEquals(app().getString(R.string.sleep_at_least_one_hour), ShadowToast.getTextOfLatestToast());
		pickTime(sleep, R.id.wake_up_time_layout, 6, 30);
		click(sleep, R.id.sync_sleep_remind);
		// Even with 6:30 as the wake-up time, the picked 23:30 is not stored while there is no
		// link; the kept time is 22:30.
		assertEquals("22:30", UserSettings.loaduserSettings().sleep_time);
	}
}
