/*
 * Main screen holding a slide menu whose front layer contains a ViewPager with one MainFragment,
 * plus four buttons that open the diet, report, self-check and sport screens. The views are wired
 * in onContentChanged, which setContentView triggers, so mSlideMenu and fragments exist before
 * onResume or onPause use them. The pager adds each fragment without a container and attaches its
 * view by hand, and onResume and onPause are passed on to the current fragment manually. A
 * sport-sync broadcast receiver lives between onResume and onPause; each broadcast shows a status
 * toast and refreshes the current fragment.
 */
package com.galriza.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aretha.slidemenu.SlideMenu;
import com.galriza.app.BaseFragmentActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.fragment.MainFragment;
import com.galriza.app.network.HttpManager;
import com.galriza.app.utils.AppUpdateUtil;
import com.galriza.app.utils.Const;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ValueStorage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日常管理记录饮食
 * 
 */
public class DietSportActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**
	 * Const.FINISH is passed upward and closes this screen too; any other result is handed to
	 * every hosted fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		L.d("request code activity" + requestCode);
		if (resultCode == Const.FINISH) {
			setResult(Const.FINISH);
			finish();
		} else {
			for (Fragment fr : fragments) {
				fr.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Built in onContentChanged; the pager, onPause, onResume and the receiver all index it with
	 * the pager's current item.
	 */
	private List<Fragment> fragments = null;

	private SlideMenu mSlideMenu;

	private ViewPager viewPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppUpdateUtil updateUtil = AppUpdateUtil.getInstance(this);
		updateUtil.destory();
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// setSlideRole needs mSlideMenu, so it is looked up first; the pager layout and then the
		// custom layout are inflated into it, in that order.
		mSlideMenu = (SlideMenu) findViewById(R.id.slideMenu);
		setSlideRole(R.layout.layout_main_viewpager);
		setSlideRole(R.layout.layout_custom_new);
		fragments = new ArrayList<Fragment>();
		fragments.add(new MainFragment(mSlideMenu));

		// The ViewPager can only be found after setSlideRole has inflated the pager layout into
		// the menu.
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		viewPager.setCurrentItem(0);
		
		findViewById(R.id.add_diet_btn).setOnClickListener(this);
		findViewById(R.id.inspection_report_btn).setOnClickListener(this);
		findViewById(R.id.self_check_btn).setOnClickListener(this);
		findViewById(R.id.sport_record_btn).setOnClickListener(this);
	}

	class MyPagerAdapter extends PagerAdapter {

		private FragmentManager fm;

		public MyPagerAdapter(FragmentManager fm) {
			this.fm = fm;
		}

		@Override
		public int getCount() {
			// Guards against the list not being built yet and reports zero pages in that case.
			return fragments != null && fragments.size() > 0 ? fragments.size()
					: 0;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {

			// Pages are the fragments' root views, which instantiateItem returns as the page
			// objects.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only the view is detached; the fragment stays added, so instantiateItem later skips
			// the transaction and just reattaches the view.
			container.removeView(fragments.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = fragments.get(position);
			if (!fragment.isAdded()) { // 如果fragment还没有added
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commit();
				/**
				 * 在用FragmentTransaction.commit()方法提交FragmentTransaction对象后
				 * 会在进程的主线程中，用异步的方式来执行。 如果想要立即执行这个等待中的操作，就要调用这个方法（只能在主线程中调用）。
				 * 要注意的是，所有的回调和相关的行为都会在这个调用中被执行完成，因此要仔细确认这个方法的调用位置。
				 */
				fm.executePendingTransactions();
			}

			// A fragment added without a container has a view with no parent, so it is added to
			// the pager here; the parent check prevents adding it twice.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView()); // 为viewpager增加布局
			}

			return fragment.getView();
		}
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.add_diet_btn://膳食记录
			SharedPreferences spf = getSharedPreferences("user", Context.MODE_PRIVATE);
			// The stored value is a JSON combo and a millisecond timestamp joined by "&"; an empty
			// value means no combo has been chosen yet.
			String combo = spf.getString("combo"+InWatchApp.app.getLoginUser().furuiId, "");
			if (combo == null || combo .equals("")) {
				 startActivity(new Intent(this, SelectedCookBookActivity.class));
			} else {
				String str[] = combo .split("&");
				SimpleDateFormat  sdf=new SimpleDateFormat("yyyy-MM-dd");   
				String currentTime = sdf.format(new Date());
				String time = sdf.format(new Date(Long.valueOf(str[1])));
				// Compares calendar days in the default time zone: a combo saved this morning and
				// checked tonight matches, while one saved before midnight does not and sends the
				// user to choose a cookbook again.
				if (time .equals(currentTime)) {
					try {
						InWatchApp.app.setFoodCombody(new JSONObject(str[0]));
						ValueStorage.put("combo", str[0]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					in.setClass(this, AddDietRecordActivity.class);
					// Request code 100; the result comes back through onActivityResult, where
					// Const.FINISH also closes this screen.
					startActivityForResult(in, 100);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					 startActivity(new Intent(this, SelectedCookBookActivity.class));
				}
			}
			
			break;
		case R.id.inspection_report_btn://体质报告
			Intent in1 = new Intent(this, FuruiWebActivity.class);
			in1.putExtra("contentType", 1);
			in1.putExtra("loadURL", HttpManager.host + HttpManager.addreport);
			in1.putExtra("title", getString(R.string.inspection_report));
			startActivity(in1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.self_check_btn://自我检测
			 // Same web screen as the report button, differing only in the URL path and the title.
			 in1 = new Intent(this, FuruiWebActivity.class);
			in1.putExtra("contentType", 1);
			in1.putExtra("loadURL", HttpManager.host + HttpManager.owncheck);
			in1.putExtra("title", getString(R.string.self_check));
			startActivity(in1);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.sport_record_btn://运动记录
			Intent in2 = new Intent(this, AddSportRecordActivity.class);
			startActivity(in2);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	private void toDayIndexs(int indexsType) {
		// Opens the day-indexes screen for the given indexes type.
		Intent in = new Intent(this, DayIndexsActivity.class);
		in.putExtra("indexs_type", indexsType);
		startActivity(in);
	}

	/**
	 * 自定义的frontRole 需要添加到 mSlideMenu
	 */
	public void setSlideRole(int res) {

		// Does nothing when mSlideMenu has not been found.
		if (mSlideMenu != null) {
			getLayoutInflater().inflate(res, mSlideMenu, true);
		}
	}

	public SlideMenu getSlideMenu() {
		return mSlideMenu;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume; the receiver is only active while this screen
		// is in the foreground.
		unregisterReceiver(sportDataSyncReceiver);
		Fragment fragment = fragments.get(viewPager.getCurrentItem());
		if (fragment != null) {
			fragment.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fragments are not managed by the pager's lifecycle, so resuming the current one is
		// done here by hand.
		Fragment fragment = fragments.get(viewPager.getCurrentItem());
		if (fragment != null) {
			fragment.onResume();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.inwatch.health.SPORT_DATA_SYNC");
		registerReceiver(sportDataSyncReceiver, intentFilter);

	}

	private BroadcastReceiver sportDataSyncReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// States 0, 1 and 2 show the completed, no-new-data and failed toasts. The checks
			// against 98 and 99 change nothing, so any other state shows no toast, and a broadcast
			// without a state extra reads as 0 and shows the completed toast.
			int state = intent.getIntExtra("state", 0);
			intent.getIntExtra("percent", 0);
			if (state == 0) {
				Toast.makeText(DietSportActivity.this,
						R.string.synchronous_device_data_complete, 2000).show();
			} else if (state == 1) {
				Toast.makeText(DietSportActivity.this,
						R.string.no_new_data, 2000).show();
			} else if (state != 99 && state != 98 && state == 2) {

				Toast.makeText(DietSportActivity.this,
						R.string.synchronous_device_data_fail, 2000).show();
			}
			// The current fragment is refreshed through onResume after every broadcast, whatever
			// its state.
			Fragment fragment = fragments.get(viewPager.getCurrentItem());
			if (fragment != null) {
				fragment.onResume();
			}
		}
	};

}
