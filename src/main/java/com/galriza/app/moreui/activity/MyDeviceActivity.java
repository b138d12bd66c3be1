/*
 * Device menu screen with a back button and a "my watch" entry. Back finishes the activity, and
 * the watch entry starts MyWatchActivity. Setup runs in order: find views, attach listeners, then
 * set the title.
 */
package com.galriza.app.moreui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.activity.MyWatchActivity;

public class MyDeviceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTitleView ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_device_layout);
        initViews();
        initEvents() ;
        initDatas() ;
    }

    private void initViews() {
        // The shared title bar's back button is made visible here; the same view then gets this
        // activity as its click listener.
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE) ;
        mTitleView = (TextView) findViewById(R.id.tv_title) ;
    }
    
    private void initDatas() {
        mTitleView.setText("我的设备") ;
    }
    
    private void initEvents() {
        findViewById(R.id.btn_back).setOnClickListener(this) ;
        // Both clicks go to onClick, which tells them apart by view id.
        findViewById(R.id.my_watch).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_back:
            finish() ;
            break ;
        case R.id.my_watch:
            Intent intent = new Intent(this, MyWatchActivity.class) ;
            startActivity(intent) ;
            break;            
        }
    }

}
