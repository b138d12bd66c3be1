/*
 * Shows details of the paired watch: fixed name and model strings, the serial code and address
 * from the logged-in user's stored Bluetooth model, and a firmware version and battery label that
 * arrive later through a Handler. onCreate binds the views first, then starts the device-info read
 * with the Handler as its callback, then fills in the stored fields. The battery label text is
 * shared state: the Handler writes one of four level strings into it, and the battery click reads
 * it back to pick a matching toast. Each call to finish plays the same slide transition.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.model.BlueToothModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于手表相关信息的页面
 */
public class AboutWatchActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView watch_name;
    private TextView watch_code;
    private TextView watch_type;
    private TextView watch_mac;
    private TextView watch_rom_ver;
    private TextView watch_dianliang;

    private ImageView is_new_ver_img;

    // 接收手表设备信息（版本号和电量）
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages whose what is 2 leave the views unchanged; any other what is expected to
            // carry the device info JSON in obj.
            if (msg.what == 2) {
            } else {
                JSONObject json = (JSONObject) msg.obj;
                try {
                    watch_rom_ver.setText(json.getInt("verCode") + "");
                    int adc = json.getInt("adc");
                    // Maps the raw reading linearly to a level score: adc 400 gives 1.2658228 * 70
                    // ≈ 88.6 (fine), adc 362 gives about 40.5 (commonly), adc 350 about 25.3
                    // (low), and adc 330 or below gives zero or less (final_low).
                    float bttery = 1.2658228f * (adc - 330);
                    if (bttery >= 70.0f) {
                        watch_dianliang.setText(R.string.fine);
                    } else if (bttery >= 40) {
                        watch_dianliang.setText(R.string.commonly);
                    } else if (bttery >= 20) {
                        watch_dianliang.setText(R.string.low);
                    } else {
                        watch_dianliang.setText(R.string.final_low);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_watch);
        // Views must be bound before the read starts, because the Handler writes to watch_rom_ver
        // and watch_dianliang when the reply arrives.
        initView();
        loadDeviceInfo();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(R.string.about_watch);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.watch_rom_update_layout).setOnClickListener(this);
        findViewById(R.id.battery_toast).setOnClickListener(this);
        watch_name = (TextView) findViewById(R.id.watch_name);
        watch_code = (TextView) findViewById(R.id.watch_code);
        watch_type = (TextView) findViewById(R.id.watch_type);
        watch_mac = (TextView) findViewById(R.id.watch_mac);
        watch_rom_ver = (TextView) findViewById(R.id.watch_rom_ver);
        watch_dianliang = (TextView) findViewById(R.id.watch_dianliang);
        is_new_ver_img = (ImageView) findViewById(R.id.is_new_ver_img);
        // The new-version indicator is hidden here, and nothing in this class shows it again.
        is_new_ver_img.setVisibility(View.GONE);
    }

    private void initData() {
        // Looks up the stored model by the logged-in user's device address; only its serial code
        // and address are displayed.
        BlueToothModel btool = BlueToothModel.loadBlueToothModel(InWatchApp.app
                .getLoginUser().deviceAddress);
        watch_name.setText("FuRuiWatch Pi");
        watch_code.setText(btool.snCode);
        watch_type.setText("P2");
        watch_mac.setText(btool.deviceAddress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_right_out);
                break;
            case R.id.battery_toast:
                // The toast is chosen by comparing the displayed label with the four level
                // strings, so if the label holds any other text, such as before a battery reply
                // has set it, no toast appears.
                if (watch_dianliang.getText().toString().equals(getString(R.string.fine))) {
                    Toast.makeText(getApplicationContext(), R.string.use_assured, Toast.LENGTH_LONG).show();
                } else if (watch_dianliang.getText().toString().equals(getString(R.string.commonly))) {
                    Toast.makeText(getApplicationContext(), R.string.not_updata_watch, Toast.LENGTH_LONG).show();
                } else if (watch_dianliang.getText().toString().equals(getString(R.string.low))) {
                    Toast.makeText(getApplicationContext(), R.string.easy_error, Toast.LENGTH_LONG).show();
                } else if (watch_dianliang.getText().toString().equals(getString(R.string.final_low))) {
                    Toast.makeText(getApplicationContext(), R.string.change_battery, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    private void loadDeviceInfo() {
        InWatchBlueUtils.readDeviceInfo(this, handler);
    }

    class RomInfo {
        String app_address;
        String version;
        int version_code;
        boolean force_update = false;
    }

    @Override
    public void finish() {
        super.finish();
        // Placing the transition here applies it to every call of finish, not only to the back
        // button.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

}
