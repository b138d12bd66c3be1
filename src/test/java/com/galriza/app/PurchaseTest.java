/*
 * Drives the app's purchase flows end to end under Robolectric: signing up, opening the personal
 * centre, buying service packages from the balance, buying for another person, topping up through
 * WeChat Pay, listing orders, redeeming gift cards, the expiry rule and WeChat login. Each test
 * builds real activities. When one screen starts another for a result, the helpers create the
 * started screen from its recorded intent and feed its result code and intent back to the caller
 * by hand. The static requests map links each started screen to its launching intent:
 * startedForResult fills it, returnResult drains it, and forgetRequests empties it after every
 * test. Assertions read on-screen text and the server's user record.
 */
package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galriza.app.activity.AloneDoctorActivity;
import com.galriza.app.activity.DoctorInfoDetailActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.activity.PayRegisterActivity;
import com.galriza.app.activity.PayReportActivity;
import com.galriza.app.activity.RegisterOrFindPwdActivity;
import com.galriza.app.activity.ThirdRegisterActivity;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.moreui.activity.MyOrderActivity;
import com.galriza.app.moreui.activity.OrderDetailActivity;
import com.galriza.app.moreui.activity.PayActivity;
import com.galriza.app.moreui.activity.Symptom2Activity;
import com.galriza.app.newui.activity.AddInfoActivity;
import com.galriza.app.newui.activity.CaseManagerActivity;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.newui.activity.MoreActivity;
import com.galriza.app.newui.activity.SelectedAddressActivity;
import com.galriza.app.newui.activity.ServicePackActivity;
import com.galriza.app.wxapi.WXPayEntryActivity;
import com.gartenix.lib.util.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Service packages, orders, top-up, gift cards, expiry, WeChat login. */
public class PurchaseTest extends AppTestCase {

	/**
	 * One year in seconds, 365 × 86,400 = 31,536,000, because end_time is compared against
	 * currentTimeMillis divided by 1000.
	 */
	private static final long YEAR = 365L * 24 * 3600;
	private static final String ORDERED = "您的会员订单已提交，请等待医管家确认。如医管家长时间未确认，您可以选择更换医管家。";

	// ---------------------------------------------------------------- jobs

	@Test
	public void buyTheAnnualPackageForMyselfFromTheBalance() {
		// A fresh account starts with a balance of "0", so every purchase first needs a redeemed
		// card.
		MoreActivity more = personalCentre(signUp("13822220001", "钱一"));
		ServicePackActivity pack = servicePack(more);
		assertEquals("购买一年", text(row(pack, R.id.grid, 0), R.id.text));
		assertEquals("1280元", text(pack, R.id.base_price));
		// Each card of this series credits 2000, so paying 1280 leaves 2000 − 1280 = 720.
		redeem(pack, "LPK20000001");
		chooseDoctor(pack);
		((CheckBox) pack.findViewById(R.id.checkbox)).setChecked(true);
		// The first commit only raises the profile gate, because region and birth are still empty.
		// The second commit, after completeProfile, is the one that sends the order.
		click(pack, R.id.commit);
		completeProfile(profileGate(pack));
		click(pack, R.id.commit);
		// The pack screen finishes once the order is accepted, so polling isFinishing waits out
		// the asynchronous request.
		waitFor("the order", pack::isFinishing);
		assertEquals(ORDERED, ShadowToast.getTextOfLatestToast());

		Map<String, Object> me = server.Server.user("13822220001");
		assertEquals("720", me.get("balance"));
		// The 60-second delta absorbs the time between the server stamping end_time and this clock
		// read.
		assertEquals(System.currentTimeMillis() / 1000 + YEAR, (Long) me.get("end_time"), 60);
		assertEquals("北京市", me.get("provinceName"));

		MyOrderActivity orders = myOrders(more);
		// Row 0 is the pull-to-refresh header, so the newest order is row 1.
		View order = row(orders, R.id.list, 1);
		assertEquals("年度会员", text(order, R.id.name));
		assertEquals("-1280.00", text(order, R.id.price));
		assertEquals("待确认", text(order, R.id.type));
		// onResume is called directly so the centre reloads the login user after the purchase.
		more.onResume();
		waitFor("the new expiry", () -> InWatchApp.app.getLoginUser().end_time != 0);
		assertFalse(InWatchApp.app.isExpire());
		assertEquals("续  费", text(more, R.id.tx_pay));
		// the fee stays frozen while the order waits for the doctor, and not after he takes it
		assertEquals("可用余额: 720 (冻结1280元)", text(more, R.id.tx_acount));
		assertEquals(View.VISIBLE, more.findViewById(R.id.tips).getVisibility());
		// Binding the doctor on the server stands in for him taking the order, which should
		// release the frozen fee.
		server.CaseSetup.bindDoctor("13822220001", "13900000100");
		more.onResume();
		waitFor("the order taken", () -> "可用余额: 720元".equals(text(more, R.id.tx_acount)));
		assertEquals(View.GONE, more.findViewById(R.id.tips).getVisibility());

		// the payment is on the payment records
		PayReportActivity report = Robolectric.buildActivity(PayReportActivity.class).setup().get();
		// The report list also has its header at row 0.
		assertEquals("1280", text(row(report, R.id.list, 1), R.id.tx_acount));
	}

