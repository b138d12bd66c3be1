/*
 * Shows the logged-in user's chronic-disease cases as pages in a ViewPager, with the previous,
 * current and next case names shown above it. Each onResume sends a case query with the stored
 * "auth" token; a successful response stores the array in the static mCaseArr, and handResponse
 * rebuilds one CaseInfoFragment per case and gives the pager a new adapter. The page-change
 * listener keeps the three title labels in step with the pager and records currentIndex, which
 * handResponse restores after each rebuild. The avatar is loaded through ImageLoader, scaled to a
 * square and drawn rounded into mHeadView.
 */
package com.galriza.app.moreui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseFragment;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.moreui.activity.EditCaseActivity;
import com.galriza.app.moreui.activity.MessageListActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class CaseFragment extends BaseFragment implements
		android.view.View.OnClickListener {
	private ImageView mRightView, mHeadView;
	private ViewPager mViewPager;
	private TextView mTitleView, mNameView, mLeftTitleView, mRightTitleView,
			mCaseAddView, mMsgIcon, mMiddleTitleView;

	// 慢病列表
	public static JSONArray mCaseArr;

	// 用户默认头像
	private DisplayImageOptions options;

	// 所有fragment列表
	private List<Fragment> fragmentList = new ArrayList<Fragment>();
	/**
	 * Kept index-aligned with fragmentList: title i names the case shown by page i, and both lists
	 * are cleared and refilled together.
	 */
	private List<String> mTitleList = new ArrayList<String>();

	// 当前fragment的索引
	private int currentIndex = 0;

	private View mRootView, mMsgView;

	private SharedPreferences spf;
	private CasePageAdapter mAdapter;

	// 刷新病例列表
	public static final int CASE_REFRESH_LOCAL = 19;

	// 重新请求服务器刷新病例列表
	public static final int CASE_REFRESH_NET = 20;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Empty URIs show the launcher icon, images are cached in memory and on disc, and each
		// fades in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.cacheInMemory(true).cacheOnDisc(true)
				.displayer(new FadeInBitmapDisplayer(100)).build();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The root view, its listeners and spf are set up only once per fragment instance; later
		// calls reuse the cached view. onResume relies on spf from initDatas, which is safe
		// because onCreateView runs before onResume.
		if (null == mRootView) {
			mRootView = inflater.inflate(R.layout.fragment_case_layout, null);
			initViews(mRootView);
			initEvents();
			initDatas();
		}

		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null) {
			parent.removeView(mRootView);
		}
		return mRootView;
	}

	private void initViews(View view) {
		view.findViewById(R.id.btn_back).setVisibility(View.GONE);
		mTitleView = (TextView) view.findViewById(R.id.tv_title);
		mRightView = (ImageView) view.findViewById(R.id.iv_right);

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mHeadView = (ImageView) view.findViewById(R.id.my_pic);
		mNameView = (TextView) view.findViewById(R.id.name);

		mLeftTitleView = (TextView) view.findViewById(R.id.title_left);
		mRightTitleView = (TextView) view.findViewById(R.id.title_right);
		mMiddleTitleView = (TextView) view.findViewById(R.id.title_middle);
		mCaseAddView = (TextView) view.findViewById(R.id.add_case);
		mMsgIcon = (TextView) view.findViewById(R.id.msg_icon);
		mMsgView = view.findViewById(R.id.rl_msg);

	}

	private void initDatas() {
		mTitleView.setText("我的病历");
		spf = getActivity().getSharedPreferences("user", Context.MODE_PRIVATE);
		mViewPager.setOnPageChangeListener(onCaseChangeListener);
	}

	public void onResume() {
		super.onResume();
		// The case list is fetched again on every resume, so returning from the edit or web pages
		// refreshes the pages; a missing token is sent as an empty string.
		HttpRequestAPI.queryCase(spf.getString("auth", ""),
				mResponseHandler);
		// The literal text "null" is treated like an empty photo URL and skips the load.
		if (!TextUtils.isEmpty(InWatchApp.app.getLoginUser().userPhoto)
				&& !InWatchApp.app.getLoginUser().userPhoto
						.equals("null")) {
			Handler handler = new Handler();
			// The load is posted to this thread's message queue rather than started inside
			// onResume itself.
			handler.postAtTime(new Runnable() {

				@Override
				public void run() {
					// No target view is passed, so the result only reaches the screen through
					// imgLoaderListener, which draws into mHeadView.
					ImageLoader.getInstance().loadImage(
							InWatchApp.app.getLoginUser().userPhoto, options,
							imgLoaderListener);
				}

			}, 20);
		}
		// An empty user name leaves the name view's earlier text in place.
		if (!TextUtils.isEmpty(InWatchApp.app.getLoginUser().userName)) {
			mNameView.setText(InWatchApp.app.getLoginUser().userName);
		}
	}

	private void initEvents() {
		mRightView.setOnClickListener(this);
		mCaseAddView.setOnClickListener(this);
		mMsgView.setOnClickListener(this);
		mLeftTitleView.setOnClickListener(this);
		mRightTitleView.setOnClickListener(this);
	}

	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			// A response without a "data" array throws JSONException, which is caught, so the
			// pages and add button stay as they were. An empty array only shows the add button and
			// leaves any existing pages unchanged.
			if (response != null) {
				try {
					mCaseArr = response.getJSONArray("data");
					if (mCaseArr != null && mCaseArr.length() != 0) {
						handResponse();
						mCaseAddView.setVisibility(View.GONE);
					} else {
						mCaseAddView.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			// On failure only a toast is shown; the pager keeps whatever pages it already had.
			ToastUtil.showToast(getActivity(), "获取慢病信息失败");
		}
	};

	// 获取用户头像
	private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			Log.d("ddd", imageUri + "    " + "    failed");
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			Log.d("ddd", imageUri + "    " + "    failed");
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadBitmap) {
			Log.d("ddd", "successs");
			if (null != loadBitmap) {
				// Both sides use the view's measured height, giving a square bitmap. For example,
				// 120 px becomes 120x120 with a round radius of 60. If the view has not been
				// measured yet, the bitmap's shorter side is used instead.
				int size = mHeadView.getMeasuredHeight();
				if (size <= 0) {
					size = Math.min(loadBitmap.getWidth(), loadBitmap.getHeight());
				}
				Bitmap btm = Bitmap.createScaledBitmap(loadBitmap,
						size, size, false);

				// The radius is half the side, for example 60 for a 120 px square, and Color.WHITE
				// is passed for the border.
				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm,
						btm.getWidth() / 2, Color.WHITE);

				// The scaled copy is recycled only after the rounded bitmap has been drawn from
				// it, when it is a new bitmap.
				if (btm != loadBitmap) {
					btm.recycle();
				}
				mHeadView.setImageBitmap(null);
				mHeadView.setImageBitmap(btm1);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.d("ddd", imageUri + "    " + "    failed");
		}
	};

	private void handResponse() {
		// The unread count is read only from the first case's "msg_num" and compared as a string,
		// so only the text "0" hides the badge. A missing key leaves the badge as it was.
		if (mCaseArr != null && mCaseArr.length() != 0) {
			// 设置是否有未读消息
			try {
				if (!mCaseArr.getJSONObject(0).getString("msg_num")
						.equals("0")) {
					mMsgIcon.setText(mCaseArr.getJSONObject(0).getString(
							"msg_num"));
					mMsgIcon.setVisibility(View.VISIBLE);
				} else {
					mMsgIcon.setVisibility(View.GONE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The old page fragments are removed and the removal is executed at once, before the
			// new adapter is set. Otherwise FragmentPagerAdapter would find the old fragments
			// under the same position tags and reattach them instead of the new CaseInfoFragments.
			// commitAllowingStateLoss keeps the commit from throwing if the response arrives after
			// the state was saved.
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			for (int i = 0; i < fragmentList.size(); i++) {
				ft.remove(fragmentList.get(i));
			}
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
			fragmentList.clear();
			mTitleList.clear();

			// If a case lacks "ncd_data" or its "name", the title lookup throws before the
			// fragment is added. That case is then skipped in both lists, which keeps them
			// aligned.
			for (int i = 0; i < mCaseArr.length(); i++) {
				try {
					JSONObject obj = mCaseArr.getJSONObject(i);
					mTitleList
							.add(obj.getJSONObject("ncd_data").getString(
									"name"));
					fragmentList.add(new CaseInfoFragment(obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (mTitleList.size() != 0) {
				mMiddleTitleView.setText(mTitleList.get(0));
			}
			if (mTitleList.size() > 1) {
				mRightTitleView.setText(mTitleList.get(1));
				mRightTitleView.setVisibility(View.VISIBLE);
			} else {
				mRightTitleView.setVisibility(View.GONE);
				mRightTitleView.setText("");
			}
			mAdapter = null;
			mAdapter = new CasePageAdapter(getFragmentManager(), fragmentList);

			mViewPager.setAdapter(mAdapter);
			// The page the user was on is restored only if it still exists. For example, index 2
			// with only 2 cases left is skipped, and the pager stays where setAdapter left it.
			if (currentIndex < fragmentList.size()) {
				mViewPager.setCurrentItem(currentIndex);
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_right: {
			Intent intent = new Intent(getActivity(), EditCaseActivity.class);
			startActivity(intent);
		}
			break;
		// Adding a case is done in a web page: host plus "/ncd/edit", with contentType 1 and a
		// fixed title.
		case R.id.add_case:

			// 跳转到某个web页面
			Intent intent = new Intent(getActivity(), FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("loadURL", HttpManager.host + "/ncd/edit");
			intent.putExtra("title", "添加慢病");
			startActivity(intent);
			break;
		case R.id.rl_msg: {
			Intent intent2 = new Intent(getActivity(), MessageListActivity.class);
			startActivity(intent2);
		}
			break;

		case R.id.title_left:
			// The side labels move the pager by one page. ViewPager clamps out-of-range indexes,
			// so pressing left on page 0 stays on page 0.
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			break;

		case R.id.title_right:
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			break;

		default:
			break;
		}
	}

	/**
	 * 
	 * <慢病下fragment的adapter>
	 * 
	 */
	public class CasePageAdapter extends FragmentPagerAdapter {
		/**
		 * getItem and getCount read the enclosing fragment's fragmentList, not the constructor
		 * argument, so they always reflect its current contents.
		 */
		private FragmentManager fm;

		public CasePageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fm = fm;
		}

		@Override
		public Fragment getItem(int position) {
			// With an empty list getCount returns 0, so the pager does not ask for items and this
			// null is not reached through it.
			if (fragmentList == null || fragmentList.size() == 0) {
				return null;
			}
			return fragmentList.get(position);
		}

		/**
		 * No titles are supplied here because the names are drawn in the fragment's own left,
		 * middle and right TextViews.
		 */
		public CharSequence getPageTitle(int position) {
			return "";
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	private ViewPager.OnPageChangeListener onCaseChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Stored so that handResponse can return to this page after the next refresh.
			currentIndex = position;
			if (mTitleList.size() == 0) {
				return;
			}

			// With 3 titles, position 1 shows title 0 on the left, title 1 in the middle and title
			// 2 on the right. At position 2 the right label is hidden and its text cleared; at
			// position 0 the same happens to the left label.
			if (position + 1 < mTitleList.size()) {
				mRightTitleView.setText(mTitleList.get(position + 1));
				mRightTitleView.setVisibility(View.VISIBLE);
			} else {
				mRightTitleView.setVisibility(View.GONE);
				mRightTitleView.setText("");
			}

			if ((position - 1) < 0) {
				mLeftTitleView.setVisibility(View.GONE);
				mLeftTitleView.setText("");
			} else {
				mLeftTitleView.setText(mTitleList.get(position - 1));
				mLeftTitleView.setVisibility(View.VISIBLE);
			}
			mMiddleTitleView.setText(mTitleList.get(position));
		}
	};

}
