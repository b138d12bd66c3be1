/*
 * Robolectric end-to-end tests for the patient app's home screen, personal centre, account pages,
 * settings, log-out and in-app web pages, run against the test server reached through
 * server.Server. Each test registers a fresh account with its own phone number through the login
 * screen, so every test starts from a new record in the shared store. Robolectric records started
 * activities instead of launching them, so tests take the next started Intent from a shadow and
 * build the target activity from it. Values the app has no screen for are read or set through the
 * store behind a reflected static field.
 */
package com.galriza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galriza.app.activity.EditNameActivity;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.activity.ImageShowActivity;
import com.galriza.app.activity.InvitationCodeActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.MyInfoActivity;
import com.galriza.app.activity.PhotoChooseActivity;
import com.galriza.app.activity.PhotoGirdActivity;
import com.galriza.app.activity.SettingsActivity;
import com.galriza.app.activity.UserWebViewActivity;
import com.galriza.app.activity.WebSonActivity;
import com.galriza.app.moreui.activity.AskListActivity;
import com.galriza.app.moreui.activity.MyOrderActivity;
import com.galriza.app.moreui.activity.PayActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.newui.activity.MoreActivity;
import com.galriza.app.newui.activity.ServicePackActivity;
import com.galriza.app.web.ZybJsInterface;
import com.gartenix.lib.media.MediaRecorderUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Home, personal centre, my information, settings, server pages, log out. */
public class HomeTest extends AppTestCase {

	/**
	 * Password given to every account the home helper registers; the password-change test expects
	 * it to stop working afterwards.
	 */
	private static final String PWD = "secret1";

	/** Image loads still running end quietly, not in the next test's screens. */
	@After
	public void stopImageLoads() {
		ImageLoader.getInstance().stop();
	}

	// ---------------------------------------------------------------- helpers

	/** Registers and logs a new patient in; home has loaded its articles. */
	private static MainActivity home(String phone, String name) {
		// Registration ends on the home screen; the result is the MainActivity built from the
		// Intent the login screen started.
		LoginActivity login = openLogin();
		register(login, phone, name, PWD);
		MainActivity home = next(login, MainActivity.class);
		// Polls until the articles list holds three rows, the seeded count; tests that click
		// articles 0 and 1 rely on this wait having finished.
		waitFor("the articles", () -> ((ListView) home.findViewById(R.id.artical)).getAdapter().getCount() == 3);
		return home;
	}

