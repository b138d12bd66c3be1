/*
 * Acts as the first pairing screen, and may skip itself entirely. onCreate checks for Bluetooth LE
 * support and then goes straight to SelectSexActivity when the logged-in user is already bound
 * with a device address. It does the same when an unbound address has a saved BlueToothModel,
 * marking the user as bound in that case. Otherwise the screen stays open: one button opens a web
 * page in a browser, and the other asks the system to turn Bluetooth on if needed before opening
 * DeviceScanActivity. onActivityResult passes a Const.FINISH result up to its own caller. It
 * continues to scanning once the enable request, code 100, comes back with the adapter switched
 * on.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.BlueToothModel;
import com.galriza.app.utils.Const;

public class ConnectDevice1Activity extends BaseActivity {

    private TextView btnNext;
    private TextView btnPre;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * This flag is true only after initBluetooth finds an adapter and LE support. Because
     * toEnableBluetooth checks it first, the adapter is never used while null.
     */
    private boolean isCanScan = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A Const.FINISH result from a child screen is given to this screen's caller with the same
        // code, and this screen also closes.
        if (resultCode == Const.FINISH) {
            setResult(Const.FINISH);
            finish();
        }

        // Request code 100 comes from toEnableBluetooth. The adapter is checked again because the
        // user may have declined, and on this path this activity stays open behind the scan
        // screen.
        if (requestCode == 100) {
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                Intent intent = new Intent(this, DeviceScanActivity.class);
                startActivityForResult(intent, 0);
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_left_out);

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_connectdevice1);
        btnPre = (TextView) findViewById(R.id.btn_pre);
        btnNext = (TextView) findViewById(R.id.btn_next);
        btnPre.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);
        // initBluetooth runs before the user checks, so the support toasts can appear even when
        // the screen then skips itself.
        initBluetooth();
        if (InWatchApp.app.getLoginUser() != null
                && InWatchApp.app.getLoginUser().isBindDevice
                && !TextUtils.isEmpty(InWatchApp.app.getLoginUser().deviceAddress)) {
            Intent intent = new Intent(this, SelectSexActivity.class);
            startActivity(intent);
            finish();
        } else if (InWatchApp.app.getLoginUser() != null
                && !TextUtils.isEmpty(InWatchApp.app.getLoginUser().deviceAddress)) {
            // A saved model for the address counts as pairing: isBindDevice is set on the login
            // user object and the flow moves on.
            BlueToothModel model = BlueToothModel.loadBlueToothModel(InWatchApp.app.getLoginUser().deviceAddress);
            if (model != null) {
                InWatchApp.app.getLoginUser().isBindDevice = true;
                Intent intent = new Intent(this, SelectSexActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                finish();
            }
        }
    }

    @SuppressLint("NewApi")
    private void initBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // getAdapter returns null on hardware without Bluetooth, which the first branch reports
        // with a toast.
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
        } else if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
                    .show();
        } else {
            isCanScan = true;
        }
    }

    private final android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btnPre) {
                Intent in = new Intent(Intent.ACTION_VIEW);
                in.setData(Uri
                        .parse("http://mall.example/emall/index.php"));
                startActivity(in);
            } else if (v == btnNext) {
                // The Bluetooth step runs 50 ms after the tap, posted through a Handler instead of
                // running inside the click callback.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        toEnableBluetooth();
                    }
                }, 50);

            }
        }

    };

    /**
     * Opens the scan screen only when the adapter is on, and then finishes this activity with a
     * slide transition.
     */
    private void toScan() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            Intent intent = new Intent(this, DeviceScanActivity.class);
            startActivityForResult(intent, 0);
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_left_out);
        }
    }

    private void toEnableBluetooth() {
        if (isCanScan) {
            if (!mBluetoothAdapter.isEnabled()) {
                // This asks the system to enable Bluetooth, and the answer comes back in
                // onActivityResult with request code 100.
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 100);
            } else {
                toScan();
            }
        }
    }
}