	@Test
	public void buyChronicDiseasePacksAskingOnlyForMissingYearsOfIllness() {
		// home is kept because the test returns to it at the end.
		MainActivity home = signUp("13822220002", "孙二");
		MoreActivity more = personalCentre(home);
		ServicePackActivity pack = servicePack(more);
		// Two cards give 4000 before anything is bought.
		redeem(pack, "LPK20000001");
		redeem(pack, "LPK20000002");
		chooseDoctor(pack);
		((CheckBox) pack.findViewById(R.id.checkbox)).setChecked(true);
		// Opens the chronic-disease pack list, where the first pack is selected by default.
		click(pack, R.id.case_pack_layout);
		click(pack, R.id.commit);
		completeProfile(profileGate(pack));
		// no annual service yet: a year of it (1280) plus the diabetes pack (500)
		assertEquals("1780元", text(pack, R.id.case_price));
		click(pack, R.id.commit);
		// An empty answer is refused with a toast and sends no order, so the same dialog is
		// answered again below.
		answerYears(pack, "糖尿病患病时长（单位年）", "");
		assertEquals("请填写患病时长", ShadowToast.getTextOfLatestToast());
		answerYears(pack, "糖尿病患病时长（单位年）", "3");
		waitFor("the order", pack::isFinishing);
		// 4000 − 1780 = 2220.
		assertEquals("2220", server.Server.user("13822220002").get("balance"));

		// the second time only the new disease is asked about, and the annual year is whole
		ServicePackActivity again = servicePack(more);
		chooseDoctor(again);
		((CheckBox) again.findViewById(R.id.checkbox)).setChecked(true);
		click(again, R.id.case_pack_layout);
		// Position 1 adds the second pack. With the annual year already paid, the price is 2 × 500
		// = 1000.
		shadowOf((ListView) again.findViewById(R.id.caseList)).performItemClick(1);
		waitFor("the price", () -> "1000元".equals(text(again, R.id.case_price)));
		// Tapping the price opens a breakdown dialog listing each pack on its own numbered line.
		click(again, R.id.case_price); // no catch-up line: the packs count from 1
		assertEquals("\n1.糖尿病管理    500元\n2.高血压管理    500元\n", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(again, R.id.commit);
		// Only the newly added disease is asked about, which answerYears checks by its single
		// child row.
		answerYears(again, "高血压患病时长（单位年）", "2");
		waitFor("the order", again::isFinishing);
		// 2220 − 1000 = 1220.
		assertEquals("1220", server.Server.user("13822220002").get("balance"));
		more.onResume();
		waitFor("the plans", () -> more.findViewById(R.id.ncd_icon).getVisibility() == View.VISIBLE);
		assertTrue(InWatchApp.app.getLoginUser().ncdCaseStr.contains("糖尿病"));
		assertTrue(InWatchApp.app.getLoginUser().ncdCaseStr.contains("高血压"));
		// the plans bought reach the case hub from home with all its entries, and name their reward
		click(more, R.id.ncd_icon);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("最高200元奖励,目前已获得0元"));
		// onResume is protected, so it is called through reflection.
		org.robolectric.util.ReflectionHelpers.callInstanceMethod(home, "onResume"); // back on home
		click(home, R.id.ncd_icon);
		CaseManagerActivity hub = next(home, CaseManagerActivity.class);
		waitFor("the case", () -> "糖尿病  3年".equals(text(hub, R.id.years)));
		// The case hub grid has six entries.
		assertEquals(6, ((AdapterView<?>) hub.findViewById(R.id.gv_chronic)).getAdapter().getCount());
	}

