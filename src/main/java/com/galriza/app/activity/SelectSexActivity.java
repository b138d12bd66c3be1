/*
 * Lets the user pick a sex with two radio buttons, either as a step in a setup sequence or, when
 * started with the boolean extra "commit", as an editor for the stored profile. In the setup path
 * the next button writes the choice into the logged-in user, saves it and opens
 * SelectHeightActivity for a result. A Const.FINISH result from that screen closes this one too.
 * In the edit path the commit button sends the profile to the server with the chosen value, and
 * mRespondHandler stores and saves it only after an "ok" status. The sex and checkedId fields
 * carry the choice from the click handlers to the response handler.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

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

public class SelectSexActivity extends BaseActivity {
    private View parentView;
    private RadioGroup rgSex;
    private RadioButton rbMale, rbFemale;
    private Button btnNext, btnCommit;
    /**
     * Holds the choice as the decimal text of Const.MALE or Const.FEMAIL; it is set just before a
     * request is sent and parsed back into the user by mRespondHandler.
     */
    String sex = null;
    /**
     * Resource id of the chosen radio button, or -1 until a radio click, setSex or edit-mode setup
     * in onCreate assigns it.
     */
    private int checkedId = -1;

    private final RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_male)
                maleMode();
            else if (checkedId == R.id.rb_female)
                femaleMode();
        }
    };

    /**
     * 点击事件监听
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == btnNext) {
                // A null result means neither button is checked; setSex has already shown a prompt
                // and nothing else happens.
                String sexExtra = setSex();
                if (!TextUtils.isEmpty(sexExtra)) {
                    Intent intent = new Intent();
                    // checkedId was just refreshed by setSex from the buttons' checked state, so
                    // this branch matches what the user sees.
                    if (checkedId == R.id.rb_male) {
                        sex = Const.MALE + "";
                        intent.putExtra("sex", "male");
                    } else {
                        sex = Const.FEMAIL + "";
                        intent.putExtra("sex", "female");
                    }
                    // The login user is updated and saved locally before moving on, so each setup
                    // step keeps its value without any network call.
                    InWatchApp.app.getLoginUser().userSex = Integer.parseInt(sex);
                    UserInfo.saveUser();
                    intent.setClass(SelectSexActivity.this, SelectHeightActivity.class);
                    // Started for a result so that a Const.FINISH reply, handled in
                    // onActivityResult, closes this step as well.
                    startActivityForResult(intent, Const.START);
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                }
            } else if (v == rbMale) {
                // Recording the id here lets the commit button read the choice later without
                // querying the radio buttons.
                checkedId = rbMale.getId();
                parentView.setBackgroundResource(R.drawable.bg_man_blue);
                rbMale.setButtonDrawable(R.drawable.icon_man_checked);
                rbFemale.setButtonDrawable(R.drawable.icon_woman_uncheck);
            } else if (v == rbFemale) {
                checkedId = rbFemale.getId();
                parentView.setBackgroundResource(R.drawable.bg_woman_red);
                rbMale.setButtonDrawable(R.drawable.icon_man_uncheck);
                rbFemale.setButtonDrawable(R.drawable.icon_woman_checked);
            } else if (v == btnCommit) {
                // btnCommit exists only in edit mode, where onCreate always sets checkedId, so
                // reaching the else branch means female was chosen.
                if (checkedId == R.id.rb_male) {
                    sex = Const.MALE + "";
                } else {
                    sex = Const.FEMAIL + "";
                }
                // Without a network the user only sees a toast; no request is sent and local data
                // stays unchanged.
                if (!NetUtil.isNetworkAvailable(SelectSexActivity.this)) { // 网络不可用
                    Toast.makeText(SelectSexActivity.this,
                            getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
                } else {
                    SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
                    // The stored auth token, or an empty string if none was saved.
                    String auth = sharedPreferences.getString("auth", "");
                    // Sends the whole profile with only the sex taken from this screen and every
                    // other field copied from the logged-in user; the reply, handled by
                    // mRespondHandler, decides whether the local user is updated.
                    HttpRequestAPI.update(auth, InWatchApp.app.getLoginUser().userName, sex, InWatchApp.app
                            .getLoginUser().userBirthday+"", InWatchApp.app
                            .getLoginUser().furuiId + "", InWatchApp.app
                            .getLoginUser().userWeight + "", InWatchApp.app
                            .getLoginUser().userHeight
                            + "", "",
                            mRespondHandler);

                    // A second, gender-only request goes out at the same time; its reply goes to
                    // mInwatchHandler, which overrides no callbacks, so it does not affect this
                    // screen.
                    HttpRequestAPI.updateGender(InWatchApp.app
                            .getLoginUser().furuiId + "", sex, mInwatchHandler);
                }
            }
        }
    };
    private JsonHttpResponseHandler mInwatchHandler = new JsonHttpResponseHandler() {

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A later step reporting Const.FINISH ends the whole sequence, so this screen closes
        // instead of being shown again.
        if (resultCode == Const.FINISH) {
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
        setContentView(R.layout.activity_selectsex);
        btnNext = (Button) findViewById(R.id.btn_next);
        parentView = findViewById(R.id.bg);
        rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        rbMale = (RadioButton) findViewById(R.id.rb_male);
        rbMale.setOnClickListener(onClickListener);
        rbFemale = (RadioButton) findViewById(R.id.rb_female);
        rbFemale.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);

        // The "commit" extra switches to edit mode: the commit button replaces the next button and
        // the radio group is preset from the stored profile.
        boolean isEdit = getIntent().getBooleanExtra("commit", false);
        if (isEdit) {
            btnCommit = (Button) findViewById(R.id.commit_btn);
            btnCommit.setOnClickListener(onClickListener);
            btnCommit.setVisibility(View.VISIBLE);
            btnNext.setVisibility(View.GONE);
            // Any stored value other than Const.MALE, including an unset one, preselects female.
            if (InWatchApp.app.getLoginUser().userSex == Const.MALE) {
                rbMale.setChecked(true);
                checkedId = rbMale.getId();
                maleMode();
            } else {
                rbFemale.setChecked(true);
                checkedId = rbFemale.getId();
                femaleMode();
            }
        }
    }

    private boolean isFinishInfo() {

        return !(InWatchApp.app.getLoginUser().userSex == -1 || InWatchApp.app.getLoginUser().userHeight == -1
                || InWatchApp.app.getLoginUser().userWeight == -1 || InWatchApp.app.getLoginUser().userBirthday == null);

    }

    public void maleMode() {
        parentView.setBackgroundResource(R.drawable.bg_man_blue);

        rbMale.setButtonDrawable(R.drawable.icon_man_checked);
        rbFemale.setButtonDrawable(R.drawable.icon_woman_uncheck);
    }

    public void femaleMode() {
        parentView.setBackgroundResource(R.drawable.bg_woman_red);
        rbMale.setButtonDrawable(R.drawable.icon_man_uncheck);
        rbFemale.setButtonDrawable(R.drawable.icon_woman_checked);
    }

    /**
     * Returns "male" or "female" for the checked button, or null after a toast if neither is
     * checked. It also refreshes checkedId and writes "0" or "1" under "sex" in the "user"
     * preferences.
     */
    private String setSex() {
        String result = null;
        String sex = "";
        if (!rbMale.isChecked() && !rbFemale.isChecked()) {
            Toast.makeText(SelectSexActivity.this, R.string.choose_gender, Toast.LENGTH_SHORT).show();
        } else {
            checkedId = rbMale.isChecked() ? rbMale.getId() : rbFemale.getId();
            if (checkedId == R.id.rb_male) {
                sex = "0";
                result = "male";
            } else {
                sex = "1";
                result = "female";
            }
            SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
            // commit() writes synchronously, so the value is stored before the caller moves on.
            sp.edit().putString("sex", sex).commit();
        }
        return result;
    }

    /**
     * Handles the reply to the full-profile update sent from the commit button.
     */
    JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject jsonObject) {
            super.onSuccess(jsonObject);
            L.d(jsonObject.toString());
            try {

                // Only an "ok" status applies the new sex locally, and any other status leaves the
                // user unchanged. A missing "status" key throws JSONException, which is only
                // printed, so no toast appears and the screen stays open.
                if (jsonObject.getString("status").equals("ok")) {
                    InWatchApp.app.getLoginUser().userSex = Integer.parseInt(sex);
                    UserInfo.saveUser();
                    Toast.makeText(SelectSexActivity.this, R.string.modified_success, Toast.LENGTH_SHORT).show();

                    // Closing on success ends the edit.
                    finish();
                } else {
                    Toast.makeText(SelectSexActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable e, JSONObject jsonObject) {
            // Both failure forms show the same message and leave the local profile untouched.
            Toast.makeText(SelectSexActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
            L.d(jsonObject.toString());
        }

        @Override
        public void onFailure(Throwable e, String str) {
            Toast.makeText(SelectSexActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
            L.d(str.toString());
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the same transition the previous-step buttons use, and
        // returns true so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
