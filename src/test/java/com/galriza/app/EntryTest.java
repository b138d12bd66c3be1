/*
 * Covers the entry screens under Robolectric: launch with the guide or a saved login, the update
 * check and its download service, registration with a voice code and an invitation code, login
 * refusals, and password reset. The tests drive views directly, idle the main looper where a
 * layout or posted work must finish, and wait on toasts for server answers. Login age is stored as
 * last_login_time in the "user" preferences and moved back by whole days to test the launch
 * decision.
 */
package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.galriza.app.activity.GuideActivity;
import com.galriza.app.activity.InHealthLeadActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.RegisterOrFindPwdActivity;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.service.DownloadService;
import com.gartenix.lib.util.ValueStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Start, update, register, log in, reset the password. */
public class EntryTest extends AppTestCase {

	/**
	 * A day in milliseconds, 86,400,000, made long so that multiples like 16 * DAY stay in long
	 * arithmetic.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	private SharedPreferences userPrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	private static MainActivity logIn(LoginActivity login, String phone, String pwd) {
		type(login, R.id.et_input_num, phone);
		type(login, R.id.et_input_pwd, pwd);
		click(login, R.id.btn_login);
		return next(login, MainActivity.class);
	}

	@Test
	public void firstRunShowsTheGuideThenLogin() {
		// On a first run, the launch screen opens the guide.
		InHealthLeadActivity lead = Robolectric.buildActivity(InHealthLeadActivity.class).setup().get();
		GuideActivity guide = next(lead, GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
		// The pager jumps to its last page, and idling lets that page lay out before its button is
		// clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The last child is taken to be the page that was just shown.
		pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.btn_start).performClick();
		next(guide, LoginActivity.class);
		// The default of true is returned only while the flag is unset, so false proves the guide
		// stored it.
		assertFalse(ValueStorage.getBoolean("isFirstIn", true));
	}

	@Test
	public void aLoginYoungerThanFifteenDaysGoesStraightHome() {
		LoginActivity login = openLogin();
		register(login, "13811110001", "张三", "secret1");
		next(login, MainActivity.class);

		// Exactly 15 days since the last login still goes straight home.
		userPrefs().edit().putLong("last_login_time", System.currentTimeMillis() - 15 * DAY).commit();
		InHealthLeadActivity lead = Robolectric.buildActivity(InHealthLeadActivity.class).setup().get();
		MainActivity home = next(lead, MainActivity.class);
		assertEquals("张三", ((TextView) home.findViewById(R.id.name)).getText().toString());

		// One day more, 16 days, sends the user to login instead.
		userPrefs().edit().putLong("last_login_time", System.currentTimeMillis() - 16 * DAY).commit();
		lead = Robolectric.buildActivity(InHealthLeadActivity.class).setup().get();
		next(lead, LoginActivity.class);
	}

	@Test
	public void aNewerVersionIsDownloadedAndOfferedForInstall() throws Exception {
		// A release is published with a version above the app's, so the launch screen offers it.
		server.Server.publishRelease(99, "9.9", "新版本");
		Robolectric.buildActivity(InHealthLeadActivity.class).setup();
		waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button starts the download service, and idling runs the posted work.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started services, so this one is built and started by hand from
		// the recorded intent.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		// When done, the service opens a VIEW intent for the downloaded file.
		waitFor("the installer", () -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			return i != null && Intent.ACTION_VIEW.equals(i.getAction());
		});
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The installer's file must match the served file byte for byte. The served file is read
		// from the directory named by the stub.server.dir property.
		byte[] served = Files.readAllBytes(Paths.get(System.getProperty("stub.server.dir"), "files", "download", "app.apk"));
		assertTrue(Arrays.equals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
	}

	@Test
	public void theSameVersionGoesOnWithoutAsking() {
		// Marking the guide as seen, with no release published, leads straight to login with no
		// update dialog.
		ValueStorage.put("isFirstIn", false);
		InHealthLeadActivity lead = Robolectric.buildActivity(InHealthLeadActivity.class).setup().get();
		next(lead, LoginActivity.class);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void registeringReturnsToLoginWhichLogsIn() {
		LoginActivity login = openLogin();
		register(login, "13811110002", "李四", "secret2");
		MainActivity home = next(login, MainActivity.class);
		assertEquals("李四", ((TextView) home.findViewById(R.id.name)).getText().toString());
		// A successful register-and-login stores isLogin in the "user" preferences.
		assertTrue(userPrefs().getBoolean("isLogin", false));
	}

	@Test
	public void registeringNeedsAnInvitationCodeAndTheRightVoiceCode() {
		LoginActivity login = openLogin();
		click(login, R.id.tv_register);
		// The register screen is built from the intent that login started for a result.
		RegisterOrFindPwdActivity reg = Robolectric.buildActivity(RegisterOrFindPwdActivity.class,
				shadowOf(login).getNextStartedActivityForResult().intent).setup().get();
		type(reg, R.id.phone, "13811110003");
		String code = requestCode(reg, R.id.sendCodeVoice, "13811110003");
		type(reg, R.id.name, "王五");
		type(reg, R.id.pwd, "secret3");
		type(reg, R.id.comfirepwd, "secret3");

		type(reg, R.id.code, code);
		click(reg, R.id.btn_nextstep);
		// A missing invitation code is refused before any request.
		assertEquals("邀请码不能为空，请向朋友索取", ShadowToast.getTextOfLatestToast());

		// An unknown invitation code is refused by the server, whose errors show a toast beginning
		// with the same prefix.
		type(reg, R.id.et_invitate_code, "NOSUCH");
		click(reg, R.id.btn_nextstep);
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("出错了"));

		type(reg, R.id.et_invitate_code, INVITE);
		// A wrong code differs only in its first digit. For example, "1234" becomes "9234" and
		// "9234" becomes "0234".
		type(reg, R.id.code, (code.charAt(0) == '9' ? "0" : "9") + code.substring(1));
		// The reset clears the earlier error toast, so the null check below is needed until a new
		// toast appears.
		ShadowToast.reset();
		click(reg, R.id.btn_nextstep);
		waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("出错了"));
		assertFalse(reg.isFinishing());
		// After the refusals the screen stays open and no account exists for the number.
		assertNull(server.Server.user("13811110003"));
	}

	@Test
	public void loginRefusesAWrongPasswordAndNonPatients() {
		LoginActivity login = openLogin();
		type(login, R.id.et_input_num, "13900000100");
		type(login, R.id.et_input_pwd, "doctor100");
		click(login, R.id.btn_login);
		// A valid account that is not a patient is refused.
		waitFor("the refusal", () -> "患者端必须患者账号登陆！".equals(ShadowToast.getTextOfLatestToast()));

		type(login, R.id.et_input_pwd, "wrong");
		click(login, R.id.btn_login);
		waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// Neither refusal starts a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void aResetPasswordLogsInAndTheOldOneNoLonger() {
		LoginActivity login = openLogin();
		register(login, "13811110004", "赵六", "oldpass");
		next(login, MainActivity.class);

		login = openLogin();
		click(login, R.id.tv_find_back);
		RegisterOrFindPwdActivity reset = next(login, RegisterOrFindPwdActivity.class);
		type(reset, R.id.phone, "13811110004");
		type(reset, R.id.code, requestCode(reset, R.id.sendCode, "13811110004"));
		type(reset, R.id.pwd, "newpass");
		type(reset, R.id.comfirepwd, "newpass");
		click(reset, R.id.btn_nextstep);
		// The reset screen finishes once the server accepts the new password.
		waitFor("the reset", reset::isFinishing);

		type(login, R.id.et_input_num, "13811110004");
		type(login, R.id.et_input_pwd, "oldpass");
		click(login, R.id.btn_login);
		// The old password no longer logs in, and the new one does.
		waitFor("the refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		logIn(login, "13811110004", "newpass");
	}
}
