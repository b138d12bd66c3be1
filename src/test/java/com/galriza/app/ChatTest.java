package com.galriza.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.activity.InHealthLeadActivity;
import com.galriza.app.activity.LoginActivity;
import com.galriza.app.moreui.activity.RpActivity;
import com.galriza.app.moreui.activity.ViewRpActivity;
import com.galriza.app.newui.activity.ChatAcitivity;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.web.ZybJsInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.rong.imkit.RpMessage;
import io.rong.imlib.LocalMessageStore;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

/** Chat with the doctor and customer service, tips in chat, unread counts on home. */
public class ChatTest extends AppTestCase {

	private static final String DOCTOR = "100";
	private static final Conversation.ConversationType PRIVATE = Conversation.ConversationType.PRIVATE;

	private ActivityController<MainActivity> home;

	/** Registers, has doctor 100 bound on the server and starts the app again: home. */
	private MainActivity homeWithDoctor(String phone) {
		return homeWithDoctor(phone, "0");
	}

	private MainActivity homeWithDoctor(String phone, String balance) {
		LoginActivity login = openLogin();
		register(login, phone, "赵敏", "secret1");
		next(login, MainActivity.class);
		server.CaseSetup.bindDoctor(phone, "13900000100");
		server.Server.setBalance(phone, balance);
		InHealthLeadActivity lead = Robolectric.buildActivity(InHealthLeadActivity.class).setup().get();
		waitFor("home", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		home = Robolectric.buildActivity(MainActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		waitFor("the chat connection", () -> io.rong.imkit.RongIM.getInstance().getRongIMClient() != null
				&& io.rong.imkit.RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus().name().equals("CONNECTED"));
		return home.get();
	}

	/** The conversation screen the rong:// intent resolves to, as Android resolves it. */
	private static ActivityController<ChatAcitivity> openChat() {
		waitFor("the chat to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(ChatAcitivity.class.getName(), info.activityInfo.name);
		return Robolectric.buildActivity(ChatAcitivity.class, intent).setup();
	}

	private static ListView messageList(Activity chat) {
		return find(chat.getWindow().getDecorView(), ListView.class, null);
	}

	/** The texts of the chat's message bubbles (sender, then body), as the list shows them. */
	private static List<String> shown(Activity chat) {
		ListView list = messageList(chat);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.getChildAt(0)).getText() + ": " + ((TextView) row.getChildAt(1)).getText());
		}
		return texts;
	}

