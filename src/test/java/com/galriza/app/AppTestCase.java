package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.RegisterOrFindPwdActivity;
import com.gartenix.lib.util.ValueStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Starts the stand-in server for each test and points the app's hosts at it through the JVM proxy
 * settings, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String INVITE = "ZYB001";

	@Before
	public void startServer() throws Exception {
		int port = server.Server.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		InWatchApp.list.clear();
	}

	@After
	public void stopServer() throws Exception {
		server.Server.stop();
		// each test is a new start of the app, whose process begins without these
		com.galriza.app.utils.Const.sympotmList.clear();
		com.galriza.app.data.user.UserDaoMaster.resetDaoSession();
		for (Object[] f : new Object[][] { { com.galriza.app.data.user.UserDataUpload.class, "dataUpload" },
				{ com.galriza.app.data.user.UserDataDownload.class, "mDownload" },
				{ com.galriza.app.data.common.CommonDaoMaster.class, "defaultDaoSession" } }) {
			java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** Runs the main looper (and its clock) until the condition holds; requests answer on it. */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what + "; last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** Waits for the health data the log-ins downloaded, each of which stores three periods of trends. */
	protected static void downloaded(int logIns) {
		waitFor("the log-in's download", () -> com.galriza.app.data.user.UserDaoMaster
				.getDefaultDaoSessionForUser(RuntimeEnvironment.getApplication()).getTrendDao().count() == 3 * logIns);
	}

	/** Waits for the screen the activity starts, checks its class and creates it from that intent. */
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		waitFor(cls.getSimpleName() + " to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps a code button (SMS or voice) and reads the new code from the stand-in server's outbox. */
	protected static String requestCode(Activity screen, int button, String phone) {
		String before = server.Server.lastCode(phone);
		click(screen, button);
		waitFor("the SMS code", () -> server.Server.lastCode(phone) != null && !server.Server.lastCode(phone).equals(before));
		return server.Server.lastCode(phone);
	}

	protected static LoginActivity openLogin() {
		ValueStorage.put("isFirstIn", false);
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** Registers a new patient through the register screen and hands its result back to login. */
	protected static void register(LoginActivity login, String phone, String name, String pwd) {
		click(login, R.id.tv_register);
		ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RegisterOrFindPwdActivity.class.getName(), request.intent.getComponent().getClassName());
		RegisterOrFindPwdActivity reg = Robolectric.buildActivity(RegisterOrFindPwdActivity.class, request.intent).setup().get();
		type(reg, R.id.phone, phone);
		type(reg, R.id.code, requestCode(reg, R.id.sendCode, phone));
		type(reg, R.id.name, name);
		type(reg, R.id.pwd, pwd);
		type(reg, R.id.comfirepwd, pwd);
		type(reg, R.id.et_invitate_code, INVITE);
		click(reg, R.id.btn_nextstep);
		waitFor("registration", reg::isFinishing);
		shadowOf(login).receiveResult(request.intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
	}
}
