/*
 * Shows one order record from the launching intent as labelled text rows, hiding each row whose
 * source value is empty, zero or not relevant to the order type. initDatas fills every row from
 * mOrder. A tap on cancel sends a cancelOrder request. On an "ok" reply, the handler sets the
 * record's status to 3 and runs initDatas again, so the status reads as cancelled and the cancel
 * button disappears. It then sets RESULT_OK for the caller.
 */
package com.galriza.app.moreui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.data.user.RecordBean;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DateUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.Utils;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：显示 MyOrderActivity 传来的一条记录（extra "order"）。
 * 未支付的充值单可以取消。
 */
public class OrderDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read once in onCreate. Only a successful cancel changes it afterwards.
	 */
	private RecordBean mOrder;
	/**
	 * Created by the first request's onStart and shown again for any later request.
	 */
	private Dialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_orderdetail_layout);
		// The extra must be present, because initDatas reads mOrder with no null check.
		mOrder = (RecordBean) getIntent().getSerializableExtra("order");
		((TextView) findViewById(R.id.tv_title)).setText("订单详情");
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		// Runs after mOrder is read, because every row depends on it.
		initDatas();
	}

	/**
	 * Can run more than once: each call sets every row's text and visibility afresh from mOrder,
	 * which is how the screen updates after a cancel.
	 */
	private void initDatas() {
		int type = mOrder.getType();
		setRow(R.id.name, mOrder.getTitle(), !StringUtils.isEmpty(mOrder.getTitle()));
		setRow(R.id.type, "类型：" + getTypeText(type), true);
		setRow(R.id.number, "订单号：" + mOrder.getId(), true);
		setRow(R.id.status, "状态：" + getStatusText(), true);
		// 消费为 "-"，充值和礼品卡为 "+"，与订单列表一致
		String sign = "";
		// Any other type, such as a consultation, gets no sign at all.
		if (type == MyOrderActivity.TYPE_BASE || type == MyOrderActivity.TYPE_ASK
				|| type == MyOrderActivity.TYPE_NCD) {
			sign = "-";
		} else if (type == MyOrderActivity.TYPE_CHONGZHI || type == MyOrderActivity.TYPE_LIPINKA) {
			sign = "+";
		}
		// The price always has two decimals; for example, a top-up of 50 reads "金额：+50.00元".
		setRow(R.id.price, "金额：" + sign + Utils.getFormatDouble(mOrder.getPrice(), "0.00") + "元", true);
		// Record times are in seconds, so they are multiplied by 1000 to give the milliseconds the
		// formatter expects.
		setRow(R.id.date, "时间：" + DateUtils.convertToDateString("yyyy-MM-dd HH:mm", mOrder.getCreateTime() * 1000),
				true);
		// A null user number prints as nothing instead of the word "null". The whole row appears
		// only when a user name exists.
		setRow(R.id.tv_name, "付款人：" + mOrder.getUserName() + " " + (mOrder.getUserNumber() == null ? "" : mOrder.getUserNumber()),
				!StringUtils.isEmpty(mOrder.getUserName()));
		setRow(R.id.doctor, "医生：" + mOrder.getDoctorName(), !StringUtils.isEmpty(mOrder.getDoctorName()));
		setRow(R.id.order_num, "交易号：" + mOrder.getmAliPayNumber(), !StringUtils.isEmpty(mOrder.getmAliPayNumber()));
		// Shown only for a positive time, so a 0 hides the row instead of printing the epoch date.
		setRow(R.id.buy_time, "购买时间：" + DateUtils.convertToDateString("yyyy-MM-dd", mOrder.getBueTime() * 1000),
				mOrder.getBueTime() > 0);
		setRow(R.id.effect_time, "生效时间：" + DateUtils.convertToDateString("yyyy-MM-dd", mOrder.getEffectTime() * 1000),
				mOrder.getEffectTime() > 0);
		setRow(R.id.service_days, "服务天数：" + mOrder.getServiceDayCount() + "天", mOrder.getServiceDayCount() > 0);
		// This row depends only on the order type, not on whether a card number is present.
		setRow(R.id.gift_card_no, "礼品卡号：" + mOrder.getLipinkaNumber(), type == MyOrderActivity.TYPE_LIPINKA);
		// Recomputed on every run, so after a cancel sets status 3 the button hides.
		findViewById(R.id.cancel).setVisibility(isCancelable() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Every id passed in must name a TextView in the layout, or the cast fails.
	 */
	private void setRow(int id, String text, boolean show) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * An unknown type gives an empty string, so the type row shows only its label.
	 */
	private String getTypeText(int type) {
		switch (type) {
		case MyOrderActivity.TYPE_BASE:
			return "基础服务包";
		case MyOrderActivity.TYPE_CHONGZHI:
			return "账户充值";
		case MyOrderActivity.TYPE_CONSULATION:
			return "会诊";
		case MyOrderActivity.TYPE_ASK:
			return "门诊记录";
		case MyOrderActivity.TYPE_NCD:
			return "慢病管理服务包";
		case MyOrderActivity.TYPE_LIPINKA:
			return "礼品卡";
		default:
			return "";
		}
	}

	/**
	 * 状态文字与订单列表相同：服务包看确认状态，充值看交易状态，门诊看进行/完成/退款。
	 */
	private String getStatusText() {
		int type = mOrder.getType();
		int status = mOrder.getStatus();
		if (type == MyOrderActivity.TYPE_BASE || type == MyOrderActivity.TYPE_NCD) {
			if (mOrder.getIdAgree() == 0) {
				return "待确认";
			} else if (mOrder.getIdAgree() == 1) {
				return "已确认";
			} else if (mOrder.getIdAgree() == 2) {
				return "已拒绝";
			}
		} else if (type == MyOrderActivity.TYPE_CHONGZHI) {
			if (status == 0) {
				return "未支付";
			} else if (status == 1) {
				return "已支付";
			} else if (status == 2) {
				return "付款失败";
			} else if (status == 3) {
				return "已取消";
			}
		} else if (type == MyOrderActivity.TYPE_ASK) {
			// The timeout check comes first, so a timed-out record reads as refunded even when its
			// status is 3 or 2.
			if (mOrder.getIsTimeOut() != 0) {
				return "已退款";
			} else if (status == 3) {
				return "已完成";
			} else if (status == 2) {
				return "进行中";
			}
		} else if (type == MyOrderActivity.TYPE_LIPINKA) {
			return "已使用";
		}
		// Reached for consultation orders and for any value not matched above, which leaves the
		// status row showing only its label.
		return "";
	}

	/** 只有未支付的充值单可以取消 */
	private boolean isCancelable() {
		// After a successful cancel sets status 3, this returns false, so the button stays hidden.
		return mOrder.getType() == MyOrderActivity.TYPE_CHONGZHI && mOrder.getStatus() == 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.cancel:
			// The request goes out straight away with the record id as text; there is no
			// confirmation step.
			HttpRequestAPI.cancelOrder(getAuth(), mOrder.getId() + "", mCancelHandler);
			break;
		}
	}

	private JsonHttpResponseHandler mCancelHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			// Reuses the same dialog, so repeated taps do not stack new ones.
			if (mProgressDialog == null) {
				mProgressDialog = ToastUtils.showToastDialogNoClose(OrderDetailActivity.this, "正在取消订单...", 1, false);
			} else {
				mProgressDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			mProgressDialog.dismiss();
			try {
				// Any status other than "ok" shows the server's message. A missing key throws
				// JSONException, which leads to the generic toast.
				if (response.getString("status").equals("ok")) {
					ToastUtil.showToast(OrderDetailActivity.this, "订单已取消");
					// Status 3 is the value getStatusText reads as cancelled for a top-up, and it
					// also makes isCancelable return false.
					mOrder.setStatus(3);
					initDatas();
					// Lets the screen that launched this one know the record has changed.
					setResult(RESULT_OK);
				} else {
					ToastUtil.showToast(OrderDetailActivity.this, "出错了," + response.getString("message"));
				}
			} catch (JSONException e) {
				ToastUtil.showToast(OrderDetailActivity.this, "出错了");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// On a network failure mOrder is left as it was, so the cancel button stays visible
			// for another try.
			mProgressDialog.dismiss();
			ToastUtil.showToast(OrderDetailActivity.this, "网络错误或服务器异常");
		}
	};
}
