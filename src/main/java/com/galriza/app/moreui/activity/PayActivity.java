/*
 * Checks the amount the user enters, asks the server for a top-up order for the logged-in user,
 * and passes the pay parameters from the reply to the WeChat SDK to open payment. The API object
 * is created and registered in onCreate, so it is ready before any tap can reach pay(). Only the
 * "ok" path of the reply stores the trade number and sends the pay request.
 */
package com.galriza.app.moreui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.wxapi.WXAppkey;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户充值：输入金额，向服务器下充值单（payAcount），再调起微信支付。
 * 订单号存为 "user" 的 out_number，支付结果由 WXPayEntryActivity 向服务器查询。
 */
public class PayActivity extends BaseActivity implements OnClickListener {

	private EditText mMoneyView;
	private IWXAPI api;
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_layout);
		api = WXAPIFactory.createWXAPI(this, WXAppkey.APP_ID);
		// Registration happens once here, before any pay request is sent through api.
		api.registerApp(WXAppkey.APP_ID);
		((TextView) findViewById(R.id.tv_title)).setText("账户充值");
		mMoneyView = (EditText) findViewById(R.id.money);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_commit:
			pay();
			break;
		}
	}

	private void pay() {
		String money = mMoneyView.getText().toString().trim();
		if (TextUtils.isEmpty(money)) {
			ToastUtil.showToast(this, "请输入充值金额");
		} else if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) {
			ToastUtil.showToast(this, "请输入正确的充值金额");
		} else {
			// 给自己充值，订单类型 1（充值）
			HttpRequestAPI.payAcount(getAuth(), money, InWatchApp.app.getLoginUser().furuiId + "", "1",
					mPayHandler);
		}
	}

	private JsonHttpResponseHandler mPayHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			if (mProgressDialog == null) {
				mProgressDialog = ToastUtils.showToastDialogNoClose(PayActivity.this, "正在生成订单...", 1, false);
			} else {
				mProgressDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			mProgressDialog.dismiss();
			try {
				if (response.getString("status").equals("ok")) {
					JSONObject data = response.getJSONObject("data");
					// Stored before sendReq, so the trade number is already saved by the time the
					// payment flow finishes. commit writes it synchronously.
					getSharedPreferences("user", Context.MODE_PRIVATE).edit()
							.putString("out_number", data.getString("out_trade_no")).commit();
					PayReq req = new PayReq();
					req.appId = WXAppkey.APP_ID;
					req.partnerId = data.getString("partnerid");
					req.prepayId = data.getString("prepayid");
					req.nonceStr = data.getString("noncestr");
					req.timeStamp = data.getString("timestamp");
					req.packageValue = data.getString("package");
					req.sign = data.getString("sign");
					// sendReq returns false when the request could not be handed to the SDK.
					// Nothing is undone here; the user only sees a toast.
					if (!api.sendReq(req)) {
						ToastUtil.showToast(PayActivity.this, "调起微信失败");
					}
				} else {
					// When the server rejects the request, its message is shown. Missing keys in
					// data fall through to the catch below.
					ToastUtil.showToast(PayActivity.this, "出错了," + response.getString("message"));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(PayActivity.this, "出错了");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// No order data arrives on failure, so nothing is stored and no pay request is sent.
			mProgressDialog.dismiss();
			ToastUtil.showToast(PayActivity.this, "网络错误或服务器异常");
		}
	};
}
