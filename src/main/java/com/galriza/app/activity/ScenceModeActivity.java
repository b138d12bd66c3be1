/*
 * Shows which of four device modes (Standard, Light, Shock, None) is active by making one check
 * image visible, and lets the user switch mode. On creation it uses the mode cached in
 * InWatchBlueUtils.currentScenceMode if there is one. Otherwise it asks the device and waits for
 * two reply values before choosing a mode. Each mode row writes the new mode to the device only
 * while the Bluetooth link reports connected, and otherwise shows a toast.
 */
package com.galriza.app.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.bluetooth.BluetoothOpertionUtils;
import com.galriza.app.bluetooth.InWatchBlueUtils;

public class ScenceModeActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shared Bluetooth helper whose isConnented() gates every mode change in onClick.
	 */
	BluetoothOpertionUtils instanceBluetoothOpertionUtils = BluetoothOpertionUtils.getInstance(this);
	private ImageView standard_mode_img, light_mode_img, shock_mode_img, none_mode_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scence_mode);
		initView();
		// Runs after initView because showScenceMode needs the four check images already found.
		loadScenceMode();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initView(){
		((TextView) findViewById(R.id.tv_title)).setText(R.string.scene_mode);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.standard_mode_layout).setOnClickListener(this);
		findViewById(R.id.light_mode_layout).setOnClickListener(this);
		findViewById(R.id.shock_mode_layout).setOnClickListener(this);
		findViewById(R.id.none_mode_layout).setOnClickListener(this);
		standard_mode_img = (ImageView) findViewById(R.id.standard_mode_img);
		light_mode_img = (ImageView) findViewById(R.id.light_mode_img);
		shock_mode_img = (ImageView) findViewById(R.id.shock_mode_img);
		none_mode_img = (ImageView) findViewById(R.id.none_mode_img);
	}

	private void loadScenceMode() {
		if(InWatchBlueUtils.currentScenceMode !=null){
			showScenceMode(InWatchBlueUtils.currentScenceMode);
		}else{
			// The Handler is built on the UI thread here, so handleMessage runs there and may
			// touch the views directly.
			InWatchBlueUtils.readScenceMode(this, new Handler(){
				// Holds the two reply values, what 0 filling slot 0 and what 1 filling slot 1; -1
				// marks a value not yet received, so no mode is shown until both have arrived, in
				// either order.
				int[] scenceMode = new int[]{-1,-1};
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg.what == 0){
						scenceMode[0] = msg.arg1;
					}else if(msg.what == 1){
						scenceMode[1] = msg.arg1;
					}
					if(scenceMode[0] != -1 && scenceMode[1] !=-1){
						// (0,0) or a second value of 2 gives None, (0,1) gives Shock and (1,0)
						// gives Light. Any other pair, such as (1,1), falls to Standard.
						if((scenceMode[0] == 0 && scenceMode[1] ==0) || scenceMode[1] == 2){//无
							showScenceMode(InWatchBlueUtils.ScenceMode.None);
						}else if (scenceMode[0] == 0 && scenceMode[1] ==1) {//震动
							showScenceMode(InWatchBlueUtils.ScenceMode.Shock);
						}else if (scenceMode[0] == 1 && scenceMode[1] ==0) {//手电筒
							showScenceMode(InWatchBlueUtils.ScenceMode.Light);
						}else {
							showScenceMode(InWatchBlueUtils.ScenceMode.Standard);//默认
						}
					}
				};
			});
		}
	}

	private void showScenceMode(InWatchBlueUtils.ScenceMode scenceMode) {
		// Clearing all four images first leaves exactly one visible; any mode other than Standard,
		// Light or Shock falls to the None image.
		resetStatus();
		if(scenceMode == InWatchBlueUtils.ScenceMode.Standard) {
			standard_mode_img.setVisibility(View.VISIBLE);
		}else if (scenceMode ==InWatchBlueUtils.ScenceMode.Light) {
			light_mode_img.setVisibility(View.VISIBLE);
		}else if (scenceMode == InWatchBlueUtils.ScenceMode.Shock) {
			shock_mode_img.setVisibility(View.VISIBLE);
		}else{
			none_mode_img.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			// This class does not override finish, so the reverse slide animation is applied here
			// for the back button only.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.standard_mode_layout:
			// The check image is switched as soon as setScenceMode is called, not from a reply
			// handled here; with no connection neither the image nor the device changes. The other
			// three cases follow the same steps.
			if(instanceBluetoothOpertionUtils.isConnented()){
				resetStatus();
				InWatchBlueUtils.setScenceMode(ScenceModeActivity.this, InWatchBlueUtils.ScenceMode.Standard);
				standard_mode_img.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(ScenceModeActivity.this, R.string.bluetooth_not_connected, 2000).show();
			}
			break;
		case R.id.light_mode_layout:
			if(instanceBluetoothOpertionUtils.isConnented()){
				resetStatus();
				InWatchBlueUtils.setScenceMode(ScenceModeActivity.this, InWatchBlueUtils.ScenceMode.Light);
				light_mode_img.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(ScenceModeActivity.this, R.string.bluetooth_not_connected, 2000).show();
			}
			break;
		case R.id.shock_mode_layout:
			if(instanceBluetoothOpertionUtils.isConnented()){
				resetStatus();
				InWatchBlueUtils.setScenceMode(ScenceModeActivity.this, InWatchBlueUtils.ScenceMode.Shock);
				shock_mode_img.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(ScenceModeActivity.this, R.string.bluetooth_not_connected, 2000).show();
			}
			break;
		case R.id.none_mode_layout:
			if(instanceBluetoothOpertionUtils.isConnented()){
				resetStatus();
				InWatchBlueUtils.setScenceMode(ScenceModeActivity.this, InWatchBlueUtils.ScenceMode.None);
				none_mode_img.setVisibility(View.VISIBLE);
			}else{
				Toast.makeText(ScenceModeActivity.this, R.string.bluetooth_not_connected, 2000).show();
			}
			break;
		default:
			break;
		}
	}

	private void resetStatus() {
		standard_mode_img.setVisibility(View.GONE);
		light_mode_img.setVisibility(View.GONE);
		shock_mode_img.setVisibility(View.GONE);
		none_mode_img.setVisibility(View.GONE);
	}

}
