/*
 * Lets the logged-in user buy a service pack for themselves or one chosen family member: either
 * one annual pack (packages whose ncd id is 0) or one or more ncd add-on packs. On create it fires
 * the pack-list, family-list and catch-up-fee requests. Their handlers share one loading dialog,
 * which closes only once isLoadFamily, isLoadService and isCheckPrice are all false. Choices live
 * as selected flags on the Package and Family objects, and getCurrentFamily reads the buying
 * member from them. Commit goes to createPreOrder or createNcdOrder by currentPackType, then
 * mHandler and mCallbackHandler confirm the order and close the screen.
 */
package com.galriza.app.newui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.AloneDoctorActivity;
import com.galriza.app.activity.DoctorInfoDetailActivity;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.activity.PayRegisterActivity;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.data.common.model.Family;
import com.galriza.app.data.common.model.Package;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.moreui.activity.AddMemberActivity;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DateUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.ListViewForScrollView;
import com.galriza.app.view.SurpriseCardDialog;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.DisplayUtil;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.JsonUtil;
import com.gartenix.lib.util.ToastUtils;
import com.gartenix.lib.util.ValueStorage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务包购买界面
 */

public class ServicePackActivity extends BaseActivity {

	/**
	 * Filled from the app-wide doctor in initDatas, replaced on result code 20 and cleared on
	 * result code 23. Both order methods refuse to send while it is null.
	 */
	private DoctorInfo mDoctorInfo; // 当前编辑订单时的医生
	private Dialog mProgressDialog;
	private LinearLayout mNcdYearGroup;
	/**
	 * Its rows are built in createNcdOrder and read back by commitNcdYear.
	 */
	private AlertDialog mAddNcdYearDialog; // 填写慢病患病时长的弹出框
	private AlertDialog mPriceDetailDialog; // 费用明细弹出框
	private View mAddNcdYearDialogContentView;
	private TextView mCancelAddNcdYearBtn;
	private TextView mCommitAddNcdYearBtn;
	public static final String TAG = ServicePackActivity.class.getSimpleName();
	/**
	 * Sent as the "flag" extra whenever the doctor picker is opened, both from the doctor button
	 * and from the is_jump_doctor start path.
	 */
	public static final int FLAG_SELECTED_DOCTOR = 0; // 请求选择医生
	public static final int THIS_REQUEST_CODE = 18; // 请求选择医生

	/**
	 * Also decides which branch mHandler takes when the order response arrives. Switching tabs in
	 * the click listener changes it without clearing any selection.
	 */
	private int currentPackType = 1; // 1：年检管理服务包 2：慢病管理服务包

	/**
	 * Keyed by member id and filled on result code 10001. A non-empty entry lets a member other
	 * than the logged-in user pass the info check even when its is_perfect is 0. It survives
	 * recreation through onSaveInstanceState and onCreate.
	 */
	private Map<String, String> otherUserInfo = new HashMap<String, String>();
	/**
	 * Created lazily by whichever of the three loading handlers starts first, then reused and
	 * re-shown by the others.
	 */
	private Dialog mLoadDataDialog;

	private AlertDialog mFamilyDialog; // 选择购买人的弹出框

	/**
	 * Members shown under the order, rendered by MyAdapter as phone numbers. It holds the same
	 * Family instances as mGridDataList, and contains and remove go through Family.equals.
	 */
	private List<Family> mListDataList = new ArrayList<Family>();;
	/**
	 * Every member offered in the picker dialog, with the logged-in user first (added by init) and
	 * family members appended by mFamilyHandler. Grid taps and onAddNewUser leave at most one
	 * entry selected.
	 */
	private List<Family> mGridDataList = new ArrayList<Family>();;

	/**
	 * Only appended to on result code 21 and cleared in onDestroy.
	 */
	private List<Family> mAddDataList = new ArrayList<Family>();

	public static Family mCurrentAddFamily; // 添加成员时的成员对象，回传后统一添加
	private AlertDialog mAddInfoDialog;

	private ImageView mBackView; // 返回键
	private TextView mTitle; // 标题控件
	private TextView mRightView; // 右边文字
	private TextView mServicePackComment;
	private TextView mServiceAcount; // 账户余额值
	private MyAdapter mAdapter; // 选中的成员列表适配
	private ListView mListView;
	private TextView mServiceComment; // 用户协议

	private TextView mDoctorName; // 医生名称

	private ImageView mDoctorHeadPhoto; // 医生头像
	private TextView mDoctorUnitName; // 服务单位
	private TextView mChooiceDoctor; // 选择医生
	private CheckBox mIsAgreen; // 是否同意
	private Button mCommitOrder; // 提交订单
	private TextView mAddPeople; // 添加另一人
	private GridView mGridView;

	private MyGridAdapter mGridAdapter; // 可选中的成员列表适配
	private View mDoctorInfoView; // 当前订单的医生信息的整体布局
	private EditText mEditWords; // 我对医生说的话

	private DisplayImageOptions options;

	/**
	 * Each of the three flags is set in its handler's onStart and cleared on success or failure.
	 * The shared loading dialog is dismissed only when all three are false.
	 */
	private boolean isLoadFamily = false; // 是否仍在加载家庭成员信息
	private boolean isLoadService = false; // 是否仍在加载服务包信息
	private boolean isCheckPrice = false; // 是否仍在请求补齐费用

	// 按成员id缓存的补齐费用及已有慢病信息
	private Map<String, Double> mCacheMoney = new HashMap<String, Double>();
	/**
	 * Both maps are keyed by the uid the server returns. refreshPrice prices only members found in
	 * mCacheMoney. createNcdOrder uses mCacheNcdList to tell which selected ncds the member
	 * already has.
	 */
	private Map<String, JSONArray> mCacheNcdList = new HashMap<String, JSONArray>();

	/**
	 * Rebuilt from scratch on each ok pack response, then split by initDatePackage into the two
	 * lists below.
	 */
	private List<Package> mPackageList = new ArrayList<Package>();
	private List<Package> mCurDatePackList = new ArrayList<Package>(); // 慢病扩展服务包集合
	private List<Package> mDatePackageMap = new ArrayList<Package>(); // 这里只加入年检测管理服务包

	private TextView mBasePrice; // 年检管理服务包费用
	private TextView mCasePrice; // 总费用
	/**
	 * 需要定位到的慢病服务包id
	 */
	private String ncdId = "";

	private MyPackDateAdapter mDateApdater; // 年检管理服务包适配
	private ListViewForScrollView mDateView;
	private ListViewForScrollView mCaseView; // 慢病扩展服务包
	private View mBasePackLayout; // 年检管理服务包整体显示布局
	private View mCasePackLayout; // 慢病扩展服务包整体显示布局
	private ImageView mCheckBasePack;
	private ImageView mCheckCasePack;
	private CaseManagerAdapter mCaseAdapter; // 慢病管理服务包
	private TextView mCaseServiceComment; // 慢病服务包描述