	@Test
	public void buyForAnExistingAccountAddedAsThePerson() {
		// The first account exists only to be added later as the person being paid for.
		signUp("13822220003", "周三");
		// The payer registers with an invitation code, because the earlier account used up the
		// default path.
		MoreActivity more = personalCentre(signUp("13822220004", "吴四", "ZYB002"));
		ServicePackActivity pack = servicePack(more);
		redeem(pack, "LPK20000001");
		chooseDoctor(pack);
		((CheckBox) pack.findViewById(R.id.checkbox)).setChecked(true);

		click(pack, R.id.add_people);
		// The register button sits inside the add-people dialog, not on the pack screen.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.register).performClick();
		PayRegisterActivity person = startedForResult(pack, PayRegisterActivity.class);
		// The phone goes into both fields, which act as an entry and its confirmation.
		type(person, R.id.phone1, "13822220003");
		type(person, R.id.phone2, "13822220003");
		click(person, R.id.register);
		waitFor("the account", person::isFinishing);
		// Without handing back the result, the pack screen would never list the added person.
		returnResult(pack, person);
		assertEquals("13822220003", text(row(pack, R.id.listview, 0), R.id.phone));

		click(pack, R.id.commit);
		AddInfoActivity info = profileGate(pack);
		completeProfile(info);
		// The profile screen reports success with result code 10001.
		assertEquals(10001, shadowOf(info).getResultCode());
		returnResult(pack, info);
		click(pack, R.id.commit);
		waitFor("the order", pack::isFinishing);

		assertEquals("720", server.Server.user("13822220004").get("balance"));
		// The year is credited to the added person, while only the payer's balance is charged, so
		// the payer's end_time stays 0.
		assertEquals(System.currentTimeMillis() / 1000 + YEAR, (Long) server.Server.user("13822220003").get("end_time"), 60);
		assertEquals(0L, server.Server.user("13822220004").get("end_time"));
		MyOrderActivity orders = myOrders(more);
		// Orders paid for someone else carry the "(代付)" suffix on their order number.
		assertTrue(text(row(orders, R.id.list, 1), R.id.order_num).endsWith("(代付)"));
	}

	@Test
	public void quickRegistrationAddsANewPersonToBuyFor() {
		MoreActivity more = personalCentre(signUp("13822220005", "郑五"));
		ServicePackActivity pack = servicePack(more);
		click(pack, R.id.add_people);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.register).performClick();
		PayRegisterActivity person = startedForResult(pack, PayRegisterActivity.class);
		// The right title button brings up the new-account fields used below.
		click(person, R.id.right);
		type(person, R.id.ed_phone, "13822220006");
		type(person, R.id.ed_name, "郑小六");
		type(person, R.id.ed_pwd, "secret6");
		type(person, R.id.ed_comfire_pwd, "secret6");
		// Choosing the lady option is what stores gender 2.
		click(person, R.id.ly_lady);
		click(person, R.id.register);
		waitFor("the registration", person::isFinishing);
		// A completed quick registration returns result code 22.
		assertEquals(22, shadowOf(person).getResultCode());
		returnResult(pack, person);

