/*
 * Shows the devices passed in by the launching intent and, once one is tapped, runs a
 * connect-then-bind sequence driven mostly by numbered messages on resultHandler. A tap schedules
 * the connect runnable and a 10-second timeout (what 100). The connect callback answers with 0 or
 * 1. A successful connect queues the server bind call (NETWORK_BIND), and updateBindStatus answers
 * with 101 for success or BIND_BY_OTHERS; each of these opens a result screen and finishes. The
 * flags isFinish and isSecondTry allow one automatic reconnect, and messages that arrive while the
 * app is in the background are parked and replayed from onResume.
 */
package com.galriza.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.bluetooth.BluetoothOpertionUtils;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.model.BlueToothModel;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.Utils;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;
import com.gartenix.lib.util.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the scanned Bluetooth LE devices and binds the selected one.
 */
public class DevicesListActivity extends BaseActivity {

    private LeDeviceListAdapter mLeDeviceListAdapter;
    /**
     * Replaced in onCreate by the "devices" parcelable list extra, which is null when the extra is
     * missing; the adapter then keeps its own empty list while this field stays null.
     */
    private ArrayList<BlueToothModel> mLeDevices = new ArrayList<BlueToothModel>();

    /**
     * 被其他人绑定
     */
    private final int BIND_BY_OTHERS = -1;
    /**
     * Like BIND_BY_OTHERS this is negative, so it cannot clash with the 0–3, 100 and 101 codes
     * handled in the same switch; receiving it starts the server-side bind call.
     */
    private final int NETWORK_BIND = -2;

    /**
     * The progress dialog on screen, first for connecting and then for binding; a new one replaces
     * it on each attempt, and it is dismissed when the flow succeeds, fails or times out.
     */
    private Dialog dialog = null;
    /**
     * Marks that the one allowed reconnect has been used or the flow has ended; case 100
     * reconnects only while it is false, and only case 0 sets it back to false.
     */
    private boolean isFinish = false;
    private int status = 0;//0,bluetooth not connected; 1,bluetooth connected;
    /**
     * Set by the item tap and read by connect, updateBindStatus and the success path, so none of
     * them can run before a device has been tapped.
     */
    private BlueToothModel selectedDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        devicesList = (ListView) findViewById(R.id.devices_list);

