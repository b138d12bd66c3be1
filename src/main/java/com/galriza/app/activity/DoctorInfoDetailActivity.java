/*
 * Shows one doctor's detail page in a WebView and lets the user pick that doctor. onCreate builds
 * image options, finds the views, attaches click listeners and then reads the "flag" and "doctor"
 * extras to load the page URL, so initDatas depends on the views already being found. The bind
 * button either sends a quick selection request, handled by mHandler, or hands the doctor back to
 * the caller without any request. The caller can tell outcomes apart by result code: 25 after a
 * quick selection, 20 when the doctor is returned, and 19 from mBindDoctorHandler after a bind. A
 * loading dialog follows each page load through MyWebChormeClient.
 */
package com.galriza.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;
import com.gartenix.lib.util.ValueStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInfoDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView mNameView;
    private TextView mTitleView;
    private TextView mIntroduceView;
    private TextView mHomeAddView;
    private Button mBindButton;
    private TextView mTitle;
    private ImageView mBackView, mFullIcon;
    private TextView mUnitName, mUnitAddress;
    private TextView tv_patient_count, tv_comsulation_count;
    private ImageView mPhotoView;
    private DisplayImageOptions options;
    private DoctorInfo mDoctorInfo;
    /**
     * Read from the "flag" extra; the value 3 hides the bind button, and any other value,
     * including 0 when the extra is absent, shows it.
     */
    private int flag;
    private Dialog dialog;
    private WebView webView;
    /**
     * Handles the quick-selection request. Only a "status" of "ok" counts as success: it marks the
     * login user as having selected a doctor, drops the stored "pre_order_id" so it is not sent
     * again, and finishes with result 25. Any other status does nothing, and a missing "status"
     * raises a JSONException that is only printed.
     */
    private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler(){
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if (response.getString("status").equals("ok")) {
                    ToastUtil.showToast(DoctorInfoDetailActivity.this, "选择医管家成功，请耐心等待");
                    InWatchApp.app.getLoginUser().isSelectedDoctor = true;
                    ValueStorage.remove("pre_order_id");
                    setResult(25);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Counts a bind as successful only when "status" is present and equals the string "1". It then
     * records the binding both in the app object and in ValueStorage under "is_bind_doctor", and
     * finishes with result 19. A null response or either failure callback shows a retry toast, and
     * any other status is ignored.
     */
    private JsonHttpResponseHandler mBindDoctorHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            if (response == null) {
                ToastUtil.showToast(DoctorInfoDetailActivity.this, "绑定失败,请重试");
                return;
            }
            try {
                if (response.has("status") && response.getString("status").equals("1")) {
                    ToastUtil.showToast(DoctorInfoDetailActivity.this, "恭喜您，绑定医生成功");
                    InWatchApp.app.setIsBindDoctor(1);
                    ValueStorage.put("is_bind_doctor", 1);
                    setResult(19);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            ToastUtil.showToast(DoctorInfoDetailActivity.this, "绑定失败,请重试");
        }

        @Override
        public void onFailure(Throwable error, String content) {
            ToastUtil.showToast(DoctorInfoDetailActivity.this, "绑定失败,请重试");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctorinfo_detail_layout);
        // Images with an empty URI fall back to the launcher icon, are cached in memory and on
        // disc, and fade in over 100 ms.
        options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .displayer(new FadeInBitmapDisplayer(100))
            .build();
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews() {
        mPhotoView = (ImageView) findViewById(R.id.icon);
        mNameView = (TextView) findViewById(R.id.tx_title);
        mTitleView = (TextView) findViewById(R.id.title);
        mIntroduceView = (TextView) findViewById(R.id.note);
        mBindButton = (Button) findViewById(R.id.bindding);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mBackView = (ImageView) findViewById(R.id.btn_back);
        mHomeAddView = (TextView) findViewById(R.id.family_address);
        mUnitName = (TextView) findViewById(R.id.unit);
        mUnitAddress = (TextView) findViewById(R.id.unit_address);
        mFullIcon = (ImageView) findViewById(R.id.full_icon);
        tv_patient_count = (TextView) findViewById(R.id.tv_patient_count);
        tv_comsulation_count = (TextView) findViewById(R.id.tv_huizhen);
        webView = (WebView) findViewById(R.id.webview_doctor_detail);
        webView.getSettings().setJavaScriptEnabled(true);
        // Installing this client is what ties the loading dialog to page start and finish.
        webView.setWebViewClient(new MyWebChormeClient());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initDatas() {
        mTitle.setText("医生详情");
        // Assumes the starting Intent carries extras, and that "doctor" holds a DoctorInfo, since
        // its user id is read just below.
        flag = getIntent().getExtras().getInt("flag");
        mDoctorInfo = (DoctorInfo) getIntent().getExtras().getSerializable("doctor");
        if (flag == 3) {
            mBindButton.setVisibility(View.GONE);
        } else {
            mBindButton.setVisibility(View.VISIBLE);
        }
        // The auth token and the doctor's user id are joined into the query string as they are.
        // For example, a user id of 42 gives host +
        // "/patient/mydoctor?auth=<token>&user_id=42&device=android&choose_doctor=1".
        String url = HttpManager.host + "/patient/mydoctor?auth=" + getAuth() + "&user_id=" + mDoctorInfo.getUser_id() + "&device=android&choose_doctor=1";
        webView.loadUrl(url);
    }

    private void initEvents() {
        mBindButton.setOnClickListener(this);
        mBackView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bindding:
            // A missing "quickly" counts as false. This path sends the "pre_order_id" held in
            // ValueStorage, which success clears.
            if (getIntent().getExtras().containsKey("quickly")
                    && getIntent().getExtras().getBoolean("quickly")) {
                HttpRequestAPI.UpdateCheckDoctor(getAuth(),
                    ValueStorage.getString("pre_order_id"), mDoctorInfo.getUser_id(), mHandler);
            } else {
                // Without "quickly", no request is sent; the doctor, plus "interner_id" when the
                // caller passed it, goes back to the caller, which does the rest.
                Intent intent = new Intent();
                intent.putExtra("doctor", mDoctorInfo);
                if (getIntent().getExtras() != null
                        && getIntent().getExtras().containsKey("interner_id")) {
                    intent.putExtra("interner_id", getIntent().getExtras().getString(
                            "interner_id"));
                }
                setResult(20, intent);
                finish();
            }
            break;
          case R.id.btn_back:
              finish();
              break;
        }
    }
    
	/**
	 * Shows a non-closable "loading" dialog for each page load and closes it when the page
	 * finishes.
	 */
	private class MyWebChormeClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Redirects fire onPageStarted again, so the previous dialog is closed before a new
			// one replaces the field and dialogs do not stack.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = ToastUtils.showToastDialogNoClose(DoctorInfoDetailActivity.this, "正在加载...", 1, true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes whichever dialog the most recent onPageStarted created.
			dialog.dismiss();
		}
	}
}