		assertEquals("13822220006", text(row(pack, R.id.listview, 0), R.id.phone));
		Map<String, Object> member = server.Server.user("13822220006");
		assertEquals("郑小六", member.get("realname"));
		assertEquals(2, member.get("gender"));

		// the same phone again is refused with the server's reason
		click(pack, R.id.add_people);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.register).performClick();
		person = startedForResult(pack, PayRegisterActivity.class);
		click(person, R.id.right);
		type(person, R.id.ed_phone, "13822220006");
		type(person, R.id.ed_name, "郑小六");
		type(person, R.id.ed_pwd, "secret6");
		type(person, R.id.ed_comfire_pwd, "secret6");
		click(person, R.id.register);
		// The duplicate phone is rejected with the server's message, and the screen stays open so
		// the user can fix the entry.
		waitFor("the refusal", () -> "该手机号已注册，请添加老用户".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(person.isFinishing());
	}

	@Test
	public void aTopUpThroughWeChatPayIsRefusedAsUnpaid() {
		MoreActivity more = personalCentre(signUp("13822220007", "王七"));
		click(more, R.id.pay);
		PayActivity pay = next(more, PayActivity.class);
		type(pay, R.id.money, "100");
		click(pay, R.id.btn_commit);
		// Committing launches the WeChat entry screen. Its intent is reused below to build that
		// screen directly.
		Intent answer = started(WXPayEntryActivity.class);
		// The order number kept in the "user" preferences is what the entry screen later checks
		// with the server.
		assertTrue(pay.getSharedPreferences("user", 0).getString("out_number", "").startsWith("WX"));

		// Built from the launch intent alone, with no result code from WeChat, the entry screen
		// reports a failed launch and closes.
		WXPayEntryActivity result = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		assertEquals("发起微信失败", ShadowToast.getTextOfLatestToast());
		assertTrue(result.isFinishing());

		// even when WeChat says paid (set here by the test), the server answers unpaid
		answer.putExtra("_wxapi_baseresp_errcode", 0);
		WXPayEntryActivity checked = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
		waitFor("the server's answer", () -> "支付失败!".equals(text(checked, R.id.text)));
		// No credit is made, and the top-up screen is left open.
		assertEquals("0", server.Server.user("13822220007").get("balance"));
		assertFalse(pay.isFinishing());
	}

	@Test
	public void myOrdersListTopUpsAndGiftCardsWithSignsAndDetails() {
		MoreActivity more = personalCentre(signUp("13822220008", "冯八"));
		ServicePackActivity pack = servicePack(more);
		// This card credits 500, which shows later as the +500.00 gift row.
		redeem(pack, "LPK05000003");
		click(more, R.id.pay);
		PayActivity pay = next(more, PayActivity.class);
		type(pay, R.id.money, "50");
		click(pay, R.id.btn_commit);
		// The payment screen's intent is only consumed, so the top-up order stays unpaid.
		started(WXPayEntryActivity.class);

		MyOrderActivity orders = myOrders(more);
		// Newest first: the top-up (row 1) is above the earlier gift card (row 2).
		View topUp = row(orders, R.id.list, 1), gift = row(orders, R.id.list, 2);
		assertEquals("账户充值", text(topUp, R.id.name));
		assertEquals("+50.00", text(topUp, R.id.price));
		assertEquals("未支付", text(topUp, R.id.type));
		// Dates show as year-month-day and hours:minutes, with no seconds.
		assertTrue(text(topUp, R.id.date).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		assertEquals("礼品卡", text(gift, R.id.name));
		assertEquals("+500.00", text(gift, R.id.price));
		assertEquals("已使用", text(gift, R.id.type));

		// Position 1 matches the header offset, so the tapped item is the top-up.
		list(orders, R.id.list).performItemClick(topUp, 1, 0);
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		assertEquals("金额：+50.00元", text(detail, R.id.price));
		click(detail, R.id.cancel);
		// Cancelling updates the status line in place once the server answers.
		waitFor("the cancel", () -> "状态：已取消".equals(text(detail, R.id.status)));

		// The right title button swaps the order list for the payment records list.
		click(orders, R.id.rl_right);
		assertEquals(View.VISIBLE, orders.findViewById(R.id.rplist).getVisibility());
		assertEquals(View.GONE, orders.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void anEndedServiceStopsAPaidActionAndOffersRenewal() {
		signUp("13822220009", "陈九");
		// The symptom screen is given the id and userid extras it reads on start.
		Symptom2Activity symptoms = Robolectric.buildActivity(Symptom2Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), Symptom2Activity.class).putExtra("id", "1").putExtra("userid", "1"))
				.setup().get();
		AdapterView<?> grid = (AdapterView<?>) symptoms.findViewById(R.id.grid);
		// Clears pending starts so the check below sees only what the tap starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// A new account has end_time 0, which counts as expired, so the first symptom tap is
		// stopped by the renewal dialog.
		grid.performItemClick(null, 0, 0);
		AlertDialog renew = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的服务已到期，开通或续费后才能使用", shadowOf(renew).getMessage().toString());
		renew.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		next(symptoms, ServicePackActivity.class);
		// Renewal opens the pack screen on top, and the symptom screen stays.
		assertFalse(symptoms.isFinishing());
	}

	@Test
	public void weChatLoginBindsANewUsersPhoneThenLogsInByOpenid() {
		LoginActivity login = openLogin();
		// The login dialog takes an openid, a nickname and a gender. An unknown openid leads to
		// the phone-binding screen.
		weChat(login, "wx_zhou", "小周", true);
		ThirdRegisterActivity bind = startedForResult(login, ThirdRegisterActivity.class);
		assertEquals("小周", text(bind, R.id.name));
		// The gender chosen in the dialog preselects the matching radio button.
		assertTrue(((RadioButton) bind.findViewById(R.id.woman)).isChecked());
		type(bind, R.id.phone, "13822220010");
		// requestCode taps send-code for that phone and returns the code to type.
		type(bind, R.id.code, requestCode(bind, R.id.sendCode, "13822220010"));
		click(bind, R.id.btn_nextstep);
		waitFor("the binding", bind::isFinishing);
		returnResult(login, bind);
		MainActivity home = next(login, MainActivity.class);
		assertEquals("小周", text(home, R.id.name));
		assertEquals(2, server.Server.user("13822220010").get("gender"));

		login = openLogin();
		// The same openid with an empty nickname logs straight in, because the openid is now bound
		// to the phone.
		weChat(login, "wx_zhou", "", false);
		next(login, MainActivity.class);
		assertEquals("13822220010", InWatchApp.app.getLoginUser().mobile);
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void tooLittleBalanceOpensTheTopUpScreenAndKeepsTheOrder() {
		MoreActivity more = personalCentre(signUp("13822220011", "褚十一"));
		ServicePackActivity pack = servicePack(more);
		// A 500 balance is below the 1280 price.
		redeem(pack, "LPK05000003");
		chooseDoctor(pack);
		((CheckBox) pack.findViewById(R.id.checkbox)).setChecked(true);
		click(pack, R.id.commit);
		completeProfile(profileGate(pack));
		click(pack, R.id.commit);
		// Too little balance opens the top-up screen, while the pack screen stays open and neither
		// the balance nor end_time changes.
		next(pack, PayActivity.class);
		assertFalse(pack.isFinishing());
		assertEquals("500", server.Server.user("13822220011").get("balance"));
		assertEquals(0L, server.Server.user("13822220011").get("end_time"));
	}

	@Test
	public void aGiftCardIsRedeemedOnceAndUnknownOrExpiredOnesAreRefused() {
		MoreActivity more = personalCentre(signUp("13822220012", "卫十二"));
		ServicePackActivity pack = servicePack(more);
		redeem(pack, "LPK20000002");
		// The lowercase form is taken as the card already used, so codes are matched without
		// regard to case.
		assertEquals("兑换失败，该礼品卡已使用", redeem(pack, "lpk20000002"));
		assertEquals("兑换失败，礼品卡不存在", redeem(pack, "LPK99999999"));
		assertEquals("兑换失败，该礼品卡已过期", redeem(pack, "LPK05000004"));
		// Only the first redemption is credited: 2000.
		assertEquals("2000", server.Server.user("13822220012").get("balance"));
		// The gift-card dialog stays up after the attempts and lists the cards already redeemed.
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		waitFor("my cards", () -> find(dialog, "卡号：LPK20000002") != null);
	}

	@Test
	public void theServiceIsExpiredWhenItsEndTimeIsZeroOrPast() {
		signUp("13822220013", "蒋十三");
		long now = System.currentTimeMillis() / 1000;
		// end_time is written straight onto the in-memory login user, so no server call is
		// involved.
		InWatchApp.app.getLoginUser().end_time = 0;
		assertTrue(InWatchApp.app.isExpire());
		InWatchApp.app.getLoginUser().end_time = now - 60;
		assertTrue(InWatchApp.app.isExpire());
		InWatchApp.app.getLoginUser().end_time = now + 3600;
		assertFalse(InWatchApp.app.isExpire());
	}

	@Test
	public void theProfileGateNeedsRegionAndBirth() {
		MoreActivity more = personalCentre(signUp("13822220014", "沈十四"));
		ServicePackActivity pack = servicePack(more);
		chooseDoctor(pack);
		((CheckBox) pack.findViewById(R.id.checkbox)).setChecked(true);
		click(pack, R.id.commit);
		AddInfoActivity info = profileGate(pack);
		// Saving an empty profile keeps the screen open and stores nothing on the server.
		click(info, R.id.iv_right);
		assertFalse(info.isFinishing());
		assertEquals("", server.Server.user("13822220014").get("province"));
		// without a filled profile the order is never sent
		click(pack, R.id.commit);
		// The commit raises the gate again, and the balance shows no charge.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("0", server.Server.user("13822220014").get("balance"));
	}

	// ---------------------------------------------------------------- helpers

	private static MainActivity signUp(String phone, String name) {
		// register fills the plain sign-up form with a fixed password.
		LoginActivity login = openLogin();
		register(login, phone, name, "secret1");
		// A successful sign-up lands on the home screen.
		return next(login, MainActivity.class);
	}

	/** A second account needs a second invitation code. */
	private static MainActivity signUp(String phone, String name, String invite) {
		LoginActivity login = openLogin();
		click(login, R.id.tv_register);
		// The sign-up screen is started for a result, so it is built from that request.
		RegisterOrFindPwdActivity reg = startedForResult(login, RegisterOrFindPwdActivity.class);
		type(reg, R.id.phone, phone);
		// requestCode returns the verification code sent to this phone.
		type(reg, R.id.code, requestCode(reg, R.id.sendCode, phone));
		type(reg, R.id.name, name);
		type(reg, R.id.pwd, "secret1");
		type(reg, R.id.comfirepwd, "secret1");
		type(reg, R.id.et_invitate_code, invite);
		click(reg, R.id.btn_nextstep);
		// The screen closes only after the server accepts the registration.
		waitFor("registration", reg::isFinishing);
		// Returning the result lets the login screen move on to home.
		returnResult(login, reg);
		return next(login, MainActivity.class);
	}

	/** The personal centre, opened from the home avatar (an action the manifest gives MoreActivity). */
	private static MoreActivity personalCentre(MainActivity home) {
		click(home, R.id.headimg);
		// The avatar starts an implicit intent, so the centre is built from that intent rather
		// than located by class.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.galriza.app.userinfo", intent.getAction());
		return Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
	}

	/**
	 * Opens the pack screen from the centre's renew button and waits until its package list has
	 * loaded.
	 */
	private static ServicePackActivity servicePack(MoreActivity more) {
		click(more, R.id.tx_pay);
		ServicePackActivity pack = next(more, ServicePackActivity.class);
		// The two chronic packs must be loaded before prices or selections are checked.
		waitFor("the packages", () -> ((ListView) pack.findViewById(R.id.caseList)).getAdapter().getCount() == 2);
		return pack;
	}

	/**
	 * Opens the order list from the centre and waits for its first real row.
	 */
	private static MyOrderActivity myOrders(MoreActivity more) {
		click(more, R.id.my_record);
		MyOrderActivity orders = next(more, MyOrderActivity.class);
		// A count above 1 means at least one order beyond the header row.
		waitFor("the orders", () -> list(orders, R.id.list).getAdapter().getCount() > 1);
		return orders;
	}

	/** Redeems a card in the gift-card dialog (礼品卡) and answers what it says. */
	private static String redeem(ServicePackActivity pack, String card) {
		// The title's right button opens the gift-card dialog.
		click(pack, R.id.iv_right);
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		((EditText) find(dialog, EditText.class)).setText(card);
		find(dialog, "兑换").performClick();
		// Either outcome appears as a new text in the dialog, so both are polled.
		waitFor("the redemption", () -> find(dialog, "兑换成功") != null || find(dialog, "兑换失败") != null);
		// A success message is preferred when both texts are present.
		TextView said = (TextView) (find(dialog, "兑换成功") != null ? find(dialog, "兑换成功") : find(dialog, "兑换失败"));
		return said.getText().toString();
	}

	/** The doctor list (E1) leads to 王建国's profile (E5), whose button hands him back. */
	private static void chooseDoctor(ServicePackActivity pack) {
		click(pack, R.id.doctor_option);
		// The list screen's request is kept as the request code for the result handed back below.
		ShadowActivity.IntentForResult list = shadowOf(pack).getNextStartedActivityForResult();
		// Drops the same start from the application queue so later waits see only new starts.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AloneDoctorActivity.class.getName(), list.intent.getComponent().getClassName());
		// The doctor is built from JSON and handed to the profile screen, in place of a tap on the
		// list.
		DoctorInfo doctor = (DoctorInfo) JsonUtil.convertToObj(
				"{\"user_id\":\"100\",\"realname\":\"王建国\",\"unit_name\":\"北京朝阳社区卫生服务中心\",\"gender\":1,\"avatar\":\"\"}",
				DoctorInfo.class);
		DoctorInfoDetailActivity detail = Robolectric.buildActivity(DoctorInfoDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DoctorInfoDetailActivity.class).putExtra("doctor", doctor).putExtra("flag", 0))
				.setup().get();
		// The profile's bind button sets the result that carries the chosen doctor.
		click(detail, R.id.bindding);
		shadowOf(pack).receiveResult(list.intent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals("医管家:王建国", text(pack, R.id.doctor_name));
	}

	/** The "请完善" dialog's 去完善 opens AddInfoActivity. */
	private static AddInfoActivity profileGate(ServicePackActivity pack) {
		// The gate is the latest dialog shown by the commit. Its positive button leads to the
		// profile screen.
		AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(gate.isShowing());
		assertEquals("健康助手", shadowOf(gate).getTitle().toString());
		gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		return startedForResult(pack, AddInfoActivity.class);
	}

	/** Region from the area pickers (北京市 → 北京市 → 朝阳区), birth, married, not living alone; saves. */
	private static void completeProfile(AddInfoActivity info) {
		// Tapping the region opens the first of three chained pickers, each started for a result
		// in turn.
		click(info, R.id.province);
		pickArea(info, "北京市");
		pickArea(info, "北京市");
		pickArea(info, "朝阳区");
		assertEquals("朝阳区", text(info, R.id.district));
		click(info, R.id.birth);
		DatePickerDialog birth = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based in DatePickerDialog, so 4 is May: 1 May 1960.
		birth.updateDate(1960, 4, 1);
		birth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date callback before the next tap reads the form.
		shadowOf(Looper.getMainLooper()).idle();
		click(info, R.id.married);
		click(info, R.id.no_alone);
		// The right title button saves the profile, which closes the screen once the server
		// accepts it.
		click(info, R.id.iv_right);
		waitFor("the profile", info::isFinishing);
	}

	private static void pickArea(Activity caller, String name) {
		// Each picker is started for a result by the screen in front, so it is built from that
		// request.
		SelectedAddressActivity picker = startedForResult(caller, SelectedAddressActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.listview);
		// Every item equal to name is clicked. If none match, no click happens and the picker
		// returns what it holds.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (name.equals(list.getAdapter().getItem(i)))
				list.performItemClick(null, i, i);
		// The caller gets the picker's result, which starts the next level or fills the field.
		returnResult(caller, picker);
	}

	/** Fills the years-of-illness dialog, which must ask exactly about that one disease. */
	private static void answerYears(ServicePackActivity pack, String hint, String years) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		LinearLayout group = (LinearLayout) dialog.findViewById(R.id.ncd_group);
		// Exactly one row means the dialog asks only about the disease that was not answered
		// before.
		assertEquals(1, group.getChildCount());
		EditText row = (EditText) group.getChildAt(0);
		assertEquals(hint, row.getHint().toString());
		row.setText(years);
		// The dialog's own commit button both checks the answer and sends the order.
		dialog.findViewById(R.id.commit_ncd_year).performClick();
	}

	/** Taps WeChat login and answers the authorisation dialog. */
	private static void weChat(LoginActivity login, String openid, String nickname, boolean female) {
		click(login, R.id.ll_wechat_login);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		View form = dialog.getWindow().getDecorView();
		// The first EditText in the dialog holds the openid.
		EditText account = (EditText) find(form, EditText.class);
		account.setText(openid);
		((EditText) ((ViewGroup) account.getParent()).getChildAt(1)).setText(nickname);
		if (female)
			((RadioButton) find(form, "女")).setChecked(true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Static so the helpers can share it. It keys each started screen to the intent that launched
	 * it, and returnResult uses that intent as the request.
	 */
	private static final Map<Activity, Intent> requests = new HashMap<>();

	@After
	public void forgetRequests() {
		// Emptied after each test so screens from one test cannot answer in the next.
		requests.clear();
	}

	/** The screen the caller started for a result, created from that request. */
	private static <T extends Activity> T startedForResult(Activity caller, Class<T> cls) {
		// Starts may come from an asynchronous callback, so the request is polled for before it is
		// taken.
		waitFor(cls.getSimpleName() + " to start", () -> shadowOf(caller).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
		// The application records the same start as well, so it is consumed here to keep the two
		// queues in step.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), request.intent.getComponent().getClassName());
		// setup runs the lifecycle up to resume, so the screen is ready for taps.
		T started = Robolectric.buildActivity(cls, request.intent).setup().get();
		requests.put(started, request.intent);
		return started;
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void returnResult(Activity caller, Activity done) {
		// remove returns null for a screen not made by startedForResult, so the result would go
		// back without its request.
		shadowOf(caller).receiveResult(requests.remove(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
	}

	private static Intent started(Class<?> cls) {
		// Waits for a plain (not-for-result) start on the application, then checks its target
		// class.
		waitFor(cls.getSimpleName() + " to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** A list, or the list inside a pull-to-refresh one (whose header is row 0). */
	private static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A pull-to-refresh wrapper holds its real ListView under android.R.id.list.
		return v instanceof PullToRefreshListView ? (ListView) v.findViewById(android.R.id.list) : (ListView) v;
	}

	private static View row(Activity a, int id, int position) {
		ListView view = list(a, id);
		// getView with a null convertView inflates a fresh row bound to that position.
		return view.getAdapter().getView(position, null, view);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first view of that class under root. */
	private static View find(View root, Class<?> cls) {
		// Depth-first, parent before children, so the first match in layout order wins.
		if (cls.isInstance(root))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), cls);
				if (v != null)
					return v;
			}
		return null;
	}

	/** The first text view (or button) under root whose text starts with the given one. */
	private static View find(View root, String text) {
		// Matching on a text prefix lets a message such as "兑换失败，…" be found by its opening words.
		if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(text))
			return root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = find(((ViewGroup) root).getChildAt(i), text);
				if (v != null)
					return v;
			}
		return null;
	}
}
