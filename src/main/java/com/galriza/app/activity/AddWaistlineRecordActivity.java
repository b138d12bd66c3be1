/*
 * Records a waistline value chosen on a non-cyclic wheel of whole numbers from 50 to 100. A change
 * listener keeps the label in step with the wheel. The finish button stores the selected entry as
 * JSON in a new EventLog through the DAO fetched in onCreate, sets RESULT_OK, starts an upload and
 * closes the screen.
 */
package com.galriza.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.data.user.EventLogDao;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.ArrayWheelAdapter;
import com.galriza.app.view.OnWheelChangedListener;
import com.galriza.app.view.WheelView;
import com.gartenix.lib.util.DeviceId;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWaistlineRecordActivity extends BaseActivity implements View.OnClickListener {

	private WheelView wheelView;
	private TextView weightTv;
	private String[] weightNum;
	private EventLogDao eventDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_waistline_record);
		// The DAO is fetched once, before initView, and is reused for the insert on save.
		eventDao = UserDaoMaster.getDefaultDaoSessionForUser(AddWaistlineRecordActivity.this).getEventLogDao();
		  initView();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView(){
		weightTv = (TextView)findViewById(R.id.tv_waistline);
		wheelView = (WheelView)findViewById(R.id.wv_food_num);
		// The array holds 51 entries, where index j holds j+50, so index 0 is "50" and index 50 is
		// "100".
		weightNum = new String[51];
        for (int i = 50, j = 0; i <= 100; i++, j++) {
        	weightNum[j] = String.valueOf(i);
        }
        wheelView.setBackgroundColor(0);
        wheelView.setVisibleItems(5);
        wheelView.setItemColor(0x4C333333);
        wheelView.setSelectItemColor(0xFF000000);
        wheelView.setCyclic(false);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(weightNum));
        // Index 20 makes "70" the default. The label is set directly because the change listener
        // is attached only after this call.
        wheelView.setCurrentItem(20);
        weightTv.setText(weightNum[20]);
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	weightTv.setText(weightNum[newValue]);
            }
        });
        
        findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.finish_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			finish();
			break;
		case R.id.finish_btn:
			EventLog event = new EventLog();
		 	event.setHealth_action_cat_id(Const.CAT_WAISTLINE);
		 	// The record is timestamped with the moment of saving, in Unix seconds.
		 	event.setCreate_time(System.currentTimeMillis()/1000) ;
		 	event.setProvider_id(Integer.parseInt(Utils.provider_id)) ;
		 	event.setState(1);

			JSONObject value = new JSONObject();
			try {
				// The saved value is read from the array at the wheel's current index, not from
				// the label text.
				value.put("value", weightNum[wheelView.getCurrentItem()]);
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		 	event.setDetail(value.toString()); 
		 	event.setDevice_id(DeviceId.getIMEI(AddWaistlineRecordActivity.this)) ;
			eventDao.insert(event);
			// RESULT_OK is set before finishing so the caller can tell that a record was saved,
			// while the back button leaves the default result.
			setResult(RESULT_OK);
			UserDataUpload.getInstance(this).upload();
			finish();
			break;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
}
