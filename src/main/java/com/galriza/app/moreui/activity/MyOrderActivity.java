/*
 * Shows two paged pull-to-refresh lists in one screen: the user's order records and red-pack
 * records, with two tabs choosing which list is visible. onCreate builds the avatar image options,
 * inflates the layout, binds views, wires listeners, and then initDatas requests page 1 of both
 * lists. Each list has its own page counter, response handler and adapter. A handler clears its
 * list when the counter is 1, appends the parsed items otherwise, and notifies the adapter. A
 * failed load-more steps the counter back. Tapping an order row opens OrderDetailActivity with
 * that record.
 */
package com.galriza.app.moreui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.RedPack;
import com.galriza.app.data.user.RecordBean;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DateUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.Utils;
import com.galriza.module.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.imageview.circle.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.JsonUtil;
import com.gartenix.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on the two tabs and the back button, and item clicks on the order list.
 */
public class MyOrderActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	private View mEmptyView;
	private TextView mTitleView;
	/**
	 * One-based page number sent with the order request. Pull-down resets it to 1, pull-up raises
	 * it before the request, and a failed request lowers it again when it is above 1.
	 */
	private int currentPage = 1;
	private MyOrderAdapter mAdapter;
	private PullToRefreshListView mListView;
	private List<RecordBean> mDataList;
	private Dialog mProgressDialog;
	/**
	 * Values of a record's type field that choose the row branch in MyOrderAdapter.getView. No
	 * branch handles 2 or any other value, so such rows set only name and date.
	 */
	public static final int TYPE_BASE = 0;
	public static final int TYPE_CHONGZHI = 1;
	public static final int TYPE_CONSULATION = 3;
	public static final int TYPE_ASK = 4;
	public static final int TYPE_NCD = 5;
	public static final int TYPE_LIPINKA = 6;

	private PullToRefreshListView mRpListView;
	private View mLeftTab, mRightTab;
	private View mBottomLeft, mBottomRight;
	private TextView mLeftText, mRightText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The red-pack adapter uses these options for avatars, so they are built before any row
		// can be drawn. An empty avatar URI shows the fallback drawable.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.disease_interrogation)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
		setContentView(R.layout.activity_my_order_layout);
		// Views must be bound before listeners are attached and before initDatas sets adapters and
		// sends requests.
		initViews();
		initEvents();
		initDatas();
	}

	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mListView = (PullToRefreshListView) findViewById(R.id.list);
		mEmptyView = findViewById(R.id.emptyView);
		// 红包
		mRpListView = (PullToRefreshListView) findViewById(R.id.rplist);
		mLeftTab = findViewById(R.id.rl_left);
		mRightTab = findViewById(R.id.rl_right);
		mLeftText = (TextView) findViewById(R.id.left);
		mRightText = (TextView) findViewById(R.id.right);
		mBottomLeft = findViewById(R.id.bottom_left);
		mBottomRight = findViewById(R.id.bottom_right);

		// Mode.BOTH enables both pull-down (reload page 1) and pull-up (next page). Both lists
		// share one empty view.
		mListView.setMode(Mode.BOTH);
		mListView.setEmptyView(mEmptyView);
		mRpListView.setEmptyView(mEmptyView);

	}

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		// Only the order list reacts to item taps. The red-pack list's refresh listener is
		// attached in initDatas.
		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(refreshListener);
		mLeftTab.setOnClickListener(this);
		mRightTab.setOnClickListener(this);
	}

	private void initDatas() {
		mTitleView.setText("我的订单");
		mDataList = new ArrayList<RecordBean>();
		mAdapter = new MyOrderAdapter();
		mListView.setAdapter(mAdapter);
		// The red-pack pull listener reads the "auth" value from this preference file, so spf must
		// be set before any pull.
		spf = this.getSharedPreferences("user", Context.MODE_PRIVATE);
		currentRpPage = 1;
		// The first red-pack page is sent with getAuth(), while later pulls send the stored "auth"
		// preference instead.
		HttpRequestAPI.GetRedEnvelop(getAuth(), "1", mRedPackHandler);

		mRpAdpter = new MyRpAdapter();
		mRpListView.setAdapter(mRpAdpter);
		mRpListView.setMode(Mode.BOTH);
		mRpListView.setOnRefreshListener(redPackRefreshListener);// 刷新监听
		// First order page. isShow is still true here, so mHandler shows the loading dialog.
		HttpRequestAPI.getMenZhenRecords(getAuth(),
				InWatchApp.app.getLoginUser().furuiId + "", currentPage + "",
				mHandler);
	}

	@Override
	public void onClick(View v) {
		// Each tab colours its own label and underline, hides the other list and shows its own.
		switch (v.getId()) {
		case R.id.rl_left:
			mLeftText.setTextColor(getResources().getColor(R.color.top_bg));
			mRightText.setTextColor(getResources().getColor(R.color.gray));
			mBottomLeft
					.setBackgroundColor(getResources().getColor(R.color.top_bg));
			mBottomRight.setBackgroundColor(getResources().getColor(
					R.color.white));
			mListView.setVisibility(View.VISIBLE);
			mRpListView.setVisibility(View.GONE);
			break;
		case R.id.rl_right:
			mLeftText.setTextColor(getResources().getColor(R.color.gray));
			mRightText.setTextColor(getResources().getColor(R.color.top_bg));
			mBottomLeft.setBackgroundColor(getResources().getColor(
					R.color.white));
			mBottomRight.setBackgroundColor(getResources().getColor(
					R.color.top_bg));
			mListView.setVisibility(View.GONE);
			mRpListView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Gates the loading dialog in mHandler.onStart. It starts true, so the first order load shows
	 * the dialog. Every pull on either list sets it false, and nothing sets it back.
	 */
	private boolean isShow=true;

	/**
	 * Parses one page of order records into mDataList. The status and required fields use JSON
	 * getters that throw when a key is absent.
	 */
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			if(isShow){
			// The dialog is created on first use and re-shown afterwards.
			if (mProgressDialog == null) {
				mProgressDialog = ToastUtils.showToastDialogNoClose(
						MyOrderActivity.this, "正在加载...", 1,
						true);
			} else {
				mProgressDialog.show();
			}
			}
		}

		@Override
		public void onFailure(Throwable e) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			ToastUtil.showToast(MyOrderActivity.this, "网络错误或服务器异常");
			// Undoes the page increment of a failed pull-up, so the next pull-up asks for the same
			// page again.
			if (currentPage > 1) {
				currentPage--;
			}
			// Ends the pull animation; without this the list stays in its refreshing state.
			mListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(JSONObject res) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			mListView.onRefreshComplete();
			try {
				String status = res.getString("status");
				// A status other than "ok" leaves the list unchanged and does not notify the
				// adapter.
				if (status.equals("ok")) {
					// Page 1 replaces the list; any later page appends to it.
					if (currentPage == 1) {
						mDataList.clear();
					}
					JSONArray arr = res.getJSONObject("data").getJSONArray(
							"data");
					// Items are collected here and added only after the whole array parses. If one
					// item throws, none of that page's items reach mDataList.
					List<RecordBean> _list = new ArrayList<RecordBean>();
					for (int i = 0; i < arr.length(); i++) {
						JSONObject obj = arr.getJSONObject(i);
						RecordBean rb = new RecordBean();
						rb.setCreateTime(obj.getLong("visiable_time"));
						rb.setPayUserId(obj.getLong("payer_uid"));
						rb.setPrice(obj.getDouble("visiable_fee"));
						rb.setType(obj.getInt("type"));

						rb.setUserId(obj.getLong("uid"));
						rb.setId(obj.getLong("visiable_id"));
						rb.setStatus(obj.getInt("trans_status"));
						rb.setTitle(obj.getString("visiable_title"));

						// Optional keys are read only when present, so their absence never aborts
						// the page.
						if (obj.has("visiable_payer_mobile")) {
							rb.setUserNumber(obj
									.getString("visiable_payer_mobile"));
						}
						if (obj.has("visiable_payer_realname")) {
							rb.setUserName(obj
									.getString("visiable_payer_realname"));
						}

						if (obj.has("visiable_doctor_realname")) {
							rb.setDoctorName(obj
									.getString("visiable_doctor_realname"));
						}

						if (obj.has("visiable_out_trade_no")) {
							rb.setmAliPayNumber(obj
									.getString("visiable_out_trade_no"));
						}

						if (obj.has("visiable_check_status")) {
							rb.setIdAgree(obj.getInt("visiable_check_status"));
						}
						
						if (obj.has("visiable_out_of_time_status")) {
							rb.setIsTimeOut(obj.getInt("visiable_out_of_time_status"));
						}
						if (obj.has("visiable_payment_type")) {
							rb.setPayType(obj.getInt("visiable_payment_type"));
						}

						// For type 4 records, the payer mobile and name always come from the
						// logged-in user, overriding any values read above.
						if (rb.getType() == 4) {
							rb.setUserNumber(InWatchApp.app.getLoginUser().mobile);
							rb.setUserName(InWatchApp.app.getLoginUser().realname);
						}

						if (obj.has("visiable_service_buying_time")) {
							rb.setBueTime(obj
									.getLong("visiable_service_buying_time"));
						}
						if (obj.has("visiable_service_effect_time")) {
							rb.setEffectTime(obj
									.getLong("visiable_service_effect_time"));
						}
						if (obj.has("visiable_catche_up_service_day_count")) {
							rb.setCatcheServiceDay(obj
									.getInt("visiable_catche_up_service_day_count"));
						}
						if (obj.has("visiable_service_day_count")) {
							rb.setServiceDayCount(obj
									.getInt("visiable_service_day_count"));
						}
						// Gift-card records must carry details.gift_cards_no. A missing key throws
						// and drops the whole page.
						if (rb.getType() == TYPE_LIPINKA) {
							rb.setLipinkaNumber(obj.getJSONObject("details")
									.getString("gift_cards_no"));
						}

						_list.add(rb);
					}
					mDataList.addAll(_list);
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// Notifies even after a parse error, so a list already cleared for page 1 is
				// redrawn empty.
				mAdapter.notifyDataSetChanged();
			}
		}

	};

	/**
	 * Renders mDataList rows. A recycled row keeps its ViewHolder in the view tag, so each
	 * findViewById runs only once per inflated row.
	 */
	private class MyOrderAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyOrderActivity.this)
						.inflate(R.layout.listitem_order_layout, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.type = (TextView) convertView.findViewById(R.id.type);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.orderNum = (TextView) convertView
						.findViewById(R.id.order_num);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RecordBean order = mDataList.get(position);
			String name = order.getTitle();
			long date = order.getCreateTime();
			long number = order.getId();
			Double price = order.getPrice();
			// Despite its name, this holds the transaction status, not the record type. The
			// branches below use order.getType() for the type.
			int type = order.getStatus();
			if (!StringUtils.isEmpty(name)) {
				holder.name.setText(name);
			} else {
				holder.name.setText("");
			}
			// createTime is in seconds and is converted to milliseconds. For example, 1500000000
			// becomes 1500000000000.
			holder.date.setText(DateUtils.convertToDateString(
					"yyyy-MM-dd HH:mm", date * 1000));
			if (order.getType() == TYPE_BASE) {
				holder.price
						.setText("-" + Utils.getFormatDouble(price, "0.00"));
				holder.price.setTextColor(Color.RED);

				// A payer id of 0 or one equal to the user id gives a plain order number. For
				// example, payer 7 and user 9 add the "(代付)" suffix.
				if (order.getPayUserId() == 0) {
					holder.orderNum.setText("订单号：" + number);
				} else {
					if (order.getPayUserId()== order.getUserId()) {
						holder.orderNum.setText("订单号：" + number);
					} else {
						holder.orderNum
								.setText("订单号：" + number + "(代付)");
					}
				}

				// Check status 0, 1 and 2 map to three labels. Any other value leaves the label
				// text as it was.
				if (order.getIdAgree() == 0) {
					holder.type.setText("待确认");
				} else if (order.getIdAgree() == 1) {

					holder.type.setText("已确认");
				} else if (order.getIdAgree() == 2) {
					holder.type.setText("已拒绝");
				}

			} else if (order.getType() == TYPE_CHONGZHI) {
				holder.price
						.setText("+" + Utils.getFormatDouble(price, "0.00"));
				holder.price.setTextColor(Color.parseColor("#3d8925"));
				
				if (order.getPayUserId() == 0) {
					holder.orderNum.setText("订单号：" + number);
				} else {
					if (order.getPayUserId()== order.getUserId()) {
						holder.orderNum.setText("订单号：" + number);
					} else {
						holder.orderNum
								.setText("订单号：" + number + "(代付)");
					}
				}
				// Recharge rows label the transaction status 0 to 3. Any other value leaves the
				// previous text.
				if (type == 0) {

					holder.type.setText("未支付");
				} else if (type == 1) {
					holder.type.setText("已支付");
				} else if (type == 2) {
					holder.type.setText("付款失败");
				} else if (type == 3) {

					holder.type.setText("已取消");
				}
			} else if (order.getType() == TYPE_CONSULATION) {
				// Consultation rows blank their price, order number and status.
				holder.price.setText("");
				holder.orderNum.setText("");
				holder.type.setText("");
			} else if (order.getType() == TYPE_ASK) {

				holder.price
						.setText("-" + Utils.getFormatDouble(price, "0.00"));
				holder.price.setTextColor(Color.RED);
				// The title is replaced by a fixed label, and the record's title moves to the
				// order-number line whichever payer paid.
				holder.name.setText("门诊记录");
				
				if (order.getPayUserId()== order.getUserId()) {
					holder.orderNum.setText(order.getTitle());
				} else {
					holder.orderNum.setText(order.getTitle());
				}
				// A non-zero timeout flag always shows the refunded label. Otherwise transaction
				// status 3 and 2 get labels, and other values leave the text unchanged.
				if(order.getIsTimeOut()==0){
					if (type == 3) {
						holder.type.setText("已完成");
					} else if (type == 2) {
						holder.type.setText("进行中");
					}
				}else{
					holder.type.setText("已退款");
				}
			} else if (order.getType() == TYPE_NCD) {
				holder.price
						.setText("-" + Utils.getFormatDouble(price, "0.00"));
				holder.price.setTextColor(Color.RED);
				if (order.getPayUserId() == 0) {
					holder.orderNum.setText("订单号：" + number);
				} else {
					if (order.getPayUserId()== order.getUserId()) {
						holder.orderNum.setText("订单号：" + number);
					} else {
						holder.orderNum
								.setText("订单号：" + number + "(代付)");
					}
				}
				if (order.getIdAgree() == 0) {
					holder.type.setText("待确认");
				} else if (order.getIdAgree() == 1) {

					holder.type.setText("已确认");
				} else if (order.getIdAgree() == 2) {
					holder.type.setText("已拒绝");
				}
			} else if (order.getType() == TYPE_LIPINKA) {
				// Gift-card rows are always shown as credit and used.
				holder.price
						.setText("+" + Utils.getFormatDouble(price, "0.00"));
				holder.price.setTextColor(Color.parseColor("#3d8925"));
				holder.orderNum.setText("订单号：" + number);
				holder.type.setText("已使用");
			}
			return convertView;
		}

		private class ViewHolder {
			TextView name;
			TextView date;
			TextView price;
			TextView type;
			TextView orderNum;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the pull-to-refresh header takes position 0
		Log.d("ddd", mDataList.get(position-1).toString());
		// Compiling this putExtra call requires RecordBean to be Parcelable or Serializable; the
		// detail screen receives it under the key "order".
		RecordBean rb = mDataList.get(position-1);
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("order", rb);
		startActivityForResult(intent, 100);

	}

	/**
	 * Both pulls suppress the dialog and send the updated page. mHandler then decides between
	 * replacing and appending by checking currentPage.
	 */
	public OnRefreshListener2<ListView> refreshListener = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// 下拉刷新
			isShow=false;
			currentPage = 1;
			HttpRequestAPI.getMenZhenRecords(getAuth(),
					InWatchApp.app.getLoginUser().furuiId + "",
					currentPage + "", mHandler);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// 上拉加载
			isShow=false;
			// Raised before sending; mHandler.onFailure lowers it if the request fails.
			currentPage++;
			HttpRequestAPI.getMenZhenRecords(getAuth(),
					InWatchApp.app.getLoginUser().furuiId + "",
					currentPage + "", mHandler);
		}
	};

	/**
	 * Renders mRedPackList rows with the same view-tag holder reuse as the order adapter.
	 */
	private class MyRpAdapter extends BaseAdapter {

		public MyRpAdapter() {
			super();
		}

		@Override
		public int getCount() {

			return mRedPackList.size();
		}

		@Override
		public Object getItem(int position) {

			return mRedPackList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyOrderActivity.this).inflate(
						R.layout.listitem_rp_record_layout, parent, false);
				holder.icon = (CircleImageView) convertView.findViewById(R.id.icon);
				holder.status = (ImageView) convertView.findViewById(R.id.status);
				holder.name = (TextView) convertView.findViewById(R.id.text);
				holder.role = (TextView) convertView.findViewById(R.id.level);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.amcount = (TextView) convertView.findViewById(R.id.acmount);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RedPack rp = mRedPackList.get(position);
			holder.name.setText(rp.getDoctorName());

			// Doctor roles 3 and 4 get labels. Other roles get an empty label, so a recycled row
			// never keeps a stale one.
			if (rp.getDoctorRole() == 3) {
				holder.role.setText("医管家");
			} else if (rp.getDoctorRole() == 4) {
				holder.role.setText("专科医生");
			} else {
				holder.role.setText("");
			}

			// A discard value of 1 shows the discard icon and a plus amount. Otherwise the status
			// chooses between the two delete icons and the amount gets a minus sign.
			if (rp.getDiscard() == 1) {
				holder.status.setImageResource(R.drawable.rp_discard);
				holder.amcount.setText("+" + rp.getAcount());
			} else {
				if (rp.getStatus() == 1) {
					holder.status.setImageResource(R.drawable.rp_no_del);
				} else {
					holder.status.setImageResource(R.drawable.rp_del);
				}
				holder.amcount.setText("-" + rp.getAcount());
			}
			holder.date.setText(DateUtils.convertToDateString(
					"yyyy-MM-dd HH:mm", rp.getDate() * 1000L));
			ImageLoader.getInstance().displayImage(rp.getDoctorAvatar(),
					holder.icon, options);

			return convertView;
		}

		class ViewHolder {

			CircleImageView icon;
			TextView name;
			ImageView status;
			TextView role;
			TextView date;
			TextView amcount;
		}
	}

	/**
	 * Red-pack page counter, managed like currentPage but by the red-pack handler and listener.
	 */
	private int currentRpPage = 1;
	/**
	 * Created at declaration so that getCount returns 0 before the first response arrives.
	 */
	private List<RedPack> mRedPackList = new ArrayList<RedPack>();
	private MyRpAdapter mRpAdpter;
	private SharedPreferences spf;
	private DisplayImageOptions options;

	/**
	 * Parses a red-pack page. It has no onStart override, so red-pack loads never show the loading
	 * dialog.
	 */
	private JsonHttpResponseHandler mRedPackHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			mRpListView.onRefreshComplete();
			try {
				String status = response.getString("status");
				if (status.equals("ok")) {
					if (currentRpPage == 1) {
						mRedPackList.clear();
					}
					JSONObject mObject = response.getJSONObject("data");
					// The "info" value is read as a string and converted into RedPack objects by
					// JsonUtil.
					String redJsonArray = mObject.getString("info");
					List<RedPack> _list = JsonUtil.convertToObjList(
							redJsonArray, RedPack.class);
					mRedPackList.addAll(_list);
				} else {
					// A non-ok status shows the server's "message" text and keeps the current
					// list.
					ToastUtil.showToast(MyOrderActivity.this,
							response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after ok, non-ok and parse-error responses alike, so the adapter and empty view
			// are always refreshed.
			redPackNotify();
		};

		@Override
		public void onFailure(Throwable error, String content) {

			// A failure neither notifies the adapter nor changes the list. It only ends the pull
			// and restores the page counter.
			mRpListView.onRefreshComplete();
			ToastUtil.showToast(MyOrderActivity.this, "网络错误");
			if (currentRpPage > 1) {
				currentRpPage--;
			}
		}

	};

	/**
	 * Same paging scheme as refreshListener, but it authenticates with the stored "auth"
	 * preference.
	 */
	public OnRefreshListener2<ListView> redPackRefreshListener = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			isShow=false;
			currentRpPage = 1;
			HttpRequestAPI.GetRedEnvelop(
					spf.getString("auth", ""), currentRpPage + "",
					mRedPackHandler);

		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			isShow=false;
			currentRpPage = currentRpPage + 1;
			HttpRequestAPI.GetRedEnvelop(
					spf.getString("auth", ""), currentRpPage + "",
					mRedPackHandler);
		}

	};

	/**
	 * Makes the shared empty view visible when no red packs are loaded. It never hides the view,
	 * then redraws the red-pack list.
	 */
	protected void redPackNotify() {
		if(mRedPackList.size()==0){
			mEmptyView.setVisibility(View.VISIBLE);
		}
		
		mRpAdpter.notifyDataSetChanged();
	}
	
}
