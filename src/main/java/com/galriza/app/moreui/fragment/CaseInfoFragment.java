/*
 * Shows one case record as a card and opens the matching detail screen when a section of the card
 * is tapped. The record is a JSONObject held in mObject, and onClick reads from the same object
 * that initDatas drew from. onCreateView inflates the layout once and then runs initViews,
 * initEvents and initDatas in that order, because the later steps use the view fields that
 * initViews sets. Sub-records are read only when the record holds them as objects; otherwise the
 * card shows fallback icons or the placeholder text.
 */
package com.galriza.app.moreui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.galriza.app.moreui.activity.AddQuotaActivity;
import com.galriza.app.moreui.activity.CaseDetailActivity;
import com.galriza.app.moreui.activity.DoctorSuggestActivity;
import com.galriza.app.network.HttpManager;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseInfoFragment extends BaseFragment implements View.OnClickListener{

	private View mRootView;
	private View mCaseView;
	private View mQuotaView;
	private View mLevelView;
	private View mSuggestionView;
	private View mNewsView;
	private JSONObject mObject;
	private TextView mNameView;
	private TextView mYearView;
	private TextView mLevelDate;
	private TextView mTextQutoa1;
	private TextView mTextQutoa2;
	private TextView mTextQutoa3;
	private TextView mTextQutoa4;
	private TextView mTextQutoa5;
	private TextView mTitle1View;
	private TextView mTitle2View;
	private ImageView mLeveoIcon;
	private ImageView mHasSuggestView;
	private ImageView mLevelMoreView;
	/**
	 * Holds the five quota text views in slot order, so entry i of the quota array fills
	 * mTextArr[i].
	 */
	private TextView[] mTextArr;

	/**
	 * Five level drawables, looked up with an index of display level minus one for levels 1 to 5.
	 */
	private int[] leveoIconArr = {R.drawable.digital_01,R.drawable.digital_02,R.drawable.digital_03,R.drawable.digital_04,R.drawable.digital_05};
	
	/**
	 * Used by the framework when it makes the page again; onCreateView reads the record back from
	 * the arguments.
	 */
	public CaseInfoFragment(){
	}

	/**
	 * The object is kept as given, and as text in the arguments. initDatas and onClick read their
	 * keys from it later.
	 */
	public CaseInfoFragment(JSONObject object){
		mObject=object;
		Bundle args = new Bundle();
		args.putString("case", object.toString());
		setArguments(args);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Restores the record after the fragment is rebuilt through the no-argument constructor.
		// If parsing fails, mObject stays null, and initDatas then leaves the card blank.
		if(mObject == null && getArguments() != null){
			try {
				mObject = new JSONObject(getArguments().getString("case"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// The inflated view is kept across view recreation, so the views are found, wired and
		// filled only the first time.
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.viewpager_item_layout,null);
			initViews(mRootView);
			initEvents();
			initDatas();
		}
		
		// Because the cached view is reused, it may still be attached to the container from last
		// time. It is detached first, since a view that already has a parent cannot be added to a
		// new one.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if(parent !=null){
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	

	@Override
	public void onResume() {
		super.onResume();
		Log.d("dd", "this is test onResume");
	}



	private void initViews(View view) {
		
		mNameView = (TextView) view.findViewById(R.id.name);
		mYearView = (TextView) view.findViewById(R.id.case_year);
		mLevelDate = (TextView) view.findViewById(R.id.level_date);
		mTitle1View = (TextView) view.findViewById(R.id.title1);
		mTitle2View = (TextView) view.findViewById(R.id.title2);
		mHasSuggestView = (ImageView) view.findViewById(R.id.has_suggestion);
		
		mTextQutoa1 = (TextView) view.findViewById(R.id.quota1);
		mTextQutoa2 = (TextView) view.findViewById(R.id.quota2);
		mTextQutoa3 = (TextView) view.findViewById(R.id.quota3);
		mTextQutoa4 = (TextView) view.findViewById(R.id.quota4);
		mTextQutoa5 = (TextView) view.findViewById(R.id.quota5);
		
		mLevelView = view.findViewById(R.id.rl_level);
		mCaseView = view.findViewById(R.id.caseinfo);
		mLeveoIcon =  (ImageView) view.findViewById(R.id.level_icon2);
		mQuotaView = view.findViewById(R.id.quotainfo);
		mSuggestionView = view.findViewById(R.id.suggestion);
		mNewsView = view.findViewById(R.id.news);
		mLevelMoreView = (ImageView) view.findViewById(R.id.level_more);
		
		mTextArr  = new TextView[] {mTextQutoa1,mTextQutoa2,mTextQutoa3,mTextQutoa4,mTextQutoa5};
	}

	private void initEvents() {
		mCaseView.setOnClickListener(this);
		mQuotaView.setOnClickListener(this);
		mSuggestionView.setOnClickListener(this);
		mNewsView.setOnClickListener(this);
		mLevelView.setOnClickListener(this);
	}

	private void initDatas() {
		if(mObject!=null){
			// Each key is read in sequence inside a single try. Once one read throws, every later
			// step is skipped, such as the suggestion and score flags, and only a toast is shown.
			try {
				JSONObject caseInfo = mObject.getJSONObject("ncd_data");
				if(caseInfo!=null){
					caseInfo.getString("icon_name");
					String caseName = caseInfo.getString("name");
					String year = caseInfo.getString("years");
					if(!TextUtils.isEmpty(caseName))
						mNameView.setText(caseName);
					if(!TextUtils.isEmpty(year))
						mYearView.setText(year+"年病史");
				}
				
				// A missing or non-object "symptom_score" shows the add icon in place of a level
				// icon.
				if(mObject.has("symptom_score")){
					Object levelInfo = mObject.get("symptom_score");
					if(levelInfo!=null && levelInfo instanceof JSONObject){
						int level = Integer.valueOf(((JSONObject) levelInfo).getString("level"));
						int nums = Integer.valueOf(((JSONObject) levelInfo).getString("level_nums"));
						// Integer division runs before rint, so level 3 of 4 gives 15/4 = 3 and
						// picks digital_03. If nums is 0 or the product rounds down to 0, the
						// level is raised to 1 below.
						int _showLevel = nums > 0 ? (int) Math.rint(level*5/nums) : 0;
						if(_showLevel==0){
							_showLevel = 1;
						}
						mLeveoIcon.setImageDrawable(getResources().getDrawable(leveoIconArr[_showLevel-1]));
						String date = ((JSONObject) levelInfo).getString("before_now");
						if(!TextUtils.isEmpty(date)) mLevelDate.setText(date);
						
					}else{
						mLeveoIcon.setImageDrawable(getResources().getDrawable(R.drawable.case_add_normal));
					}
				}else{
					mLeveoIcon.setImageDrawable(getResources().getDrawable(R.drawable.case_add_normal));
				}
				// The news title is set only when "ncd_news" is an object. Any other value, or none,
				// leaves the title view unchanged.
				if(mObject.opt("ncd_news") instanceof JSONObject){
					JSONObject newsInfo = mObject.getJSONObject("ncd_news");
					if(newsInfo!=null){
						String title = newsInfo.getString("title");
						mTitle1View.setText(title);
					}
				}
				
				// A "has_quota" of 1 fills the quota rows. Any other value shows diagnosis rows in
				// the same text views.
				int isHasQuota = mObject.getInt("has_quota");
				if(isHasQuota == 1){
					if(mObject.opt("ncd_quota") instanceof JSONObject){
						JSONObject quotoInfo = mObject.getJSONObject("ncd_quota");
						JSONArray quotaArr = quotoInfo.getJSONArray("data");
						if(quotaArr!=null && quotaArr.length()!=0){
							for(int i=0; i<quotaArr.length();i++){
								// The loop stops at the fifth entry, so any quota entries beyond
								// five are not shown.
								if(i==mTextArr.length){
									break;
								}
								String str = quotaArr.getJSONObject(i).getString("name")+":"+quotaArr.getJSONObject(i).getString("value");
								mTextArr[i].setText(str);
								if(mTextArr[i].getVisibility() == View.GONE){
									mTextArr[i].setVisibility(View.VISIBLE);
								}
							}
							
						}else{
							// An empty quota array puts the placeholder prompt in the third slot.
							mTextArr[2].setText("点击添加");
							mTextArr[2].setVisibility(View.VISIBLE);
						}
					}else{
						mTextArr[2].setText("点击添加");
						mTextArr[2].setVisibility(View.VISIBLE);
					}
				}else{
					// Diagnosis data fills the first three slots: the department goes in the
					// first, the hospital in the second and the relative date in the third.
					if(mObject.opt("ncd_diagnosis") instanceof JSONObject){
						JSONObject diagnosis = mObject.getJSONObject("ncd_diagnosis");
						if(diagnosis!=null){
							String date = diagnosis.getString("before_now");
							JSONObject hospital = diagnosis.getJSONObject("hospital");
							JSONObject unit = diagnosis.getJSONObject("administrative");
							String _str;
							if(hospital!=null){
								_str = hospital.getString("name") + ":"+hospital.getString("value");
								mTextQutoa2.setText(_str);
								mTextQutoa2.setVisibility(View.VISIBLE);
							}
							
							if(unit!=null){
								_str = unit.getString("name") + ":"+unit.getString("value");
								mTextQutoa1.setText(_str);
								mTextQutoa1.setVisibility(View.VISIBLE);
							}
							
							if(!TextUtils.isEmpty(date)){
								mTextQutoa3.setText(date);
								mTextQutoa3.setVisibility(View.VISIBLE);
							}
						}else{
							mTextQutoa2.setText("点击添加");
							mTextQutoa2.setVisibility(View.VISIBLE);
						}
						
					}else{
						mTextQutoa2.setText("点击添加");
						mTextQutoa2.setVisibility(View.VISIBLE);
					}
				}
				
				// Flags are compared with 1, so any other value leaves the markers as the layout
				// sets them.
				int isHasSuggestion = mObject.getInt("has_new_suggestion");
				if(isHasSuggestion == 1){
					mHasSuggestView.setVisibility(View.VISIBLE);
				}
				
				int score = mObject.getInt("has_new_score_remind");
				if(score == 1){
					mLevelMoreView.setVisibility(View.VISIBLE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(getActivity(), "获取病历信息出错了");
			}
			
		}
		
		
	}


	/**
	 * Builds an intent for the tapped area and starts it at the end if one was made. If a JSON
	 * read fails after the intent is created, the screen is still started, only with fewer extras.
	 */
	@Override
	public void onClick(View arg0) {
		Intent intent = null;
		switch (arg0.getId()) {
		case R.id.caseinfo:
			try {
				intent = new Intent(getActivity(),CaseDetailActivity.class);
				intent.putExtra("ncd_id", mObject.getString("ncd_id"));
				intent.putExtra("ncd_name", mObject.getJSONObject("ncd_data").getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.quotainfo:
			try {
				// With quotas, the editor gets the "data" array as JSON text. Without them, a web
				// page for the specialist diagnosis is loaded from the same host.
				if(mObject.getInt("has_quota") == 1){
					intent = new Intent(getActivity(),AddQuotaActivity.class);
					intent.putExtra("ncd_id", mObject.getString("ncd_id"));
					if(mObject.getJSONObject("ncd_quota") != null && mObject.getJSONObject("ncd_quota").getJSONArray("data")!=null){
						intent.putExtra("quota", mObject.getJSONObject("ncd_quota").getString("data"));
					}else{
						intent.putExtra("quota", "");
					}
					
				}else{
					String url ="/ncd/view/ncd_id/" + mObject.getString("ncd_id") +"/unfold/specialist_diagnosis";
					intent = new Intent(getActivity(),FuruiWebActivity.class);
					intent.putExtra("contentType", 1);
					intent.putExtra("loadURL", HttpManager.host + url);
					intent.putExtra("title", "专科诊断");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.suggestion:
			try {
				intent = new Intent(getActivity(),DoctorSuggestActivity.class);
				intent.putExtra("ncd_id", mObject.getString("ncd_id"));
				intent.putExtra("ncd_name", mObject.getJSONObject("ncd_data").getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.news:
			intent = new Intent(getActivity(),FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			try {
				intent.putExtra("loadURL", HttpManager.host + HttpManager.healthknonalage + mObject.getString("ncd_id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			intent.putExtra("title", getString(R.string.health_consult));
			break;
		case R.id.rl_level:
        	// When the app reports it has expired, no intent is made and tapping the level area
        	// does nothing.
        	if(!InWatchApp.app.isExpire()){
        		try {
					String url ="/symptom/edit/?ncd_id=" + mObject.getString("ncd_id");
					intent = new Intent(getActivity(),FuruiWebActivity.class);
					intent.putExtra("contentType", 1);
					intent.putExtra("loadURL", HttpManager.host + url);
					intent.putExtra("title", "症状评分");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
        	}
			break;
		default:
			break;
		}
		// A null intent means the tap was not handled, was refused or failed before the intent was
		// built.
		if(intent != null){
			getActivity().startActivity(intent);
		}
	}
}
