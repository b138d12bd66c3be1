/*
 * Builds a dialog from the gift layout and wires its two buttons to HTTP requests. One button
 * looks up the typed card number; the other redeems it for the login user. Both write their
 * outcome into the same result text. The card list loads when the dialog opens and again after a
 * successful redemption. While the list has no rows, its empty view doubles as the status text.
 * describe turns one card's JSON into the multi-line text used for the lookup result and for each
 * list row.
 */
package com.galriza.app.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DateUtils;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 礼品卡对话框：输入卡号查询面额和状态、兑换礼品卡，并列出我的礼品卡。
 * 查询、兑换的结果都按服务器的返回显示。
 */
public class SurpriseCardDialog {

	public static void show(final Activity activity, final String auth) {
		// The redeem and list requests send this user id; the lookup sends only the card number
		// and auth.
		final String uid = String.valueOf(InWatchApp.app.getLoginUser().furuiId);
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_gift_input_layout, null);
		final EditText cardEdit = (EditText) view.findViewById(R.id.input);
		final TextView resultView = (TextView) view.findViewById(R.id.detail);
		final ListView cardsView = (ListView) view.findViewById(R.id.lv_gift);
		// loadCards casts this empty view to TextView and writes its status there, so the layout
		// must use a TextView for giftEmpty.
		cardsView.setEmptyView(view.findViewById(R.id.giftEmpty));

		// A null listener on the negative button just dismisses the dialog.
		final AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("礼品卡").setView(view)
				.setNegativeButton("关闭", null).create();

		view.findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes input of only whitespace count as empty and keeps stray spaces
				// from reaching the server.
				String cardNo = cardEdit.getText().toString().trim();
				if (TextUtils.isEmpty(cardNo)) {
					ToastUtil.showToast(activity, "请输入礼品卡卡号");
					return;
				}
				resultView.setText("正在查询...");
				HttpRequestAPI.checkGiftCard(cardNo, auth, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						// Only status "ok" with a data object counts as found. Otherwise the
						// server's message is appended, and optString gives "" when it is absent.
						if ("ok".equals(response.optString("status")) && response.optJSONObject("data") != null) {
							resultView.setText(describe(response.optJSONObject("data")));
						} else {
							resultView.setText("查询失败，" + response.optString("message"));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						resultView.setText("查询失败，请检查网络");
					}
				});
			}
		});

		view.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cardNo = cardEdit.getText().toString().trim();
				if (TextUtils.isEmpty(cardNo)) {
					ToastUtil.showToast(activity, "请输入礼品卡卡号");
					return;
				}
				resultView.setText("正在兑换...");
				HttpRequestAPI.openGift(auth, uid, cardNo, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject response) {
						super.onSuccess(response);
						if ("ok".equals(response.optString("status"))) {
							resultView.setText("兑换成功" + (TextUtils.isEmpty(response.optString("message")) ? "" : "，" + response.optString("message")));
							// The list reloads so that the newly redeemed card shows.
							loadCards(auth, uid, cardsView);
						} else {
							resultView.setText("兑换失败，" + response.optString("message"));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						resultView.setText("兑换失败，请检查网络");
					}
				});
			}
		});

		dialog.show();
		// The first load starts right after show, independently of the buttons.
		loadCards(auth, uid, cardsView);
	}

	/**
	 * 我的礼品卡，第一页
	 */
	private static void loadCards(String auth, String uid, final ListView cardsView) {
		final TextView emptyView = (TextView) cardsView.getEmptyView();
		// Clearing the adapter empties the list, so the empty view shows the loading text until a
		// reply arrives.
		cardsView.setAdapter(null);
		emptyView.setText("正在加载...");
		HttpRequestAPI.getGiftCard(auth, uid, "1", new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				JSONObject data = response.optJSONObject("data");
				if (!"ok".equals(response.optString("status")) || data == null) {
					emptyView.setText("加载失败，" + response.optString("message"));
					return;
				}
				// The cards sit in a nested array, data.data of the response.
				JSONArray cards = data.optJSONArray("data");
				if (cards == null || cards.length() == 0) {
					emptyView.setText("暂无礼品卡");
					return;
				}
				List<String> texts = new ArrayList<String>();
				for (int i = 0; i < cards.length(); i++) {
					texts.add(describe(cards.optJSONObject(i)));
				}
				// Each card becomes one row of preformatted text.
				cardsView.setAdapter(new ArrayAdapter<String>(cardsView.getContext(), R.layout.list_gift_item, texts));
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				emptyView.setText("加载失败，请检查网络");
			}
		});
	}

	/**
	 * 卡号、面额、状态(0 未使用，1 已使用)，以及有效期或使用时间(秒)
	 */
	private static String describe(JSONObject card) {
		StringBuilder text = new StringBuilder();
		text.append("卡号：").append(card.optString("card_no"));
		text.append("\n面额：").append(card.optString("amount")).append("元");
		// Any status other than 1 shows as unused, including a missing one, for which optInt gives
		// 0.
		text.append("\n状态：").append(card.optInt("status") == 1 ? "已使用" : "未使用");
		// optLong gives 0 for a missing key, so absent or zero times add no line. Positive values
		// are seconds and are multiplied by 1000.
		if (card.optLong("expire_time") > 0) {
			text.append("\n有效期至：").append(DateUtils.convertToDateString("yyyy-MM-dd", card.optLong("expire_time") * 1000L));
		}
		if (card.optLong("use_time") > 0) {
			text.append("\n使用时间：").append(DateUtils.convertToDateString("yyyy-MM-dd", card.optLong("use_time") * 1000L));
		}
		return text.toString();
	}
}
