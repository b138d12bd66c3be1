/*
 * Drives the doctor-finding screens under Robolectric. Each test places the simulated device with
 * placeDevice, opens the doctor list through openDoctors or its own path, and checks rows, map
 * markers, dialogs, toasts and the results handed back between screens. placeDevice has to run
 * before a screen asks for a location, because it sets both the geocoder's answer and the GPS fix.
 * The @Before step clears LBSUtils' static field so no location helper carries over between tests.
 * openDoctors also stores the service pack screen in pack, which
 * aChosenDoctorGoesBackToTheServicePack uses to receive the list's result.
 */
package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.MapView;
import com.galriza.app.activity.AloneDoctorActivity;
import com.galriza.app.activity.DoctorInfoDetailActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.SelectedAddressActivity;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.moreui.activity.MyDoctorInfoActivity;
import com.galriza.app.moreui.activity.OverlayMapActivity;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.newui.activity.ServicePackActivity;
import com.galriza.app.utils.LBSUtils;
import com.gartenix.lib.util.ValueStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Find doctors by location, area, name and map; choose one; my doctor's details. */
public class DoctorTest extends AppTestCase {

	/**
	 * The account that openDoctors and registered() create, and the one the waiting order is added
	 * for.
	 */
	private static final String PHONE = "13811120001";

