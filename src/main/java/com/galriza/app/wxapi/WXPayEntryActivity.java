/*
 * Receives WeChat SDK callbacks and shows the payment outcome. onCreate and onNewIntent hand the
 * incoming intent to the SDK, which calls back onReq or onResp. For a pay response, the failure
 * codes show a toast and close the activity. On success, it asks the server for the result, using
 * the auth token and order number stored in the "user" preferences. responseHandler then dismisses
 * the progress dialog and writes the outcome into the text view.
 */
package com.galriza.app.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.newui.activity.ServicePackActivity;
import com.galriza.module.utils.ToastUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	private TextView tv;
    private IWXAPI api;
    
    private Dialog dialog;
    private SharedPreferences spf;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		tv = (TextView) findViewById(R.id.text);
    	// handleIntent parses the intent and calls onReq or onResp on this activity.
    	api = WXAPIFactory.createWXAPI(this, WXAppkey.APP_ID);
        api.handleIntent(getIntent(), this);
        System.out.println("oncreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updating the stored intent makes later getIntent calls return this one; api already
		// exists from onCreate.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		ToastUtil.showToast(this, "请求成功!");
	}

	@Override
	public void onResp(BaseResp resp) {
		L.d("onPayFinish, errCode = " + resp.errCode);
        // Responses of any other type leave the activity open with nothing shown.
        if (resp.getType() == 5) { // 微信支付结果
            switch (resp.errCode) {
				case -3: //发送失败
					ToastUtil.showToast(this, "调起微信失败");
					this.finish();
					break;
				case -2: //用户取消

					// Cancel closes silently, with no toast.
					this.finish();
					break;
				case -1: //错误
					ToastUtil.showToast(this, "发起微信失败");
					this.finish();
					break;
				case 0: // 成功，向服务器查询支付结果
					spf = this.getSharedPreferences("user", MODE_PRIVATE);
					// dialog is set here, before the query, because both handler callbacks dismiss
					// it.
					dialog = ToastUtils.showToastDialogNoClose(this , "正在获取支付结果...", 1, true);
					// Missing preference keys send empty strings to the server.
					HttpRequestAPI.queryPayResult(spf.getString("auth", ""), spf.getString("out_number", ""), responseHandler);
					break;
			default:
				this.finish();
			}
        }
	}

	/**查询支付结果
	 * */
	private JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			dialog.dismiss();
			try {
				if(response.getString("status").equals("ok")){
					//支付成功后关闭服务包页面
					for(int i=0; i<InWatchApp.list.size(); i++){
						if(InWatchApp.list.get(i).getClass() == ServicePackActivity.class){
							InWatchApp.list.get(i).finish();
						}
					}
					tv.setText("支付成功!");
				}else{
					tv.setText("支付失败!");
				}
			} catch (JSONException e) {
				tv.setText("支付失败!");
				e.printStackTrace();
			}
			WXPayEntryActivity.this.finish();
		}

		@Override
		public void onFailure(Throwable error) {
			dialog.dismiss();
			// Unlike onSuccess, this does not finish the activity, so the failure text stays
			// visible.
			tv.setText("支付失败!");
		}

	};
}
