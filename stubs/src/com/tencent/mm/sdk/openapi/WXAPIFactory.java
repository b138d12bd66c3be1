// Stand-in for the WeChat SDK (not available here). No WeChat app or WeChat Pay runs here, so nothing is ever paid:
// a WeChat Pay request is always answered "failed, unpaid" (PayResp errCode -1), delivered the way WeChat does it,
// by opening <package>.wxapi.WXPayEntryActivity, whose IWXAPI.handleIntent then hands the answer to onResp.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

	private static final String EXTRA_TYPE = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
	private static final String EXTRA_APP_ID = "_wxapi_appid";

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private final Context mContext;
		private String mRegisteredAppId;

		WXApi(Context context) {
			mContext = context;
		}

		@Override
		public boolean registerApp(String appId) {
			mRegisteredAppId = appId;
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(EXTRA_TYPE))
				return false;
			BaseResp resp;
			switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
			case 5:
				resp = new PayResp();
				break;
			default:
				return false;
			}
			resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
			resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
			handler.onResp(resp);
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (!(req instanceof PayReq))
				return false;
			Intent intent = new Intent();
			intent.setClassName(mContext.getPackageName(), mContext.getPackageName() + ".wxapi.WXPayEntryActivity");
			intent.putExtra(EXTRA_TYPE, req.getType());
			intent.putExtra(EXTRA_APP_ID, mRegisteredAppId);
			intent.putExtra(EXTRA_ERR_CODE, -1);
			intent.putExtra(EXTRA_ERR_STR, "微信支付不可用，未付款");
			if (!(mContext instanceof Activity))
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			return true;
		}
	}
}
