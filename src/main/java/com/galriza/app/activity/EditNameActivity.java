/*
 * Lets the logged-in user change their real name; the field starts with the current name. Saving
 * checks the text first and then sends an update request that carries the new name along with the
 * user's current gender, birthday and furuiId as strings, plus three empty strings. The response
 * handler runs the progress dialog and, on "ok", copies the field text into the login user,
 * persists it with UserInfo.saveUser and closes the screen.
 */
package com.galriza.app.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class EditNameActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackView;
    private TextView mTitleView, mRightView;
    private EditText mEditNameView;
    private Dialog mProgressDialog;

    /**
     * Only a "status" of "ok" changes the stored name; any other status closes the dialog and
     * leaves the screen open.
     */
    private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler(){
        @Override
        public void onStart() {
            // The first request creates the progress dialog and later attempts show the same one
            // again, so onFailure and onSuccess can always dismiss it.
            if (mProgressDialog == null) {
                mProgressDialog = ToastUtils.showToastDialogNoClose(EditNameActivity.this, "正在修改用户姓名...", 1, false);
            } else {
                mProgressDialog.show();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            mProgressDialog.dismiss();
            ToastUtil.showToast(EditNameActivity.this, "网络错误");
        }

        @Override
        public void onSuccess(JSONObject response) {
            mProgressDialog.dismiss();
            try {
                if (response.getString("status").equals("ok")) {
                    ToastUtil.showToast(EditNameActivity.this, "修改成功");
                    // The name is read from the field again when the response arrives, not taken
                    // from the value that was sent.
                    InWatchApp.app.getLoginUser().realname = mEditNameView.getText().toString();
                    UserInfo.saveUser();
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_name_layout);
        initViews();
        initEvents();
        initDatas();
    }

    private void initDatas() {
        mTitleView.setText("修改姓名");
        mRightView.setText("保存");
        mEditNameView.setText(InWatchApp.app.getLoginUser().realname);
    }

    private void initEvents() {
        mBackView.setOnClickListener(this);
        mRightView.setOnClickListener(this);
    }

    private void initViews() {
        mBackView = (ImageView) findViewById(R.id.btn_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mRightView = (TextView) findViewById(R.id.iv_right);
        mEditNameView = (EditText) findViewById(R.id.edit_name);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_right:
                commit();
                break;
        }
    }

    private void commit() {
        String name = mEditNameView.getText().toString();
        // An empty entry, or text equal to the current name (for example, saving the prefilled
        // name unchanged), only shows a toast and sends no request.
        if (StringUtils.isEmpty(name)) {
            ToastUtil.showToast(EditNameActivity.this, "请输入您要修改的姓名");
        } else if (name.equals(InWatchApp.app.getLoginUser().realname)) {
            ToastUtil.showToast(EditNameActivity.this, "要修改的姓名和当前姓名相同");
        } else {
            // Fields that are not being edited are resent with their current values so the update
            // changes only the name.
            HttpRequestAPI.update(getAuth(), name,
                    String.valueOf(InWatchApp.app.getLoginUser().gender), String.valueOf(InWatchApp.app.getLoginUser().userBirthday),
                    String.valueOf(InWatchApp.app.getLoginUser().furuiId), "", "", "", mHandler);
        }
    }

}
