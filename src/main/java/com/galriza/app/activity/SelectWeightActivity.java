/*
 * Lets the user pick a weight from a wheel listing 30 to 150, either as a setup step or, with the
 * boolean extra "commit", as an editor for the stored profile. In the setup path the next button
 * saves the wheel's value into the logged-in user and opens SelectAgeActivity for a result, while
 * the previous button returns Const.NOT_FINISH. A Const.FINISH result from a later step is passed
 * back and closes this screen, so the chain of steps unwinds. In edit mode the commit button sends
 * the profile to the server, and mRespondHandler stores the sent value only after an "ok" status.
 * The "sex" extra or the stored sex picks the background, icon and default wheel position.
 */
package com.galriza.app.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.Const;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重选择
 */

public class SelectWeightActivity extends BaseActivity {
    private Button btnNext, btnPre, btnCommit;
    private View parentView, btnLayout, line;
    private TextView tvWeight;
    private ImageView ivIcon;
    private Context mContext;
    private AbstractWheel weightWheel;
    /**
     * Wheel labels: index i holds the text of 30 + i, so the 121 entries run from "30" to "150".
     */
    String[] weight;
    /**
     * Copied from the wheel when the commit request is built, so the reply handler uses the value
     * that was sent even if the wheel has moved since.
     */
    private String sentWeight;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == tvWeight) {
                selectWeight();
            } else if (v == btnPre) {
                // Reports Const.NOT_FINISH rather than Const.FINISH, so a caller that closes on
                // Const.FINISH stays open.
                setResult(Const.NOT_FINISH);
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            } else if (v == btnNext) {
                // Saves the selected entry locally before moving on; with index 40 selected, for
                // example, the value stored is 70.
                InWatchApp.app.getLoginUser().userWeight = Integer.parseInt(weight[weightWheel.getCurrentItem()]);
                UserInfo.saveUser();
                L.d(weight[weightWheel.getCurrentItem()]);
                Intent intent = new Intent(SelectWeightActivity.this, SelectAgeActivity.class);
                // Started for a result so that a Const.FINISH reply can close this step too.
                startActivityForResult(intent, Const.START);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            } else if (v == btnCommit) {
                // Offline, only a toast appears and nothing is sent.
                if (!NetUtil.isNetworkAvailable(SelectWeightActivity.this)) { // 网络不可用
                    Toast.makeText(SelectWeightActivity.this,
                            getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                    String auth = sharedPreferences.getString("auth", "");
                    sentWeight = weight[weightWheel.getCurrentItem()];

                    // Sends the full profile with only the weight taken from the wheel;
                    // mRespondHandler decides whether the local user changes.
                    HttpRequestAPI.update(auth, InWatchApp.app.getLoginUser().userName,
                            InWatchApp.app.getLoginUser().userSex
                                    + "", InWatchApp.app
                                    .getLoginUser().userBirthday
                                    + "", InWatchApp.app
                                    .getLoginUser().furuiId
                                    + "", weight[weightWheel.getCurrentItem()], InWatchApp.app
                                    .getLoginUser().userHeight
                                    + "", "",
                            mRespondHandler);

                    // A parallel weight-only request whose reply goes to mInwatchHandler, which
                    // overrides no callbacks.
                    HttpRequestAPI.updateWeight(InWatchApp.app
                            .getLoginUser().furuiId + "", weight[weightWheel
                            .getCurrentItem()], mInwatchHandler);
                }

            }
        }
    };

    private JsonHttpResponseHandler mInwatchHandler = new JsonHttpResponseHandler() {

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding Const.FINISH before finishing lets the step that started this one close as
        // well, so the result travels back through each open step.
        if (resultCode == Const.FINISH) {
            setResult(Const.FINISH);
            finish();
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
        setContentView(R.layout.activity_selectweight);
        btnNext = (Button) findViewById(R.id.btn_next);
        mContext = this;
        parentView = findViewById(R.id.bg);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        btnLayout = findViewById(R.id.layout_btn);
        line = findViewById(R.id.line);
        tvWeight = (TextView) findViewById(R.id.tv_weight);
        btnPre = (Button) findViewById(R.id.btn_pre);
        // Fills 121 entries for the whole values 30 to 150 inclusive; j is the array index while i
        // is the value.
        weight = new String[121];
        int j = 0;
        for (int i = 30; i <= 150; i++) {
            weight[j] = i + "";
            j++;
        }

        weightWheel = (AbstractWheel) findViewById(R.id.wv_weight);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this, weight);
        adapter.setItemResource(R.layout.wheel_text_centered);
        adapter.setItemTextResource(R.id.text);
        weightWheel.setViewAdapter(adapter);
        Intent data = getIntent();
        String sex = data.getStringExtra("sex");
        // The "sex" extra only sets the look and preset wheel position; an absent or other value
        // leaves both unchanged.
        if ("male".equals(sex)) {
            maleMode();
        } else if ("female".equals(sex)) {
            femaleMode();
        }

        boolean isEdit = data.getBooleanExtra("commit", false);
        if (isEdit) {
            // Edit mode takes the look from the stored profile instead, with any value other than
            // Const.MALE counting as female.
            if (InWatchApp.app.getLoginUser().userSex == Const.MALE) {
                maleMode();
            } else {
                femaleMode();
            }
            btnCommit = (Button) findViewById(R.id.commit_btn);
            btnCommit.setOnClickListener(onClickListener);
            btnCommit.setVisibility(View.VISIBLE);
            // Hides the previous/next row so commit is the only action.
            findViewById(R.id.layout_btn).setVisibility(View.GONE);
            // Runs after maleMode or femaleMode so the stored weight replaces their preset
            // position; a stored 65 selects index 35, the entry "65".
            weightWheel.setCurrentItem(InWatchApp.app.getLoginUser().userWeight - 30);
        }
        btnPre.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);
    }

    /**
     * Applies the male background and icon and presets the wheel to index 40, the entry "70".
     */
    private void maleMode() {
        parentView.setBackgroundResource(R.drawable.bg_weight_male);
        ivIcon.setImageResource(R.drawable.icon_people_023);
        weightWheel.setCurrentItem(40);
    }

    /**
     * Applies the female background and icon and presets the wheel to index 20, the entry "50".
     */
    private void femaleMode() {
        parentView.setBackgroundResource(R.drawable.bg_weight_female);
        ivIcon.setImageResource(R.drawable.icon_people_woman);
        weightWheel.setCurrentItem(20);
    }

    private void selectWeight() {
        String[] weight = new String[50];
        int j = 50;
        for (int i = 0; i < 50; i++) {
            weight[i] = j + "";
            j++;
        }
        new AlertDialog.Builder(this).setTitle("\ufffd\ufffd\u0461\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd(\ufffd\ufffd\ufffd\ufffd)")
                .setItems(weight, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String w = weight[which];
                        tvWeight.setText(w);
                    }
                }).show();
    }

    /**
     * Handles the reply to the full-profile update sent by the commit button.
     */
    JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            super.onSuccess(jsonObject);
            L.d(jsonObject.toString());
            try {

                // Any status other than "ok" leaves the local weight unchanged. A missing "status"
                // key throws JSONException, which is only printed, so the screen stays open
                // without a message.
                if (jsonObject.getString("status").equals("ok")) {
                    // The weight that was sent with the request is the one stored locally.
                    InWatchApp.app.getLoginUser().userWeight = Integer
                            .parseInt(sentWeight);
                    UserInfo.saveUser();
                    Toast.makeText(SelectWeightActivity.this, R.string.modified_success, Toast.LENGTH_SHORT).show();

                    finish();
                } else {
                    Toast.makeText(SelectWeightActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable e, JSONObject jsonObject) {
            // Unlike the success path, failures show the raw exception message or response text
            // rather than a string resource.
            Toast.makeText(SelectWeightActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            L.d(jsonObject.toString());
        }

        @Override
        public void onFailure(Throwable e, String str) {
            Toast.makeText(SelectWeightActivity.this, str, Toast.LENGTH_SHORT).show();
            L.d(str.toString());
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same transition as the previous button and returns true
        // so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