	/** A fresh process: the app's location helper is made anew with this test's location service. */
	@Before
	public void newLocationHelper() throws Exception {
		// Static state otherwise lives on from one test to the next in the same class loader, so
		// the helper is reset before each test.
		Field instance = LBSUtils.class.getDeclaredField("lbsUtils");
		// Needed unless the field is public; without it, set throws IllegalAccessException.
		instance.setAccessible(true);
		// The target is null because the field is static.
		instance.set(null, null);
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void doctorsNearMeAreListedNearestFirstAndPagedOn() {
		AloneDoctorActivity doctors = openDoctors();
		AlertDialog located = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog joins province, city, district, street and number exactly as placeDevice gave
		// them to the geocoder, with no separators.
		assertEquals("系统定位到您在北京市北京市朝阳区建国路88号", text(located.findViewById(R.id.content)));
		// Accepting the located address starts the load. Rows arrive asynchronously, so the test
		// waits for them.
		located.findViewById(R.id.yes).performClick();
		ListView list = list(doctors);
		waitFor("the doctors", () -> rows(list) > 0);
		// The first page holds nine doctors, nearest first. The distance is shown in km with one
		// decimal.
		assertEquals(Arrays.asList("王建国", "赵敏", "吴刚", "徐静", "刘洋", "周丽", "杨帆", "孙涛", "黄磊"), column(list, R.id.name));
		assertEquals("0.2km", column(list, R.id.distance).get(0));

		// Rows from the next page are appended after the first nine, so subList(9, 12) reads
		// exactly the three added.
		pullUp(list);
		waitFor("the next page", () -> rows(list) > 9);
		assertEquals(Arrays.asList("李秀英", "陈静", "马兰"), column(list, R.id.name).subList(9, 12));
	}

	@Test
	public void anotherAreaListsItsOwnDoctors() {
		AloneDoctorActivity doctors = openDoctors();
		// Declining the located address leaves the area to be chosen by hand.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.no).performClick();
		click(doctors, R.id.tx_address);
		SelectedAddressActivity areas = next(doctors, SelectedAddressActivity.class);
		// The same name is offered at both the province and the city level, so it is picked twice
		// before the district.
		pick(areas, "上海市");
		pick(areas, "上海市");
		pick(areas, "徐汇区");
		// The picker finishes itself once a district is chosen.
		assertTrue(areas.isFinishing());
		// Robolectric does not deliver the picker's result, so backTo passes it to the list
		// screen.
		backTo(doctors, areas);
		assertEquals("上海市上海市徐汇区", text(doctors.findViewById(R.id.tx_address)));

		// The device is moved into the chosen district before refreshing, so the typed detail can
		// be geocoded there.
		placeDevice(31.1950, 121.4400, "上海市", "上海市", "徐汇区", "枫林路", "1号");
		type(doctors, R.id.tx_address_detail, "枫林路1号");
		click(doctors, R.id.refresh);
		ListView list = list(doctors);
		waitFor("the doctors", () -> rows(list) > 0);
		// Only the doctors of the chosen area are listed, in this case two.
		assertEquals(Arrays.asList("朱红", "张伟"), column(list, R.id.name));
	}

	@Test
	public void aSearchByNameFindsTheDoctor() {
		AloneDoctorActivity doctors = locatedDoctors();
		ListView list = list(doctors);
		type(doctors, R.id.name, "李秀英");
		click(doctors, R.id.searchicon);
		// A search replaces the rows instead of adding to them, so the count falls to exactly one.
		waitFor("the search", () -> rows(list) == 1);
		assertEquals(Collections.singletonList("李秀英"), column(list, R.id.name));
	}

	@Test
	public void theMapShowsAMarkerPerPlaceAndOpensAProfile() {
		AloneDoctorActivity doctors = locatedDoctors();
		click(doctors, R.id.iv_right);
		OverlayMapActivity map = next(doctors, OverlayMapActivity.class);
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		// Markers are counted as the MapView's ImageView children. Ten are shown against nine list
		// rows because the map marks each place, not each doctor.
		waitFor("the markers", () -> markers(mapView).size() == 10);
		// Before any tap, the info panel shows the first doctor.
		assertEquals("王建国", text(mapView.findViewById(R.id.name1)));

		// The third marker matches the third row of the list.
		markers(mapView).get(2).performClick();
		assertEquals("吴刚", text(mapView.findViewById(R.id.name1)));
		// The panel's item opens the profile, passing the DoctorInfo as the serializable "doctor"
		// extra.
		mapView.findViewById(R.id.ly_item1).performClick();
		DoctorInfoDetailActivity profile = next(map, DoctorInfoDetailActivity.class);
		assertEquals("吴刚", ((DoctorInfo) profile.getIntent().getSerializableExtra("doctor")).getRealname());
	}

	@Test
	public void aChosenDoctorGoesBackToTheServicePack() {
		AloneDoctorActivity doctors = locatedDoctors();
		tapRow(doctors, 0);
		DoctorInfoDetailActivity profile = next(doctors, DoctorInfoDetailActivity.class);
		String url = shadowOf((WebView) profile.findViewById(R.id.webview_doctor_detail)).getLastLoadedUrl();
		// The URL carries the auth kept in the "user" preferences, the user id, the device and
		// choose_doctor=1.
		assertEquals("http://vip.vendor.example/patient/mydoctor?auth=" + auth() + "&user_id=100&device=android&choose_doctor=1", url);

		// Binding ends the profile. Its result makes the list finish, and the list's result
		// reaches the service pack.
		click(profile, R.id.bindding);
		backTo(doctors, profile);
		assertTrue(doctors.isFinishing());
		backTo(pack, doctors);
		// The service pack now prefixes the chosen doctor's name, and its option button changes.
		assertEquals("医管家:王建国", text(pack.findViewById(R.id.doctor_name)));
		assertEquals("更换医生", text(pack.findViewById(R.id.doctor_option)));
	}

	@Test
	public void quickModeRecordsTheDoctorOnTheWaitingOrder() {
		LoginActivity login = registered();
		// addPreOrder returns the id of the waiting order kept for PHONE.
		long order = server.Server.addPreOrder(PHONE);
		// kept by ServicePackActivity when the order was made
		ValueStorage.put("pre_order_id", String.valueOf(order));
		MainActivity home = logIn(login);
		// The fix is placed before the tap, because the list asks for a location as soon as it
		// opens.
		placeDevice(39.9200, 116.4430, "北京市", "北京市", "朝阳区", "建国路", "88号");
		click(home, R.id.rl_chat);
		// With a waiting order stored, home asks first instead of opening the service pack, and
		// the positive button opens the doctor list directly.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AloneDoctorActivity doctors = next(home, AloneDoctorActivity.class);
		// The location dialog is a new dialog, so the wait lasts until the latest one differs from
		// ask.
		waitFor("the location", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
		waitFor("the doctors", () -> rows(list(doctors)) > 0);

		tapRow(doctors, 1);
		DoctorInfoDetailActivity profile = next(doctors, DoctorInfoDetailActivity.class);
		click(profile, R.id.bindding);
		// Binding in this mode finishes the profile without any trip back through the service
		// pack.
		waitFor("the choice", profile::isFinishing);
		assertEquals("选择医管家成功，请耐心等待", ShadowToast.getTextOfLatestToast());
		// The server now holds the chosen doctor on the waiting order.
		assertEquals(103, server.Server.preOrderDoctor(order));
		// The logged-in user is flagged as having chosen a doctor.
		assertTrue(InWatchApp.app.getLoginUser().isSelectedDoctor);
		backTo(doctors, profile);
		assertTrue(doctors.isFinishing());
	}

	@Test
	public void myDoctorsDetailsAreShown() throws Exception {
		// Only the keys the screen reads are given. "address" is the text "null", not a JSON null.
		JSONObject doctor = new JSONObject()
				.put("avatar", "").put("doctor_realname", "王建国").put("doctor_star", 4)
				.put("hospital_title", "北京朝阳社区卫生服务中心").put("hospital_province", "北京市")
				.put("hospital_city", "北京市").put("hospital_district", "朝阳区").put("hospital_address", "建国路1号")
				.put("province", "北京市").put("city", "北京市").put("area", "朝阳区").put("address", "null")
				.put("introduce", "从事全科医学二十年");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyDoctorInfoActivity.class)
				.putExtra("doctor", doctor.toString());
		MyDoctorInfoActivity info = Robolectric.buildActivity(MyDoctorInfoActivity.class, intent).setup().get();
		assertEquals("王建国", text(info.findViewById(R.id.name)));
		// The work address is hospital province, city, district and address, joined.
		assertTrue(text(info.findViewById(R.id.unitaddr)).endsWith("北京市北京市朝阳区建国路1号"));
		// The "null" address text is dropped, leaving two spaces and then province, city and area.
		assertTrue(text(info.findViewById(R.id.familyaddr)).endsWith("  北京市北京市朝阳区"));
		assertTrue(text(info.findViewById(R.id.note)).endsWith("从事全科医学二十年"));

		// With doctor_star removed, the screen shows its failure toast instead of the details, so
		// the key is required.
		doctor.remove("doctor_star");
		intent.putExtra("doctor", doctor.toString());
		Robolectric.buildActivity(MyDoctorInfoActivity.class, intent).setup();
		assertEquals("获取医生信息失败", ShadowToast.getTextOfLatestToast());
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void aDoctorAtTwoPlacesIsListedOnceAtTheNearerAndTheEndIsSaid() {
		ListView list = list(locatedDoctors());
		// A doctor at two places appears once on the page.
		assertEquals(1, Collections.frequency(column(list, R.id.name), "王建国"));
		pullUp(list);
		waitFor("the next page", () -> rows(list) == 12);
		// The toast is reset so that an earlier toast cannot satisfy the wait below.
		ShadowToast.reset();
		pullUp(list);
		waitFor("the end", () -> "已无更多".equals(ShadowToast.getTextOfLatestToast()));
		// A pull at the end adds no rows; the count stays at 12 (9 + 3).
		assertEquals(12, rows(list));
		// The doubled doctor heads the list, keeping the nearer place's distance of 0.2km.
		assertEquals("0.2km", column(list, R.id.distance).get(0));
	}

	@Test
	public void theNameStaysInForceWhilePagingAndClearingItListsAllAgain() {
		AloneDoctorActivity doctors = locatedDoctors();
		ListView list = list(doctors);
		type(doctors, R.id.name, "王建国");
		click(doctors, R.id.searchicon);
		waitFor("the search", () -> rows(list) == 1);
		ShadowToast.reset();
		// Paging after a name search keeps the name in force, so the next page adds nothing and
		// the end toast appears.
		pullUp(list);
		waitFor("the end", () -> "已无更多".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Collections.singletonList("王建国"), column(list, R.id.name));

		type(doctors, R.id.name, "钱七");
		click(doctors, R.id.searchicon);
		// An unknown name empties the list and shows a refusal toast.
		waitFor("the refusal", () -> "未找到医管家，请确认输入信息正确".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list));
		// Clearing the field reloads the full first page of nine, with no tap on search.
		type(doctors, R.id.name, "");
		waitFor("all doctors", () -> rows(list) == 9);
	}

	@Test
	public void aFullDoctorAsksWhetherToQueue() {
		AloneDoctorActivity doctors = locatedDoctors();
		ListView list = list(doctors);
		pullUp(list);
		waitFor("the next page", () -> rows(list) == 12);
		// Row 9 is the first row of the second page.
		View row = row(list, 9);
		assertEquals("李秀英", text(row.findViewById(R.id.name)));
		// A full doctor's row shows the full badge and the queue count, for example 3 people
		// waiting.
		assertEquals(View.VISIBLE, row.findViewById(R.id.full).getVisibility());
		assertEquals("排队人数  3人", text(row.findViewById(R.id.title)));
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.full).getVisibility());