        // getParcelableArrayListExtra gives null when the extra is absent, which the adapter
        // constructor tolerates.
        mLeDevices = getIntent().getParcelableArrayListExtra("devices");
        mLeDeviceListAdapter = new LeDeviceListAdapter(mLeDevices);
        devicesList.setAdapter(mLeDeviceListAdapter);
        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedDevice = mLeDeviceListAdapter.getDevice(position);
                connectStart();
                // The timeout is queued next to the connect attempt. Case 0 or case 1 removes it
                // through RemoveHandleMessages once the connect callback answers; if neither
                // arrives within 10 seconds, case 100 handles it.
                resultHandler.sendEmptyMessageDelayed(100, 10 * 1000);
            }
        });
    }

    /**
     * Messages that arrived while the app was in the background, delivered again on resume.
     */
    private final ArrayList<Message> deferredMessages = new ArrayList<Message>();

    @Override
    protected void onResume() {
        super.onResume();
        // Copying and then clearing means a message that is deferred again, because the app is
        // still not at the front, lands in the emptied list and waits for the next resume.
        ArrayList<Message> pending = new ArrayList<Message>(deferredMessages);
        deferredMessages.clear();
        for (Message m : pending) {
            // Each copy keeps its original target, so it reaches that handler even if
            // resultHandler has since been set to null. Delays are not kept, so a replayed timeout
            // or bind step runs at once.
            m.sendToTarget();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    private ListView devicesList;

    private void connectStart() {
        // The new Handler belongs to the calling thread's looper, which is the UI thread for a
        // list tap or a resultHandler message, so the dialog in runnable is shown on that thread.
        new Handler().postDelayed(runnable, 10);
    }

    /**
     * Removes codes 0, 1, 3, 100 and 101 but not 2 or NETWORK_BIND, so a bind call queued by case
     * 0 survives it; cancelListener removes NETWORK_BIND separately.
     */
    private void RemoveHandleMessages() {
        if (resultHandler != null) {
            resultHandler.removeMessages(100);
            resultHandler.removeMessages(101);
            resultHandler.removeMessages(0);
            resultHandler.removeMessages(1);
            resultHandler.removeMessages(3);
        }
    }

    /**
     * True after the single automatic reconnect that case 1 makes on a failed connect; a second
     * failure shows the failure toast and resets it to false.
     */
    private boolean isSecondTry = false;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Every attempt, including retries, shows a fresh connecting dialog wired to
            // cancelListener and resets status before connecting.
            dialog = ToastUtils.showToastDialog(DevicesListActivity.this,
                    getText(R.string.bluetootn_connecting_toast).toString()
                    , 1, false, cancelListener);
            status = 0;
            connect();
        }
    };

    private void connect() {
        BluetoothOpertionUtils oper = BluetoothOpertionUtils.getInstance(getApplicationContext());
        if (oper != null) {
            // Any earlier link on the shared instance is closed first, so a retry starts a new
            // connection instead of reusing the previous one.
            oper.close();
        }
        oper.connect(selectedDevice, new BluetoothOpertionUtils.BluetoothConnectListener() {

            @Override
            public void onConnectResult(boolean isConnected) {
                Log.e("inhealthdebug", "onConnectResult");
                if (isConnected) {
                    int what = 0;
                    // Message 0 is delayed 3 seconds, and case 0 checks isConnented again itself,
                    // so a link that drops within that window is routed to case 1.
                    if (resultHandler != null)
                        resultHandler.sendEmptyMessageDelayed(what, 3000L);
                } else {
                    int what = 1;//bluetooth not connected
                    // resultHandler is null once case 101 or BIND_BY_OTHERS has ended the flow, so
                    // a late connect result is dropped.
                    if (resultHandler != null)
                        resultHandler.sendEmptyMessage(what);
                }
            }
        });
    }

    /**
     * Closes the Bluetooth link and drops the queued connect, timeout, bind and success messages,
     * so no retry or bind step follows the user's cancel.
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            BluetoothOpertionUtils oper = BluetoothOpertionUtils.getInstance(
                    getApplicationContext());
            if (oper != null) {
                oper.close();
            }
            RemoveHandleMessages();
            if (resultHandler != null) {
                resultHandler.removeMessages(NETWORK_BIND);
            }
        }
    };
    /**
     * Handles the bluetooth connect and bind results.
     */
    private Handler resultHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // While the app is in the background, messages are kept and delivered again on resume.
            if (!Utils.isAppAtFront(getApplicationContext())) {
                // Message.obtain(msg) stores a copy because the looper recycles the original
                // message after handleMessage returns.
                deferredMessages.add(Message.obtain(msg));
                return;
            }
            switch (msg.what) {
                // Cases 2 and 3 are the answers to checkUserId. They only log or update the stored
                // user id and do not advance the flow, which continues through the NETWORK_BIND
                // message that case 0 queued.
                case 2:
                    Log.e("inwatch_bt", "Const_Check_Uid_Ok");
                    Log.e("inhealthdebug", "updateBindStatus0");
                    break;
                case 3:
                    Log.e("inwatch_bt", "Const_Check_Uid_Error");
                    //如果没绑定幅睿账号这里删除历史数据绑定该账号
                    InWatchBlueUtils.deleteUserId(getApplicationContext(), "");
                    Log.e("inhealthdebug", "updateBindStatus0");
                    break;
                case BIND_BY_OTHERS:
                    RemoveHandleMessages();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    // Nulling the field stops the connect listener and cancelListener from posting
                    // to it; updateBindStatus keeps its own reference for its callbacks.
                    resultHandler = null;
                    isFinish = true;
                    status = 0;
                    Intent intent2 = new Intent(DevicesListActivity.this, ConnectFailActivity.class);
                    intent2.putExtra("error_msg", getResources().getString(R.string.have_bound_hint));
                    startActivity(intent2);
                    DevicesListActivity.this.finish();
                    DevicesListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
                case NETWORK_BIND:
                    updateBindStatus();
                    break;
                case 0:
                    // The connect callback has answered, so the pending 10-second timeout is
                    // cancelled before binding starts.
                    RemoveHandleMessages();
                    if (
                            dialog != null) {
                        dialog.dismiss();
                    }
                    if (
                            BluetoothOpertionUtils.
                                    getInstance(
                                            getApplicationContext()).isConnented()) {
                        isFinish = false;
                        status = 1;
                        dialog = ToastUtils.showToastDialog(DevicesListActivity.this,
                                getText(R.string.bluetootn_binding_toast).toString()
                                , 1, false, cancelListener);
                        BluetoothOpertionUtils.
                                getInstance(
                                        getApplicationContext()).

                                        removeConnectChangeListener();

                        // The user id check is posted 300 ms later on this handler and passes
                        // resultHandler, so its answer comes back into this switch.
                        postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                Log.e("inhealthdebug", "checkUserId send");
                                InWatchBlueUtils.checkUserId(getApplicationContext(), "", resultHandler);
                            }
                        }, 300);
                        // The server bind call follows 5 seconds after the connect result, which
                        // is after the id check has been sent; a cancel in between removes it.
                        resultHandler.sendEmptyMessageDelayed(NETWORK_BIND, 5000);


                    } else {
                        // A link that dropped during the 3-second delay is treated like a failed
                        // connect.
                        resultHandler.sendEmptyMessage(1);
                    }
                    break;
                case 1:
                    status = 0;
                    RemoveHandleMessages();
                    // First failure: reconnect once and queue a fresh 10-second timeout. isFinish
                    // is also set, so if that timeout fires it ends with the timeout toast instead
                    // of a third attempt. Trace: tap, connect fails, retry, no answer for 10 s,
                    // toast.
                    if (!isSecondTry) {
                        isSecondTry = true;
                        isFinish = true;
                        connectStart();
                        resultHandler.sendEmptyMessageDelayed(100, 10 *
                                1000);

                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        isSecondTry = false;
                        isFinish = true;
                        Toast.makeText(getApplicationContext(), R.string.connection_fail_hint, 2000).show();
                    }
                    break;
                case 100:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    status = 0;
                    // isFinish starts false, so the first timeout reconnects. That reconnect
                    // queues a new timeout, which ends with a toast.
                    if (!isFinish) {
                        isFinish = true;
                        connectStart();
                        // Queued on this handler directly, so the reconnect gets its own 10-second
                        // window.
                        sendEmptyMessageDelayed(100, 10 * 1000);
                    } else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // isFinish stays true afterwards. After one timed-out flow, a new tap's
                        // timeout goes straight to the toast unless a connect succeeds first and
                        // case 0 resets isFinish.
                        isSecondTry = false;
                        isFinish = true;
                        Toast.makeText(DevicesListActivity.this, R.string.connection_timeout_hint, 2000).show();
                    }
                    break;

                case 101:
                    RemoveHandleMessages();
                    InWatchBlueUtils.setSleepTime(getApplicationContext());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    resultHandler = null;
                    isFinish = true;
                    status = 0;
                    // Persists the binding: the login user is marked bound and given the device
                    // MAC, then the device model and the user are saved before the success screen
                    // opens.
                    InWatchApp.app.getLoginUser().isBindDevice = true;
                    InWatchApp.app.getLoginUser().deviceAddress = selectedDevice.device.getAddress();
                    selectedDevice.save();
                    UserInfo.
                            saveUser();
                    Intent intent = new Intent(DevicesListActivity.this, ConnectSuccessActivity.class);
                    intent.putExtra("device_name", "inWatch " + selectedDevice.device.getName());
                    intent.putExtra("device_code", getResources().getString(R.string.device_number) +
                            selectedDevice.snCode);
                    startActivity(intent);
                    // Const.FINISH travels back to the caller; a caller that handles it as
                    // DietSportActivity.onActivityResult does will close as well.
                    setResult(Const.FINISH);
                    DevicesListActivity.this.finish();
                    DevicesListActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                    break;
            }
        }
    };

    private void updateBindStatus() {
        Log.e("inhealthdebug", "updateBindStatus1");
        // The local copy keeps the HTTP callbacks working after a terminal case has nulled
        // resultHandler.
        final Handler handler = resultHandler;
        // With no network available the request is skipped and no follow-up message is sent.
        if (NetUtil.isNetworkAvailable(this)) {
            Log.e("inhealthdebug", "updateBindStatus2");
            // Sends "1", the user's furuiId, the device serial and MAC, and the current Unix time
            // in seconds, for example 1000 for 1000999 ms.
            HttpRequestAPI.updateBindStatus2("1", InWatchApp.app.getLoginUser().furuiId + "",
                    selectedDevice.snCode, selectedDevice.device.getAddress(),
                    System.currentTimeMillis() / 1000 + "", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            try {
                                int code = response.getInt("code");
                                Log.e("inhealthdebug", "result.code==" + code);
                                // Outer code 0 with inner code 0 means the device is now bound to
                                // this user, and 101 follows after one second. A non-zero inner
                                // code means another user already owns it.
                                if (0 == code) {
                                    JSONObject result = response.getJSONObject("result");
                                    Log.e("inhealthdebug", "result.getInt(code)==" + result.getInt("code"));
                                    if (result == null || result.getInt("code") == 0) {
                                        handler.sendEmptyMessageDelayed(101, 1000);
                                    } else {
                                        Log.e("inhealthdebug", "result.bind already");
                                        //device has already been bound by another user
                                        handler.sendEmptyMessage(BIND_BY_OTHERS);
                                    }
                                } else {
                                    // A non-zero outer code resets the sport frame and still
                                    // completes the binding at once with 101.
                                    InWatchBlueUtils.resetSportFrame(getBaseContext());
                                    handler.sendEmptyMessage(101);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A missing or mistyped field ends the flow as a failure instead
                                // of leaving the binding dialog up.
                                onBindFailed();
                            }

                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            super.onFailure(error, content);
                            Log.d("inhealthdebug", "fail");
                            L.e(error.toString() + " || " + content);
                            onBindFailed();
                        }
                    });
        }
    }

    /**
     * Dismisses the dialog, shows the failure toast and resets the flags so the next tap starts
     * over with its retry allowed; resultHandler itself is left in place.
     */
    private void onBindFailed() {
        if (dialog != null) {
            dialog.dismiss();
        }
        status = 0;
        isFinish = true;
        isSecondTry = false;
        Toast.makeText(getApplicationContext(), R.string.connection_fail_hint, 2000).show();
    }

    /**
     * Uses the list it is given by reference rather than copying it, so addDevice and clear also
     * change the activity's mLeDevices when that field is not null.
     */
    private class LeDeviceListAdapter extends BaseAdapter {
        private ArrayList<BlueToothModel> mLeDevices = new ArrayList<BlueToothModel>();
        private LayoutInflater mInflator;

        public LeDeviceListAdapter(ArrayList<BlueToothModel> list) {
            if (list != null) {
                mLeDevices = list;
            }
            mInflator = DevicesListActivity.this.getLayoutInflater();
        }

        public void addDevice(BlueToothModel device) {
            // contains relies on BlueToothModel.equals, so a device equal to one already listed is
            // skipped.
            if (!mLeDevices.contains(device)) {
                mLeDevices.add(device);
            }
        }

        public BlueToothModel getDevice(int position) {
            return mLeDevices.get(position);
        }

        public void clear() {
            mLeDevices.clear();
        }

        @Override
        public int getCount() {
            return mLeDevices.size();
        }

        @Override
        public BlueToothModel getItem(int i) {
            return mLeDevices.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id, since the rows have no other stable id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = mInflator.inflate(R.layout.layout_bluetooth_list_item, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceAddress = (TextView) view.findViewById(R.id.devices_mac);
                viewHolder.deviceName = (TextView) view.findViewById(R.id.devices_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            BlueToothModel modle = mLeDevices.get(i);
            modle.device.getName();
            // Every row shows the same fixed name; the second TextView shows the device-number
            // label plus snCode rather than the MAC.
            viewHolder.deviceName.setText("FuRuiWatch PI");
            viewHolder.deviceAddress.setText(getResources().getString(R.string.device_number) +
            modle.snCode);
            return view;
        }
    }

    static class ViewHolder {
        TextView deviceName;
        TextView deviceAddress;
    }

    /**
     * Returns to the scanning screen and finishes this one, using the reverse slide animation.
     */
    public void goBack(View v) {
        Intent intent = new Intent(this, DeviceScanActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }

    /**
     * Only the back key is consumed, and it does the same as goBack; all other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent intent = new Intent(this, DeviceScanActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                isHandled = true;
                break;
            default:
                break;
        }
        if (isHandled) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