	private static <T extends View> T find(View v, Class<T> type, String text) {
		if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString())))
			return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	private static void send(Activity chat, String text) {
		find(chat.getWindow().getDecorView(), EditText.class, null).setText(text);
		find(chat.getWindow().getDecorView(), Button.class, "发送").performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** In the chat: "+" → 打赏红包 → RpActivity with that amount item (3 = other: typed). */
	private static RpActivity openTip(Activity chat) {
		find(chat.getWindow().getDecorView(), Button.class, "+").performClick();
		((View) find(chat.getWindow().getDecorView(), TextView.class, "打赏红包").getParent()).performClick();
		ShadowActivity.IntentForResult request = shadowOf(chat).peekNextStartedActivityForResult();
		assertEquals(RpActivity.class.getName(), request.intent.getComponent().getClassName());
		return Robolectric.buildActivity(RpActivity.class, request.intent).setup().get();
	}

	private static void choose(RpActivity rp, int item) {
		GridView grid = (GridView) rp.findViewById(R.id.grid);
		grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
	}

	/** Commits the tip and hands RpActivity's result back to the chat. */
	private static void commitTip(Activity chat, RpActivity rp) {
		click(rp, R.id.btn_commit);
		assertTrue(rp.isFinishing());
		ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		shadowOf(chat).receiveResult(request.intent, shadowOf(rp).getResultCode(), shadowOf(rp).getResultIntent());
	}

	private static String balance(String phone) {
		return String.valueOf(server.Server.user(phone).get("balance"));
	}

	/** Home → chat with the doctor → tip 10 with a message: the chat, showing the red packet. */
	private Activity tipTen(String phone) {
		MainActivity main = homeWithDoctor(phone, "100");
		click(main, R.id.rl_chat);
		Activity chat = openChat().get();
		RpActivity rp = openTip(chat);
		choose(rp, 0);
		type(rp, R.id.context, "谢谢王医生");
		commitTip(chat, rp);
		waitFor("the red packet in the chat", () -> shown(chat).contains("我: [红包] 谢谢王医生"));
		return chat;
	}

	/** Taps the chat's last message (a red packet): ViewRpActivity. */
	private static ViewRpActivity openPacket(Activity chat) {
		ListView list = messageList(chat);
		int last = list.getAdapter().getCount() - 1;
		list.getAdapter().getView(last, null, list).performClick();
		return next(chat, ViewRpActivity.class);
	}

	private static String rewardId() {
		List<Message> sent = LocalMessageStore.getMessages(PRIVATE, DOCTOR);
		return ((RpMessage) sent.get(sent.size() - 1).getContent()).getRewardID();
	}

	/** The doctor's app: logs in as doctor 100 and posts to the server. */
	private static JSONObject asDoctor(String path, String... kv) throws Exception {
		JSONObject login = post("/index.php/api/login", "username", "13900000100", "password", "doctor100");
		String[] all = new String[kv.length + 2];
		System.arraycopy(kv, 0, all, 0, kv.length);
		all[kv.length] = "auth";
		all[kv.length + 1] = login.getString("auth");
		return post(path, all);
	}

	private static JSONObject post(String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2)
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + System.getProperty("http.proxyPort") + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream os = c.getOutputStream()) {
			os.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- jobs

	@Test
	public void chatWithMyDoctorFromHome() {
		MainActivity main = homeWithDoctor("13822220001");
		LocalMessageStore.deliver(PRIVATE, DOCTOR, TextMessage.obtain("最近血压怎么样？"));
		waitFor("the unread count", () -> main.findViewById(R.id.chat_msg_number).getVisibility() == View.VISIBLE);
		assertEquals("1", text(main, R.id.chat_msg_number));

		click(main, R.id.rl_chat);
		home.pause();
		ActivityController<ChatAcitivity> chat = openChat();
		assertEquals("王建国", text(chat.get(), R.id.tv_title));
		send(chat.get(), "挺稳定的，谢谢医生");
		waitFor("my message", () -> shown(chat.get()).contains("我: 挺稳定的，谢谢医生"));
		LocalMessageStore.deliver(PRIVATE, DOCTOR, TextMessage.obtain("继续保持"));
		waitFor("the reply", () -> shown(chat.get()).contains("王建国: 继续保持"));
		assertEquals("王建国: 最近血压怎么样？", shown(chat.get()).get(0));

		chat.pause().stop().destroy();
		home.resume();
		assertEquals(View.GONE, main.findViewById(R.id.chat_msg_number).getVisibility());
	}

	@Test
	public void chatWithCustomerServiceFromHome() {
		MainActivity main = homeWithDoctor("13822220002");
		LocalMessageStore.deliver(PRIVATE, "2000", TextMessage.obtain("您好，有什么可以帮您？"));
		waitFor("the unread mark", () -> main.findViewById(R.id.new_custom_msg).getVisibility() == View.VISIBLE);

		click(main, R.id.rl_home);
		home.pause();
		ActivityController<ChatAcitivity> chat = openChat();
		assertEquals("在线客服", text(chat.get(), R.id.tv_title));
		send(chat.get(), "怎么更换医生？");
		waitFor("my message", () -> shown(chat.get()).contains("我: 怎么更换医生？"));
		assertEquals(2, LocalMessageStore.getMessages(PRIVATE, "2000").size());

		chat.pause().stop().destroy();
		home.resume();
		assertEquals(View.GONE, main.findViewById(R.id.new_custom_msg).getVisibility());
	}

	@Test
	public void tipTheDoctorInChat() {
		tipTen("13822220003");
		assertEquals("90.00", balance("13822220003"));
	}

	@Test
	public void openASentRedPacketWaitingThenAccepted() throws Exception {
		Activity chat = tipTen("13822220004");
		ViewRpActivity view = openPacket(chat);
		waitFor("the state", () -> text(view, R.id.hint_text).startsWith("未领取"));
		assertEquals("未领取：红包金额10.00，等待对方领取", text(view, R.id.hint_text));
		assertEquals("谢谢王医生", text(view, R.id.comment));
		assertEquals("赵敏的打赏", text(view, R.id.content));
		assertFalse(view.findViewById(R.id.doctorinfo).isShown());

		asDoctor("/index.php/api/checkRedPack", "record_id", rewardId(), "dry_run", "0");
		ViewRpActivity again = openPacket(chat);
		waitFor("the receiver", () -> again.findViewById(R.id.doctorinfo).isShown()
				&& text(again, R.id.doctorName).equals("王建国"));
		assertEquals("10.00", text(again, R.id.price));
	}

	@Test
	public void meStartChatFromAPageOpensTheSameChat() {
		MainActivity main = homeWithDoctor("13822220005");
		new ZybJsInterface(main, new WebView(main)).startChat(DOCTOR, "王建国", "");
		ActivityController<ChatAcitivity> chat = openChat();
		assertEquals("王建国", text(chat.get(), R.id.tv_title));
		send(chat.get(), "你好");
		waitFor("my message", () -> LocalMessageStore.getMessages(PRIVATE, DOCTOR).size() == 1);
	}

	// ---------------------------------------------------------------- rules

	@Test
	public void aTipUnderOneYuanIsRefusedOnTheScreenAndByTheServer() throws Exception {
		MainActivity main = homeWithDoctor("13822220006", "100");
		click(main, R.id.rl_chat);
		Activity chat = openChat().get();
		RpActivity rp = openTip(chat);
		click(rp, R.id.btn_commit);
		assertEquals("打赏不能小于1元", ShadowToast.getTextOfLatestToast());
		choose(rp, 3);
		type(rp, R.id.ed_acount, "0");
		click(rp, R.id.btn_commit);
		assertEquals("打赏不能小于1元", ShadowToast.getTextOfLatestToast());
		assertFalse(rp.isFinishing());

		type(rp, R.id.ed_acount, "0.5");
		ShadowToast.reset();
		commitTip(chat, rp);
		waitFor("the server's refusal", () -> "打赏不能小于1元".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("100", balance("13822220006"));
		assertTrue(LocalMessageStore.getMessages(PRIVATE, DOCTOR).isEmpty());
	}

	@Test
	public void tooLittleBalanceIsRefusedAndNothingIsSent() {
		MainActivity main = homeWithDoctor("13822220007", "5");
		click(main, R.id.rl_chat);
		Activity chat = openChat().get();
		RpActivity rp = openTip(chat);
		choose(rp, 0);
		commitTip(chat, rp);
		waitFor("the refusal", () -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("5", balance("13822220007"));
		assertTrue(LocalMessageStore.getMessages(PRIVATE, DOCTOR).isEmpty());
	}

	@Test
	public void theBalanceIsChargedOnceAndAnUntakenPacketComesBackAfterADay() throws Exception {
		Activity chat = tipTen("13822220008");
		openPacket(chat);
		asDoctor("/index.php/api/checkRedPack", "record_id", rewardId(), "dry_run", "1");
		assertEquals("90.00", balance("13822220008"));

		server.Server.ageRedPacks(24 * 3600);
		ViewRpActivity view = openPacket(chat);
		waitFor("the state", () -> text(view, R.id.hint_text).startsWith("已过期"));
		assertEquals("已过期：红包金额10.00，超过24小时未领取，已返还至余额", text(view, R.id.hint_text));
		assertEquals("100.00", balance("13822220008"));
		JSONObject late = asDoctor("/index.php/api/checkRedPack", "record_id", rewardId(), "dry_run", "0");
		assertEquals(1, late.getJSONObject("data").getJSONObject("info").getInt("is_discard"));
		assertEquals("100.00", balance("13822220008"));
		assertEquals("0", String.valueOf(server.Server.user("13900000100").get("balance")));
	}
}
