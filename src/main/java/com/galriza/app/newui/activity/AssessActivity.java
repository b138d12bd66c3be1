/*
 * Shows a four-level rating form for a service and either submits a new rating or loads and
 * displays a saved one. onCreate reads the source, mode and record id from the launching Intent,
 * then runs initViews, initEvents and initDatas in that order. In add mode, taps on the rating
 * areas set mStar and mSpecStar through changeStatus and changeSpecStatus, and the commit button
 * sends them to one of three HttpRequestAPI calls chosen by mFrom. In view mode the inputs are
 * locked, SearchSatisfaction is called, and mViewHandler feeds the returned values through the
 * same changeStatus and changeSpecStatus paths. The second, specialist section is shown only when
 * the source is "consultation".
 */
package com.galriza.app.newui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评价页面
 * 页面有两种模式  1，新增评价，2查看评价
 *
 */
public class AssessActivity extends BaseActivity implements View.OnClickListener {

    // 页面类型 1新增评价
    public static final int TYPE_ADD = 1;
    // 查看评价
    public static final int TYPE_VIEW = 2;

    // 评价的来源：寻医问院
    public static final String FROM_H5_ZHINAN = "ask";
    // 评价的来源：H5的图文咨询
    public static final String FROM_H5_COL = "consultation";
    // Android的咨询
    public static final String FROM_ANDROID_NCD = "ncd";

    /**
     * 从哪里来
     */
    public static final String FROM = "from";

    // 类型，判断是新增评价，还是查看评价
    public static final String TYPE = "type";

    // 新增，查看评价的id
    public static final String ID = "id";

    private ImageView mBackView;
    private TextView mTitle;

    /**
     * Four tappable areas for the main rating; onClick maps star0..star3 to scores 1..4, not 0..3.
     */
    private View mStar0;
    private View mStar1;
    private View mStar2;
    private View mStar3;
    /**
     * Current main score: 0 means nothing is selected, 1 to 4 the chosen level. The commit step
     * refuses to send while it is 0.
     */
    private int mStar = 0;
    /**
     * Icons and labels that changeStatus repaints so that only the selected level shows its
     * checked image and highlight color.
     */
    private ImageView mStarIcon0;
    private ImageView mStarIcon1;
    private ImageView mStarIcon2;
    private ImageView mStarIcon3;
    private TextView mStarText0;
    private TextView mStarText1;
    private TextView mStarText2;
    private TextView mStarText3;

    /**
     * Free-text comment and amount for the main section, read on commit and filled from the server
     * in view mode.
     */
    private EditText mComment;
    private EditText mAcountView;
    private Button mCommitBtn;
    /**
     * Source key compared against FROM_H5_ZHINAN, FROM_H5_COL and FROM_ANDROID_NCD; it picks the
     * submit API, the query type code and whether the specialist section is shown.
     */
    private String mFrom = "";

    // 页面类型，新增评价或查看评价
    private int mType = 0;
    /**
     * Record id passed to every request, both the submit calls and SearchSatisfaction.
     */
    private String mAssessId = "0";
    /**
     * Progress dialogs, each built on its handler's first onStart and reused by calling show on
     * later requests.
     */
    private Dialog mAssessDialog;
    private Dialog mViewAssessDialog;

    /**
     * Container for the specialist section; initDatas hides it for any source other than
     * "consultation", and mViewHandler checks its visibility to decide whether to read specialist
     * fields.
     */
    private View mSpecLayout;
    private View mSpecStar0;
    private View mSpecStar1;
    private View mSpecStar2;
    private View mSpecStar3;
    /**
     * Specialist score with the same 0-to-4 meaning as mStar; only checked on commit when the
     * source is "consultation".
     */
    private int mSpecStar = 0;
    private ImageView mSpecStarIcon0;
    private ImageView mSpecStarIcon1;
    private ImageView mSpecStarIcon2;
    private ImageView mSpecStarIcon3;
    private TextView mSpecStarText0;
    private TextView mSpecStarText1;
    private TextView mSpecStarText2;
    private TextView mSpecStarText3;