	/**
	 * Toggles only the tapped ncd pack, so several ncd packs can be selected at once, unlike the
	 * annual list.
	 */
	private OnItemClickListener onCaseClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < mCurDatePackList.size(); i++) {
				boolean isSelected = mCurDatePackList.get(i).isSelected();
				if (i == position) {
					if (isSelected)
						mCurDatePackList.get(i).setSelected(false);
					else
						mCurDatePackList.get(i).setSelected(true);
				}
				refreshPrice();
			}
			mCaseAdapter.notifyDataSetChanged();
		}
	}; // 慢病管理服务包选择

	/**
	 * Every member whose fee is requested, in initDatas, dialog_commit and refreshPrice, is
	 * answered here.
	 */
	private JsonHttpResponseHandler mChcekPrice = new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			super.onStart();
			isCheckPrice = true;
			if (mLoadDataDialog == null) {
				mLoadDataDialog = ToastUtils.showToastDialogNoClose(ServicePackActivity.this, "正在服务包信息...",
						Toast.LENGTH_LONG, false);
			} else if (!mLoadDataDialog.isShowing()) {
				mLoadDataDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			isCheckPrice = false;
			// The dialog stays up while either of the other two requests is still running.
			if (!isCheckPrice && !isLoadFamily && !isLoadService) {
				if (mLoadDataDialog != null && mLoadDataDialog.isShowing()) {
					mLoadDataDialog.dismiss();
				}
			}
			try {
				if (response.getString("status").equals("ok")) {
					// A missing field throws JSONException, which is only printed, so nothing is
					// cached for that member.
					Double money = response.getJSONObject("data").getDouble("catch_up_money");
					String uid = response.getJSONObject("data").getString("uid");
					// The entry is stored under the uid in the response, not the id that was
					// requested, and refreshPrice then prices whichever member is currently
					// selected.
					mCacheNcdList.put(uid, response.getJSONObject("data").getJSONArray("ncd_info"));
					mCacheMoney.put(uid, money);
					refreshPrice();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			isCheckPrice = false;
			if (!isCheckPrice && !isLoadFamily && !isLoadService) {
				if (mLoadDataDialog != null && mLoadDataDialog.isShowing()) {
					mLoadDataDialog.dismiss();
				}
			}
		}
	}; // 查询补齐费用 catch_up_money 及已有慢病信息

	/**
	 * Makes the tapped annual pack the only selected one. notifyUiBase then shows its price and
	 * description.
	 */
	private OnItemClickListener dateOnItem = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < mDatePackageMap.size(); i++) {
				if (position == i)
					mDatePackageMap.get(i).setSelected(true);
				else
					mDatePackageMap.get(i).setSelected(false);
			}
			notifyUiBase(position);
		}
	};// 设置年检管理服务包被选中

	/**
	 * Splits mPackageList by ncd id (0 goes to the annual list, anything else to the ncd list),
	 * then makes the first selections. Both lists need at least one entry, since notifyUiBase(0)
	 * and notifyCase read by index.
	 */
	protected void initDatePackage() {
		mCurDatePackList.clear();
		mDatePackageMap.clear();
		for (int i = 0; i < mPackageList.size(); i++) {
			Package _pack = mPackageList.get(i);
			if (_pack.getNcdId() == 0)
				mDatePackageMap.add(_pack);
			else
				mCurDatePackList.add(_pack);
		}
		// A non-empty ncd_id extra opens straight on the ncd tab with the matching pack
		// preselected.
		if (!StringUtils.isEmpty(ncdId)) {
			notifyUiBase(0);
			// ncdId不为空时，直接显示慢病附加包服务
			currentPackType = 2;
			mCheckBasePack.setBackgroundResource(R.drawable.check_normal);
			mCheckCasePack.setBackgroundResource(R.drawable.check_pressed);
			mDateView.setVisibility(View.GONE);
			mCaseView.setVisibility(View.VISIBLE);
			mBasePrice.setVisibility(View.GONE);
			mCasePrice.setVisibility(View.VISIBLE);
			// Stays 0 if no pack matches, and the last match wins. For example, ncdId "7" with
			// packs of ncd ids 3 and 7 gives 1.
			int postion = 0;
			for (int i = 0; i < mCurDatePackList.size(); i++) {
				int _ncdId = mCurDatePackList.get(i).getNcdId();
				if (ncdId.equals(String.valueOf(_ncdId)))
					postion = i;
				refreshPrice();
			}
			notifyCase(postion);
		} else {
			// 未指定慢病服务包时默认选中第一项
			notifyUiBase(0);
			notifyCase(0);
		}
	}

	/**
	 * Sets the flag without clearing the others; dateOnItem clears them first when this comes from
	 * a tap.
	 */
	private void notifyUiBase(int index) {
		mDatePackageMap.get(index).setSelected(true);
		initPackage(mDatePackageMap.get(index));
		mDateApdater.notifyDataSetChanged();
	}

	/**
	 * Adds a selection without clearing earlier ones.
	 */
	private void notifyCase(int index) {
		mCurDatePackList.get(index).setSelected(true);
		initCasePackage(mCurDatePackList.get(index));
		mCaseAdapter.notifyDataSetChanged();
	}

	/**
	 * Tapping the already selected member deselects it and leaves no one selected. Nothing leaves
	 * the dialog until dialog_commit.
	 */
	private OnItemClickListener onItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			for (int i = 0; i < mGridDataList.size(); i++) {
				if (i == position)
					mGridDataList.get(position).setSelected(!mGridDataList.get(position).isSelected());
				else
					mGridDataList.get(i).setSelected(false);
			}
			mGridAdapter.notifyDataSetChanged();
		}
	}; // 在对话框中 选择购买服务包家庭成员时

	/**
	 * Used for the logged-in user in initDatas and again for each member confirmed in the picker.
	 * Every ok response replaces the pack lists and resets the first selections through
	 * initDatePackage.
	 */
	private JsonHttpResponseHandler mPackHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			isLoadService = true;
			if (mLoadDataDialog == null) {
				mLoadDataDialog = ToastUtils.showToastDialogNoClose(ServicePackActivity.this, "正在服务包信息...",
						Toast.LENGTH_LONG, false);
			} else if (!mLoadDataDialog.isShowing()) {
				mLoadDataDialog.show();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			isLoadService = false;
			if (!isCheckPrice && !isLoadFamily && !isLoadService) {
				if (mLoadDataDialog != null && mLoadDataDialog.isShowing()) {
					mLoadDataDialog.dismiss();
				}
			}
		}

		@Override
		public void onSuccess(JSONObject response) {
			isLoadService = false;
			if (!isCheckPrice && !isLoadFamily && !isLoadService) {
				if (mLoadDataDialog != null && mLoadDataDialog.isShowing()) {
					mLoadDataDialog.dismiss();
				}
			}
			try {
				if (response != null && response.getString("status").equals("ok")) {
					mPackageList.clear();
					JSONArray obj = response.getJSONObject("data").getJSONArray("package_promos");
					for (int i = 0; i < obj.length(); i++) {
						Package _pack = (Package) JsonUtil
								.convertToObj(obj.getJSONObject(i).getString("package_info"), Package.class);
						// Read from the raw JSON to choose which nested object holds the current
						// end time.
						int ncdId = obj.getJSONObject(i).getJSONObject("package_info").getInt("ncd_id");
						if (ncdId == 0) {
							long endTime = obj.getJSONObject(i).getJSONObject("package_info")
									.getJSONObject("user_package_times").getLong("end_time");
							// The adapters multiply the start time by 1000, so end_time is taken
							// as seconds since the epoch.
							_pack.setStartTime(endTime); // 以当前服务的截止时间作为开始时间
						} else {
							long endTime = obj.getJSONObject(i).getJSONObject("package_info")
									.getJSONObject("ncd_user_package").getLong("end_time");
							_pack.setStartTime(endTime); // 以当前慢病服务的截止时间作为开始时间
						}
						mPackageList.add(_pack);
					}
					initDatePackage();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}; // 获取服务包信息

	/**
	 * One listener serves the page buttons and the dialog buttons, dispatching on the view id.
	 */
	private View.OnClickListener mViewOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_paper: // 会员服务协议
				Intent webIntent = new Intent(ServicePackActivity.this, FuruiWebActivity.class);
				webIntent.putExtra("contentType", 0);
				webIntent.putExtra("title", "会员服务协议");
				webIntent.putExtra("loadURL", "http://www.service-portal.example/handbook.html");
				startActivity(webIntent);
				break;

			case R.id.add_people: // 添加购买人
				mFamilyDialog.show();
				break;

			case R.id.btn_back: // 返回按钮
				finish();
				break;

			case R.id.commit: // 提交订单
				// The annual tab orders the selected package directly. The ncd tab passes an empty
				// years string so createNcdOrder first checks whether any disease duration is
				// still needed.
				if (currentPackType == 1) {
					createPreOrder();
				} else {
					createNcdOrder("");
				}
				break;

			case R.id.register: // 代买充值
				startActivityForResult(new Intent(ServicePackActivity.this, PayRegisterActivity.class), 100);
				break;

			// Switching tabs only changes visibility and currentPackType; the selections on both
			// lists are kept.
			case R.id.base_pack_layout: // 年检复查管理
				mCheckBasePack.setBackgroundResource(R.drawable.check_pressed);
				mCheckCasePack.setBackgroundResource(R.drawable.check_normal);
				mDateView.setVisibility(View.VISIBLE);
				mCaseView.setVisibility(View.GONE);
				currentPackType = 1;
				mCasePrice.setVisibility(View.GONE);
				mBasePrice.setVisibility(View.VISIBLE);
				break;

			case R.id.case_pack_layout: // 慢病管理
				currentPackType = 2;
				mCheckBasePack.setBackgroundResource(R.drawable.check_normal);
				mCheckCasePack.setBackgroundResource(R.drawable.check_pressed);
				mDateView.setVisibility(View.GONE);
				mCaseView.setVisibility(View.VISIBLE);
				mBasePrice.setVisibility(View.GONE);
				mCasePrice.setVisibility(View.VISIBLE);
				// If no ncd pack is selected yet, the first one becomes selected, which needs
				// mCurDatePackList to be non-empty.
				boolean _isHasChecked = false;
				for (int i = 0; i < mCurDatePackList.size(); i++) {
					if (mCurDatePackList.get(i).isSelected()) {
						_isHasChecked = true;
						break;
					}
				}
				if (!_isHasChecked) {
					mCurDatePackList.get(0).setSelected(true);
					mCaseAdapter.notifyDataSetChanged();
				}
				refreshPrice();
				break;

			case R.id.case_price: // 显示费用明细
				mPriceDetailDialog.show();
				break;

			case R.id.doctor_layout: // 查看医生详情
				if (mDoctorInfo != null) {
					Intent detailIntent = new Intent(ServicePackActivity.this, DoctorInfoDetailActivity.class);
					detailIntent.putExtra("doctor", mDoctorInfo);
					detailIntent.putExtra("flag", 3);
					startActivity(detailIntent);
				}
				break;

			case R.id.doctor_option: // 选择医生
				Intent intent = new Intent(ServicePackActivity.this, AloneDoctorActivity.class);
				intent.putExtra("flag", FLAG_SELECTED_DOCTOR);
				// Selected ncd ids go out comma-terminated, e.g. packs with ncd ids 3 and 7 give
				// "3,7,".
				if (currentPackType == 2) {
					String ncdPackIds = "";
					for (int i = 0; i < mCurDatePackList.size(); i++) {
						if (mCurDatePackList.get(i).isSelected()) {
							ncdPackIds += mCurDatePackList.get(i).getNcdId() + ",";
						}
					}
					intent.putExtra("ncds", ncdPackIds);
				}
				startActivityForResult(intent, THIS_REQUEST_CODE);
				break;

			case R.id.iv_right: // 礼品卡
				SurpriseCardDialog.show(ServicePackActivity.this, getAuth());
				break;

			case R.id.dialog_commit: // 确定，弹出窗口家庭购买人选择确定按钮
				// Confirming with nobody selected only shows a toast and keeps the dialog open.
				boolean _isSelected = false;
				for (int i = 0; i < mGridDataList.size(); i++) {
					if (mGridDataList.get(i).isSelected()) {
						_isSelected = true;
						break;
					}
				}
				if (!_isSelected) {
					ToastUtil.showToast(ServicePackActivity.this, "请选择要购买服务包的账户");
					break;
				}

				for (int i = 0; i < mGridDataList.size(); i++) {
					if (mGridDataList.get(i).isSelected()) {
						// Reloads the packs for the chosen member. A member newly added to the
						// list also gets its catch-up fee requested; members already listed do
						// not.
						HttpRequestAPI.getVipPackage(getAuth(), mGridDataList.get(i).getId() + "", mPackHandler);
						if (!mListDataList.contains(mGridDataList.get(i))) {
							mListDataList.add(mGridDataList.get(i));
							HttpRequestAPI.checkNcdPrice(getAuth(), mGridDataList.get(i).getId(), mChcekPrice); // 查询补齐费用
						}
					} else {
						// Members deselected in the grid are taken off the order list.
						if (mListDataList.contains(mGridDataList.get(i))) {
							mListDataList.remove(mGridDataList.get(i));
						}
					}
				}
				mAdapter.notifyDataSetChanged();
				mFamilyDialog.dismiss();

				break;

			case R.id.cancel_ncd_year: // 取消填写患病时长
				mAddNcdYearDialog.dismiss();
				break;

			case R.id.commit_ncd_year: // 提交填写的患病时长
				commitNcdYear();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the info strings gathered for other members before the screen was recreated.
		if (savedInstanceState != null && savedInstanceState.containsKey("user")) {
			otherUserInfo = (Map<String, String>) savedInstanceState.getSerializable("user");
		}
		setContentView(R.layout.activity_service_package);

		// Used only for the doctor avatar in initDoctorInfo. It falls back to the launcher icon
		// for an empty URI and to the male doctor photo on failure.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.doctor_default_man_photo)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.build();

		// init() puts the logged-in user first in both member lists, selected, so refreshPrice
		// has a member to price.
		init(); // 必须在initDatas()方法之前
		// Must run before initEvents and initDatas, which dereference the view fields it binds.
		initViews();
		initEvents();
		initDatas();
		initDialog();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate under the same "user" key.
		outState.putSerializable("user", (Serializable) otherUserInfo);
	}

	/**
	 * Seeds both member lists with the logged-in user, selected, built from the login profile.
	 */
	private void init() {
		Family family = new Family();
		family.setAvatar(InWatchApp.app.getLoginUser().userPhoto);
		// Stored as the string form of furuiId. The order methods compare against furuiId + "" to
		// tell the user from other members.
		family.setId(String.valueOf(InWatchApp.app.getLoginUser().furuiId));
		family.setSelected(true);
		family.setGender(InWatchApp.app.getLoginUser().gender + "");
		family.setName(InWatchApp.app.getLoginUser().realname);
		family.setPhone(InWatchApp.app.getLoginUser().mobile);
		mListDataList.add(family);
		mGridDataList.add(family);
	}

	/**
	 * Builds the four dialogs once; later code only shows, dismisses or updates them.
	 */
	@SuppressLint("InflateParams")
	private void initDialog() {
		mAddNcdYearDialog = new AlertDialog.Builder(this).create();
		mAddNcdYearDialogContentView = LayoutInflater.from(this).inflate(R.layout.dialog_ncd_year_layout, null);
		// Zero spacing makes the inflated layout fill the dialog without the default insets.
		mAddNcdYearDialog.setView(mAddNcdYearDialogContentView, 0, 0, 0, 0);
		mNcdYearGroup = (LinearLayout) mAddNcdYearDialogContentView.findViewById(R.id.ncd_group);
		mCommitAddNcdYearBtn = (TextView) mAddNcdYearDialogContentView.findViewById(R.id.commit_ncd_year);
		mCancelAddNcdYearBtn = (TextView) mAddNcdYearDialogContentView.findViewById(R.id.cancel_ncd_year);
		mCommitAddNcdYearBtn.setOnClickListener(mViewOnclickListener);
		mCancelAddNcdYearBtn.setOnClickListener(mViewOnclickListener);

		mPriceDetailDialog = new AlertDialog.Builder(this).create();
		mPriceDetailDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		mFamilyDialog = new AlertDialog.Builder(this).create();
		View _view = LayoutInflater.from(this).inflate(R.layout.dialog_family_layout, null);
		_view.findViewById(R.id.dialog_commit).setOnClickListener(mViewOnclickListener);
		_view.findViewById(R.id.register).setOnClickListener(mViewOnclickListener);
		mGridView = (GridView) _view.findViewById(R.id.gridview);
		mGridAdapter = new MyGridAdapter();
		mGridView.setAdapter(mGridAdapter);
		mGridView.setOnItemClickListener(onItemClick);
		// Not cancelable, so the picker closes only through dialog_commit with a member selected.
		mFamilyDialog.setCancelable(false);
		mFamilyDialog.setView(_view, 0, 0, 0, 0);

		mAddInfoDialog = new AlertDialog.Builder(this).create();
		mAddInfoDialog.setMessage("检测到您的个人信息不完善，为了让医管家充分了解您的情况，提供优质服务，请完善简要的个人资料");
		mAddInfoDialog.setTitle("健康助手");
		mAddInfoDialog.setButton(AlertDialog.BUTTON_POSITIVE, "去完善", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Stays empty when no member is selected, which sends "other".
				String uid = "";
				for (int i = 0; i < mGridDataList.size(); i++) {
					if (mGridDataList.get(i).isSelected()) {
						uid = mGridDataList.get(i).getId();
						break;
					}
				}
				// Opens the profile form as "own" for the logged-in user and "other" for anyone
				// else. The form's result code 10001 is stored in otherUserInfo.
				Intent intent = new Intent(ServicePackActivity.this, AddInfoActivity.class);
				String from = "";
				if (uid.equals(InWatchApp.app.getLoginUser().furuiId + ""))
					from = "own";
				else
					from = "other";
				intent.putExtra("from", from);
				startActivityForResult(intent, 16);
			}
		});
		mAddInfoDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Reads the start extras, which may open the doctor picker or recharge screen at once. It then
	 * formats the static texts, shows the doctor, starts the loading requests and attaches the
	 * pack adapters.
	 */
	private void initDatas() {
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_jump_doctor")) {
			if (getIntent().getExtras().getBoolean("is_jump_doctor")) {
				Intent intent = new Intent(this, AloneDoctorActivity.class);
				intent.putExtra("flag", FLAG_SELECTED_DOCTOR);
				intent.putExtra("is_jump_doctor", getIntent().getExtras().getBoolean("is_jump_doctor"));
				startActivityForResult(intent, THIS_REQUEST_CODE);
			}
		}

		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("from")) {
			// Arriving from the add-member screen opens recharge at once with the "only" extra.
			if (getIntent().getExtras().getString("from").equals(AddMemberActivity.TAG)) {
				Intent _intent = new Intent(this, PayRegisterActivity.class);
				_intent.putExtra("only", true);
				startActivityForResult(_intent, 100);
			}
		}
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ncd_id")) {
			ncdId = getIntent().getExtras().getString("ncd_id");
		}
		mTitle.setText("购买服务");
		// The agreement text in the layout must be at least eight characters, or setSpan throws;
		// characters 0–1 turn black and 2–7 blue.
		SpannableStringBuilder builder = new SpannableStringBuilder(mServiceComment.getText().toString());
		ForegroundColorSpan black = new ForegroundColorSpan(Color.BLACK);
		ForegroundColorSpan blue = new ForegroundColorSpan(Color.parseColor("#005fff"));
		builder.setSpan(black, 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(blue, 2, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mServiceComment.setText(builder);
		mServiceAcount.setText("账户余额（"
				+ Utils.getFormatDouble(Double.valueOf(InWatchApp.app.getLoginUser().balance), "0.00") + "元可用）");
		mDoctorInfo = InWatchApp.app.getmDoctorInfo();
		initDoctorInfo(mDoctorInfo);
		HttpRequestAPI.getVipPackage(getAuth(), InWatchApp.app.getLoginUser().furuiId + "", mPackHandler);
		mAdapter = new MyAdapter();
		mListView.setAdapter(mAdapter);
		// A fully transparent selector, so tapping a member row shows no highlight.
		mListView.setSelector(new ColorDrawable(0));
		HttpRequestAPI.familyList(getAuth(), mFamilyHandler);
		HttpRequestAPI.checkNcdPrice(getAuth(), InWatchApp.app.getLoginUser().furuiId + "", mChcekPrice);
		mDateApdater = new MyPackDateAdapter();
		mDateView.setAdapter(mDateApdater);
		mDateView.setOnItemClickListener(dateOnItem);
		mCaseAdapter = new CaseManagerAdapter();
		mCaseView.setAdapter(mCaseAdapter);
		mCaseView.setOnItemClickListener(onCaseClickListener);
		HttpRequestAPI.checkNcdPrice(getAuth(), InWatchApp.app.getLoginUser().furuiId + "", mChcekPrice);
	}

	/**
	 * Shows the annual pack's price and description, with '#' turned into bulleted lines. For
	 * example "#A#B" becomes "\na  A\na  B", replaceFirst drops the leading newline, and each "a"
	 * before two spaces is then drawn as the bullet image.
	 */
	private void initPackage(Package packAge) {
		String total_fee = packAge.getTotal_fee();
		mBasePrice.setText(total_fee + "元");
		SpannableStringBuilder span = new SpannableStringBuilder();
		span.append(packAge.getComment().replaceAll("#", "\na  ").replaceFirst("\n", ""));
		ForegroundColorSpan commentColorSpan = new ForegroundColorSpan(Color.parseColor("#696969"));
		span.setSpan(commentColorSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
		span.setSpan(colorSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan fontSize = new AbsoluteSizeSpan(DisplayUtil.sp2px(18));
		span.setSpan(fontSize, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan smallSize = new AbsoluteSizeSpan(DisplayUtil.sp2px(16));
		// The 16sp size and grey colour cover the whole text. The black and 18sp spans are
		// zero-length at index 0.
		span.setSpan(smallSize, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable d = getResources().getDrawable(R.drawable.ul_cricyle);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// Every "a" followed by two spaces, as inserted for "#", is drawn as the bullet image.
		for (int i = 0; i < span.length(); i++) {
			if (span.charAt(i) == 'a' && i + 2 < span.length() && span.charAt(i + 1) == ' ' && span.charAt(i + 2) == ' ') {
				span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		mServicePackComment.setText(span);
	} // 编辑年检测管理服务包描述

	/**
	 * Same formatting as initPackage for the ncd pack description, without touching any price
	 * view.
	 */
	private void initCasePackage(Package packAge) {
		SpannableStringBuilder span = new SpannableStringBuilder();
		span.append(packAge.getComment().replaceAll("#", "\na  ").replaceFirst("\n", ""));
		ForegroundColorSpan commentColorSpan = new ForegroundColorSpan(Color.parseColor("#696969"));
		span.setSpan(commentColorSpan, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
		span.setSpan(colorSpan, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan fontSize = new AbsoluteSizeSpan(DisplayUtil.sp2px(18));
		span.setSpan(fontSize, 0, 0, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		AbsoluteSizeSpan smallSize = new AbsoluteSizeSpan(DisplayUtil.sp2px(16));
		span.setSpan(smallSize, 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		Drawable d = getResources().getDrawable(R.drawable.ul_cricyle);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		for (int i = 0; i < span.length(); i++) {
			if (span.charAt(i) == 'a' && i + 2 < span.length() && span.charAt(i + 1) == ' ' && span.charAt(i + 2) == ' ') {
				span.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		mCaseServiceComment.setText(span);
	} // 设置慢病管理服务包描述

	/**
	 * All listeners point at mViewOnclickListener, so each view's id must have a case there.
	 */
	private void initEvents() {
		mCommitOrder.setOnClickListener(mViewOnclickListener);
		mChooiceDoctor.setOnClickListener(mViewOnclickListener);
		mServiceComment.setOnClickListener(mViewOnclickListener);
		mDoctorHeadPhoto.setOnClickListener(mViewOnclickListener);
		mAddPeople.setOnClickListener(mViewOnclickListener);
		mBackView.setOnClickListener(mViewOnclickListener);
		mDoctorInfoView.setOnClickListener(mViewOnclickListener);
		mBasePackLayout.setOnClickListener(mViewOnclickListener);
		mCasePackLayout.setOnClickListener(mViewOnclickListener);
		mRightView.setOnClickListener(mViewOnclickListener);
		mCasePrice.setOnClickListener(mViewOnclickListener);
	}

	private void initViews() {
		mCaseServiceComment = (TextView) findViewById(R.id.case_service_comment);
		mCasePrice = (TextView) findViewById(R.id.case_price);
		mBasePrice = (TextView) findViewById(R.id.base_price);

		mBasePackLayout = findViewById(R.id.base_pack_layout);
		mCasePackLayout = findViewById(R.id.case_pack_layout);

		mCheckBasePack = (ImageView) findViewById(R.id.check_base_pack);
		mCheckCasePack = (ImageView) findViewById(R.id.check_case_pack);

		mDateView = (ListViewForScrollView) findViewById(R.id.grid);
		mCaseView = (ListViewForScrollView) findViewById(R.id.caseList);

		mServicePackComment = (TextView) findViewById(R.id.service_comment);
		mServiceAcount = (TextView) findViewById(R.id.service_acount);
		mDoctorName = (TextView) findViewById(R.id.doctor_name);
		mDoctorUnitName = (TextView) findViewById(R.id.doctor_unit_name);
		mDoctorHeadPhoto = (ImageView) findViewById(R.id.head_photo);
		mChooiceDoctor = (TextView) findViewById(R.id.doctor_option);
		mIsAgreen = (CheckBox) findViewById(R.id.checkbox);
		mAddPeople = (TextView) findViewById(R.id.add_people);
		mServiceComment = (TextView) findViewById(R.id.user_paper);
		mCommitOrder = (Button) findViewById(R.id.commit);
		mListView = (ListView) findViewById(R.id.listview);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mDoctorInfoView = findViewById(R.id.doctor_layout);
		mRightView = (TextView) findViewById(R.id.iv_right); // 右侧文字
		mEditWords = (EditText) findViewById(R.id.words);
		mRightView.setText("礼品卡");
	}

	/**
	 * Dispatches on resultCode alone, whatever the request code. 20 brings a doctor, 21 and 22 a
	 * member, 23 a member plus clearing the doctor, 10000 and 80 close the screen, and 10001
	 * brings profile info.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 20) {
			if (data != null && data.getExtras() != null) {
				if (data.getExtras().getSerializable("doctor") != null) {
					mDoctorInfo = (DoctorInfo) data.getExtras().getSerializable("doctor");
					initDoctorInfo(mDoctorInfo);
				}
			}
		} else if (resultCode == 10000) {
			finish();
		}
		// 添加成员后
		else if (resultCode == 21) {
			// Reads the static field the add-member flow fills before returning 21, then makes
			// that member the only selection.
			mGridDataList.add(mCurrentAddFamily);
			mAddDataList.add(mCurrentAddFamily);
			onAddNewUser(mCurrentAddFamily);
			mGridAdapter.notifyDataSetChanged();
			onSelectedUser();
		} else if (resultCode == 22) {
			addFamily(data);
		}

		else if (resultCode == 23) { // 立即购买，清空已选医生
			mDoctorInfo = null;
			mDoctorHeadPhoto.setImageResource(R.drawable.doctor_default_man_photo);
			mDoctorName.setText("暂未选择医生");
			mDoctorUnitName.setText("");
			mChooiceDoctor.setText("选择医生");
			addFamily(data);
		}

		else if (resultCode == 80) {
			finish();
		} else if (resultCode == 10001) {
			// Needs result data with a "user" extra, so data must be non-null here.
			String _str = data.getExtras().getString("user");
			String uid = "";
			for (int i = 0; i < mGridDataList.size(); i++) {
				if (mGridDataList.get(i).isSelected()) {
					uid = mGridDataList.get(i).getId();
					break;
				}
			}
			// Stored under the selected member. With no one selected the key is "".
			otherUserInfo.put(uid, _str);

		}
	}

	/**
	 * Expects a Family under the "family" extra. An equal member already in the grid is not added
	 * twice, and onAddNewUser then selects the existing entry.
	 */
	private void addFamily(Intent data) {
		Family family = (Family) data.getExtras().getSerializable("family");
		if (!mGridDataList.contains(family)) {
			mGridDataList.add(family);
		}
		onAddNewUser(family);
		onSelectedUser();
		// Only the ncd tab shows the combined price, so repricing is skipped on the annual tab.
		if (currentPackType == 2) {
			refreshPrice();
		}
		mGridAdapter.notifyDataSetChanged();
		mAdapter.notifyDataSetChanged();
	} // 添加并选中回传的成员后刷新数据

	/**
	 * Makes every entry equal to the given family selected and all others unselected.
	 */
	private void onAddNewUser(Family family) {
		for (int i = 0; i < mGridDataList.size(); i++) {
			if (mGridDataList.get(i).equals(family)) {
				mGridDataList.get(i).setSelected(true);
			} else {
				mGridDataList.get(i).setSelected(false);
			}
		}
	}

	/**
	 * Brings mListDataList in line with the grid's selected flags without changing their order.
	 */
	private void onSelectedUser() {
		for (int i = 0; i < mGridDataList.size(); i++) {
			if (mGridDataList.get(i).isSelected()) {
				if (!mListDataList.contains(mGridDataList.get(i))) {
					mListDataList.add(mGridDataList.get(i));
				}
			} else {
				if (mListDataList.contains(mGridDataList.get(i))) {
					mListDataList.remove(mGridDataList.get(i));
				}
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示医生信息
	 * 
	 * @param doctor
	 */
	private void initDoctorInfo(final DoctorInfo doctor) {
		// With no doctor, the placeholder texts and default photo are shown.
		if (doctor == null) {
			mDoctorHeadPhoto.setImageResource(R.drawable.doctor_default_man_photo);
			mDoctorName.setText("暂未选择医生");
			mDoctorUnitName.setText("");
			mChooiceDoctor.setText("选择医生");
		} else {
			if (!TextUtils.isEmpty(doctor.getRealname())) {
				mDoctorName.setText("医管家:" + doctor.getRealname());
			}
			if (!TextUtils.isEmpty(doctor.getUnit_name())) {
				mDoctorUnitName.setText(doctor.getUnit_name());
			}
			mChooiceDoctor.setText("更换医生");
			if (!TextUtils.isEmpty(doctor.getAvatar())) {
				// Loads asynchronously, then scales to main_photo_size and rounds the image. A
				// failure falls back to the gender default.
				getImageLoader().loadImage(doctor.getAvatar(), options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (doctor.getGender() == 1) {
							mDoctorHeadPhoto.setImageResource(R.drawable.doctor_default_man_photo);
						} else {
							mDoctorHeadPhoto.setImageResource(R.drawable.doctor_default_women_photo);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (loadedImage != null) {
							Bitmap btm = Bitmap.createScaledBitmap(loadedImage,
									(int) getResources().getDimension(R.dimen.main_photo_size),
									(int) getResources().getDimension(R.dimen.main_photo_size), false);
							Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth() / 2, -1);
							// The scaled copy is recycled after rounding only when
							// createScaledBitmap returned a new bitmap. The loader's own bitmap is
							// never recycled here.
							if (btm != loadedImage)
								btm.recycle();
							mDoctorHeadPhoto.setImageBitmap(null);
							mDoctorHeadPhoto.setImageBitmap(btm1);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
			} else {
				// Both callers pass mDoctorInfo itself, so this reads the same object as doctor.
				if (mDoctorInfo.getGender() == 1) {
					mDoctorHeadPhoto.setImageResource(R.drawable.doctor_default_man_photo);
				} else {
					mDoctorHeadPhoto.setImageResource(R.drawable.doctor_default_women_photo);
				}
			}
		}
	}

	// 获取家庭成员列表
	private JsonHttpResponseHandler mFamilyHandler = new JsonHttpResponseHandler() {

		// Appends adult family members, unselected, after entries already in the grid. Nothing is
		// cleared, so the logged-in user stays first.
		@Override
		public void onSuccess(JSONObject response) {
			isLoadFamily = false;
			if (!isCheckPrice && !isLoadFamily && !isLoadService) {
				if (mLoadDataDialog != null && mLoadDataDialog.isShowing()) {
					mLoadDataDialog.dismiss();
				}
			}
			try {
				if (response != null && response.getString("status").equals("ok")) {
					JSONObject data = response.getJSONObject("data");
					// A missing or non-array myFamily adds nobody; the grid is still refreshed.
					if (data.has("myFamily") && data.get("myFamily") instanceof JSONArray) {
						JSONArray arr = data.getJSONArray("myFamily");
						if (arr != null && arr.length() != 0) {
							for (int i = 0; i < arr.length(); i++) {
								JSONObject obj = arr.getJSONObject(i);
								// Entries flagged as children are never offered as buyers.
								if (obj.getInt("is_child") != 1) { // 跳过儿童成员
									Family _family = new Family();
									_family.setAvatar(obj.getString("avatar"));
									_family.setName(obj.getString("realname"));
									_family.setPhone(obj.getString("username"));
									_family.setGender(obj.getString("gender"));
									_family.setIsPerfect(obj.getInt("is_perfect"));
									_family.setId(obj.getString("user_id"));
									_family.setSelected(false);
									mGridDataList.add(_family);
								}
							}
						}
					}
				}
				mGridAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onStart() {
			isLoadFamily = true;
			if (mLoadDataDialog == null) {
				mLoadDataDialog = ToastUtils.showToastDialogNoClose(ServicePackActivity.this, "正在服务包信息...",
						Toast.LENGTH_LONG, false);
			} else if (!mLoadDataDialog.isShowing()) {
				mLoadDataDialog.show();
			}
		}

		@Override
		public void onFailure(Throwable error) {
			isLoadFamily = false;
			if (!isCheckPrice && !isLoadFamily && !isLoadService) {
				if (mLoadDataDialog != null && mLoadDataDialog.isShowing()) {
					mLoadDataDialog.dismiss();
				}
			}
		}
	}; // 获取家庭列表信息

	// 年检管理服务包列表适配
	private class MyPackDateAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDatePackageMap.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatePackageMap.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Each annual pack row reads "购买" plus the add title, and a date range derived from the
		 * start time in seconds and addCount, which must be a numeric string.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ServicePackActivity.this).inflate(
						R.layout.listitem_package_date_layout, parent, false);
				holder.view = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Package pdm = mDatePackageMap.get(position);
			boolean isSelected = pdm.isSelected();
			holder.view.setText("购买" + pdm.getAddTitle());
			String[] date = DateUtils.getCountDayTime(((long) pdm.getStartTime()) * 1000, Integer.valueOf(pdm
					.getAddCount()));
			holder.time.setText(date[0] + "-" + date[1] + "(以医管家确认为准)");
			if (isSelected) {
				holder.icon.setBackgroundResource(R.drawable.check_pressed);
				holder.view.setTextColor(getResources().getColor(R.color.green));
			} else {
				holder.icon.setBackgroundResource(R.drawable.check_normal);
				holder.view.setTextColor(getResources().getColor(R.color.text_gray));
			}
			return convertView;
		}

		class ViewHolder {
			ImageView icon;
			TextView view;
			TextView time;
		}
	}

	/**
	 * Lists the ncd packs with their title, a check mark and a one-year range.
	 */
	private class CaseManagerAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCurDatePackList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCurDatePackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ServicePackActivity.this).inflate(R.layout.listitem_text_layout,
						parent, false);
				holder.title = (TextView) convertView.findViewById(R.id.text);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Package _pack = mCurDatePackList.get(position);
			holder.title.setText(_pack.getTitle());
			if (_pack.isSelected()) {
				holder.title.setTextColor(getResources().getColor(R.color.green));
				holder.icon.setImageResource(R.drawable.check_pressed);
			} else {
				holder.title.setTextColor(Color.GRAY);
				holder.icon.setImageResource(R.drawable.check_normal);
			}

			// A start time of 0 means the member has no current pack, so the range starts from now
			// instead.
			if (_pack.getStartTime() != 0) {
				String[] strtime = DateUtils.getNextYear(((long) _pack.getStartTime()) * 1000);
				holder.time.setText(strtime[0] + "-" + strtime[1] + "(以医管家确认为准)");
			} else {
				String[] strtime = DateUtils.getNextYear(System.currentTimeMillis());
				holder.time.setText(strtime[0] + "-" + strtime[1] + "(以医管家确认为准)");
			}

			return convertView;
		}

		class ViewHolder {
			TextView title;
			ImageView icon;
			TextView time;
		}
	}

	/**
	 * Order list showing only each chosen member's phone.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mListDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mListDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ServicePackActivity.this).inflate(
						R.layout.listitem_pay_people_layout, parent, false);
				holder = new ViewHolder();
				holder.phone = (TextView) convertView.findViewById(R.id.phone);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.phone.setText(mListDataList.get(position).getPhone());
			return convertView;
		}

		private class ViewHolder {
			TextView phone; // 电话号码
		}
	}

	/**
	 * Picker grid showing each member's name, a radio mark and an avatar, or the gender default
	 * when the avatar is empty.
	 */
	private class MyGridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mGridDataList.size(); // 所有家庭成员
		}

		@Override
		public Object getItem(int position) {
			return mGridDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			GViewHolder holder;
			if (convertView == null) {
				holder = new GViewHolder();
				convertView = LayoutInflater.from(ServicePackActivity.this).inflate(
						R.layout.griditem_pay_people_layout, parent, false);
				holder.avatar = (ImageView) convertView.findViewById(R.id.pic);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.isSelected = (ImageView) convertView.findViewById(R.id.check);
				convertView.setTag(holder);
			} else {
				holder = (GViewHolder) convertView.getTag();
			}
			holder.name.setText(mGridDataList.get(position).getName());
			if (mGridDataList.get(position).isSelected()) {
				holder.isSelected.setImageResource(R.drawable.radio_selected);
			} else {
				holder.isSelected.setImageResource(R.drawable.radio_normal);
			}
			if (!StringUtils.isEmpty(mGridDataList.get(position).getAvatar())) {
				getImageLoader().displayImage(mGridDataList.get(position).getAvatar(), holder.avatar, imgloadListener);
			} else {
				setDefaultPhoto(mGridDataList.get(position), holder.avatar);
			}
			return convertView;
		}

		private class GViewHolder {
			ImageView avatar;
			TextView name;
			ImageView isSelected;
		}
	}

	/**
	 * Scales each grid avatar to img_size_72 and rounds it. A failed load leaves the view as it
	 * was.
	 */
	private ImageLoadingListener imgloadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View image) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View image, FailReason reason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View image, Bitmap bm) {
			if (bm != null) {
				Bitmap btm = Bitmap.createScaledBitmap(bm,
						(int) getResources().getDimension(R.dimen.img_size_72), (int) getResources().getDimension(
								R.dimen.img_size_72), false);
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth() / 2, -1);
				if (btm != bm)
					btm.recycle();
				((ImageView) image).setImageBitmap(btm1);

			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View image) {
		}
	};

	// 按填写的患病时长提交慢管服务包订单
	protected void commitNcdYear() {
		String ncdYearsId = "";
		int count = mNcdYearGroup.getChildCount();

		// Each row's tag is the ncd id it asks about. Entries come out as "ncdId-years,", e.g.
		// rows for ncd 3 and 7 with 2 and 5 years give "3-2,7-5,".
		for (int i = 0; i < count; i++) {
			EditText edit = (EditText) mNcdYearGroup.getChildAt(i);
			String yearText = edit.getText().toString().trim();
			// Any empty row aborts with a toast and leaves the dialog open.
			if (StringUtils.isEmpty(yearText)) {
				ToastUtil.showToast(this, "请填写患病时长");
				return;
			}
			// The number input type allows only digits, but a value beyond int range still throws
			// NumberFormatException.
			int year = Integer.valueOf(yearText);
			ncdYearsId += edit.getTag() + "-" + year + ",";
		}
		// The non-empty years string makes createNcdOrder skip the duration check this time and
		// send the order.
		mAddNcdYearDialog.dismiss();
		createNcdOrder(ncdYearsId);
	}

	/**
	 * Needs a selected member, since getCurrentFamily is dereferenced at once. Example: a catch-up
	 * fee of 150.4 plus selected packs of 200 and 300 gives "650元", with detail lines
	 * "1.补齐一年家庭医生服务    150元", then the two packs numbered 2 and 3.
	 */
	protected void refreshPrice() {
		// Prices the member selected to buy for.
		if (mCacheMoney.containsKey(getCurrentFamily().getId())) {
			double count = 0;
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < mCurDatePackList.size(); i++) {
				if (mCurDatePackList.get(i).isSelected()) {
					count += Double.valueOf(mCurDatePackList.get(i).getTotal_fee());
					list.add(mCurDatePackList.get(i).getTitle()
							+ "    "
							+ Utils.getFormatDouble(
									Double.valueOf(mCurDatePackList.get(i).getTotal_fee()), "0") + "元");
				}
			}
			// With no ncd pack selected the price view hides and the detail dialog keeps its
			// previous message.
			if (count == 0) {
				mCasePrice.setVisibility(View.GONE);
				return;
			}
			if (currentPackType == 2)
				mCasePrice.setVisibility(View.VISIBLE);
			else
				mCasePrice.setVisibility(View.GONE);
			mCasePrice.setText(Math.round(mCacheMoney.get(getCurrentFamily().getId()) + count) + "元");
			String message = "";
			if (Math.round(mCacheMoney.get(getCurrentFamily().getId())) != 0) {
				message = "1.补齐一年家庭医生服务    " + Math.round(mCacheMoney.get(getCurrentFamily().getId())) + "元" + "\n";
			}
			for (int i = 0; i < list.size(); i++) {
				if (Math.round(mCacheMoney.get(getCurrentFamily().getId())) != 0) {
					message += (i + 2) + "." + list.get(i);
				} else {
					message += (i + 1) + "." + list.get(i);
				}
				if (i != list.size() - 1) {
					message += ("\n");
				}
			}
			mPriceDetailDialog.setMessage("\n" + message + "\n");
		} else {
			// The catch-up fee for the selected member is not cached yet. Ask for it;
			// mChcekPrice caches it and calls refreshPrice again on success.
			HttpRequestAPI.checkNcdPrice(getAuth(), getCurrentFamily().getId(), mChcekPrice);
		}
	} // 刷新慢病服务包总费用及费用明细，缺少补齐费用时先请求

	// 创建慢管服务包订单
	protected void createNcdOrder(String ncdYears) {
		if (!mIsAgreen.isChecked())
			ToastUtil.showToast(this, "请同意会员服务协议");
		else {
			if (mDoctorInfo != null) {
				String doctorId = mDoctorInfo.getUser_id();
				String ncdPackIds = "";
				String nameArr = "";
				String ncdIds = "";
				for (int i = 0; i < mCurDatePackList.size(); i++) {
					if (mCurDatePackList.get(i).isSelected()) {
						// All three strings are comma-terminated and line up by index, e.g.
						// "12,15," for pack ids.
						ncdPackIds += mCurDatePackList.get(i).getId() + ",";
						nameArr += mCurDatePackList.get(i).getName() + ",";
						ncdIds += mCurDatePackList.get(i).getNcdId() + ",";
					}
				}
				Family _family = getCurrentFamily();
				// The logged-in user is checked against the login profile. Another member passes
				// with stored info or a non-zero is_perfect.
				if (_family.getId().equals(InWatchApp.app.getLoginUser().furuiId + "")) {
					if (!checkInfo()) {
						mAddInfoDialog.show();
						return;
					}
				} else {
					if (StringUtils.isEmpty(otherUserInfo.get(_family.getId())) && _family.getIsPerfect() == 0) {
						mAddInfoDialog.show();
						return;
					}
				}
				if (StringUtils.isEmpty(ncdPackIds)) {
					ToastUtil.showToast(this, "请选择慢管理方案服务包");
					return;
				}
				// Only the first pass from the commit button arrives with empty years.
				// commitNcdYear calls back with filled ones.
				if (StringUtils.isEmpty(ncdYears)) {
					JSONArray arr = mCacheNcdList.get(getCurrentFamily().getId());
					// Pack names must not contain commas, or the two split arrays no longer line
					// up.
					String[] strIdArr = ncdIds.split(",");
					String[] strNameArr = nameArr.split(",");
					List<String> mAddNcdList = new ArrayList<String>();
					// With no known ncds for this member, every selected ncd needs a duration.
					if (arr == null || arr.length() == 0) {
						for (int j = 0; j < strIdArr.length; j++) {
							mAddNcdList.add(strIdArr[j] + "-" + strNameArr[j]);
						}
					} else {
						for (int i = 0; i < strIdArr.length; i++) {
							boolean _isAdd = false;
							for (int j = 0; j < arr.length(); j++) {
								try {
									// A selected ncd counts as known when its id equals the "id"
									// of any cached ncd_info entry.
									if (strIdArr[i].equals(arr.getJSONObject(j).getString("id"))) {
										_isAdd = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							if (!_isAdd) {
								mAddNcdList.add(strIdArr[i] + "-" + strNameArr[i]);
							}
						}
					}
					// If every selected ncd is already known, no dialog is shown and the order
					// goes out with empty years.
					if (mAddNcdList.size() != 0) {
						mNcdYearGroup.removeAllViews();
						for (int i = 0; i < mAddNcdList.size(); i++) {
							String ncdDetail = mAddNcdList.get(i);
							String[] ncdInfo = ncdDetail.split("-");
							EditText edit = new EditText(this);
							edit.setHint(ncdInfo[1] + "患病时长（单位年）");
							edit.setTextColor(Color.BLACK);
							edit.setPadding((int) getResources().getDimension(R.dimen.activity_horizontal_margin), 0, 0,
									0);
							edit.setSingleLine(true);
							edit.setInputType(InputType.TYPE_CLASS_NUMBER);
							edit.setBackgroundResource(R.drawable.service_bg);
							LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(
											R.dimen.main_photo_size));
							ll.setMargins(0, (int) getResources().getDimension(R.dimen.page_margin), 0, 0);
							// The tag records this row's ncd id for commitNcdYear.
							edit.setTag(ncdInfo[0]);
							mNcdYearGroup.addView(edit, ll);
						}
						mAddNcdYearDialog.show();
						return;
					}
				} // 新增的慢病需先填写患病时长

				// The fee is the catch-up fee of the buying member plus the selected ncd packs,
				// rounded to whole yuan as in refreshPrice. Without a cached catch-up fee it is
				// requested first and the order is not sent.
				Double catchUpMoney = mCacheMoney.get(getCurrentFamily().getId());
				if (catchUpMoney == null) {
					refreshPrice();
					return;
				}
				double packFee = 0;
				for (int i = 0; i < mCurDatePackList.size(); i++) {
					if (mCurDatePackList.get(i).isSelected()) {
						packFee += Double.valueOf(mCurDatePackList.get(i).getTotal_fee());
					}
				}
				// Sent as a one-element array, e.g. catch-up 150.4 and packs 500 give
				// [{"type":0,"fee":"650"}].
				JSONArray arr = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("type", 0);
					obj.put("fee", String.valueOf(Math.round(catchUpMoney + packFee)));
					arr.put(0, obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String paymentInfo = arr.toString();

				HttpRequestAPI.ncdManageOrder(getAuth(), ncdYears, getCurrentFamily().getId(), paymentInfo, doctorId,
						ncdPackIds, mEditWords.getText().toString(), mHandler);
			} else
				ToastUtil.showToast(this, "请先选择医生");
		}
	}

	/**
	 * Returns the first selected pack of the active tab's list, or null when none is selected.
	 */
	private Package getCurrentPackage() {
		if (currentPackType == 1) {
			for (int i = 0; i < mDatePackageMap.size(); i++) {
				if (mDatePackageMap.get(i).isSelected())
					return mDatePackageMap.get(i);
			}
		} else {
			for (int i = 0; i < mCurDatePackList.size(); i++) {
				if (mCurDatePackList.get(i).isSelected())
					return mCurDatePackList.get(i);
			}
		}
		return null;
	}

	// 创建非慢管服务包预订单
	protected void createPreOrder() {
		if (!mIsAgreen.isChecked())
			ToastUtil.showToast(this, "请同意会员服务协议");
		else {
			if (mPackageList.size() == 0) {
				ToastUtil.showToast(this, "当前没有可购买的服务包");
				return;
			}
			String doctorId = "";
			if (mDoctorInfo != null) {
				doctorId = mDoctorInfo.getUser_id();
			}
			if (StringUtils.isEmpty(doctorId)) {
				ToastUtil.showToast(this, "请先选择医生");
				return;
			}
			Family _family = getCurrentFamily();
			if (_family.getId().equals(InWatchApp.app.getLoginUser().furuiId + "")) {
				if (!checkInfo()) {
					mAddInfoDialog.show();
					return;
				}
			} else {
				if (StringUtils.isEmpty(otherUserInfo.get(_family.getId())) && _family.getIsPerfect() == 0) {
					mAddInfoDialog.show();
					return;
				}
			}
			Package _package = getCurrentPackage();
			if (_package == null) {
				ToastUtil.showToast(this, "请选择服务包");
				return;
			}
			String packageId = _package.getId() + "";
			JSONArray arr = new JSONArray();
			JSONObject obj = new JSONObject();
			try {
				obj.put("type", 0);
				obj.put("fee", _package.getTotal_fee());
				arr.put(0, obj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String paymentInfo = arr.toString();
			HttpRequestAPI.createPreOrder(getAuth(), _family.getId(), doctorId, packageId, "", paymentInfo,
					mEditWords.getText().toString(), mHandler);
		}
	}

	/**
	 * Returns the last selected grid member, or null with no selection. Every caller dereferences
	 * the result, so a member must be selected.
	 */
	private Family getCurrentFamily() {
		Family _family = null;
		for (int i = 0; i < mGridDataList.size(); i++) {
			if (mGridDataList.get(i).isSelected()) {
				_family = mGridDataList.get(i);
			}
		}
		return _family;
	}

	/**
	 * The profile is complete only when province, city, district, marital and is_alone are all
	 * non-empty and not the literal text "null".
	 */
	private boolean checkInfo() {
		UserInfo user = InWatchApp.app.getLoginUser();
		if (TextUtils.isEmpty(user.province) || user.province.equals("null") || TextUtils.isEmpty(user.city)
				|| user.city.equals("null") || TextUtils.isEmpty(user.district) || user.district.equals("null")
				|| TextUtils.isEmpty(user.marital) || user.marital.equals("null") || TextUtils.isEmpty(user.is_alone)
				|| user.is_alone.equals("null"))
			return false;
		return true;
	} // 当前用户个人信息是否完善？

	// 用于提交订单的Handler
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
		@Override
		public void onStart() {
			if (mProgressDialog == null) {
				mProgressDialog = ToastUtils.showToastDialogNoClose(ServicePackActivity.this, "正在提交订单...",
						Toast.LENGTH_LONG, true);
			} else {
				mProgressDialog.show();
			}
		}

		@Override
		public void onSuccess(JSONObject arg0) {
			JSONObject response = arg0;
			try {
				if (currentPackType == 1) {
					if (response.has("status") && response.getString("status").equals("ok")) {
						// The annual pre-order id comes from data[0].id. It is stored under
						// "pre_order_id" and then confirmed through orderSearch.
						String preOrderId = response.getJSONArray("data").getJSONObject(0).getString("id");
						ValueStorage.put("pre_order_id", preOrderId);
						HttpRequestAPI.orderSearch("1", getAuth(), "", preOrderId, "", mCallbackHandler); // 确认订单，成功后提示并关闭界面
					} else {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						if (response.has("message")) {
							// A message about insufficient balance sends the user to payment
							// instead of showing a toast.
							if (response.getString("message").contains("余额不足")) {
								InWatchApp.app.goPay(ServicePackActivity.this);
							} else {
								ToastUtil.showToast(ServicePackActivity.this, "订单提交失败," + response.getString("message"));
							}
						} else {
							ToastUtil.showToast(ServicePackActivity.this, "订单提交失败");
						}
					}
				} else {
					if (response.has("status") && response.getString("status").equals("ok")
							&& response.getJSONObject("data").getString("status").toLowerCase().equals("true")) {
						String preOrderId = response.getJSONObject("data").getJSONArray("payment_details")
								.getJSONObject(0).getString("pre_order_id");
						ValueStorage.put("pre_order_id", preOrderId);
						HttpRequestAPI.ncdManagePreOrder(getAuth(), preOrderId, mCallbackHandler);
					} else {
						if (mProgressDialog != null) {
							mProgressDialog.dismiss();
						}
						if (response.has("message")) {
							if (response.getString("message").contains("余额不足")) {
								InWatchApp.app.goPay(ServicePackActivity.this);
							} else {
								ToastUtil.showToast(ServicePackActivity.this, "订单提交失败," + response.getString("message"));
							}
						} else {
							ToastUtil.showToast(ServicePackActivity.this, "订单提交失败");
						}
					}
				}

			} catch (JSONException e) {
				// Any missing field in the response lands here, closing the progress dialog with a
				// generic failure toast.
				ToastUtil.showToast(ServicePackActivity.this, "订单提交失败");
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				e.printStackTrace();
			}

		}

		@Override
		public void onFailure(Throwable arg0) {
			ToastUtil.showToast(ServicePackActivity.this, "订单提交失败");
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	};
	/**
	 * The progress dialog is dismissed on every success path. Only an ok status shows the
	 * confirmation and closes the screen.
	 */
	private JsonHttpResponseHandler mCallbackHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject arg0) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
			JSONObject response = arg0;
			try {
				if (response.has("status") && response.getString("status").equals("ok")) {
					Toast.makeText(ServicePackActivity.this, "您的会员订单已提交，请等待医管家确认。如医管家长时间未确认，您可以选择更换医管家。",
							Toast.LENGTH_LONG).show();
					finish();
				} else {
					ToastUtil.showToast(ServicePackActivity.this, "订单提交失败");
				}
			} catch (JSONException e) {
				ToastUtil.showToast(ServicePackActivity.this, "订单提交失败");
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable arg0) {
			ToastUtil.showToast(ServicePackActivity.this, "订单提交失败");
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
	};

	/**
	 * Dismissing the dialogs avoids leaking their windows. The static mCurrentAddFamily is cleared
	 * so it does not outlive the screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mLoadDataDialog != null) {
			mLoadDataDialog.dismiss();
			mLoadDataDialog = null;
		}
		mAddDataList.clear();
		mCurrentAddFamily = null;
	}

	/**
	 * 设置默认头像
	 * 
	 * @param family
	 * @param iv
	 */
	private void setDefaultPhoto(Family family, ImageView iv) {
		// Gender "1" gets the male patient photo; any other value gets the female one.
		if (family.getGender().equals("1")) {
			iv.setImageResource(R.drawable.petient_default_man_photo);
		} else {
			iv.setImageResource(R.drawable.patient_default_women_photo);
		}
	}
}
