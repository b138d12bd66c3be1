/*
 * Lets the user pick a body part and then a symptom for it. A part is chosen by touching a region
 * of a front or back body figure, from the category list in the shared static Const.sympotmList,
 * or with the "other" button. Each choice sets sympotmId, marks one list entry selected and fills
 * mDataList, which backs the detail list. Lists already loaded are reused from map; otherwise
 * getSymptom2 is called. Tapping a symptom opens its page in FuruiWebActivity and closes this
 * screen. onCreate must run initViews before initEvents and initDatas, since both read the view
 * fields it sets.
 */
package com.galriza.app.moreui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.data.common.model.Symptom;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.Const;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SymptomActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Stored under the key "isHasNew" in both the saved state and the intent extras. When true,
	 * initDatas shows the alert view and the ask-list icon.
	 */
	private boolean isHasShow;
	/**
	 * When true and isHasShow is false, only the ask-list icon is shown, without the alert.
	 */
	private boolean isHasChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored values can be replaced in initDatas by intent extras with the same keys,
		// because the recreated activity keeps its original intent.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("isHasNew")) {
				isHasShow = savedInstanceState.getBoolean("isHasNew");
			}
			if (savedInstanceState.containsKey("isHasChild")) {
				isHasChild = savedInstanceState.getBoolean("isHasChild");
			}
		}

		setContentView(R.layout.activity_sympotm_layout);

		// Order matters: initEvents and initDatas dereference fields such as mLeftTab and
		// mRightList, which stay null until initViews runs.
		initViews();
		initEvents();
		initDatas();
	}
	@Override
	protected void onSaveInstanceState( Bundle outState) {
		super.onSaveInstanceState(outState);	
		outState.putBoolean("isHasNew", isHasShow);
		outState.putBoolean("isHasChild", isHasChild);
	}
	/**
	 * The "user" preferences supply the "auth" token sent with every getSymptom2 call; an empty
	 * string is sent when no token is stored.
	 */
	private SharedPreferences spf;

	private TextView mTitleView;
	private TextView mLeftTab, mRightTab;
	private View mLeftView;
	private View mRightView;
	private ListView mRightList, mDetailListView;
	private ImageView mTopRightView;
	/**
	 * Cleared and refilled in place rather than replaced, so mDetailAdapter keeps reading the same
	 * list instance.
	 */
	private List<Symptom> mDataList;
	private SymptomAdapter mAdapter;
	private Symptom2Adapter mDetailAdapter;
	// loaded detail symptoms, cached per body-part id
	private Map<String, List<Symptom>> map = new HashMap<String, List<Symptom>>();
	/**
	 * Front and back body figures; the turn button keeps exactly one of them visible.
	 */
	private View mZhengView, mFanView;
	/**
	 * Highlight overlays, one per touchable region; each is visible only while a finger is down on
	 * its region.
	 */
	private ImageView mHeadView, mlimbView, mNeckView, mShoulderView,
			mChestView, mAbdomenView, mGenitalsView, mBackHeadView,
			mBackLimbView, mBackNeckView, mBackShoulderView,
			mBackAbdMonView, mBackGenitalsView;
	private TextView mTurnView;

	private void initViews() {
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mLeftTab = (TextView) findViewById(R.id.left);
		mRightTab = (TextView) findViewById(R.id.right);
		mLeftView = findViewById(R.id.rl_image);
		mRightList = (ListView) findViewById(R.id.list);
		mTopRightView = (ImageView) findViewById(R.id.iv_right);
		mDetailListView = (ListView) findViewById(R.id.list2);
		mRightView = findViewById(R.id.right_view);
		mTurnView = (TextView) findViewById(R.id.turn);

		mZhengView = findViewById(R.id.zheng_people);
		mFanView = findViewById(R.id.fan_people);

		mHeadView = (ImageView) findViewById(R.id.imageView1);
		mlimbView = (ImageView) findViewById(R.id.imageView7);
		mNeckView = (ImageView) findViewById(R.id.imageView2);
		mShoulderView = (ImageView) findViewById(R.id.imageView3);
		mChestView = (ImageView) findViewById(R.id.imageView5);
		mAbdomenView = (ImageView) findViewById(R.id.imageView4);
		mGenitalsView = (ImageView) findViewById(R.id.imageView6);

		mBackHeadView = (ImageView) findViewById(R.id.back_img6);
		mBackLimbView = (ImageView) findViewById(R.id.back_img5);
		mBackNeckView = (ImageView) findViewById(R.id.back_img4);
		mBackShoulderView = (ImageView) findViewById(R.id.back_img3);
		mBackAbdMonView = (ImageView) findViewById(R.id.back_img7);
		mBackGenitalsView = (ImageView) findViewById(R.id.back_img1);
		
	}

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		mLeftTab.setOnClickListener(this);
		mRightTab.setOnClickListener(this);
		mRightList.setOnItemClickListener(this);
		mTopRightView.setOnClickListener(this);
		findViewById(R.id.turn).setOnClickListener(this);

		// Each front and back region shares touchListener, which tells them apart by view id in
		// changeStatus.
		findViewById(R.id.test_rl).setOnTouchListener(touchListener);
		findViewById(R.id.test_rl2).setOnTouchListener(touchListener);
		findViewById(R.id.test_rl3).setOnTouchListener(touchListener);
		findViewById(R.id.test_rl4).setOnTouchListener(touchListener);
		findViewById(R.id.test_rl5).setOnTouchListener(touchListener);
		findViewById(R.id.test_rl6).setOnTouchListener(touchListener);
		findViewById(R.id.test_rl7).setOnTouchListener(touchListener);

		findViewById(R.id.rl_back_abdmom).setOnTouchListener(touchListener);
		findViewById(R.id.rl_back_gential).setOnTouchListener(touchListener);
		findViewById(R.id.rl_back_head).setOnTouchListener(touchListener);
		findViewById(R.id.rl_back_limb).setOnTouchListener(touchListener);
		findViewById(R.id.rl_back_neck).setOnTouchListener(touchListener);
		findViewById(R.id.rl_back_shoulder).setOnTouchListener(touchListener);
		
		findViewById(R.id.other).setOnClickListener(this);
	}

	/**
	 * Returning true claims the gesture, so the same listener also gets the later UP or CANCEL for
	 * that touch.
	 */
	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				changeStatus(true, v.getId());
				break;
			// A cancelled touch hides all thirteen overlays, because this handler does not track
			// which one was shown. It leaves sympotmId and the lists unchanged.
			case MotionEvent.ACTION_CANCEL:
				for (ImageView img : new ImageView[] { mHeadView, mlimbView, mNeckView,
						mShoulderView, mChestView, mAbdomenView, mGenitalsView, mBackHeadView,
						mBackLimbView, mBackNeckView, mBackShoulderView, mBackAbdMonView,
						mBackGenitalsView }) {
					img.setVisibility(View.INVISIBLE);
				}
				break;
			// On release changeStatus picks and loads the part, and then the symptom pane is shown
			// with the right tab styled as selected, as in the R.id.right click case.
			case MotionEvent.ACTION_UP:
				changeStatus(false, v.getId());
				mLeftTab.setBackgroundResource(R.drawable.button_left);
				mRightTab
						.setBackgroundResource(R.drawable.button_right_selected);
				mLeftTab.setTextColor(Color.parseColor("#a1a1a1"));
				mRightTab.setTextColor(-1);
				mLeftView.setVisibility(View.GONE);
				mRightView.setVisibility(View.VISIBLE);
				break;
			}
			return true;
		}
	};

	private void initDatas() {
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("isHasNew")) {
			isHasShow = getIntent().getExtras().getBoolean("isHasNew");
		}
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().containsKey("isHasChild")) {
			isHasChild = getIntent().getExtras().getBoolean("isHasChild");
		}
		// Three outcomes: isHasShow shows the icon and the alert; otherwise isHasChild shows only
		// the icon; otherwise neither is shown.
		if (isHasShow) {
			mTopRightView.setVisibility(View.VISIBLE);
			mTopRightView.setImageResource(R.drawable.ask_list);
			findViewById(R.id.alert).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.alert).setVisibility(View.GONE);
			if (isHasChild) {
				mTopRightView.setVisibility(View.VISIBLE);
				mTopRightView.setImageResource(R.drawable.ask_list);
			} else {
				mTopRightView.setVisibility(View.GONE);
			}
		}

		mTitleView.setText("选择症状");
		// Mode 0 is Context.MODE_PRIVATE.
		spf = getSharedPreferences("user", 0);
		mDataList = new ArrayList<Symptom>();
		mAdapter = new SymptomAdapter();
		mDetailAdapter = new Symptom2Adapter();
		mRightList.setAdapter(mAdapter);
		mDetailListView.setAdapter(mDetailAdapter);
		mDetailListView.setOnItemClickListener(detailClickListener);
		userId = getIntent().getStringExtra("user_id");
		// The first load uses the field's initial sympotmId of "1", so the detail list starts with
		// that part's symptoms.
		HttpRequestAPI.getSymptom2(spf.getString("auth", ""), sympotmId,
				symptomHandler(sympotmId));

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.left:
			mLeftTab.setBackgroundResource(R.drawable.button_left_selected);
			mLeftTab.setTextColor(-1);
			mRightTab.setTextColor(Color.parseColor("#000000"));
			mRightTab.setBackgroundResource(R.drawable.button_right);
			mLeftView.setVisibility(View.VISIBLE);
			mRightView.setVisibility(View.GONE);
			break;
		case R.id.right:
			mLeftTab.setBackgroundResource(R.drawable.button_left);
			mRightTab
					.setBackgroundResource(R.drawable.button_right_selected);
			mLeftTab.setTextColor(Color.parseColor("#000000"));
			mRightTab.setTextColor(-1);
			mLeftView.setVisibility(View.GONE);
			mRightView.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_back:
			finish();
			break;
		// The visibility is read before toggling. If the front figure was visible, the back figure
		// is shown and the label becomes "反"; otherwise the reverse happens.
		case R.id.turn:
			int vis = mZhengView.getVisibility();
			mZhengView.setVisibility(vis == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			mFanView.setVisibility(vis == View.VISIBLE ? View.VISIBLE
					: View.GONE);
			mTurnView.setText(mZhengView.getVisibility() == View.VISIBLE ? "正"
					: "反");
			break;
		case R.id.other:
			// The id is fixed at "6", and the last list entry is marked selected whatever id that
			// entry carries.
			sympotmId = "6";
			for (int i = 0; i < Const.sympotmList.size(); i++) {
				if (i == (Const.sympotmList.size() - 1)) {
					Const.sympotmList.get(i).setSelected(true);
				} else {
					Const.sympotmList.get(i).setSelected(false);
				}
			}
			mAdapter.notifyDataSetChanged();
			// A null or empty cached list causes a fetch; otherwise the cached list is copied into
			// mDataList with no request.
			if (map.get(sympotmId) == null
					|| map.get(sympotmId).size() == 0) {
				HttpRequestAPI.getSymptom2(spf.getString("auth", ""),
						sympotmId, symptomHandler(sympotmId));
			} else {
				mDataList.clear();
				mDataList.addAll(map.get(sympotmId));
				mDetailAdapter.notifyDataSetChanged();
			}

			mLeftTab.setBackgroundResource(R.drawable.button_left);
			mRightTab
					.setBackgroundResource(R.drawable.button_right_selected);
			mLeftTab.setTextColor(Color.parseColor("#a1a1a1"));
			mRightTab.setTextColor(-1);
			mLeftView.setVisibility(View.GONE);
			mRightView.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_right:
			Intent intent = new Intent(this, AskListActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * One dialog field is shared by every handler; onStart dismisses any earlier dialog first, so
	 * at most one loading dialog is tracked at a time.
	 */
	private Dialog dialog;

	/**
	 * A handler for one getSymptom2 call, for the part partId. A reply that lands after another
	 * part was chosen is dropped, so it is neither shown nor cached under the newer id.
	 */
	private JsonHttpResponseHandler symptomHandler(final String partId) {
		return new JsonHttpResponseHandler() {

		@Override
		public void onStart() {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = ToastUtils.showToastDialogNoClose(SymptomActivity.this,
					"正在加载...", 1, true);
		};

		@Override
		public void onSuccess(JSONObject arg0) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// The dialog is dismissed before this check, so a stale reply still clears the
			// spinner. Example: the user picks part 2 and then part 5 before part 2's reply
			// arrives; that reply matches "2" against "5" and is ignored.
			if (!partId.equals(sympotmId)) {
				return;
			}
			try {
				// A missing "status", "data", "id" or "title" raises JSONException. It is only
				// logged, which leaves mDataList as it was or already cleared.
				if (arg0.getString("status").equals("ok")) {
					mDataList.clear();
					JSONArray arr = arg0.getJSONArray("data");
					List<Symptom> _list = new ArrayList<Symptom>();
					// An empty array shows a toast and caches nothing, so the next choice of this
					// part requests it again.
					if (arr == null || arr.length() == 0) {
						ToastUtil.showToast(SymptomActivity.this, "相关症状陆续开发中，敬请期待");
					} else {
						for (int i = 0; i < arr.length(); i++) {
							Symptom _sym = new Symptom();
							_sym.setId(arr.getJSONObject(i).getString("id"));
							_sym.setTitle(arr.getJSONObject(i).getString(
									"title"));
							_list.add(_sym);
						}
						// partId equals sympotmId at this point, so the list is stored under the
						// part it was requested for.
						map.put(sympotmId, _list);
					}
					mDataList.addAll(_list);
					mDetailAdapter.notifyDataSetChanged();
				} else {
					ToastUtil.showToast(SymptomActivity.this, "网络错误或服务器异常");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable arg0) {

			// Unlike onSuccess, the failure path does not compare partId with sympotmId, so the
			// toast appears even for a request that has been superseded.
			ToastUtil.showToast(SymptomActivity.this, "网络异常或服务器错误");

			if (dialog != null) {
				dialog.dismiss();
			}
		}

	};
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The list position selects the entry, and its id becomes the current part. Every other
		// entry is cleared, so exactly one is highlighted.
		sympotmId = Const.sympotmList.get(arg2).getId();
		for (int i = 0; i < Const.sympotmList.size(); i++) {
			if (i == arg2) {
				Const.sympotmList.get(arg2).setSelected(true);
			} else {
				Const.sympotmList.get(i).setSelected(false);
			}
		}
		mAdapter.notifyDataSetChanged();
		if (map.get(sympotmId) == null
				|| map.get(sympotmId).size() == 0) {
			HttpRequestAPI.getSymptom2(spf.getString("auth", ""), sympotmId,
					symptomHandler(sympotmId));
		} else {
			mDataList.clear();
			mDataList.addAll(map.get(sympotmId));
			mDetailAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The current part id. It defaults to "1" and is compared by each response handler to drop
	 * stale replies.
	 */
	private String sympotmId = "1";
	private String userId;
	/**
	 * Builds the page URL from HttpManager.host, the symptom id and userId. finish() follows, so
	 * going back does not return to this screen.
	 */
	private AdapterView.OnItemClickListener detailClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			Intent intent = new Intent(SymptomActivity.this,
					FuruiWebActivity.class);
			intent.putExtra("title", mDataList.get(arg2).getTitle());
			intent.putExtra("contentType", 1);
			intent.putExtra(
					"loadURL",
					HttpManager.host
							+ "/index.php/interrogation/view/id/"
							+ mDataList.get(arg2).getId() + "?user_id="
							+ userId);
			startActivity(intent);
			finish();
		}
	};

	/**
	 * Shows the titles in mDataList and uses the position as the item id. Its data changes only
	 * through clear/addAll plus notifyDataSetChanged.
	 */
	private class Symptom2Adapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return mDataList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			ViewHolder holder;
			// Reuses recycled rows: a new row is inflated only when none is passed in, and its
			// title view is cached in the tag.
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(SymptomActivity.this).inflate(
						R.layout.listitem_symptom_layout, arg2, false);
				holder.mTitleView = (TextView) arg1.findViewById(R.id.title);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			holder.mTitleView.setText(mDataList.get(arg0).getTitle());
			return arg1;
		}

		private class ViewHolder {
			TextView mTitleView;
		}

	}

	/**
	 * Reads the static Const.sympotmList directly. A selected entry is drawn white (-1 is opaque
	 * white), and the others are drawn light gray.
	 */
	private class SymptomAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Const.sympotmList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return Const.sympotmList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {

			ViewHolder holder;
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(SymptomActivity.this).inflate(
						R.layout.listitem_symptom_layout, arg2, false);
				holder.mTitleView = (TextView) arg1.findViewById(R.id.title);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}

			holder.mTitleView.setText(Const.sympotmList.get(arg0).getName());
			if (Const.sympotmList.get(arg0).isSelected()) {
				arg1.setBackgroundColor(-1);
			} else {
				arg1.setBackgroundColor(Color.parseColor("#dcdcdc"));
			}
			return arg1;
		}

		private class ViewHolder {
			TextView mTitleView;
		}

	}
	/**
	 * Touch-down (isShow true) only shows the region's overlay. Release hides it, sets the part
	 * id, selects the matching list entry and loads or reuses its symptoms. Several regions map to
	 * one id: front shoulder, back shoulder and back abdomen all give "7". Example: releasing on
	 * test_rl6 sets "4", so index 3 is selected and, if not cached, part 4 is requested.
	 */
	private void changeStatus(boolean isShow, int id) {
		switch (id) {
		case R.id.test_rl7:
			mHeadView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "1";
			}
			break;

		case R.id.test_rl:
			mlimbView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "3";
			}
			break;

		case R.id.test_rl2:
			mAbdomenView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "5";
			}
			break;

		case R.id.test_rl3:
			mGenitalsView
					.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "8";
			}
			break;

		case R.id.test_rl4:
			mNeckView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "2";
			}
			break;

		case R.id.test_rl5:
			mShoulderView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "7";
			}
			break;

		case R.id.test_rl6:
			mChestView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "4";
			}
			break;
			
		case R.id.rl_back_abdmom:
			mBackAbdMonView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "7";
			}
			break;
			
		case R.id.rl_back_gential:
			mBackGenitalsView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "8";
			}
			break;
			
		case R.id.rl_back_head:
			mBackHeadView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "1";
			}
			break;
			
		case R.id.rl_back_limb:
			mBackLimbView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "3";
			}
			break;
			
		case R.id.rl_back_neck:
			mBackNeckView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "2";
			}
			break;
			
		case R.id.rl_back_shoulder:
			mBackShoulderView.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if (!isShow) {
				sympotmId = "7";
			}
			break;
		default:
			break;
		}
		// A press changes only the overlay; selection and loading wait for the release.
		if (isShow) {
			return;
		}
		// ids above 6 sit one position earlier in the category list
		for (int i = 0; i < Const.sympotmList.size(); i++) {
			// Worked case, with sympotmId "8": index 6 is first cleared by the else branch. At i =
			// 7 that index is cleared and index 6 is set, so index 6 ends up as the one
			// highlighted entry.
			if (i == Integer.valueOf(sympotmId) - 1) {
				if(Integer.valueOf(sympotmId)>6){
					// Only the entry at index id-2 is set here; for ids above 6, index id-1 is
					// cleared here because the else branch does not reach it on this pass.
					Const.sympotmList.get(i).setSelected(false);
					Const.sympotmList.get(Integer.valueOf(sympotmId) - 2).setSelected(true);		
					}else{
					Const.sympotmList.get(Integer.valueOf(sympotmId) - 1).setSelected(true);
					
				}
			} else {
				Const.sympotmList.get(i).setSelected(false);
			}
		}
		mAdapter.notifyDataSetChanged();
		// This is the same cache-or-fetch step as in onClick and onItemClick, applied to the id
		// chosen by the released region.
		if (map.get(sympotmId) == null
				|| map.get(sympotmId).size() == 0) {
			HttpRequestAPI.getSymptom2(spf.getString("auth", ""), sympotmId,
					symptomHandler(sympotmId));
		} else {
			mDataList.clear();
			mDataList.addAll(map.get(sympotmId));
			mDetailAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * The selection flags live in a static list shared with later instances. They are reset to the
	 * first entry, which matches the default sympotmId of "1". This needs the list to be
	 * non-empty, or get(0) throws.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		for(int i =0 ; i<Const.sympotmList.size();i++){
			Const.sympotmList.get(i).setSelected(false);
		}
		Const.sympotmList.get(0).setSelected(true);
	}

}
