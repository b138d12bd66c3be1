/*
 * Drives the band-connection screen. It talks to a Bluetooth service only through broadcasts:
 * commands go out on the shared mIntent with action RI_DATA_NAME, carrying a "ui" Bundle of
 * "service" and "status" strings and raw frames under "pwm", and replies come back in
 * uiBroadcReceiver on UI_ACTION_DISP. Replies move the screen from scanning, to connecting, to
 * ConnectSuccessActivity. Once the band answers with frame data, the receiver walks its stored
 * step frames, sums them into the application object, and later asks for another update. A ringing
 * phone is also passed on to the band as a frame, and the skip button leaves early.
 */
package com.galriza.app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.newui.activity.MainActivity;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.L;

import org.json.JSONObject;

/**
 * 配置完信息后显示的界面，显示该界面时将会去蓝牙搜索并连接手环
 */
public class ConnectDevice2Activity extends BaseActivity {
    private TextView tvSkip;
    private ImageView ivLoading;

    private InWatchApp mApp;
    private static final String TAG = "debug1";
    /**
     * Highest frame number still to be read. It is set from the -103 reply, and it is forced to 0
     * after 20 reads so the read loop ends.
     */
    private int flame;                      //运动帧数
    public static final String RI_DATA_NAME = "bluetooth.action.ri";     //发送给蓝牙service的广播
    private String bleAddr;
    private final String UI_ACTION_DISP = "ui.action.name"; //来自于蓝牙service给UI界面的信息
    /**
     * Number of -102 frame replies counted since the current read began; it is compared with flame
     * to choose the next frame to request.
     */
    private int read_count;
    /**
     * Stays 0 until a full read completes, then stays 1 for the life of this activity, so later
     * frame-count replies start no new read.
     */
    private int data_over;
    /**
     * Running total of the step values from every -102 reply. It is never reset here and is handed
     * to the application when a read ends.
     */
    private long stepData;
    /**
     * Set when a matching band is found, and read again by the delayed connect request and by the
     * update request sent after a read.
     */
    private String macname;        //蓝牙设备地址
    /**
     * Shared outgoing intent for every command. Each sender overwrites its "ui" extra just before
     * broadcasting, so the service sees whatever extra was put last.
     */
    Intent mIntent = new Intent(RI_DATA_NAME);

