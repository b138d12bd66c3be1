/*
 * Runs one BLE scan at a time. startScan asks for Bluetooth if it is off, and scanLeDevice starts
 * the scan with a ten-second timer. The callback collects unique matching bands on the main
 * thread, and when the timer fires it either reports none or opens DevicesListActivity with a copy
 * of the list. mScanning is the shared flag: the callback ignores results once it is false, and
 * stopping does nothing unless it is true. The activity finishes whenever DevicesListActivity
 * returns.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.model.BlueToothModel;
import com.galriza.app.utils.Const;

import java.util.ArrayList;

/**
 * 搜索手环：用蓝牙 LE 扫描附近的手环（广播名 Pi），从广播数据里取出设备编号（InWatchBlueUtils.getSnStr），
 * 扫描结束后把找到的手环交给 DevicesListActivity 选择绑定。绑定成功时 DevicesListActivity 返回
 * Const.FINISH，这里原样传给上一页；它以其他方式离开（绑定失败页、重新搜索）时本页也关闭。
 */
@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class DeviceScanActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 每次扫描的时长
	 */
	private static final long SCAN_PERIOD = 10 * 1000;
	/**
	 * 手环的广播名
	 */
	private static final String WATCH_NAME = "Pi";
	/**
	 * 设备编号在广播数据中占第 13 至 32 字节
	 */
	private static final int SN_RECORD_LENGTH = 33;

	/**
	 * Request codes that tell onActivityResult whether the system enable-Bluetooth dialog or
	 * DevicesListActivity has returned.
	 */
	private static final int REQUEST_ENABLE_BT = 100;
	private static final int REQUEST_DEVICES = 1;

	private ImageView mBackView;
	private TextView mTitleView;
	private TextView mStateView;
	private ProgressBar mProgressBar;
	private Button mScanView;

	private BluetoothAdapter mBluetoothAdapter;
	private Handler mHandler = new Handler();
	private boolean mScanning = false;
	/**
	 * Results of the current scan; cleared when a new scan starts and deduplicated by device
	 * address.
	 */
	private ArrayList<BlueToothModel> mDevices = new ArrayList<BlueToothModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_scan_layout);
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mStateView = (TextView) findViewById(R.id.scan_state);
		mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);
		mScanView = (Button) findViewById(R.id.btn_scan);
		mTitleView.setText("搜索手环");
		mBackView.setOnClickListener(this);
		mScanView.setOnClickListener(this);

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// No adapter means the device has no Bluetooth; returning after finish keeps startScan
		// from using the null adapter.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Scanning begins as soon as the screen opens.
		startScan();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen stops the scan and cancels the pending timer, so the device list
		// cannot be opened while paused; the scan button is shown again.
		scanLeDevice(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.btn_scan:
			startScan();
			break;
		}
	}

	/**
	 * 蓝牙已打开就开始扫描，否则先请求打开蓝牙
	 */
	private void startScan() {
		if (mBluetoothAdapter.isEnabled()) {
			scanLeDevice(true);
		} else {
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	private void scanLeDevice(boolean enable) {
		if (enable) {
			mDevices.clear();
			// The stop timer is posted before scanning starts, so each started scan ends after
			// SCAN_PERIOD unless it is stopped earlier.
			mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);
			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
			mStateView.setText("正在搜索附近的手环，请让手环靠近手机...");
			mProgressBar.setVisibility(View.VISIBLE);
			mScanView.setVisibility(View.GONE);
		} else if (mScanning) {
			// Removing the timer keeps a scan that was stopped early from opening the device list
			// later.
			mHandler.removeCallbacks(mStopScanRunnable);
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mStateView.setText("搜索已停止");
			mProgressBar.setVisibility(View.GONE);
			mScanView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 扫描时间到：找到手环就进入手环列表，否则提示重新搜索
	 */
	private Runnable mStopScanRunnable = new Runnable() {

		@Override
		public void run() {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mProgressBar.setVisibility(View.GONE);
			mScanView.setVisibility(View.VISIBLE);
			if (mDevices.isEmpty()) {
				mStateView.setText("没有找到手环，请确认手环已开启并靠近手机后重新搜索");
			} else {
				mStateView.setText("找到" + mDevices.size() + "个手环");
				Intent intent = new Intent(DeviceScanActivity.this, DevicesListActivity.class);
				// A copy is passed so the intent's list does not depend on mDevices, which the
				// next scan clears.
				intent.putParcelableArrayListExtra("devices", new ArrayList<BlueToothModel>(mDevices));
				startActivityForResult(intent, REQUEST_DEVICES);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}
	};

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			// 回调可能来自蓝牙线程，列表只在主线程上改
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Drops results that arrive after stopping, devices not named Pi, and records
					// shorter than SN_RECORD_LENGTH, so getSnStr always has the bytes it reads.
					if (!mScanning || !WATCH_NAME.equals(device.getName()) || scanRecord.length < SN_RECORD_LENGTH) {
						return;
					}
					// A band advertises repeatedly; one reported five times in a scan is added
					// once, matched by address.
					for (BlueToothModel model : mDevices) {
						if (model.deviceAddress.equals(device.getAddress())) {
							return;
						}
					}
					mDevices.add(new BlueToothModel(device, InWatchBlueUtils.getSnStr(scanRecord).trim()));
					mStateView.setText("正在搜索附近的手环，已找到" + mDevices.size() + "个");
				}
			});
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ENABLE_BT) {
			// The adapter state is checked directly rather than the result code; if Bluetooth is
			// still off, the user gets a hint and the scan button.
			if (mBluetoothAdapter.isEnabled()) {
				scanLeDevice(true);
			} else {
				mStateView.setText("请先打开蓝牙");
				mScanView.setVisibility(View.VISIBLE);
			}
		} else if (requestCode == REQUEST_DEVICES) {
			// DevicesListActivity 不会回到本页：绑定成功时返回 Const.FINISH，一并传给上一页；
			// 转到绑定失败页或重新搜索时只关闭本页。
			if (resultCode == Const.FINISH) {
				setResult(Const.FINISH);
			}
			finish();
		}
	}
}
