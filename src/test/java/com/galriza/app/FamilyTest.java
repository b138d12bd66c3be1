/*
 * Exercises the family grid and the member screens under Robolectric, then checks the outcome by
 * posting to the server's familyList with the logged-in user's auth. Screens started for a result
 * are built by hand from the recorded intent, and their results are handed back with
 * receiveResult, so addAdult, addChild and pickFromAlbum chain several activities in a fixed
 * order. MediaStoreFake is registered for the media authority on each test instance, giving camera
 * output and the album screens a provider to use. Grid helpers idle the main looper before reading
 * cells. The add cell is the grid's last cell, so it sits at names.size() - 1.
 */
package com.galriza.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.PhotoChooseActivity;
import com.galriza.app.activity.PhotoGirdActivity;
import com.galriza.app.activity.RegisterOrFindPwdActivity;
import com.galriza.app.data.common.model.Family;
import com.galriza.app.moreui.activity.AddMemberActivity;
import com.galriza.app.moreui.activity.EditFamilyActivity;
import com.galriza.app.moreui.activity.MemberUpdateActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.newui.activity.EditChildActivity;
import com.galriza.app.newui.activity.FamilyActivity;
import com.galriza.app.newui.activity.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** See, add, edit and remove family members. */
public class FamilyTest extends AppTestCase {

	/**
	 * The logged-in account and the adult account that gets added to its family.
	 */
	private static final String ME = "13811120001", DAD = "13811120002";

	/**
	 * Registering the provider in a field initializer gives each test its own picture list. The
	 * instance is kept so the test can add files and map camera URIs to them.
	 */
	private final MediaStoreFake media = Robolectric.setupContentProvider(MediaStoreFake.class, MediaStore.AUTHORITY);

	// ---------------------------------------------------------------- jobs

	@Test
	public void myFamilyShowsMeTheMembersAndTheAddCell() throws Exception {
		// The adult must exist before he can be added, so he is registered before the test's own
		// account logs in.
		registerDad();
		FamilyActivity family = openFamily(ME, "小明").get();
		// A new account shows only itself and the add cell.
		assertEquals(Arrays.asList("小明", "添加家人"), names(family));
		assertEquals(R.drawable.case_add_normal, picture(family, 1));

		addAdult(family, DAD, "dadpass");
		addChild(family, "小红", false);
		assertEquals(Arrays.asList("小明", "王大山", "小红", "添加家人"), names(family));
		// Members with no photo get defaults by kind: the adult a man's picture, the girl a girl's
		// picture.
		assertEquals(R.drawable.petient_default_man_photo, picture(family, 1));
		assertEquals(R.drawable.child_default_girl, picture(family, 2));

		// Tapping one's own photo opens the web page for NcdList.
		click(cell(family, 0), R.id.my_pic);
		assertEquals(HttpManager.host + "/patient/NcdList", opened(FuruiWebActivity.class).getStringExtra("loadURL"));
		click(cell(family, 1), R.id.my_pic);
		// A member's photo opens a page keyed by that member's server user_id.
		assertEquals(HttpManager.host + "/patient/AssosiateUser/?patient_id=" + member(ME, DAD).getString("user_id"),
				opened(FuruiWebActivity.class).getStringExtra("loadURL"));
	}

