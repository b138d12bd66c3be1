/*
 * Shows the consultation tab, which has two entries: a symptom flow and an online doctor. The root
 * view is inflated once and reused, like other cached fragment views. The online entry opens
 * nothing when the app reports it has expired. Otherwise, the bound-doctor state chooses between a
 * web page and AloneDoctorActivity.
 */
package com.galriza.app.moreui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galriza.app.BaseFragment;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.AloneDoctorActivity;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.moreui.activity.SymptomActivity;
import com.galriza.app.network.HttpManager;

public class ChatFragment extends BaseFragment implements View.OnClickListener{

	private TextView mTitleView;
	
	private View mRootView;
	
	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if(mRootView == null){
			mRootView = inflater.inflate(R.layout.fragment_chat_layout, null);
			initViews(mRootView);
			initEvents();
			initDatas();
		}
		// The cached view is detached from any earlier parent so that it can be returned to a new
		// container.
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if(parent!=null){
			parent.removeView(mRootView);
		}
		return mRootView;
	}
	
	private void initViews(View view){
		view.findViewById(R.id.btn_back).setVisibility(View.GONE);
		view.findViewById(R.id.chat_auto).setOnClickListener(this);
		view.findViewById(R.id.chat_online).setOnClickListener(this);
		mTitleView = (TextView) view.findViewById(R.id.tv_title);
	}
	private void initEvents(){
		
	}
	private void initDatas(){
		mTitleView.setText("问诊");
	}


	@Override
	public void onClick(View v) {
		Intent in = null;
		switch(v.getId()){
		// This case starts its own intent directly, so the shared "in" stays null and the check at
		// the end starts nothing more.
		case R.id.chat_auto:
			 Intent intent = new Intent(getActivity(),
	                    SymptomActivity.class);
			startActivity(intent);
			break;
		case R.id.chat_online:
			System.out.println(InWatchApp.list.size());
			if(!InWatchApp.app.isExpire()){
				// A bound-doctor value of 1 opens the doctor web page with contentType 2. Any
				// other value opens AloneDoctorActivity with flag 1.
				if(InWatchApp.app.getIsBindDoctor()==1){
					in = new Intent(getActivity(), FuruiWebActivity.class);
		    	       
		    	       in.putExtra("contentType", 2);
		    	       in.putExtra("loadURL", HttpManager.host + HttpManager.mydoctor);
		    	       in.putExtra("title", getString(R.string.my_doctor));
				}else{
					in = new Intent(getActivity(), AloneDoctorActivity.class);
					in.putExtra("flag", 1);
		    	}
			}
			
			break;
		}
		if(in != null){
			startActivity(in);
		}
	}
}