    private final Handler handler = new Handler();
    /**
     * Opens ConnectSuccessActivity and finishes this screen with a slide; the skip handler removes
     * it from handler so it cannot run after skipping.
     */
    private final Runnable resTask = new Runnable() {
        @Override
        public void run() {
            boolean r = true;
            if (r) {
                Intent intent = new Intent(ConnectDevice2Activity.this, ConnectSuccessActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            } else {
                Intent intent = new Intent(ConnectDevice2Activity.this, ConnectFailActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    };


    /**
     * Checked before a service-1 connection opens ConnectSuccessActivity, so repeated "connected"
     * broadcasts open it once; the status "9" path does not check it.
     */
    private int connectState;   //0：尚未跳转  2：已跳转到连接成功界面

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == tvSkip) {
                // Cancels any pending resTask so it cannot open a second screen after this one is
                // finished.
                handler.removeCallbacks(resTask);
                L.d("skip click");

                L.d("user_weight " + InWatchApp.app.getLoginUser().userWeight);
                Intent intent;
                // Users whose weight is -1 and users with both weight and solution set both go to
                // MainActivity; only a set weight with solution -1 leads to HealthPlanActivity.
                if (InWatchApp.app.getLoginUser().userWeight == -1) {
                    intent = new Intent(ConnectDevice2Activity.this, MainActivity.class);


                } else if (InWatchApp.app.getLoginUser().userSolutionId == -1) {
                    //jump to plan(跳到选择方案界面)
                    intent = new Intent(ConnectDevice2Activity.this, HealthPlanActivity.class);
                } else {
                    //jump to main(跳到主界面)
                    intent = new Intent(ConnectDevice2Activity.this, MainActivity.class);
                }
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
        }
    };

    /**
     * Logs the JSON on success; on failure it shows the exception message or the raw content as a
     * short toast.
     */
    JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d(response.toString());
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            Toast.makeText(ConnectDevice2Activity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            L.d(e.toString());
        }

        @Override
        public void onFailure(Throwable error, String content) {
            Toast.makeText(ConnectDevice2Activity.this, content, Toast.LENGTH_SHORT).show();
            L.d(content.toString());
        }
    };

    //处理蓝牙service发给UI的广播
    private BroadcastReceiver uiBroadcReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UI_ACTION_DISP)) {
                Bundle mBundle = intent.getBundleExtra("ble");
                // Only the "ble" bundle is read, and a broadcast without it is dropped before any
                // status is checked.
                if (mBundle == null) {
                    return;
                }
                // Status "1" means a band is connected. Its address becomes bleAddr, which later
                // filters scan results so only this band is taken again.
                if ("1".equals(mBundle.getString("status"))) {
                    Log.d("debug", "connected" + mBundle.getString("mac"));
                    bleAddr = mBundle.getString("mac");
                    // On service "1" the reply status "8" is sent. The first time only, the
                    // success screen opens without finishing this activity, so the receiver stays
                    // registered and keeps handling frames.
                    if ("1".equals(mBundle.getString("service"))) {
                        Bundle mBundlee = new Bundle();
                        mBundlee.putString("service", "1");
                        mBundlee.putString("status", "8");
                        mIntent.putExtra("ui", mBundlee);
                        sendBroadcast(mIntent);
                        if (connectState == 0) {
                            Intent intenta = new Intent(ConnectDevice2Activity.this, ConnectSuccessActivity.class);
                            startActivity(intenta);
                            connectState = 2;
                        }
                    }
                    // Service "2" gets the same status "8" reply but no screen change.
                    if ("2".equals(mBundle.getString("service"))) {
                        Bundle mBundlee = new Bundle();
                        mBundlee.putString("service", "1");
                        mBundlee.putString("status", "8");
                        mIntent.putExtra("ui", mBundlee);
                        sendBroadcast(mIntent);
                    }
                }
                // On disconnect, a new scan is requested with status "1".
                if ("2".equals(mBundle.getString("status"))) {
                    ble_scanf();
                    Log.d("debug", "disconnect" + mBundle.getString("mac"));
                }
                // Status "3" is a scan result; only devices whose "mac_name" is "Pi" are taken.
                if ("3".equals(mBundle.getString("status")) && "Pi".equals(mBundle.getString("mac_name"))) {
                    Log.d("debug", "mBundle.getString");
                    //已连接过其他设备时忽略
                    if (bleAddr != null && !mBundle.getString("mac_addr").equals(bleAddr)) {
                        return;
                    }
                    // Sends status "2" at once, then status "3" with the address one second later
                    // through a main-thread Handler. macname is read when the delay ends, so a
                    // newer scan result that arrives in between replaces it.
                    Bundle mBundlee = new Bundle();
                    mBundlee.putString("status", "2");
                    mBundlee.putString("service", "1");
                    mIntent.putExtra("ui", mBundlee);
                    sendBroadcast(mIntent);
                    macname = mBundle.getString("mac_addr");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Bundle mBundleea = new Bundle();
                            mBundleea.putString("status", "3");
                            mBundleea.putString("service", "1");
                            mBundleea.putString("mac_addr", macname);
                            mIntent.putExtra("ui", mBundleea);
                            sendBroadcast(mIntent);
                        }
                    }, 1000L);
                    Log.d("debug", "search device!");
                }
                if ("4".equals(mBundle.getString("status"))) {
                    // Status "4" carries a raw band frame under "updata". Frames shorter than two
                    // bytes are dropped before the header and command bytes are read.
                    byte[] msm = mBundle.getByteArray("updata");
                    if (msm == null || msm.length < 2) {
                        return;
                    }
                    Log.d("debug", "ridata msm[0] = " + (int) msm[0] + "  ridata msm[1] =" + (int) msm[1]);
                    if (msm[0] == 0x24) {        //包头
                        // msm[1] is a signed byte, so -103, -102 and -101 match the bytes 0x99,
                        // 0x9A and 0x9B.
                        switch (msm[1]) {
                            case -103: {
                                if (msm.length < 5) {
                                    break;
                                }
                                flame = 0;
                                // The frame count is little-endian, with msm[3] low and msm[4]
                                // high. Masking with 0xff stops sign extension; e.g. msm[3] = 0x10
                                // and msm[4] = 0x01 give 0x0110 = 272.
                                flame = msm[4] & 0xff;
                                flame <<= 8;
                                flame |= msm[3] & 0xff;
                                Log.d("debug", "\u83b7\u53d6\u8fd0\u52a8\u5e27\u6570");
                                Log.d("debug", " msm[2] = " + (int) msm[2] + "  msm[3] =" + (int) msm[3]
                                        + "   msm[4] =" + (int) msm[4] + "  flam =" + flame);
                                // Starts a read only while no read has completed. For example, a
                                // count of 5 becomes flame 4 with read_count 0, and frame 4 is
                                // requested first.
                                if (data_over == 0) {
                                    flame = flame - 1;
                                    read_count = 0;
                                    getflame(flame);
                                }
                                break;
                            }
                            case -102: {
                                if (msm.length < 7) {
                                    break;
                                }
                                Log.d("debug", "\u83b7\u53d6\u8fd0\u52a8\u5e27\u548c\u6570\u636e");
                                // Here the frame number and the step value are big-endian pairs in
                                // msm[3..4] and msm[5..6]; e.g. msm[5] = 0x01 and msm[6] = 0x2C
                                // give 300 steps.
                                int flamenew = (msm[3] & 0xff) << 8;
                                flamenew |= msm[4] & 0xff;
                                int stepnew = (msm[5] & 0xff) << 8;
                                stepnew |= msm[6] & 0xff;
                                Log.d("debug", " msm[2] = " + (int) msm[2] + "  msm[3] =" + (int) msm[3]
                                        + "   msm[4] =" + (int) msm[4] + "  flamenew =" + flamenew);
                                Log.d("debug", "  msm[5] = " + (int) msm[5] + "   msm[6] = " + (int) msm[6]
                                        + "   stepnew =" + stepnew);
                                // Each reply adds its steps, whatever frame it names. With flame
                                // 4, replies 1 to 3 request frames 3, 2 and 1; the fourth gives 4
                                // - 4 = 0 and ends the read, so four replies are summed.
                                read_count = read_count + 1;
                                stepData = stepData + stepnew;
                                if (flame - read_count > 0) {
                                    getflame(flame - read_count);
                                    // After the 20th reply, flame is set to 0, so the next reply
                                    // makes flame - read_count negative and ends the read; at most
                                    // 21 replies are summed.
                                    if (read_count == 20) {
                                        flame = 0;
                                    }
                                    break;
                                }
                                // Marks the read complete and stores the total. A background
                                // thread then waits 60 seconds and sends status "4" with macname
                                // through the shared mIntent from off the main thread.
                                data_over = 1;
                                Log.d("debug", "stepData = " + stepData);
                                mApp.setSetp(stepData);
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            Thread.sleep(60000L);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        Bundle mBundleea = new Bundle();
                                        mBundleea.putString("status", "4");
                                        mBundleea.putString("service", "1");
                                        mBundleea.putString("mac_addr", macname);
                                        mIntent.putExtra("ui", mBundleea);
                                        sendBroadcast(mIntent);
                                    }
                                }.start();
                                Log.d("debug", "newData = " + mApp.getSetp());
                                break;
                            }
                            case -101: {
                                Log.d("debug", "\u8bbe\u7f6e\u65f6\u95f4");
                                // This request for the band's frame count is answered by the -103
                                // case above.
                                getsportFlame();
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
                // Status "9" opens the success screen every time it arrives, with no connectState
                // check.
                if ("9".equals(mBundle.getString("status"))) {
                    Intent intenta = new Intent(ConnectDevice2Activity.this, ConnectSuccessActivity.class);
                    startActivity(intenta);
                    Log.d("debug", "\u5df2\u8fde\u63a5\u4e0a");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_connectdevice2);

        mApp = (InWatchApp) getApplication();

        ivLoading = (ImageView) findViewById(R.id.iv_loading);
        tvSkip = (TextView) findViewById(R.id.tv_skip);

        Animation animation = AnimationUtils.loadAnimation(
                this, R.anim.alpha_flashing);
        ivLoading.startAnimation(animation);

        tvSkip.setOnClickListener(onClickListener);

        // The receiver is registered before ble_status sends its request, so the service's reply
        // has a listener when it arrives.
        IntentFilter uiIntentFILter = new IntentFilter();
        // 将Action值为UI_ACTION_DISP的intent过滤出来
        uiIntentFILter.addAction(UI_ACTION_DISP);
        // 将该intent的过滤器注册到上下文当中
        this.registerReceiver(uiBroadcReceiver, uiIntentFILter);        //接收蓝牙service传给UI的广播

        // Resets the read state each time the activity is created.
        connectState = 0;
        read_count = 0;
        data_over = 0;

        // Listens for call state so that a ringing phone is passed on to the band.
        TelephonyManager tpm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        tpm.listen(new MyPhoneStateListener(), PhoneStateListener.LISTEN_CALL_STATE);

        // Asks the service for its current state with status "5"; the answer comes back through
        // uiBroadcReceiver.
        ble_status();

        Log.d("debug", "onCreate");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes this screen with the reverse slide instead of the default transition.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //发送给蓝牙service的消息
    public void sendData(byte[] pwm_led) {
        // Wraps a raw frame as status "6" under "pwm". The frame is not checked here, so callers
        // build it; in every frame built in this class, byte 2 equals the payload byte count and
        // the last byte is a check byte.
        Bundle mBundlee = new Bundle();
        mBundlee.putString("status", "6");
        mBundlee.putString("service", "1");
        mBundlee.putByteArray("pwm", pwm_led);
        mIntent.putExtra("ui", mBundlee);
        sendBroadcast(mIntent);
    }

    // 设置系统时间
    private void setSystimer() {
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        int year = t.year;
        int month = t.month;
        int date = t.monthDay;
        // Time.month is zero-based, so January is sent as 0.
        int hour = t.hour; // 0-23
        int fen = t.minute;
        int mao = t.second;
        Log.d("debug", "year = " + year + "month = " + month + "date = " + date + "hour = " + hour + "mao = " + mao + "fen = " + fen);

        byte[] timedata = new byte[11];
        timedata[0] = 0x24;        //包头
        timedata[1] = 0x3B;
        timedata[2] = 0x07;
        // The year goes big-endian into bytes 3 and 4; e.g. 0x07E0 splits into 0x07 and 0xE0.
        timedata[3] = (byte) ((year >> 8) & 0xff);
        timedata[4] = (byte) (year & 0xff);
        timedata[5] = (byte) (month & 0xff);
        timedata[6] = (byte) (date & 0xff);
        timedata[7] = (byte) (hour & 0xff);
        timedata[8] = (byte) (fen & 0xff);
        timedata[9] = (byte) (mao & 0xff);

        // Unlike the other frames, the last byte here ORs bytes 0 to 9 instead of summing them.
        // timedata[10] starts at 0, so it only gathers set bits.
        for (char i = 0; i <= 9; i++) {
            timedata[10] = (byte) (timedata[10] | timedata[i]);
        }

        sendData(timedata);
    }

    //从手环读取运动帧数
    private void getsportFlame() {
        byte[] pwm_led = new byte[4];
        pwm_led[0] = 0x24;        //包头
        pwm_led[1] = 0x39;
        pwm_led[2] = 0x00;
        // The check byte is the byte sum truncated to 8 bits: 0x24 + 0x39 + 0x00 = 0x5D.
        pwm_led[3] = (byte) (pwm_led[0] + pwm_led[1] + pwm_led[2]);

        Log.d("debug", "getsportFlame");
        sendData(pwm_led);
    }

    //根据帧号读取手环步数
    private void getflame(int flamea) {
        byte[] pwm_led = new byte[6];
        pwm_led[0] = 0x24;        //包头
        pwm_led[1] = 0x3A;
        pwm_led[2] = 0x02;
        // The frame number goes high byte first, then low byte. Each cast keeps only the low 8
        // bits, so values above 0xFFFF lose their upper bits.
        pwm_led[3] = (byte) (flamea >> 8);
        pwm_led[4] = (byte) (flamea);
        // For frame 4, the check byte is 0x24 + 0x3A + 0x02 + 0x00 + 0x04 = 0x64.
        pwm_led[5] = (byte) (pwm_led[0] + pwm_led[1] + pwm_led[2] + pwm_led[3] + pwm_led[4]);

        Log.d("debug", "getflame");
        sendData(pwm_led);
    }

    /**
     * These lifecycle methods only log; onRestart also logs connectState.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "onStart called.");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i(TAG, "onRestart called." + connectState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume called.");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause called.");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i(TAG, "onStop called.");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; broadcasts sent after this point are not
        // handled by this screen.
        unregisterReceiver(uiBroadcReceiver);
        Log.i(TAG, "onDestory called.");
    }

    /**
     * Asks the service to start scanning with status "1"; the receiver calls it after a
     * disconnect.
     */
    private void ble_scanf() {
        Log.d("debug", "into my setting");
        Bundle mBundlee = new Bundle();
        mBundlee.putString("status", "1");
        mBundlee.putString("service", "1");
        mIntent.putExtra("ui", mBundlee);
        sendBroadcast(mIntent);
    }

    /**
     * Asks the service for its connection state with status "5"; the reply returns through
     * uiBroadcReceiver.
     */
    private void ble_status() {
        Log.d("debug", "into my setting");
        Bundle mBundlee = new Bundle();
        mBundlee.putString("status", "5");
        mBundlee.putString("service", "1");
        mIntent.putExtra("ui", mBundlee);
        sendBroadcast(mIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only CALL_STATE_RINGING acts: it sends a five-byte frame with one payload byte, while idle
     * and off-hook do nothing.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:                    //初始状态
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:                    //通讯状态
                    break;
                case TelephonyManager.CALL_STATE_RINGING:                        //来电状态
                {
                    byte[] pwm_led = new byte[5];
                    pwm_led[0] = 0x24;        //包头
                    pwm_led[1] = 0x3E;
                    pwm_led[2] = 0x01;
                    pwm_led[3] = 0x03;
                    // 0x24 + 0x3E + 0x01 + 0x03 = 0x66.
                    pwm_led[4] = (byte) (pwm_led[0] + pwm_led[1] + pwm_led[2] + pwm_led[3]);        //校检

                    Log.d("debug", "com ring!");
                    sendData(pwm_led);
                }
                break;
                default:
                    break;
            }

        }
    }
}