	@Test
	public void anAdultIsAddedByHisAccountAndPassword() throws Exception {
		registerDad();
		FamilyActivity family = openFamily(ME, "小明").get();
		addAdult(family, DAD, "dadpass");
		assertEquals("添加成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("小明", "王大山", "添加家人"), names(family));
		// An adult added by account is stored with is_child "0".
		assertEquals("0", member(ME, DAD).getString("is_child"));
	}

	@Test
	public void aChildIsAddedWithACameraPhoto() throws Exception {
		FamilyActivity family = openFamily(ME, "小明").get();
		File photo = addChild(family, "小红", true);
		assertEquals(Arrays.asList("小明", "小红", "添加家人"), names(family));
		// getCreatedFromResId gives -1 once the drawable comes from the downloaded photo instead
		// of a resource.
		waitFor("the child's photo", () -> picture(family, 1) == -1);

		JSONObject child = members(ME).getJSONObject(0);
		assertEquals("1", child.getString("is_child"));
		// The gender chosen through ly_fmail is stored as "2".
		assertEquals("2", child.getString("gender"));
		// pickBirth's month is zero-based, so (2018, 4, 6) is stored as "2018-05-06".
		assertEquals("2018-05-06", child.getString("birth"));
		// The avatar the server serves is exactly the cropped file.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), get(child.getString("avatar")));
	}

	@Test
	public void aChildIsEditedOnItsOwnScreen() throws Exception {
		// The controller is kept so the grid can later be paused and resumed.
		ActivityController<FamilyActivity> fc = openFamily(ME, "小明");
		FamilyActivity family = fc.get();
		addChild(family, "小红", false);

		// A child's cell opens its own edit screen, not a web page.
		click(cell(family, 1), R.id.my_pic);
		ActivityController<EditChildActivity> ec = start(EditChildActivity.class);
		EditChildActivity edit = ec.get();
		assertEquals("小红", text(edit, R.id.name));
		// The age field shows the stored birth date.
		assertEquals("2018-05-06", text(edit, R.id.age));
		type(edit, R.id.name, "小丽");
		// ly_mail switches the gender, which the server later reports as "1".
		click(edit, R.id.ly_mail);
		File photo = pickFromAlbum(ec);
		click(edit, R.id.commit_btn);
		waitFor("the change", edit::isFinishing);
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

		// The grid reloads on resume, which is why the new name appears only after pause and
		// resume.
		fc.pause().resume();
		waitFor("the new name", () -> names(family).contains("小丽"));
		assertEquals(Arrays.asList("小明", "小丽", "添加家人"), names(family));
		JSONObject child = members(ME).getJSONObject(0);
		assertEquals("1", child.getString("gender"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), get(child.getString("avatar")));
	}

	@Test
	public void aMemberIsRemovedInEditModeAndStaysGoneAfterARefresh() throws Exception {
		registerDad();
		FamilyActivity family = openFamily(ME, "小明").get();
		addAdult(family, DAD, "dadpass");

		// iv_right toggles edit mode, and a member cell's icon then removes that member.
		click(family, R.id.iv_right);
		click(cell(family, 1), R.id.icon);
		// Two names are left: the account itself and the add cell.
		waitFor("the removal", () -> names(family).size() == 2);
		assertEquals("解除绑定成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, members(ME).length());

		ViewGroup pull = (ViewGroup) family.findViewById(R.id.family_gridview);
		pullDown(pull);
		// The pull container's first child is its header, which shows the refreshing text until
		// the reload ends.
		TextView header = (TextView) pull.getChildAt(0);
		assertEquals("正在刷新...", header.getText().toString());
		waitFor("the refresh", () -> header.getVisibility() == View.GONE);
		assertEquals(Arrays.asList("小明", "添加家人"), names(family));
	}

	@Test
	public void theOlderFamilyScreensRemoveAndAdd() throws Exception {
		registerDad();
		FamilyActivity family = openFamily(ME, "小明").get();
		addAdult(family, DAD, "dadpass");
		// The older edit screen takes Family objects, so one is built by hand with the member's
		// server id.
		Family dad = new Family();
		dad.setId(member(ME, DAD).getString("user_id"));
		dad.setName("王大山");
		dad.setGender("1");

		// The list is passed as a serializable ArrayList under "family".
		EditFamilyActivity edit = Robolectric.buildActivity(EditFamilyActivity.class,
				new Intent().putExtra("family", new ArrayList<Family>(Arrays.asList(dad)))).setup().get();
		GridView grid = (GridView) edit.findViewById(R.id.listview);
		assertEquals("王大山", ((TextView) grid.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// Deleting asks for confirmation, with the member's name in the message.
		click(grid.getChildAt(0), R.id.del);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定将王大山从家人列表中移除吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the removal", () -> grid.getAdapter().getCount() == 0);
		assertEquals(0, members(ME).length());

		click(edit, R.id.add_case);
		ShadowActivity.IntentForResult add = forResult(edit);
		assertEquals(AddMemberActivity.class.getName(), add.intent.getComponent().getClassName());
		// A result code of 200 from the add screen makes the older edit screen finish with the
		// same code.
		shadowOf(edit).receiveResult(add.intent, 200, null);
		assertTrue(edit.isFinishing());
		assertEquals(200, shadowOf(edit).getResultCode());

		MemberUpdateActivity update = Robolectric.buildActivity(MemberUpdateActivity.class).setup().get();
		// The screen is built with no extras, and its texts are gathered from the whole view tree
		// to find its title.
		assertTrue(texts(update.getWindow().getDecorView()).contains("编辑成员"));
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void anAdultNeedsHisRightPasswordAndCannotBeMe() throws Exception {
		registerDad();
		FamilyActivity family = openFamily(ME, "小明").get();
		// With no members yet, cell 1 is the add cell.
		click(cell(family, 1), R.id.my_pic);
		AddMemberActivity add = next(family, AddMemberActivity.class);
		type(add, R.id.acount, DAD);
		type(add, R.id.pwd, "wrong1");
		click(add, R.id.commit_btn);
		waitFor("the refusal", () -> "添加失败！账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		type(add, R.id.acount, ME);
		click(add, R.id.commit_btn);
		// Adding one's own account is refused at once, with no wait, and the screen stays open.
		assertEquals("不能添加自己", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertEquals(0, members(ME).length());
	}

	@Test
	public void editModeShowsDeleteIconsOnMembersOnly() throws Exception {
		registerDad();
		FamilyActivity family = openFamily(ME, "小明").get();
		addAdult(family, DAD, "dadpass");
		TextView right = (TextView) family.findViewById(R.id.iv_right);

		click(family, R.id.iv_right);
		assertEquals("保存", right.getText().toString());
		// The delete icon shows only on the member's cell, not on the account's own cell or on the
		// add cell.
		assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE), icons(family));
		assertEquals(R.drawable.icon_delete, shadowOf(((ImageView) cell(family, 1).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());

		// A second tap leaves edit mode and hides every icon.
		click(family, R.id.iv_right);
		assertEquals("编辑", right.getText().toString());
		assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), icons(family));
	}

	@Test
	public void anAdultHasOneChildOnly() throws Exception {
		FamilyActivity family = openFamily(ME, "小明").get();
		addChild(family, "小红", false);
		// After one child, cell 2 is the add cell.
		click(cell(family, 2), R.id.my_pic);
		AddMemberActivity add = next(family, AddMemberActivity.class);
		click(add, R.id.add_child);
		type(add, R.id.name, "小刚");
		// Month 0 is January, so the second child is born 2019-01-01.
		pickBirth(add, 2019, 0, 1);
		click(add, R.id.commit_btn);
		waitFor("the refusal", () -> "添加失败！每名成人仅可添加一个儿童".equals(ShadowToast.getTextOfLatestToast()));
		// The server refuses, and the family still has one member.
		assertEquals(1, members(ME).length());
	}

	// ---------------------------------------------------------------- helpers

	/** Registers the adult to be added (with the second seeded invitation code) through the register screen. */
	private static void registerDad() {
		LoginActivity login = openLogin();
		click(login, R.id.tv_register);
		// The register screen is built from the started intent, not the result queue.
		RegisterOrFindPwdActivity reg = start(RegisterOrFindPwdActivity.class).get();
		type(reg, R.id.phone, DAD);
		type(reg, R.id.code, requestCode(reg, R.id.sendCode, DAD));
		type(reg, R.id.name, "王大山");
		type(reg, R.id.pwd, "dadpass");
		type(reg, R.id.comfirepwd, "dadpass");
		// Dad registers with a different invitation code from the one the AppTestCase register()
		// call receives.
		type(reg, R.id.et_invitate_code, "ZYB002");
		click(reg, R.id.btn_nextstep);
		// The screen finishes once registration succeeds.
		waitFor("registration", reg::isFinishing);
	}

	/** Registers and logs in, then opens the family grid from home's rl_case and waits for it. */
	private static ActivityController<FamilyActivity> openFamily(String phone, String name) {
		LoginActivity login = openLogin();
		register(login, phone, name, "secret1");
		MainActivity home = next(login, MainActivity.class);
		click(home, R.id.rl_case);
		// The family grid is started asynchronously, so the test waits for the start to be
		// recorded.
		waitFor("the family grid", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		ActivityController<FamilyActivity> fc = start(FamilyActivity.class);
		// The add cell appears only once the member list has loaded.
		waitFor("the family list", () -> names(fc.get()).contains("添加家人"));
		return fc;
	}

	/** The add cell → AddMemberActivity → an adult's account → back to the grid (result 200). */
	private static void addAdult(FamilyActivity family, String account, String pwd) {
		int before = names(family).size();
		// The last cell is the add cell.
		click(cell(family, before - 1), R.id.my_pic);
		ShadowActivity.IntentForResult request = forResult(family);
		AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, request.intent).setup().get();
		type(add, R.id.acount, account);
		type(add, R.id.pwd, pwd);
		click(add, R.id.commit_btn);
		waitFor("the member to be added", add::isFinishing);
		// Only the result code is handed back, with no data. The grid reloads on receiving it.
		shadowOf(family).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
		waitFor("the grid", () -> names(family).size() == before + 1);
	}

	/** The add cell → a girl born 2018-05-06, with a camera photo when asked → back to the grid. */
	private File addChild(FamilyActivity family, String name, boolean withPhoto) throws Exception {
		int before = names(family).size();
		click(cell(family, before - 1), R.id.my_pic);
		ShadowActivity.IntentForResult request = forResult(family);
		AddMemberActivity add = Robolectric.buildActivity(AddMemberActivity.class, request.intent).setup().get();
		click(add, R.id.add_child);
		type(add, R.id.name, name);
		// ly_fmail picks the girl's gender.
		click(add, R.id.ly_fmail);
		pickBirth(add, 2018, 4, 6);
		File photo = null;
		if (withPhoto) {
			// The photo button opens a popup, and its camera item starts a capture for a result.
			click(add, R.id.add_head_photo);
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
			ShadowActivity.IntentForResult camera = forResult(add);
			assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
			// The capture's EXTRA_OUTPUT is a media URI. Its id, counted from 1, selects the file
			// the provider registered.
			File shot = media.file(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
			Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
			// A real 300×300 JPEG is written there, as a camera would.
			try (OutputStream out = new FileOutputStream(shot)) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			// A successful capture makes the screen request a crop of that file.
			shadowOf(add).receiveResult(camera.intent, Activity.RESULT_OK, null);
			ShadowActivity.IntentForResult crop = forResult(add);
			assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
			assertEquals(Uri.fromFile(shot), crop.intent.getData());
			// The crop returns a 100×100 bitmap as the "data" extra, and the screen saves it under
			// RotaedImages.
			shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK,
					new Intent().putExtra("data", Bitmap.createScaledBitmap(picture, 100, 100, false)));
			File[] crops = new File(Environment.getExternalStorageDirectory(), "GalriZa/RotaedImages").listFiles();
			// The last file listed there is taken as the saved crop.
			photo = crops[crops.length - 1];
		}
		click(add, R.id.commit_btn);
		waitFor("the child to be added", add::isFinishing);
		shadowOf(family).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
		waitFor("the grid", () -> names(family).size() == before + 1);
		return photo;
	}

	/** The photo → the album list → its one album → the picture → crop → back, through InWatchApp.headPath. */
	private File pickFromAlbum(ActivityController<EditChildActivity> ec) throws Exception {
		click(ec.get(), R.id.add_head_photo);
		PhotoChooseActivity before = Robolectric.buildActivity(PhotoChooseActivity.class, forResult(ec.get()).intent).setup().get();
		// With no pictures registered yet, the album screen lists nothing.
		assertEquals(0, ((GridView) before.findViewById(R.id.gridview)).getAdapter().getCount());
		click(before, R.id.btn_back);
		File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/IMG_0001.jpg");
		picture.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registering the new JPEG makes the next query list one album, Camera.
		media.add(picture);

		click(ec.get(), R.id.add_head_photo);
		ShadowActivity.IntentForResult choose = forResult(ec.get());
		PhotoChooseActivity albums = Robolectric.buildActivity(PhotoChooseActivity.class, choose.intent).setup().get();
		GridView list = (GridView) albums.findViewById(R.id.gridview);
		// Idling lays out the grid so its first child exists to click.
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(list.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult open = forResult(albums);
		PhotoGirdActivity pictures = Robolectric.buildActivity(PhotoGirdActivity.class, open.intent).setup().get();
		GridView grid = (GridView) pictures.findViewById(R.id.gridview);
		shadowOf(Looper.getMainLooper()).idle();
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// bt confirms the chosen picture and requests a crop of its file.
		click(pictures, R.id.bt);
		ShadowActivity.IntentForResult crop = forResult(pictures);
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		shadowOf(pictures).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
		// headPath is read before the edit screen resumes, because it is empty after the resume,
		// as checked below.
		File cropped = new File(InWatchApp.headPath);
		// Each result is passed up one screen: the pictures screen to the albums screen, then the
		// albums screen to the edit screen.
		shadowOf(albums).receiveResult(open.intent, shadowOf(pictures).getResultCode(), shadowOf(pictures).getResultIntent());
		assertTrue(albums.isFinishing());
		shadowOf(ec.get()).receiveResult(choose.intent, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
		ec.pause().resume();
		assertEquals("", InWatchApp.headPath);
		return cropped;
	}

	private static void pickBirth(Activity a, int year, int month, int day) {
		click(a, R.id.age);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month, day);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the chosen date reach the screen's field.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Builds the next screen started (checking its class) and keeps its controller. */
	private static <T extends Activity> ActivityController<T> start(Class<T> cls) {
		// Waits for a start to be recorded, then checks its class before building. setup runs
		// create through resume.
		waitFor(cls.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Takes the next screen started for a result from both of Robolectric's queues. */
	private static ShadowActivity.IntentForResult forResult(Activity from) {
		// The start is recorded in both the application's queue and the activity's. Draining the
		// application's queue keeps later peeks from seeing it again.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return shadowOf(from).getNextStartedActivityForResult();
	}

	private static Intent opened(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static GridView grid(FamilyActivity family) {
		// The pull-to-refresh view wraps the grid, so the grid is found among its children.
		ViewGroup pull = (PullToRefreshGridView) family.findViewById(R.id.family_gridview);
		for (int i = 0; i < pull.getChildCount(); i++)
			if (pull.getChildAt(i) instanceof GridView)
				return (GridView) pull.getChildAt(i);
		throw new AssertionError("no grid");
	}

	private static View cell(FamilyActivity family, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = grid(family);
		// Child views cover only the visible positions, so the position is shifted by the first
		// visible one.
		return grid.getChildAt(position - grid.getFirstVisiblePosition());
	}

	private static void click(View parent, int id) {
		parent.findViewById(id).performClick();
	}

	/** The names the grid shows, in order. */
	private static List<String> names(FamilyActivity family) {
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = grid(family);
		List<String> names = new ArrayList<>();
		// Only laid-out children are read, so names lists the visible cells.
		for (int i = 0; i < grid.getChildCount(); i++)
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
		return names;
	}

	private static List<Integer> icons(FamilyActivity family) {
		List<Integer> icons = new ArrayList<>();
		for (int i = 0; i < names(family).size(); i++)
			icons.add(cell(family, i).findViewById(R.id.icon).getVisibility());
		return icons;
	}

	private static int picture(FamilyActivity family, int position) {
		// Returns the drawable's resource id, or -1 when the image came from a bitmap.
		return shadowOf(((ImageView) cell(family, position).findViewById(R.id.my_pic)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Collects the text of every TextView in the tree, depth first.
	 */
	private static List<String> texts(View v) {
		List<String> texts = new ArrayList<>();
		if (v instanceof TextView)
			texts.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return texts;
	}

	/** A pull down by 400 px on the pull-to-refresh view. */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		// The drag starts at y = 10 and ends at y = 410, a pull of 400 px, with one stop at 200.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 410, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 410, 0));
	}

	// ---------------------------------------------------------------- the server's side

	/** familyList of the account, asked of the stand-in server as the app asks it. */
	private static JSONArray members(String phone) throws Exception {
		String auth = RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
		// The stored auth belongs to the logged-in user, so the test checks that user is the
		// expected account.
		assertEquals(phone, InWatchApp.app.getLoginUser().mobile);
		HttpURLConnection c = (HttpURLConnection) new URL(HttpManager.host + HttpManager.familyList).openConnection();
		// setDoOutput turns the request into a POST with a form body carrying the auth.
		c.setDoOutput(true);
		c.getOutputStream().write(("auth=" + URLEncoder.encode(auth, "UTF-8")).getBytes("UTF-8"));
		JSONObject reply = new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
		// The members sit under data.myFamily in the reply.
		return reply.getJSONObject("data").getJSONArray("myFamily");
	}

	private static JSONObject member(String me, String phone) throws Exception {
		JSONArray list = members(me);
		for (int i = 0; i < list.length(); i++)
			if (phone.equals(list.getJSONObject(i).getString("username")))
				return list.getJSONObject(i);
		throw new AssertionError(phone + " is not in the family");
	}

	private static byte[] get(String url) throws Exception {
		return read(new URL(url).openConnection().getInputStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		// Reads until read returns no more bytes, then closes the stream.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- the device

	/**
	 * The device's media store, which the host lacks: it takes in the files it is asked to scan
	 * (as Android does for a camera's file output) and lists them as the picture library.
	 */
	public static class MediaStoreFake extends ContentProvider {
		/**
		 * A picture's position in this list, plus 1, is its media id.
		 */
		private final List<File> pictures = new ArrayList<>();

		void add(File picture) {
			pictures.add(picture);
		}

		File file(Uri uri) {
			// The URI's id counts from 1, so id 1 is the first registered file.
			return pictures.get((int) ContentUris.parseId(uri) - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			if ("scan_file".equals(method)) {
				add(new File(arg));
				// The returned URI's id is the new list size, which is the index of the file just
				// added plus 1.
				out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pictures.size()));
			}
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor rows = new MatrixCursor(projection);
			// Rows come newest first. For example, DCIM/Camera/IMG_0001.jpg added first gives _ID
			// "1", its path as DATA, the hash of its folder path as BUCKET_ID, and "Camera" for
			// any other column asked for.
			for (int i = pictures.size() - 1; i >= 0; i--) {
				File f = pictures.get(i);
				Object[] row = new Object[projection.length];
				for (int k = 0; k < projection.length; k++)
					row[k] = projection[k].equals(MediaStore.Images.Media._ID) ? String.valueOf(i + 1)
							: projection[k].equals(MediaStore.Images.Media.DATA) ? f.getPath()
							: projection[k].equals(MediaStore.Images.Media.BUCKET_ID) ? String.valueOf(f.getParent().hashCode())
							: f.getParentFile().getName();
				rows.addRow(row);
			}
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return "image/*";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Only call and query are served here; insert, delete and update throw.
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new UnsupportedOperationException();
		}
	}
}