    /**
     * Specialist comment and amount, used the same way as mComment and mAcountView.
     */
    private EditText mSpecComment;
    private EditText mSpecAcountView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assess_layout);

        // Extras are optional; without them mFrom keeps "", mType keeps 0 and mAssessId keeps "0".
        if (this.getIntent().getExtras() != null) {
            Bundle mBundle = this.getIntent().getExtras();
            mFrom = mBundle.getString("from");
            // The type extra arrives as a string and is parsed to an int, so callers pass for
            // example "2" for view mode. When absent mType stays 0, and any value other than
            // TYPE_VIEW behaves like add mode because only TYPE_VIEW hides the commit button.
            if (mBundle.getString("type") != null) {
                mType = Integer.valueOf(mBundle.getString("type"));
            }
            // When extras exist, this replaces the "0" default with whatever the id extra holds.
            mAssessId = mBundle.getString("id");
        }

        // Order matters: initEvents and initDatas use the views found here, and initDatas must
        // follow initEvents because setOnClickListener makes a view clickable again, which would
        // undo the setClickable(false) calls made for view mode.
        initViews();
        initEvents();
        initDatas();

    }

    /**
     * One listener, this activity, handles every tap; onClick tells them apart by view id.
     */
    private void initEvents() {
        mBackView.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        mStar0.setOnClickListener(this);
        mStar1.setOnClickListener(this);
        mStar2.setOnClickListener(this);
        mStar3.setOnClickListener(this);

        mSpecStar0.setOnClickListener(this);
        mSpecStar1.setOnClickListener(this);
        mSpecStar2.setOnClickListener(this);
        mSpecStar3.setOnClickListener(this);
    }

    /**
     * Binds every field to its layout view; each id must exist in activity_assess_layout or the
     * later calls on that field fail.
     */
    private void initViews() {
        mBackView = (ImageView) this.findViewById(R.id.btn_back);

        mTitle = (TextView) this.findViewById(R.id.tv_title);

        mStar0 = findViewById(R.id.star0);
        mStar1 = findViewById(R.id.star1);
        mStar2 = findViewById(R.id.star2);
        mStar3 = findViewById(R.id.star3);

        mStarIcon0 = (ImageView) findViewById(R.id.icon0);
        mStarIcon1 = (ImageView) findViewById(R.id.icon1);
        mStarIcon2 = (ImageView) findViewById(R.id.icon2);
        mStarIcon3 = (ImageView) findViewById(R.id.icon3);

        mStarText0 = (TextView) findViewById(R.id.text0);
        mStarText1 = (TextView) findViewById(R.id.text1);
        mStarText2 = (TextView) findViewById(R.id.text2);
        mStarText3 = (TextView) findViewById(R.id.text3);

        mComment = (EditText) findViewById(R.id.comment);
        mAcountView = (EditText) findViewById(R.id.ed_acount);

        mSpecLayout = findViewById(R.id.speclayout);
        mSpecStar0 = findViewById(R.id.spec_star0);
        mSpecStar1 = findViewById(R.id.spec_star1);
        mSpecStar2 = findViewById(R.id.spec_star2);
        mSpecStar3 = findViewById(R.id.spec_star3);

        mSpecStarIcon0 = (ImageView) findViewById(R.id.spec_icon0);
        mSpecStarIcon1 = (ImageView) findViewById(R.id.spec_icon1);
        mSpecStarIcon2 = (ImageView) findViewById(R.id.spec_icon2);
        mSpecStarIcon3 = (ImageView) findViewById(R.id.spec_icon3);

        mSpecStarText0 = (TextView) findViewById(R.id.spec_text0);
        mSpecStarText1 = (TextView) findViewById(R.id.spec_text1);
        mSpecStarText2 = (TextView) findViewById(R.id.spec_text2);
        mSpecStarText3 = (TextView) findViewById(R.id.spec_text3);

        mSpecComment = (EditText) findViewById(R.id.spec_comment);
        mSpecAcountView = (EditText) findViewById(R.id.spec_ed_acount);
        mCommitBtn = (Button) findViewById(R.id.btn_commit);
    }

    /**
     * Sets the page up for the chosen mode; in add mode only the title and section visibility
     * change and the form is left empty.
     */
    private void initDatas() {
        // 初始化页面
        mTitle.setText("评价服务");
        // Only the "consultation" source rates a specialist, so the second section is removed from
        // layout for the other sources.
        if (!mFrom.equals(FROM_H5_COL)) {
            mSpecLayout.setVisibility(View.GONE);
        }
        // View mode: hides the commit button and locks every input, then requests the saved
        // rating.
        if (mType == TYPE_VIEW) {
            mCommitBtn.setVisibility(View.GONE);

            // Disabling clicks stops changeStatus and changeSpecStatus from being reached by taps,
            // so only mViewHandler changes the displayed scores.
            mStar0.setClickable(false);
            mStar1.setClickable(false);
            mStar2.setClickable(false);
            mStar3.setClickable(false);
            // Removing focus keeps the comment and amount fields from being edited while still
            // showing their text.
            mAcountView.setFocusable(false);
            mAcountView.setClickable(false);
            mComment.setFocusable(false);

            mSpecStar0.setClickable(false);
            mSpecStar1.setClickable(false);
            mSpecStar2.setClickable(false);
            mSpecStar3.setClickable(false);
            mSpecAcountView.setFocusable(false);
            mSpecAcountView.setClickable(false);
            mSpecComment.setFocusable(false);

            // 发送查看评价的请求
            String type = "";
            // The query type code depends on the source: "ncd" sends "3", "consultation" sends
            // "0", "ask" sends "1"; any other source sends an empty code.
            if (FROM_ANDROID_NCD.equals(mFrom)) {
                type = "3";

            } else if (FROM_H5_COL.equals(mFrom)) {
                type = "0";

            } else if (FROM_H5_ZHINAN.equals(mFrom)) {
                type = "1";

            }

            // The reply goes to mViewHandler, which fills the form.
            HttpRequestAPI
                    .SearchSatisfaction(getAuth(), mAssessId, type, mViewHandler);

        }

    }

    /**
     * Dispatches by view id; the star cases pass 1-based scores, so star0 gives 1 and star3 gives
     * 4.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                this.setResult(RESULT_CANCELED);
                this.finish();
                break;
            // Tapping the already selected level passes the same score again, and changeStatus
            // then clears it back to 0.
            case R.id.star0:
                changeStatus(1);
                break;
            case R.id.star1:
                changeStatus(2);
                break;
            case R.id.star2:
                changeStatus(3);
                break;
            case R.id.star3:
                changeStatus(4);
                break;
            case R.id.spec_star0:
                changeSpecStatus(1);
                break;
            case R.id.spec_star1:
                changeSpecStatus(2);
                break;
            case R.id.spec_star2:
                changeSpecStatus(3);
                break;
            case R.id.spec_star3:
                changeSpecStatus(4);
                break;
            // Validates and submits; the main score is checked before the source is looked at, so
            // every source needs it.
            case R.id.btn_commit: // 提交，评价按钮
                // Returning here leaves the screen open so the user can pick a level.
                if (mStar == 0) {
                    ToastUtil.showToast(AssessActivity.this, "请评价本次服务后再提交");
                    return;
                }

                String assess_comment = "";
                // An empty comment is replaced by the field's hint text, so a comment is always
                // sent, e.g. an empty field sends the hint shown in it.
                if (StringUtils.isEmpty(mComment.getText().toString())) {
                    assess_comment = mComment.getHint().toString();
                } else {
                    assess_comment = mComment.getText().toString();
                }

                // The amount is sent as the trimmed text, with no number check; an empty field
                // sends an empty string.
                String acount_prise = mAcountView.getText().toString().trim();// 金额

                // Each source uses its own API, all replying to mSuggestionHandler; for a source
                // matching none of the three, nothing is sent and the tap only ends the switch.
                if (FROM_ANDROID_NCD.equals(mFrom)) {
                    // 医生建议评分
                    HttpRequestAPI.DoctorProposal(getAuth(), mAssessId, mStar + "",
                            assess_comment, acount_prise, mSuggestionHandler);

                } else if (FROM_H5_COL.equals(mFrom)) {
                    // 医生，咨询评分
                    if (mSpecStar == 0) {
                        // The specialist score is checked only after the main score passed, so
                        // with both unset the user first sees the main-score message.
                        ToastUtil.showToast(AssessActivity.this, "请对专科医生评价后提交");
                        return;
                    }

                    String speccomment = "";
                    if (StringUtils.isEmpty(mSpecComment.getText().toString())) {
                        speccomment = mSpecComment.getHint().toString();
                    } else {
                        speccomment = mSpecComment.getText().toString();
                    }

                    // Specialist amount, trimmed the same way as the main amount.
                    String specprise = mSpecAcountView.getText().toString()
                            .trim();// 金额

                    // Argument order here is amount, then comment, for the main part, and
                    // comment, then amount, for the specialist part, as ConsultationStars takes
                    // them. DoctorProposal and DoctorTaskStars take comment, then amount.
                    HttpRequestAPI.ConsultationStars(getAuth(), mAssessId, mStar
                                    + "", acount_prise, assess_comment, mSpecStar + "",
                            speccomment, specprise, mSuggestionHandler);
                } else if (FROM_H5_ZHINAN.equals(mFrom)) {
                    // 支持寻医问院问答的评价
                    HttpRequestAPI.DoctorTaskStars(getAuth(), mAssessId, mStar + "",
                            assess_comment, acount_prise, mSuggestionHandler);

                }

                break;

            default:
                break;
        }
    }

    /**
     * Shared reply handler for all three submit calls; it shows progress, reports the outcome and
     * closes the screen on success.
     */
    private JsonHttpResponseHandler mSuggestionHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            // The dialog is created on the first request and kept, so a retried submit reuses the
            // same dialog instead of stacking new ones.
            if (mAssessDialog == null) {
                mAssessDialog = ToastUtils.showToastDialogNoClose(
                        AssessActivity.this, "正在提交...", 1, true);
            } else {
                mAssessDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Relies on onStart having created mAssessDialog before any reply arrives.
            mAssessDialog.dismiss();
            try {
                // Only a status of "ok" counts as success; anything else is treated as a failure
                // that carries a message.
                if (response.getString("status").equals("ok")) {
                    ToastUtil.showToast(AssessActivity.this, "评价成功");
                    if (FROM_ANDROID_NCD.equals(mFrom)) {
                        AssessActivity.this.setResult(RESULT_OK);
                    } else {
                        // The result code differs by source: "ncd" returns RESULT_OK, every other
                        // source returns 24, which the launching screen receives.
                        AssessActivity.this.setResult(24);
                    }
                    AssessActivity.this.finish();
                } else {
                    // A message containing the insufficient-balance text sends the user to payment
                    // through InWatchApp and skips the failure toast; the screen stays open.
                    if (response.getString("message").contains("余额不足")) {
                        InWatchApp.app.goPay(AssessActivity.this);
                        return;
                    }
                    ToastUtil.showToast(AssessActivity.this,
                            "评价失败，" + response.getString("message"));
                }
            } catch (JSONException e) {
                // A reply missing "status" or "message" lands here and gets the generic retry
                // message.
                ToastUtil.showToast(AssessActivity.this, "评价失败，请重试");
                e.printStackTrace();
            }

        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Network or server failure: the user is told to retry and the form keeps its input
            // for another submit.
            ToastUtil.showToast(AssessActivity.this, "评价失败，请重试");
            mAssessDialog.dismiss();
        }
    };

    /**
     * 查询评价的回调
     */
    private JsonHttpResponseHandler mViewHandler = new JsonHttpResponseHandler() {
        @Override
        public void onStart() {
            // Same lazy create-or-show pattern as the submit dialog, with its own dialog.
            if (mViewAssessDialog == null) {
                mViewAssessDialog = ToastUtils.showToastDialogNoClose(
                        AssessActivity.this, "正在查询...", 1, true);
            } else {
                mViewAssessDialog.show();
            }
        }

        @Override
        public void onSuccess(JSONObject response) {
            // Relies on onStart having created mViewAssessDialog.
            mViewAssessDialog.dismiss();
            try {
                if (response.getString("status").equals("ok")) {
                    JSONObject datas = response.getJSONObject("data");
                    // Every main field must be present in data, or getString or getInt throws and
                    // the catch shows the load error.
                    if (datas != null) {
                        String doctor_comment = datas
                                .getString("doctor_comment");
                        String doctor_dashang_price = datas
                                .getString("doctor_dashang_price");

                        // Applied through changeStatus starting from mStar 0, so a stored 1 to 4
                        // highlights that level and a stored 0 leaves all levels plain.
                        int doctor_stars = datas.getInt("doctor_stars");
                        // 设置界面
                        changeStatus(doctor_stars);
                        mComment.setText(doctor_comment);
                        mAcountView.setText(doctor_dashang_price);

                        // Specialist values are read only when that section is visible, i.e. only
                        // for the "consultation" source; other sources never need those keys in
                        // the reply.
                        if (mSpecLayout.getVisibility() == View.VISIBLE) {

                            String spec_comment = datas
                                    .getString("specialist_comment");
                            String spec_dashang_price = datas
                                    .getString("specialist_dashang_price");

                            int spec_stars = datas.getInt("specialist_stars");
                            // 设置界面
                            changeSpecStatus(spec_stars);
                            mSpecComment.setText(spec_comment);
                            mSpecAcountView.setText(spec_dashang_price);
                        }

                    }

                } else {
                    // A non-"ok" status leaves the form empty and locked, with only this message
                    // shown.
                    ToastUtil.showToast(AssessActivity.this, "获取评价失败");
                }

            } catch (JSONException e) {
                // Also reached when a required key is missing from data, even after some fields
                // were already filled.
                ToastUtil.showToast(AssessActivity.this, "获取评价失败");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            // Load failure leaves the locked form empty.
            ToastUtil.showToast(AssessActivity.this, "获取评价失败");
            mViewAssessDialog.dismiss();
        }
    };

    /**
     * 有一个评分的修改
     *
     * @param star 选中的评分，与当前相同则取消选中
     */
    private void changeStatus(int star) {
        // Toggle rule: the same score twice clears the selection. Example: mStar 3, tap star2
        // (score 3) gives 0; tap star3 (score 4) gives 4.
        mStar = mStar == star ? 0 : star;
        // Each case resets all four icons and labels, so the previous highlight never lingers when
        // switching levels.
        switch (mStar) {
            // No selection: every icon uses its plain image and every label uses the shared gray.
            case 0:
                /** 图标区 **/
                mStarIcon0.setImageResource(R.drawable.review01);
                mStarIcon1.setImageResource(R.drawable.review02);
                mStarIcon2.setImageResource(R.drawable.review03);
                mStarIcon3.setImageResource(R.drawable.review04);

                /** 文字描述区 **/
                mStarText0.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText1.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText2.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText3.setTextColor(Color.parseColor("#b7b7b7"));

                break;
            // Each level has its own highlight color; the others return to the plain image and
            // gray.
            case 1:
                /** 图标区 **/
                mStarIcon0.setImageResource(R.drawable.checked_review01);
                mStarIcon1.setImageResource(R.drawable.review02);
                mStarIcon2.setImageResource(R.drawable.review03);
                mStarIcon3.setImageResource(R.drawable.review04);

                /** 文字描述区 **/
                mStarText0.setTextColor(Color.parseColor("#e60019"));
                mStarText1.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText2.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText3.setTextColor(Color.parseColor("#b7b7b7"));

                break;
            case 2:
                /** 图标区 **/
                mStarIcon0.setImageResource(R.drawable.review01);
                mStarIcon1.setImageResource(R.drawable.checked_review02);
                mStarIcon2.setImageResource(R.drawable.review03);
                mStarIcon3.setImageResource(R.drawable.review04);

                /** 文字描述区 **/
                mStarText0.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText1.setTextColor(Color.parseColor("#f39800"));
                mStarText2.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText3.setTextColor(Color.parseColor("#b7b7b7"));

                break;
            case 3:
                /** 图标区 **/
                mStarIcon0.setImageResource(R.drawable.review01);
                mStarIcon1.setImageResource(R.drawable.review02);
                mStarIcon2.setImageResource(R.drawable.checked_review03);
                mStarIcon3.setImageResource(R.drawable.review04);

                /** 文字描述区 **/
                mStarText0.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText1.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText2.setTextColor(Color.parseColor("#03d8bf"));
                mStarText3.setTextColor(Color.parseColor("#b7b7b7"));

                break;
            case 4:
                /** 图标区 **/
                mStarIcon0.setImageResource(R.drawable.review01);
                mStarIcon1.setImageResource(R.drawable.review02);
                mStarIcon2.setImageResource(R.drawable.review03);
                mStarIcon3.setImageResource(R.drawable.checked_review04);

                /** 文字描述区 **/
                mStarText0.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText1.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText2.setTextColor(Color.parseColor("#b7b7b7"));
                mStarText3.setTextColor(Color.parseColor("#00a73c"));

                break;

            // A score outside 0 to 4, such as a server value of 5, is still stored in mStar but
            // leaves the icons and labels as they were.
            default:
                break;
        }
    }

    /**
     * 有一个评分的修改
     *
     * @param star 选中的评分，与当前相同则取消选中
     */
    private void changeSpecStatus(int star) {
        // Same toggle rule as changeStatus, applied to mSpecStar for the specialist section.
        mSpecStar = mSpecStar == star ? 0 : star;
        // Case for case this mirrors changeStatus, including the per-level colors, on the
        // specialist icons and labels.
        switch (mSpecStar) {
            case 0:
                /** 图标区 **/
                mSpecStarIcon0.setImageResource(R.drawable.review01);
                mSpecStarIcon1.setImageResource(R.drawable.review02);
                mSpecStarIcon2.setImageResource(R.drawable.review03);
                mSpecStarIcon3.setImageResource(R.drawable.review04);

                /** 文字描述区 **/
                mSpecStarText0.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText1.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText2.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText3.setTextColor(Color.parseColor("#b7b7b7"));

                break;
            case 1:
                /** 图标区 **/
                mSpecStarIcon0.setImageResource(R.drawable.checked_review01);
                mSpecStarIcon1.setImageResource(R.drawable.review02);
                mSpecStarIcon2.setImageResource(R.drawable.review03);
                mSpecStarIcon3.setImageResource(R.drawable.review04);

                /** 文字描述区 **/
                mSpecStarText0.setTextColor(Color.parseColor("#e60019"));
                mSpecStarText1.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText2.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText3.setTextColor(Color.parseColor("#b7b7b7"));

                break;
            case 2:
                /** 图标区 **/
                mSpecStarIcon0.setImageResource(R.drawable.review01);
                mSpecStarIcon1.setImageResource(R.drawable.checked_review02);
                mSpecStarIcon2.setImageResource(R.drawable.review03);
                mSpecStarIcon3.setImageResource(R.drawable.review04);

                /** 文字描述区 **/
                mSpecStarText0.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText1.setTextColor(Color.parseColor("#f39800"));
                mSpecStarText2.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText3.setTextColor(Color.parseColor("#b7b7b7"));

                break;
            case 3:
                /** 图标区 **/
                mSpecStarIcon0.setImageResource(R.drawable.review01);
                mSpecStarIcon1.setImageResource(R.drawable.review02);
                mSpecStarIcon2.setImageResource(R.drawable.checked_review03);
                mSpecStarIcon3.setImageResource(R.drawable.review04);

                /** 文字描述区 **/
                mSpecStarText0.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText1.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText2.setTextColor(Color.parseColor("#03d8bf"));
                mSpecStarText3.setTextColor(Color.parseColor("#b7b7b7"));

                break;
            case 4:
                /** 图标区 **/
                mSpecStarIcon0.setImageResource(R.drawable.review01);
                mSpecStarIcon1.setImageResource(R.drawable.review02);
                mSpecStarIcon2.setImageResource(R.drawable.review03);
                mSpecStarIcon3.setImageResource(R.drawable.checked_review04);

                /** 文字描述区 **/
                mSpecStarText0.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText1.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText2.setTextColor(Color.parseColor("#b7b7b7"));
                mSpecStarText3.setTextColor(Color.parseColor("#00a73c"));

                break;

            // Out-of-range specialist scores are stored in mSpecStar without repainting, as in
            // changeStatus.
            default:
                break;
        }
    }

}
