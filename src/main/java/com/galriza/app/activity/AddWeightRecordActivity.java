/*
 * Records a body weight chosen on a non-cyclic wheel of whole numbers from 30 to 150, starting at
 * the logged-in user's stored weight. A change listener mirrors the wheel into the label. The
 * finish button writes the selected entry as JSON into a new EventLog through the DAO fetched in
 * onCreate, sets RESULT_OK, starts an upload and closes the screen.
 */
package com.galriza.app.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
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

public class AddWeightRecordActivity extends BaseActivity implements View.OnClickListener {

	private WheelView wheelView;
	private TextView weightTv;
	private String[] weightNum;
	private EventLogDao eventDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_weight_record);
		eventDao = UserDaoMaster.getDefaultDaoSessionForUser(AddWeightRecordActivity.this).getEventLogDao();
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
		weightTv = (TextView)findViewById(R.id.tv_weight);
		wheelView = (WheelView)findViewById(R.id.wv_food_num);
		// The array holds 121 entries, where index j holds j+30, so index 0 is "30" and index 120
		// is "150".
		weightNum = new String[121];
        for (int i = 30, j = 0; i <= 150; i++, j++) {
        	weightNum[j] = String.valueOf(i);
        }
        wheelView.setBackgroundColor(0);
        wheelView.setVisibleItems(5);
        wheelView.setItemColor(0x4C333333);
        wheelView.setSelectItemColor(0xFF000000);
        wheelView.setCyclic(false);
        wheelView.setAdapter(new ArrayWheelAdapter<String>(weightNum));
        // The listener is attached before the initial position is set, so later wheel moves update
        // the label.
        wheelView.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
            	weightTv.setText(weightNum[newValue]);
            }
        });
        // The stored weight becomes an index by subtracting 30; for example, 65 maps to index 35,
        // which is "65". The user's weight must lie between 30 and 150 to stay inside the array.
        // The label is also set directly on the next line.
        wheelView.setCurrentItem(InWatchApp.app.getLoginUser().userWeight - 30);
        weightTv.setText(weightNum[InWatchApp.app.getLoginUser().userWeight - 30]);
        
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
		 	 event.setHealth_action_cat_id(Const.CAT_WEIGHT);
		 	// The record is timestamped with the moment of saving, in Unix seconds, not with a
		 	// user-chosen time.
		 	event.setCreate_time(System.currentTimeMillis()/1000) ;
		 	event.setProvider_id(Integer.parseInt(Utils.provider_id)) ;
		 	event.setState(1);

			JSONObject value = new JSONObject();
			try {
				value.put("value", weightNum[wheelView.getCurrentItem()]);
			}  catch (JSONException e) {
				e.printStackTrace();
			}
		 	event.setDetail(value.toString()); 
		 	event.setDevice_id(DeviceId.getIMEI(AddWeightRecordActivity.this)) ;
			eventDao.insert(event);
			// RESULT_OK tells the caller that a record was stored, while the back button finishes
			// without setting a result.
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