	/** The home avatar fires the personal-centre action, which the manifest maps to MoreActivity. */
	private static MoreActivity more(MainActivity home) {
		click(home, R.id.headimg);
		// The avatar's Intent carries only an action, so the package manager resolves it to prove
		// the manifest maps that action to MoreActivity.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.galriza.app.userinfo", intent.getAction());
		String target = home.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		assertEquals(MoreActivity.class.getName(), target);
		// setClassName makes the Intent explicit so Robolectric can build the activity from it;
		// setup runs create, start and resume.
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, intent.setClassName(home, target)).setup().get();
		// The balance label gains its prefix only once the account request has answered, so later
		// account checks read loaded values.
		waitFor("the account", () -> text(more, R.id.tx_acount).startsWith("可用余额"));
		return more;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The session token lives under "auth" in the "user" preferences; the empty default is what
	 * the log-out tests expect once the preferences are cleared.
	 */
	private static String auth() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
	}

	private static WebView web(Activity page) {
		return (WebView) page.findViewById(R.id.notices_webview);
	}

	/**
	 * Last address handed to loadUrl, including javascript: calls, which is how the tests see what
	 * the app passes back to a page.
	 */
	private static String loaded(Activity page) {
		return shadowOf(web(page)).getLastLoadedUrl();
	}

	/** What a page opened with the given address loads: the address with the app's auth appended. */
	private static String withAuth(String url) {
		// For example "H/a" becomes "H/a?auth=T&device=android&android_version=1.0", while
		// "H/a?x=1" becomes "H/a?x=1&auth=T&device=android&android_version=1.0".
		return url + (url.contains("?") ? "&" : "?") + "auth=" + auth() + "&device=android&android_version=1.0";
	}

	/** The WebView engine reports the page as started, as it does for every load. */
	private static void pageStarted(Activity page) {
		WebView w = web(page);
		// The shadow WebView only records loads, so the client's onPageStarted is invoked by hand;
		// idling the main looper then runs whatever the client posted, such as showing the
		// title-bar button.
		shadowOf(w).getWebViewClient().onPageStarted(w, w.getUrl(), null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String base64(String json) {
		// NO_WRAP keeps the encoding on one line; the JavaScript bridge methods take their JSON
		// arguments in this Base64 form.
		return android.util.Base64.encodeToString(json.getBytes(), android.util.Base64.NO_WRAP);
	}

	/** The stand-in server's store, to read and set what the app cannot (a paid service end). */
	private static server.Store store() throws Exception {
		// The field is private and static, hence setAccessible and get(null); a renamed field
		// fails here with NoSuchFieldException.
		Field f = server.Server.class.getDeclaredField("db");
		f.setAccessible(true);
		return (server.Store) f.get(null);
	}

	private static server.Store.User account(String phone) throws Exception {
		return store().userByLogin(phone);
	}

	/** A form POST from another device (through the same proxy settings); answers the body. */
	private static String post(String url, String form) throws Exception {
		// setDoOutput switches the request to POST; reading the input stream sends it and throws
		// an IOException on an error status, which fails the calling test.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		return new String(c.getInputStream().readAllBytes(), "UTF-8");
	}

	/** A small PNG written to the device's storage, as a camera or the album holds one. */
	private static File picture(File file) throws Exception {
		// Creates the album or camera-output folder first, since FileOutputStream fails when the
		// parent directory is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// 40 by 30 pixels is enough for a decodable PNG; the quality argument has no effect on
			// the PNG format.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/**
	 * The device's media store: one album holding the given pictures; its scanner hands a
	 * camera's file back by its file address.
	 */
	private static void mediaStore(final File... images) {
		// Provider registered under the media-store authority, so the app's album queries and the
		// scanner call both reach this object instead of a real media database.
		ContentProvider media = new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				// Every query returns one row per image: id counting from 1, bucket id, bucket
				// name and file path. MatrixCursor rejects a row whose length differs from the
				// column count, so the app's projection must name exactly four columns in that
				// order.
				MatrixCursor c = new MatrixCursor(projection);
				for (int i = 0; i < images.length; i++)
					c.addRow(new Object[] { i + 1, "camera", "Camera", images[i].getPath() });
				return c;
			}

			@Override
			public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
				android.os.Bundle out = new android.os.Bundle();
				// Whatever path the app passes in comes back as a file: Uri under EXTRA_STREAM.
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
				return out;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		};
		android.content.pm.ProviderInfo info = new android.content.pm.ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		// attachInfo sets the authority and calls onCreate; the provider must also be registered
		// with the shadow resolver before the app queries it.
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, media);
	}

	// ---------------------------------------------------------------- home

	@Test
	public void homeShowsTheSeededAdvertsArticlesAndMessagesAndOpensThem() {
		MainActivity home = home("13822220001", "张三");
		// Builds the first row's view straight from the adapter to read its title, without needing
		// a laid-out list.
		assertEquals("高血压患者的日常饮食", ((TextView) ((ListView) home.findViewById(R.id.artical)).getAdapter()
				.getView(0, null, null).findViewById(R.id.title)).getText().toString());
		// The badge shows the account's two unread seeded messages.
		assertEquals("2", text(home, R.id.msg_icon));
		assertEquals("选择医管家", text(home, R.id.my_doctor));

		ListView articles = (ListView) home.findViewById(R.id.artical);
		// Position 1 is the second article, which must open article id 2 with the session
		// appended.
		articles.performItemClick(null, 1, 1);
		FuruiWebActivity page = next(home, FuruiWebActivity.class);
		assertEquals(withAuth(HttpManager.host + "/index.php/article/view/id/2"), loaded(page));

		ViewPager slider = null;
		ViewGroup adverts = (ViewGroup) home.findViewById(R.id.indicator_default_circle);
		// The advert widget holds its ViewPager as one of its children; the loop keeps the last
		// ViewPager it finds.
		for (int i = 0; i < adverts.getChildCount(); i++)
			if (adverts.getChildAt(i) instanceof ViewPager)
				slider = (ViewPager) adverts.getChildAt(i);
		ViewPager shown = slider;
		// Two seeded adverts make the adapter report 2 * 200 = 400 pages; the wait passes only
		// once both adverts have arrived.
		waitFor("the adverts", () -> shown.getAdapter().getCount() == 2 * 200);
		Set<String> opened = new HashSet<String>();
		// Clicks every page the pager has attached; a click that starts nothing yields a null
		// Intent and is skipped. The set must end up holding exactly advert 1's address.
		for (int i = 0; i < slider.getChildCount(); i++) {
			slider.getChildAt(i).performClick();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null)
				opened.add(intent.getStringExtra("loadURL"));
		}
		assertEquals(java.util.Collections.singleton(HttpManager.host + "/index.php/ad/view/id/1"), opened);

		click(home, R.id.study);
		// Each entry's Intent is consumed in order by building the next page, so the messages
		// check reads only the activity its own click started.
		assertEquals(withAuth(HttpManager.host + HttpManager.healthknonalage), loaded(next(home, FuruiWebActivity.class)));
		click(home, R.id.rl_msg);
		assertEquals(withAuth(HttpManager.host + HttpManager.mymessage), loaded(next(home, FuruiWebActivity.class)));
	}

	// ---------------------------------------------------------------- personal centre

	@Test
	public void personalCentreShowsTheAccountAndSignsInForCredits() throws Exception {
		MoreActivity more = more(home("13822220002", "李四"));
		assertEquals("李四", text(more, R.id.name));
		assertEquals("可用余额: 0元", text(more, R.id.tx_acount));
		assertEquals("未开通", text(more, R.id.date));
		assertEquals("开  通", text(more, R.id.tx_pay));
		assertEquals("今日签到", text(more, R.id.signin));
		assertEquals("我的积分：0", text(more, R.id.record));

		// A single click must give a toast, open the sign-in page, change the label and credit the
		// account 5 points on the server.
		click(more, R.id.sign_view);
		FuruiWebActivity page = next(more, FuruiWebActivity.class);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals(withAuth(HttpManager.host + HttpManager.h5_signin), loaded(page));
		assertEquals("连续签到1天", text(more, R.id.signin));
		assertEquals(5, account("13822220002").creditTotal);

		// An activity built without an Intent loads the account again from the server, so it
		// proves the streak and the credits were stored, not only shown.
		MoreActivity again = Robolectric.buildActivity(MoreActivity.class).setup().get();
		waitFor("the credits", () -> text(again, R.id.record).equals("我的积分：5"));
		assertEquals("连续签到1天", text(again, R.id.signin));
	}

	@Test
	public void signingInASecondTimeTheSameDayOnlyOpensThePage() throws Exception {
		MoreActivity more = more(home("13822220003", "王五"));
		click(more, R.id.sign_view);
		next(more, FuruiWebActivity.class);
		// The logged-in user's checkIn flag turns "1" once the sign-in request has answered; the
		// second click depends on it.
		waitFor("today signed in", () -> "1".equals(InWatchApp.app.getLoginUser().checkIn));

		click(more, R.id.sign_view);
		// With checkIn already "1", the click only opens the sign-in page, and the loadURL extra
		// carries no session.
		assertEquals(HttpManager.host + HttpManager.h5_signin,
				shadowOf(more).getNextStartedActivity().getStringExtra("loadURL"));
		// A second device that still shows 今日签到 asks again: the server refuses and nothing opens.
		InWatchApp.app.getLoginUser().checkIn = "0";
		ShadowToast.reset();
		click(more, R.id.sign_view);
		// The request's progress dialog has been shown and then dismissed, which means the refusal
		// has arrived.
		waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(more).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());
		// Credits stay at 5 and the streak at 1, so the refused request changed nothing on the
		// server.
		assertEquals(5, account("13822220003").creditTotal);
		assertEquals(1, account("13822220003").continueTimes);
	}

	@Test
	public void theServiceButtonReadsOpenUntilExpiryAndRenewWhileValid() throws Exception {
		MainActivity home = home("13822220004", "赵六");
		// The server keeps end times in whole seconds: now plus 30 * 24 * 3600 = 2,592,000
		// seconds, multiplied by 1000 again when formatted as a date.
		long future = System.currentTimeMillis() / 1000 + 30L * 24 * 3600;
		account("13822220004").endTime = future;
		MoreActivity more = more(home);
		waitFor("the service end", () -> text(more, R.id.tx_pay).equals("续  费"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(future * 1000)), text(more, R.id.date));

		account("13822220004").endTime = System.currentTimeMillis() / 1000 - 24 * 3600;
		// The home avatar is clicked again to build a second personal centre, which fetches the
		// account after the end time was moved to yesterday.
		MoreActivity expired = more(home);
		waitFor("the service end", () -> text(expired, R.id.tx_pay).equals("开  通"));
	}

	@Test
	public void everyPersonalCentreEntryOpensItsScreen() {
		MoreActivity more = more(home("13822220005", "孙七"));
		// isShown also needs every parent to be visible, so this fails if the messages entry or
		// any of its parents shows.
		assertFalse(more.findViewById(R.id.my_msg).isShown());
		// Rows pair a view id with either the activity it must start or the path a
		// FuruiWebActivity must receive as loadURL.
		Object[][] entries = {
				{ R.id.my_info, MyInfoActivity.class }, { R.id.my_code, InvitationCodeActivity.class },
				{ R.id.my_setting, SettingsActivity.class }, { R.id.my_record, MyOrderActivity.class },
				{ R.id.pay, PayActivity.class }, { R.id.tx_pay, ServicePackActivity.class },
				{ R.id.record, HttpManager.h5_record }, { R.id.my_report, HttpManager.myinfo },
				{ R.id.my_acount, HttpManager.myHuiZhen }, { R.id.my_order, HttpManager.myOrder },
				{ R.id.my_health, HttpManager.healthknonalage } };
		for (Object[] e : entries) {
			click(more, (Integer) e[0]);
			Intent intent = shadowOf(more).getNextStartedActivity();
			if (e[1] instanceof Class) {
				assertEquals(((Class<?>) e[1]).getName(), intent.getComponent().getClassName());
			} else {
				assertEquals(FuruiWebActivity.class.getName(), intent.getComponent().getClassName());
				// The loadURL extra is host plus path without the session; the page appends it
				// when loading.
				assertEquals(HttpManager.host + e[1], intent.getStringExtra("loadURL"));
			}
		}
	}

	// ---------------------------------------------------------------- my information

	@Test
	public void myInformationShowsTheAccount() {
		MoreActivity more = more(home("13822220006", "周八"));
		click(more, R.id.my_info);
		MyInfoActivity info = next(more, MyInfoActivity.class);
		assertEquals("周八", text(info, R.id.tv_acount));
		assertEquals("13822220006", text(info, R.id.tv_mobile));
		// The registration date is today's date in yyyy-MM-dd, taken from the device clock the
		// moment the assertion runs.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(info, R.id.tv_register_time));
		assertEquals("0", text(info, R.id.tv_money));
		assertEquals("0", text(info, R.id.tv_turn_count));
		assertEquals("未开通", text(info, R.id.tv_past_time));
	}

	@Test
	public void anAlbumPictureBecomesTheAvatarAndIsShownAfterReopening() throws Exception {
		// The photo sits under external storage in DCIM/Camera, and mediaStore lists it as the
		// album's only picture.
		File photo = picture(new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera/me.png"));
		mediaStore(photo);
		MoreActivity more = more(home("13822220007", "吴九"));
		click(more, R.id.my_info);
		// The controller is kept so the info screen can be paused and resumed after the pick, as
		// happens when the user returns from the album.
		ActivityController<MyInfoActivity> infoController = Robolectric.buildActivity(MyInfoActivity.class,
				shadowOf(more).getNextStartedActivity()).setup();
		MyInfoActivity info = infoController.get();

		click(info, R.id.ly_photo);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		PhotoChooseActivity albums = next(info, PhotoChooseActivity.class);
		GridView buckets = (GridView) albums.findViewById(R.id.gridview);
		// A real row view is passed to the item click, built from the adapter for bucket 0.
		buckets.performItemClick(buckets.getAdapter().getView(0, null, buckets), 0, 0);
		Intent pick = shadowOf(albums).getNextStartedActivityForResult().intent;
		PhotoGirdActivity grid = Robolectric.buildActivity(PhotoGirdActivity.class, pick).setup().get();
		GridView pictures = (GridView) grid.findViewById(R.id.gridview);
		pictures.performItemClick(null, 0, 0);
		click(grid, R.id.bt);
		// Confirming the selection asks for a crop of the chosen file, started for a result.
		Intent crop = shadowOf(grid).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop result carries a 100 by 100 bitmap in "data"; the grid saves it to
		// InWatchApp.headPath and finishes.
		shadowOf(grid).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		assertTrue(grid.isFinishing());
		String cropped = InWatchApp.headPath;
		// Robolectric does not deliver results between activities, so the grid's result is handed
		// to the album screen by hand; the album screen then finishes too.
		shadowOf(albums).receiveResult(pick, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
		assertTrue(albums.isFinishing());
		infoController.pause().resume();

		click(info, R.id.btn_back);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Leaving the info screen with a new avatar asks whether to save it; the positive button
		// uploads.
		assertEquals("\r\n是否保存头像？\r\n", shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the upload", info::isFinishing);
		String avatar = (String) server.Server.user("13822220007").get("avatar");
		assertNotNull(avatar);
		// The stored avatar path contains "/upload/"; the part from there on is the key of the
		// uploaded bytes, which must match the cropped file exactly.
		assertArrayEquals(Files.readAllBytes(Paths.get(cropped)), store().uploads.get(avatar.substring(avatar.indexOf("/upload/"))));

		MoreActivity reopened = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// After reopening, the logged-in user's photo becomes host plus the stored path.
		waitFor("the new avatar", () -> (HttpManager.host + avatar).equals(InWatchApp.app.getLoginUser().userPhoto));
		ImageView pic = (ImageView) reopened.findViewById(R.id.my_pic);
		// getCreatedFromResId of -1 means the drawable was decoded from loaded bytes, not taken
		// from a resource such as a placeholder.
		waitFor("the avatar shown", () -> pic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
				&& shadowOf(pic.getDrawable()).getCreatedFromResId() == -1);
	}

	@Test
	public void aNewRealNameIsSavedAndShownInThePersonalCentre() {
		MoreActivity more = more(home("13822220008", "郑十"));
		click(more, R.id.my_info);
		MyInfoActivity info = next(more, MyInfoActivity.class);
		click(info, R.id.acount_layout);
		EditNameActivity edit = next(info, EditNameActivity.class);
		assertEquals("郑十", ((EditText) edit.findViewById(R.id.edit_name)).getText().toString());
		// Saving the unchanged name is refused with a toast, before any request is made.
		click(edit, R.id.iv_right);
		assertEquals("要修改的姓名和当前姓名相同", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.edit_name, "郑十一");
		click(edit, R.id.iv_right);
		waitFor("the save", edit::isFinishing);
		// The new name must reach the server's record, and a freshly built personal centre must
		// read it back.
		assertEquals("郑十一", server.Server.user("13822220008").get("realname"));

		MoreActivity reopened = Robolectric.buildActivity(MoreActivity.class).setup().get();
		assertEquals("郑十一", text(reopened, R.id.name));
	}

	// ---------------------------------------------------------------- invitations

	@Test
	public void myInvitationCodesAreListedAndOneIsShared() throws Exception {
		MoreActivity more = more(home("13822220009", "钱一"));
		click(more, R.id.my_code);
		InvitationCodeActivity codes = next(more, InvitationCodeActivity.class);
		ListView list = (ListView) codes.findViewById(R.id.lv_invitate_code);
		// Each new account holds three invitation codes; all of them start unused.
		waitFor("the codes", () -> list.getAdapter().getCount() == 3);
		assertEquals("我的邀请码：3个", text(codes, R.id.tv_has));
		assertEquals("已使用：0个", text(codes, R.id.tv_used));
		View row = list.getAdapter().getView(0, null, list);
		String code = ((TextView) row.findViewById(R.id.tv_invitate_code)).getText().toString();
		assertEquals("未使用，点击分享", ((TextView) row.findViewById(R.id.tv_code_used)).getText().toString());

		// Clicking an unused code opens a chooser wrapping a share Intent whose text contains the
		// code.
		list.performItemClick(row, 0, 0);
		Intent chooser = shadowOf(codes).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(code));
		// The server records a share time for the code; the lambda rethrows checked reflection
		// failures unchecked because the condition cannot throw them.
		waitFor("the shared mark", () -> {
			try {
				return store().inviteCodes.get(code).sharedTime > 0;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// A friend registers with it on another phone: the list then shows it used, and by whom.
		String sms = store().issueCode("13822220010", "1").code;
		// Registers the friend through a direct form POST, with the shared code as
		// invitation_code.
		post(HttpManager.eYishengApi + HttpManager.openRegister, "telphone=13822220010&verfly=" + sms
				+ "&realname=" + Uri.encode("钱二") + "&sex=1&password=friend1&invitation_code=" + code);
		// A freshly built list fetches again, so it shows the server's new usage count and the
		// friend's name.
		InvitationCodeActivity again = Robolectric.buildActivity(InvitationCodeActivity.class).setup().get();
		ListView list2 = (ListView) again.findViewById(R.id.lv_invitate_code);
		waitFor("the codes", () -> list2.getAdapter().getCount() == 3);
		assertEquals("已使用：1个", text(again, R.id.tv_used));
		View used = list2.getAdapter().getView(0, null, list2);
		assertEquals("已使用", ((TextView) used.findViewById(R.id.tv_code_used)).getText().toString());
		assertEquals("钱二", ((TextView) used.findViewById(R.id.tv_name)).getText().toString());
		// A used code only gives a toast; no share chooser starts.
		list2.performItemClick(used, 0, 0);
		assertEquals("该邀请码已被使用", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	// ---------------------------------------------------------------- settings, log out

	@Test
	public void settingsChangeThePasswordAndTheOldOneStopsWorking() throws Exception {
		MoreActivity more = more(home("13822220011", "冯一"));
		click(more, R.id.my_setting);
		SettingsActivity settings = next(more, SettingsActivity.class);
		click(settings, R.id.layout_modify_pwd);
		Dialog pwd = ShadowDialog.getLatestDialog();
		((EditText) pwd.findViewById(R.id.et_input_pwd_old)).setText("wrong1");
		((EditText) pwd.findViewById(R.id.et_input_pwd)).setText("newpass1");
		((EditText) pwd.findViewById(R.id.et_input_pwd_again)).setText("newpass2");
		// The two new passwords differ, so the app refuses before asking the server.
		pwd.findViewById(R.id.btn_nextstep).performClick();
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		((EditText) pwd.findViewById(R.id.et_input_pwd_again)).setText("newpass1");
		pwd.findViewById(R.id.btn_nextstep).performClick();
		// With matching new passwords but a wrong old one, the server refuses, and the dialog
		// stays open for another try.
		waitFor("the refusal", () -> "出错了,原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(pwd.isShowing());

		((EditText) pwd.findViewById(R.id.et_input_pwd_old)).setText(PWD);
		pwd.findViewById(R.id.btn_nextstep).performClick();
		waitFor("the change", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd.isShowing());
		// Both password checks run on the server's record, so the change must have been stored,
		// not only shown.
		assertTrue(account("13822220011").checkPassword("newpass1"));
		assertFalse(account("13822220011").checkPassword(PWD));
	}

	@Test
	public void loggingOutClosesEveryScreenAndClearsTheSession() throws Exception {
		MainActivity home = home("13822220012", "陈二");
		MoreActivity more = more(home);
		click(more, R.id.my_setting);
		SettingsActivity settings = next(more, SettingsActivity.class);
		// The token is kept before log-out, because the preferences holding it are cleared
		// afterwards.
		String session = auth();
		// The chat client must be connected before log-out for the later DISCONNECTED check to
		// prove anything.
		assertTrue(RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus()
				!= RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED);

		click(settings, R.id.exit_btn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(settings, LoginActivity.class);
		// Log-out must finish every screen on the back stack, not only the settings screen.
		assertTrue(home.isFinishing() && more.isFinishing() && settings.isFinishing());
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getAll().isEmpty());
		assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
				RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus());
		// The server ends the session asynchronously, so the old token is polled until the store
		// no longer knows it.
		waitFor("the session to end", () -> {
			try {
				return store().userByToken(session) == null;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});

		// Building the entry screen after log-out, with no stored session, must lead to the login
		// screen again.
		Robolectric.buildActivity(com.galriza.app.activity.InHealthLeadActivity.class).setup();
		next(settings, LoginActivity.class);
	}

	@Test
	public void aPageLandingOnTheLoginAddressLogsOut() {
		MainActivity home = home("13822220013", "褚三");
		click(home, R.id.rl_msg);
		FuruiWebActivity page = next(home, FuruiWebActivity.class);
		// A page landing on the login address means the server ended the session; the check runs
		// in the page-start callback fired on the next line.
		web(page).loadUrl(HttpManager.host + "/index.php/account/login");
		pageStarted(page);
		AlertDialog expired = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("\r\n您的登陆已经失效，为了您的账户安全，请您重新登陆。\r\n", shadowOf(expired).getMessage().toString());
		expired.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		next(page, LoginActivity.class);
		assertTrue(home.isFinishing() && page.isFinishing());
		// Confirming clears the stored token and finishes both the page and home.
		assertEquals("", auth());
	}

	@Test
	public void settingsCheckForANewVersionAndContactUs() {
		MoreActivity more = more(home("13822220014", "卫四"));
		click(more, R.id.my_setting);
		SettingsActivity settings = next(more, SettingsActivity.class);
		// The installed version reads 1.0, and the server has no newer release yet, hence the
		// up-to-date toast.
		assertEquals("当前版本1.0", text(settings, R.id.tv_present_version));
		click(settings, R.id.update_version);
		waitFor("the answer", () -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

		// Once a newer release exists, the same button shows a dialog whose title ends in its
		// version name.
		server.Server.publishRelease(2, "1.1", "新版本");
		click(settings, R.id.update_version);
		waitFor("the offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()).endsWith("1.1"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the download service start that the positive button posted to the main
		// looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(com.galriza.app.service.DownloadService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		click(settings, R.id.connect_us);
		Dialog contact = ShadowDialog.getLatestDialog();
		assertEquals("联系我们", ((TextView) contact.findViewById(R.id.tv_title)).getText().toString());
		contact.findViewById(R.id.chat).performClick();
		Intent chat = shadowOf(settings).getNextStartedActivity();
		// The chat Intent's data carries targetId 2000 as a query parameter, and starting it
		// closes the contact dialog.
		assertEquals("2000", chat.getData().getQueryParameter("targetId"));
		assertFalse(contact.isShowing());
	}

	// ---------------------------------------------------------------- server pages

	@Test
	public void eachPageGetsTheRightButtonItNeeds() throws Exception {
		MainActivity home = home("13822220015", "蒋五");
		click(home, R.id.rl_msg);
		FuruiWebActivity messages = next(home, FuruiWebActivity.class);
		// The messages page shows its right button only after the page-start callback; its first
		// action marks all read and reloads once.
		pageStarted(messages);
		TextView right = (TextView) messages.findViewById(R.id.iv_right);
		assertEquals(View.VISIBLE, right.getVisibility());
		assertEquals("全标已读", right.getText().toString());
		right.performClick();
		waitFor("the reload", () -> shadowOf(web(messages)).getReloadInvocations() == 1);
		// Only this account's messages must be read; messages of other users in the shared store
		// are skipped.
		for (server.Store.Message m : store().messages)
			assertTrue(m.uid != account("13822220015").uid || m.read);
		// A new home screen fetches the unread count again, and with no unread messages the badge
		// is hidden.
		MainActivity back = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the badge to go", () -> back.findViewById(R.id.msg_icon).getVisibility() == View.GONE);

		click(home, R.id.study);
		FuruiWebActivity knowledge = next(home, FuruiWebActivity.class);
		pageStarted(knowledge);
		assertEquals("订阅", text(knowledge, R.id.iv_right));
		click(knowledge, R.id.iv_right);
		// On the knowledge page the right button loads the subscribe page, with the session
		// appended.
		assertEquals(withAuth(HttpManager.host + "/index.php/article/subscribe"), loaded(knowledge));

		((ListView) home.findViewById(R.id.artical)).performItemClick(null, 0, 0);
		FuruiWebActivity article = next(home, FuruiWebActivity.class);
		pageStarted(article);
		assertEquals("分享", text(article, R.id.iv_right));
		click(article, R.id.iv_right);
		// On an article the share button asks the page for its description through a javascript:
		// call.
		assertEquals("javascript:getArticleDesc()", loaded(article));

		Intent ad = new Intent(home, FuruiWebActivity.class).putExtra("loadURL", HttpManager.host + "/index.php/ad/view/id/1");
		FuruiWebActivity advert = Robolectric.buildActivity(FuruiWebActivity.class, ad).setup().get();
		pageStarted(advert);
		click(advert, R.id.iv_right);
		Intent share = shadowOf(advert).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// An advert's share link carries no session, only the device, version and is_share
		// parameters.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(HttpManager.host + "/index.php/ad/view/id/1?device=android&android_version=1.0&is_share=1"));

		FuruiWebActivity quota = Robolectric.buildActivity(FuruiWebActivity.class, new Intent(home, FuruiWebActivity.class)
				.putExtra("loadURL", HttpManager.host + "/ncdCase/caseItem?ncd_id=28")).setup().get();
		pageStarted(quota);
		assertEquals("添加", text(quota, R.id.iv_right));
		click(quota, R.id.iv_right);
		// A case page with an ncd_id gets an add button that calls the page's addNcdItem.
		assertEquals("javascript:addNcdItem()", loaded(quota));

		FuruiWebActivity signin = Robolectric.buildActivity(FuruiWebActivity.class,
				new Intent(home, FuruiWebActivity.class).putExtra("loadURL", HttpManager.host + HttpManager.h5_signin)).setup().get();
		WebView w = web(signin);
		// The sign-in page hides the right button in onPageFinished instead of onPageStarted.
		shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, signin.findViewById(R.id.iv_right).getVisibility());
	}

	@Test
	public void aPageTakesAPictureWithTheCameraAndGetsItsAddress() throws Exception {
		// No album pictures; the provider is still needed for the camera's file to be handed back
		// through call().
		mediaStore();
		MainActivity home = home("13822220016", "沈六");
		click(home, R.id.study);
		FuruiWebActivity page = next(home, FuruiWebActivity.class);
		ZybJsInterface me = (ZybJsInterface) shadowOf(web(page)).getJavascriptInterface("me");
		me.selectImage();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// The camera is started for a result with EXTRA_OUTPUT set; writing a PNG to that path
		// does the camera's part.
		Intent camera = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(output.getPath()));
		// A camera given EXTRA_OUTPUT returns no data Intent, so the result carries null.
		shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);

		waitFor("the picture's address", () -> loaded(page).startsWith("javascript:getImagePath("));
		// Strips the "javascript:getImagePath('" prefix and the two trailing characters "')" to
		// leave the uploaded picture's full address.
		String url = loaded(page).substring("javascript:getImagePath('".length(), loaded(page).length() - 2);
		assertTrue(url.startsWith(HttpManager.host + "/upload/consultation/"));
		// The upload key is the address without the host, under /upload/consultation/.
		assertNotNull(store().uploads.get(url.substring(HttpManager.host.length())));
	}

	@Test
	public void aPageRecordsAVoiceAndGetsItsAddress() throws Exception {
		MainActivity home = home("13822220017", "韩七");
		click(home, R.id.study);
		FuruiWebActivity page = next(home, FuruiWebActivity.class);
		ZybJsInterface me = (ZybJsInterface) shadowOf(web(page)).getJavascriptInterface("me");
		me.showAudioDialog();
		View mic = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		long down = SystemClock.uptimeMillis();
		// Pressing the microphone view starts recording and shows a toast; the coordinates play no
		// part.
		mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("开始录音", ShadowToast.getTextOfLatestToast());
		// The microphone writes what it hears into the recorder's file.
		Field f = MediaRecorderUtils.class.getDeclaredField("recorder");
		f.setAccessible(true);
		String file = shadowOf((android.media.MediaRecorder) f.get(MediaRecorderUtils.getInstance())).getOutputPath();
		byte[] voice = "#!AMR\n voice".getBytes();
		Files.write(Paths.get(file), voice);
		// Holds the button 1.6 seconds of real time; the up event's time is taken after the sleep,
		// so the gesture really lasts that long.
		Thread.sleep(1600);
		mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals("录音结束", ShadowToast.getTextOfLatestToast());

		waitFor("the voice's address", () -> loaded(page).startsWith("javascript:addAudio("));
		// The bridge call escapes slashes as in JSON; unescaping them first lets the path be found
		// by plain text.
		String call = loaded(page).replace("\\/", "/");
		// The relative path is the text between the first `,"` and the following `",'`, that is
		// the second argument of addAudio.
		String relative = call.substring(call.indexOf(",\"") + 2, call.indexOf("\",'"));
		assertTrue(relative.startsWith("/upload/audio/"));
		// The uploaded bytes must equal exactly what was written into the recorder's file.
		assertArrayEquals(voice, store().uploads.get(relative));
		assertTrue(call.startsWith("javascript:addAudio(\"" + HttpManager.host + relative + "\""));
	}

	@Test
	public void aPageRefreshesTheUserSharesOpensScreensAndFinishes() throws Exception {
		MainActivity home = home("13822220018", "杨八");
		click(home, R.id.study);
		FuruiWebActivity page = next(home, FuruiWebActivity.class);
		ZybJsInterface me = (ZybJsInterface) shadowOf(web(page)).getJavascriptInterface("me");

		account("13822220018").creditTotal = 20;
		// The bridge takes the server's user record as Base64 JSON and must copy its credits, 20
		// here, into the logged-in user.
		me.refreshUserInfo(base64(new JSONObject(server.Server.user("13822220018")).toString()));
		assertEquals(20, InWatchApp.app.getLoginUser().credit_total);

		me.startUmengShare(base64("{\"title\":\"好文\",\"content\":\"分享给你\",\"url\":\"" + HttpManager.host + "/index.php/article/view/id/1\"}"));
		Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The share text joins title, content and link with newlines; the link gains device and
		// is_share but no session.
		assertEquals("好文\n分享给你\n" + HttpManager.host + "/index.php/article/view/id/1?device=android&is_share=1",
				share.getStringExtra(Intent.EXTRA_TEXT));

		me.jumpAskListActivity("1");
		assertEquals(AskListActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// The bridge opens an activity by action; the boolean asks for a result, and the Base64
		// JSON's keys become string extras.
		me.startActivity("com.galriza.app.userinfo", true, base64("{\"from\":\"page\"}"));
		Intent open = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals("page", open.getStringExtra("from"));
		assertEquals(MoreActivity.class.getName(), page.getPackageManager().resolveActivity(open, 0).activityInfo.name);
		// Opening a screen this way also finishes the page itself.
		assertTrue(page.isFinishing());

		FuruiWebActivity other = Robolectric.buildActivity(FuruiWebActivity.class,
				new Intent(home, FuruiWebActivity.class).putExtra("loadURL", HttpManager.host + HttpManager.myinfo)).setup().get();
		((ZybJsInterface) shadowOf(web(other)).getJavascriptInterface("me")).finishWebActivity();
		assertTrue(other.isFinishing());
	}

	// ---------------------------------------------------------------- articles, the FAQ, a full-screen picture

	@Test
	public void anArticleLinkOpensInAChildPageAndOtherLinksStay() {
		MainActivity home = home("13822220019", "朱九");
		click(home, R.id.study);
		FuruiWebActivity page = next(home, FuruiWebActivity.class);
		WebView w = web(page);
		String list = w.getUrl();
		String article = HttpManager.host + "/index.php/article/view/id/3";
		// Returning true means the WebView does not load the article itself; the article opens in
		// a child page, which appends the session.
		assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, article));
		WebSonActivity child = next(page, WebSonActivity.class);
		assertEquals(withAuth(article), loaded(child));
		pageStarted(child);
		assertEquals("分享", text(child, R.id.iv_right));

		String subscribe = HttpManager.host + "/index.php/article/subscribe";
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, subscribe);
		// Any other link loads in the same WebView without the session, sending the previous
		// page's address as Referer.
		assertEquals(subscribe, loaded(page));
		assertEquals(list, shadowOf(w).getLastAdditionalHttpHeaders().get("Referer"));
	}

	@Test
	public void theFaqPageOpens() {
		UserWebViewActivity faq = Robolectric.buildActivity(UserWebViewActivity.class).setup().get();
		assertEquals("常见问题", text(faq, R.id.tv_title));
		WebView w = web(faq);
		assertEquals("http://api.example/site/faq", shadowOf(w).getLastLoadedUrl());
		// a slow page, started twice by a redirect: after ten seconds the loading dialog closes
		// and no loading timer is left running
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		shadowOf(w).getWebViewClient().onPageStarted(w, w.getUrl(), null);
		// Two starts in a row happen on a redirect; the wait also proves the second start left no
		// timer thread behind.
		shadowOf(w).getWebViewClient().onPageStarted(w, w.getUrl(), null);
		waitFor("the loading dialog to close", () -> !ShadowDialog.getLatestDialog().isShowing()
				&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-") && !before.contains(t)));
		shadowOf(w).getWebViewClient().onPageFinished(w, w.getUrl());
		// After the page finishes, the WebView is visible and the notice layout is hidden.
		assertEquals(View.VISIBLE, w.getVisibility());
		assertEquals(View.GONE, faq.findViewById(R.id.notice_layout).getVisibility());
	}

	@Test
	public void aPictureShowsFullScreenAndATapClosesIt() {
		ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ImageShowActivity.class).putExtra("remote_url", HttpManager.host + "/static/article1.png")).setup().get();
		ImageView photo = (ImageView) show.findViewById(R.id.photoview);
		// The picture is loaded from the server; a resource id of -1 means decoded bytes, not a
		// placeholder.
		waitFor("the picture", () -> photo.getDrawable() != null && shadowOf(photo.getDrawable()).getCreatedFromResId() == -1);
		// A single tap on the full-screen picture finishes the activity.
		photo.performClick();
		assertTrue(show.isFinishing());
	}
}