		// Tapping a full doctor asks before opening the profile.
		tapRow(doctors, 9);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该医生会员名额已满，您需要排队等待名额空缺.", text(ask.findViewById(R.id.content)));
		ask.findViewById(R.id.no).performClick();
		// Declining starts no screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		tapRow(doctors, 9);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
		DoctorInfoDetailActivity profile = next(doctors, DoctorInfoDetailActivity.class);
		// Accepting opens the profile of that same doctor, whose user id is "101".
		assertEquals("101", ((DoctorInfo) profile.getIntent().getSerializableExtra("doctor")).getUser_id());
	}

	@Test
	public void diseasesAndClinicNarrowTheList() {
		logIn(registered());
		placeDevice(39.9200, 116.4430, "北京市", "北京市", "朝阳区", "建国路", "88号");
		// The "ncds" extra is a comma-ended list that narrows the doctors to those it names.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AloneDoctorActivity.class).putExtra("ncds", "31,");
		// This screen is built by hand, so accept waits for its own location dialog.
		ListView list = list(accept(Robolectric.buildActivity(AloneDoctorActivity.class, intent).setup().get()));
		waitFor("the doctors", () -> rows(list) > 0);
		assertEquals(Arrays.asList("刘洋", "李秀英", "马兰"), column(list, R.id.name));

		// The second screen locates afresh, so the fix and address are set again before it is
		// built.
		placeDevice(39.9200, 116.4430, "北京市", "北京市", "朝阳区", "建国路", "88号");
		// FROM_H5 narrows the same list further, leaving one doctor.
		intent.putExtra("from", AloneDoctorActivity.FROM_H5);
		ListView clinics = list(accept(Robolectric.buildActivity(AloneDoctorActivity.class, intent).setup().get()));
		waitFor("the doctors", () -> rows(clinics) > 0);
		assertEquals(Collections.singletonList("马兰"), column(clinics, R.id.name));
	}

	@Test
	public void nothingToListSaysWhy() {
		AloneDoctorActivity doctors = openDoctors();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.no).performClick();
		// With no area chosen, the map refuses with a toast and opens nothing.
		click(doctors, R.id.iv_right);
		assertEquals("请确定您的区域位置", ShadowToast.getTextOfLatestToast());
		// An empty name field makes search refuse at once.
		click(doctors, R.id.searchicon);
		assertEquals("请输入医生姓名", ShadowToast.getTextOfLatestToast());

		click(doctors, R.id.tx_address);
		SelectedAddressActivity areas = next(doctors, SelectedAddressActivity.class);
		pick(areas, "浙江省");
		pick(areas, "宁波市");
		pick(areas, "海曙区");
		backTo(doctors, areas);
		// A null province leaves the geocoder's result empty, and the fix is put at 0,0.
		placeDevice(0, 0, null, null, null, null, null);
		click(doctors, R.id.refresh);
		// With no address found, the refresh asks for a more detailed place.
		waitFor("the refusal", () -> "请输入一个详细的地理位置".equals(ShadowToast.getTextOfLatestToast()));

		placeDevice(29.8700, 121.5500, "浙江省", "宁波市", "海曙区", "中山西路", "2号");
		click(doctors, R.id.refresh);
		// A located city with no doctors gives a toast and an empty list.
		waitFor("the answer", () -> "当前城市暂无医管家，敬请期待。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows(list(doctors)));
	}

	// ---------------------------------------------------------------- helpers

	/** The device is at this point; the address service names it (a null province: no address found). */
	private static void placeDevice(double lat, double lng, String province, String city, String district, String street, String number) {
		// An empty list is what the geocoder returns when no address is found.
		List<Address> found = new ArrayList<>();
		if (province != null) {
			Address a = new Address(Locale.CHINA);
			a.setAdminArea(province);
			a.setLocality(city);
			a.setSubLocality(district);
			a.setThoroughfare(street);
			a.setSubThoroughfare(number);
			a.setLatitude(lat);
			a.setLongitude(lng);
			found.add(a);
		}
		// Robolectric's shadow returns this list from later reverse-geocoding calls on the SDK's
		// geocoder.
		shadowOf(SDKInitializer.getGeocoder()).setFromLocation(found);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		// The fix is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation sets the GPS provider's last known location and notifies any listeners.
		shadowOf(lm).simulateLocation(fix);
	}

	/**
	 * Registering logs in and opens home. A fresh login screen is then returned, so the test logs
	 * in explicitly.
	 */
	private static LoginActivity registered() {
		LoginActivity login = openLogin();
		register(login, PHONE, "张三", "secret1");
		next(login, MainActivity.class);
		return openLogin();
	}

	private static MainActivity logIn(LoginActivity login) {
		type(login, R.id.et_input_num, PHONE);
		type(login, R.id.et_input_pwd, "secret1");
		click(login, R.id.btn_login);
		return next(login, MainActivity.class);
	}

	/** The service pack that opened the doctor list. */
	private ServicePackActivity pack;

	/** A new user at 建国路88号 (朝阳区) taps the doctor tile on home: the service pack opens the doctor list. */
	private AloneDoctorActivity openDoctors() {
		LoginActivity login = openLogin();
		register(login, PHONE, "张三", "secret1");
		MainActivity home = next(login, MainActivity.class);
		// The device is placed after registering but before the tap, so the list's location
		// request finds this fix.
		placeDevice(39.9200, 116.4430, "北京市", "北京市", "朝阳区", "建国路", "88号");
		click(home, R.id.rl_chat);
		// A new user goes through the service pack, which then opens the list.
		pack = next(home, ServicePackActivity.class);
		AloneDoctorActivity doctors = next(pack, AloneDoctorActivity.class);
		// Returns while the location dialog is still showing, leaving the choice to the caller.
		waitFor("the location", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return doctors;
	}

	private AloneDoctorActivity locatedDoctors() {
		AloneDoctorActivity doctors = openDoctors();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
		// Accepts the located address and waits until rows are loaded.
		waitFor("the doctors", () -> rows(list(doctors)) > 0);
		return doctors;
	}

	private static AloneDoctorActivity accept(AloneDoctorActivity doctors) {
		// isShowing is checked because the latest dialog may be a dismissed one from a screen
		// built earlier in the same test.
		waitFor("the location", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.yes).performClick();
		return doctors;
	}

	private static String auth() {
		// The auth token the app keeps after login, which the profile URL embeds.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user", Context.MODE_PRIVATE).getString("auth", "");
	}

	private static ListView list(Activity doctors) {
		return (ListView) doctors.findViewById(android.R.id.list);
	}

	private static int rows(ListView list) {
		// The adapter also counts header views. For example, a count of 10 with one header gives 9
		// rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount();
	}

	private static View row(ListView list, int i) {
		// A fresh view is built with no convertView, so rows that are not on screen can be read
		// too.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static List<String> column(ListView list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rows(list); i++)
			texts.add(text(row(list, i).findViewById(id)));
		return texts;
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static void tapRow(Activity doctors, int i) {
		ListView list = list(doctors);
		// The position, which is also passed as the id, includes the header offset.
		int position = i + list.getHeaderViewsCount();
		list.performItemClick(row(list, i), position, position);
	}

	/** Drags the list up past its end and lets go. */
	private static void pullUp(ListView list) {
		// The drag goes to the list's parent, the pull-to-refresh container that handles the
		// gesture.
		View ptr = (View) list.getParent();
		// The list is scrolled to its last item first, and idling lays out the selection so the
		// drag counts as pulling at the end.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		float x = ptr.getWidth() / 2f;
		// The press starts 10 px above the container's bottom edge.
		float y = ptr.getHeight() - 10;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The drag moves up in two steps, 40 px and then 300 px, before release.
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 40, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y - 300, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	private static void pick(SelectedAddressActivity areas, String name) {
		ListView list = (ListView) areas.findViewById(R.id.listview);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The area lists hold plain strings, so items are matched by equality.
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Fails the test when the name is not among the listed areas.
		throw new AssertionError(name + " is not offered");
	}

	/** Hands the finished screen's result to the screen that started it. */
	private static void backTo(Activity parent, Activity child) {
		// The child's own intent serves as the request, together with the result code and intent
		// it set.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	private static List<ImageView> markers(MapView map) {
		// Only direct ImageView children of the map are counted as markers.
		List<ImageView> markers = new ArrayList<>();
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i) instanceof ImageView)
				markers.add((ImageView) map.getChildAt(i));
		return markers;
	}
}
