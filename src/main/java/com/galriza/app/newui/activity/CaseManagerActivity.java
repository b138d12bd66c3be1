/*
 * Shows one chronic-illness case. onResume loads a trend page into a hidden WebView and requests
 * the case detail. The request's handler stores the JSON in the static mCaseObject, reads two
 * flags, then rebuilds the grid list in initDatas and fills the score views in handData. The grid
 * is backed by mCaseManList through CaseManAdapter, and a tap maps an item's id to a screen,
 * mostly a web page in FuruiWebActivity built from mNcdId. The date icon reveals the WebView with
 * a dimming overlay, and back or a tap on the overlay hides both.
 */
package com.galriza.app.newui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.data.model.CaseManModel;
import com.galriza.app.data.user.UserDao;
import com.galriza.app.data.user.model.User;
import com.galriza.app.moreui.activity.DoctorSuggestActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.BuildUtil;
import com.gartenix.lib.util.ToastUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseManagerActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	/**
	 * Six icons for the current score: indexes 0 to 4 come from the scaled level in handData, and
	 * index 5 is shown when the response has no symptom_score object.
	 */
	private int[] leveoIconArr = new int[]{R.drawable.state_new_01, R.drawable.state_new_02, R.drawable.state_new_03, 
			R.drawable.state_new_04, R.drawable.state_new_05, R.drawable.state_new_06};
	/**
	 * Five icons for the last score, paired index by index with scoreString, so both arrays must
	 * keep the same length.
	 */
	private int[] lastLeveoIconArr = new int[]{R.drawable.happy_face, R.drawable.smile_face, R.drawable.face, 
			R.drawable.face2, R.drawable.cry_face};
	/**
	 * Stays "-1" if neither saved state nor the intent supplies an id, and is then sent to the
	 * server and web pages as is.
	 */
	private String mNcdId = "-1";
	
	private View mAplhaView;
	private WebView mWebView;
	private TextView mLastScoreDate;
	private TextView mLastScoreText;
	private ImageView mLastScoreIcon;
	private ImageView mDateView;
	private ImageView mBackView;
	private ImageView mQuotoView;
	private TextView mCurrDateView;
	private TextView mAddPingView;
	private TextView mYearsView;
	private TextView mTitleView;
	private GridView mChoiceView;
	
	private Dialog mProgressDialog;
	private String[] scoreString = new String[]{"优秀", "良好", "一般", "较差", "严重"}; 
	private CaseManAdapter mAdapter;
	private List<CaseManModel> mCaseManList = new ArrayList<CaseManModel>();
	/**
	 * Static, so it is shared by every instance of this activity and outlives it; the id-2 tap
	 * reads ncd_id, ncd_data and notification_id from whatever response arrived last.
	 */
	public static JSONObject mCaseObject;
	
	/**
	 * Set from has_ncd_case before initDatas runs; a value of 1 adds the item with id 6 to the
	 * grid.
	 */
	private int hasNcdCase = 0;
	/**
	 * Any non-zero value shows the reward badge on the item with id 1.
	 */
	private int hasNcdCaseConfig = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState != null && savedInstanceState.containsKey("ncd_id")){
			mNcdId = savedInstanceState.getString("ncd_id");
		}
		setContentView(R.layout.activity_chronic_illness);
		
		initView();
		
		initEvents();
		
		// The intent extra wins over the restored value when both exist; with no extra a toast is
		// shown, but the screen still loads with the current mNcdId.
		Bundle extras = getIntent().getExtras();
		if(extras == null || !extras.containsKey("ncd_id")){
			ToastUtil.showToast(this, "缺少重要参数");
		}else{
			mNcdId = extras.getString("ncd_id");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Loaded on every resume even while the WebView is hidden, so the trend page is ready when
		// the date icon reveals it; auth and app version travel as query parameters.
		mWebView.loadUrl(HttpManager.host + "/symptom/trendh5?ncd_id=" + mNcdId + 
				"&auth=" + getAuth() + "&device=android&android_version=" + BuildUtil.getAppVersionName());
		
		// Runs on every resume, so returning from a detail screen refreshes the suggestion badge
		// and the scores.
		HttpRequestAPI.getNcdDetail(getAuth(), mNcdId, mHandler);
	}
	
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler(){
		@Override
		public void onStart() {
			// The dialog is created once and reused; onSuccess and onFailure dismiss it, so they
			// rely on onStart having run first.
			if(mProgressDialog == null){
				mProgressDialog = ToastUtils.showToastDialogNoClose(CaseManagerActivity.this, "正在加载...", 1, true);				
			} else{
				mProgressDialog.show();
			}
		}
		@Override
		public void onSuccess(JSONObject response) {
			mProgressDialog.dismiss();
			if(response != null){
				try {
					if(response.getString("status").equals("ok")){
						mCaseObject = response.getJSONObject("data");
						
						// getInt throws if either flag is missing, and the catch below then skips
						// both initDatas and handData, leaving the grid as it was.
						hasNcdCase = mCaseObject.getInt("has_ncd_case");
						hasNcdCaseConfig = mCaseObject.getInt("has_ncd_case_config");
						
						// initDatas must come first: it reads hasNcdCase, builds the list and
						// adapter that handData updates, and sees mNcdId before handData replaces
						// it with the server's value.
						initDatas();
						handData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		@Override
		public void onFailure(Throwable e, JSONArray errorResponse) {
			mProgressDialog.dismiss();
			ToastUtil.showToast(CaseManagerActivity.this, "网络错误");
		}
	};
	
	protected void handData(){
		try {
			// The instanceof check lets a null or non-object symptom_score fall back to the sixth
			// icon instead of throwing.
			if(mCaseObject.has("symptom_score") && mCaseObject.get("symptom_score") instanceof JSONObject){
				JSONObject levelInfo = mCaseObject.getJSONObject("symptom_score");
				if(levelInfo != null && levelInfo instanceof JSONObject ){
					// level and level_nums arrive as strings and are parsed; a non-numeric value
					// raises NumberFormatException, which is not a JSONException and so leaves
					// this method.
					int level  = Integer.valueOf(levelInfo.getString("level"));
					int nums = Integer.valueOf(levelInfo.getString("level_nums"));
					// The product level*5 is divided as ints before Math.rint sees it, so the
					// result is truncated, not rounded. For example, level 3 of 4 gives 15/4 = 3.
					// The result stays within 1..5 only while 0 <= level <= nums; nums of 0 gives 0.
					// A 0 is raised to 1 so that index _showLevel-1 is never -1.
					int _showLevel = nums > 0 ? (int) Math.rint(level*5 / nums) : 0;
					if(_showLevel == 0){
						_showLevel = 1;
					}
					int resource = leveoIconArr[_showLevel-1];
					mQuotoView.setImageResource(resource);
					String beforeNow = levelInfo.getString("before_now");
					mCurrDateView.setText(beforeNow);
				}else{
					mQuotoView.setImageResource(leveoIconArr[5]);
				}
			}else{
				mQuotoView.setImageResource(leveoIconArr[5]);
			}
			// From here on mNcdId follows the server, so later taps, saved state and the next
			// onResume use this id.
			mNcdId = mCaseObject.getString("ncd_id");
			
			// getJSONObject throws if ncd_data is missing, which skips the rest of this method,
			// including notifyDataSetChanged.
			JSONObject ncdData = mCaseObject.getJSONObject("ncd_data");
			if(ncdData != null){
				String name = ncdData.getString("name");
				mYearsView.setText(name);
				String year = ncdData.getString("years");
				// The second setText replaces the first, so the view ends with the name, two
				// spaces, the years and the year suffix.
				mYearsView.setText(name + "  " + year + "年");
			}
			
			/**
			 * 查询是否有新的医生建议
			 */
			String suggest = mCaseObject.getString("has_new_suggestion");
			// Only the item with id 2 carries a count; any non-empty value other than "0" turns
			// its badge on, since the adapter only tests nums for zero.
			for (CaseManModel model : mCaseManList) {
				if(model.getId() == 2) {
					if(!TextUtils.isEmpty(suggest) && !suggest.equals("0")) {
						model.setNums(1);
					} else {
						model.setNums(0);
					}
				}
			}
			
			if(mCaseObject.has("last_symptom_score") && mCaseObject.get("last_symptom_score") instanceof JSONObject){
				JSONObject obj = mCaseObject.getJSONObject("last_symptom_score");
				if(obj.has("level")){
					int level = obj.getInt("level");
					int nums = obj.getInt("level_nums");
					// Uses the same truncating scale, but level and level_nums are read as ints
					// here. For example, level 2 of 4 gives 10/4 = 2, which picks index 1 in both
					// lastLeveoIconArr and scoreString. The index stays within the five entries
					// only while level does not exceed level_nums.
					int _showLevel = nums > 0 ? (int) Math.rint(level*5 / nums) : 0;
					if(_showLevel == 0){
						_showLevel = 1;
					}
					int resource = lastLeveoIconArr[_showLevel-1];
					mLastScoreText.setText(scoreString[_showLevel-1]);
					mLastScoreIcon.setImageResource(resource);
					String beforeNow = obj.getString("before_now");
					mLastScoreDate.setText(beforeNow);
				}else{
					// Without a level, the label shows a placeholder while the icon and date keep
					// their previous content.
					mLastScoreText.setText("无");
				}
			}else{
				mLastScoreText.setText("无");
			}
			
			// Redraws the grid so the suggestion badge reflects the nums set above.
			mAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// The first back press closes the trend overlay; a later press leaves the screen.
		if(mWebView.getVisibility() == View.VISIBLE){
			mWebView.setVisibility(View.GONE);
			mAplhaView.setVisibility(View.GONE);
		}else{			
			finish();
		}
	}
	
	/**
	 * Rebuilt from scratch on each successful response: a new adapter is set and the list cleared,
	 * so repeated resumes never duplicate items. The grid order is the id-1 item (only for three
	 * specific ncd ids), then ids 2 to 5, then id 6 when hasNcdCase is 1.
	 */
	private void initDatas(){
		mAdapter = new CaseManAdapter();
		mCaseManList.clear();
		
		CaseManModel _suggestModel = new CaseManModel();
		_suggestModel.setName("医生建议");
		_suggestModel.setIcon(R.drawable.advice);
		_suggestModel.setNums(0);
		_suggestModel.setId(2);
		
		CaseManModel _consModel = new CaseManModel();
		_consModel.setName("就诊记录");
		_consModel.setIcon(R.drawable.record);
		_consModel.setNums(0);
		_consModel.setId(3);
		
		CaseManModel _aboutModel = new CaseManModel();
		_aboutModel.setName("相关信息");
		_aboutModel.setIcon(R.drawable.information);
		_aboutModel.setNums(0);
		_aboutModel.setId(4);
		
		CaseManModel _healthModel = new CaseManModel();
		_healthModel.setName("健康知识");
		_healthModel.setIcon(R.drawable.disease_knowledge);
		_healthModel.setNums(0);
		_healthModel.setId(5);
		
		CaseManModel _askDoctorModel = null;
		if(hasNcdCase == 1){
			_askDoctorModel = new CaseManModel();
			_askDoctorModel.setName("管理方案");
			_askDoctorModel.setIcon(R.drawable.disease_interrogation);
			_askDoctorModel.setNums(0);
			_askDoctorModel.setId(6);
		}
		
		// Compares the id still held from the intent or saved state, since handData has not yet
		// replaced it.
		if(mNcdId.equals("13") || mNcdId.equals("28") || mNcdId.equals("31")) {
			CaseManModel _quotaModel = new CaseManModel();
			_quotaModel.setName("慢病指标");
			_quotaModel.setIcon(R.drawable.norm);
			_quotaModel.setNums(0);
			_quotaModel.setId(1);
			mCaseManList.add(_quotaModel);
		}
		mCaseManList.add(_suggestModel);
		mCaseManList.add(_consModel);
		mCaseManList.add(_aboutModel);
		mCaseManList.add(_healthModel);
		
		if(_askDoctorModel != null) {
			mCaseManList.add(_askDoctorModel);
		}
		
		mChoiceView.setAdapter(mAdapter);
		mTitleView.setText("慢病管理");
	}
	
	/**
	 * Must run after initView so all views exist; the activity itself handles grid taps and clicks
	 * on the back button, date icon, add button and overlay.
	 */
	private void initEvents(){
		mBackView.setOnClickListener(this);
		mChoiceView.setOnItemClickListener(this);
		mAddPingView.setOnClickListener(this);
		mDateView.setOnClickListener(this);
		mAplhaView.setOnClickListener(this);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		mAplhaView = findViewById(R.id.alpha);
		mWebView = (WebView) findViewById(R.id.mWebView);
		// JavaScript is enabled for the trend page and for any page later loaded into this
		// WebView.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mYearsView = (TextView) findViewById(R.id.years);
		mDateView = (ImageView) findViewById(R.id.date);
		mQuotoView = (ImageView) findViewById(R.id.quota);
		mCurrDateView = (TextView) findViewById(R.id.curr_date);
		mAddPingView = (TextView) findViewById(R.id.add_ping);
		mLastScoreText = (TextView) findViewById(R.id.last_score_text);
		mLastScoreIcon = (ImageView) findViewById(R.id.last_score_icon);
		mLastScoreDate = (TextView) findViewById(R.id.last_score_time);
		mChoiceView = (GridView) findViewById(R.id.gv_chronic);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatch goes by model id rather than position, because the id-1 and id-6 items are
		// optional and shift the positions of the others.
		CaseManModel _caseModel = (CaseManModel) mAdapter.getItem(position);
		Intent intent = null;
		switch (_caseModel.getId()) {
		case 1:
			String url3 = "/ncdCase/caseItem?ncd_id=" + mNcdId;
			intent = new Intent(this, FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("auth",getAuth());
			intent.putExtra("loadURL", HttpManager.host + url3);
			intent.putExtra("title", "慢病指标");
			break;
		case 2:
			intent = new Intent(this, DoctorSuggestActivity.class);
			try {
				// Reads from the static mCaseObject; if a key is missing, the catch leaves the
				// remaining extras unset but the activity still starts.
				intent.putExtra("ncd_id", mCaseObject.getString("ncd_id"));
				intent.putExtra("auth",getAuth());
				intent.putExtra("ncd_name", mCaseObject.getJSONObject("ncd_data").getString("name"));
				intent.putExtra("notification_id", mCaseObject.getString("notification_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case 3:
			String url = "/ncd/view?ncd_id=" + mNcdId + "&unfold=specialist_diagnosis";
			intent = new Intent(this, FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("auth",getAuth());
			intent.putExtra("loadURL", HttpManager.host + url);
			intent.putExtra("title", "就诊记录");
			break;
		case 4:
			String url2 = "/ncd/view?ncd_id=" + mNcdId + "&unfold=relevant_info";
			intent = new Intent(this, FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("auth",getAuth());
			intent.putExtra("loadURL", HttpManager.host + url2);
			intent.putExtra("title", "相关信息");
			break;
		case 5:
			// No title extra is passed here or for id 6, unlike ids 1, 3 and 4.
			intent = new Intent(this, FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("auth",getAuth());
			intent.putExtra("loadURL", HttpManager.host + HttpManager.healthknonalage + mNcdId);
			break;
        case 6:
            intent = new Intent(this, FuruiWebActivity.class);
            intent.putExtra("contentType", 1);
            intent.putExtra("auth",getAuth());
            intent.putExtra("loadURL", HttpManager.host + "/index.php/ncdCase/patientView?ncd_id=" + mNcdId);
            break;
		default:
			break;
		}
		// intent stays null only for an id outside 1 to 6, which starts nothing.
		if(intent != null){
			startActivity(intent);
		}
	}
	
	/**
	 * When the avatar is usable, the locally stored User with the same id is deleted and RongIM's
	 * user cache is refreshed with name and avatar. The private chat opens even when the avatar is
	 * empty or the text "null".
	 */
	private void jumpToChatActivity(){
		DoctorInfo doctorInfo = InWatchApp.app.getmDoctorInfo();
		String avatar = doctorInfo.getAvatar();
        String userId = doctorInfo.getUser_id(); 
        String userName = doctorInfo.getRealname(); 
        if (!TextUtils.isEmpty(avatar) && !avatar.equals("null")) {
            UserDao userDao = CommonDaoMaster.getDefaultDaoSession(this).getUserDao();
            User user = (User) userDao.queryBuilder()
                    .where(UserDao.Properties.UserId.eq(userId + "")).unique();
            if(user != null){
                userDao.delete(user);
            }
            UserInfo userinfo = new UserInfo(userId + "", userName, Uri.parse(avatar));
            if (RongIM.getInstance() != null) {
                RongIM.getInstance().refreshUserInfoCache(userinfo);
            }
        }
        if(RongIM.getInstance() != null){
        	RongIM.getInstance().startPrivateChat(this, userId, userName);
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onCreate can restore it when no intent extra is present.
		outState.putString("ncd_id", mNcdId);
	}
	
	/**
	 * Reads mCaseManList and hasNcdCaseConfig straight from the activity, so changes appear only
	 * after notifyDataSetChanged or a new adapter.
	 */
	private class CaseManAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mCaseManList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCaseManList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CaseManModel _model = mCaseManList.get(position);
			// Each cell is inflated once and then recycled, with its holder kept in the view tag.
			if(convertView == null){
				convertView = LayoutInflater.from(CaseManagerActivity.this).inflate(R.layout.girditem_case_manager_layout, parent, false);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.nums = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.name.setText(_model.getName());
			holder.icon.setImageResource(_model.getIcon());
			// Each known id sets the badge visibility explicitly, so a recycled cell never keeps
			// the badge of another item.
			switch (_model.getId()) {
			case 1:
				if(hasNcdCaseConfig != 0){
					holder.nums.setVisibility(View.VISIBLE);
					holder.nums.setBackgroundResource(R.drawable.icon_reward);
				} else{
					holder.nums.setVisibility(View.GONE);
				}
				break;
			case 2:
				if(_model.getNums() == 0){
					holder.nums.setVisibility(View.GONE);
				} else{					
					holder.nums.setVisibility(View.VISIBLE);
					holder.nums.setBackgroundResource(R.drawable.number_red_bg);
				}
				break;
			case 3:
				holder.nums.setVisibility(View.GONE);
				break;
			case 4:
				holder.nums.setVisibility(View.GONE);
				break;
			case 5:
				holder.nums.setVisibility(View.GONE);
				break;
            case 6:
                holder.nums.setVisibility(View.GONE);
                break;
			default:
				break;
			}
			
			return convertView;
		}
		
		class ViewHolder{
			ImageView icon;
			TextView name;
			TextView nums;
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.date:
			// Shows the overlay and WebView and reloads the trend page with the current mNcdId.
			mAplhaView.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.loadUrl(HttpManager.host + "/symptom/trendh5?ncd_id=" + mNcdId + 
					"&auth=" + getAuth() + "&device=android&android_version=" + BuildUtil.getAppVersionName());
			break;
		case R.id.add_ping:
			// Opens the symptom edit page for the current id in FuruiWebActivity.
			String url3 = "/index.php/symptom/edit?ncd_id=" + mNcdId;
			Intent intent = new Intent(this, FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("loadURL", HttpManager.host + url3);
			startActivity(intent);
			break;
		case R.id.alpha:
			// Tapping the dim overlay closes the trend view, just as back does.
			mWebView.setVisibility(View.GONE);
			mAplhaView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
}
