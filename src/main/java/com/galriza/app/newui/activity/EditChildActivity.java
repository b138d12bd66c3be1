/*
 * Edits a child record passed in as the "child" extra: onCreate fills the name, gender radios,
 * birth date and avatar from it, and commit() validates the edits and sends them through
 * HttpRequestAPI.editChild. A new avatar arrives indirectly: the photo chooser leaves a path in
 * the static InWatchApp.headPath, which onResume copies into uploadPath and then clears. While the
 * request runs, a progress dialog is shown. mHandler dismisses it and closes the screen only when
 * the server answers with status "ok".
 */
package com.galriza.app.newui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.PhotoChooseActivity;
import com.galriza.app.data.common.model.Family;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑孩子：姓名、性别、出生日期、头像（从相册选），提交 editChild。
 * 家人列表在 onResume 时重新加载，这里保存后直接关闭。
 */
@SuppressLint("SimpleDateFormat")
public class EditChildActivity extends BaseActivity implements OnClickListener {

	/**
	 * Record being edited; onCreate and initDatas assume the extra is present.
	 */
	private Family mChild;
	private EditText mNameView;
	private TextView mAgeView;
	private ImageView mChildPhotoView;
	/** 1 男孩，2 女孩 */
	private int gender = 1;
	/** yyyy-MM-dd */
	private String mChildBirth;
	/** 新选的头像文件；为空时不上传头像 */
	private String uploadPath;
	private Dialog dialog;
	/**
	 * Parses and formats mChildBirth, so the date picker and the server both work with yyyy-MM-dd.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	private OnDateSetListener onDateSetListener = new OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker dg, int year, int monthOfYear, int dayOfMonth) {
			// c starts at now and only year, month and day are replaced, which is all the format
			// keeps; Calendar months are 0-based like monthOfYear, so the value passes through
			// unchanged.
			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth);
			mChildBirth = sdf.format(c.getTime());
			mAgeView.setText(mChildBirth);
		}
	};

	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			// dialog is created in commit() before the request starts, so it is set by the time
			// either callback runs.
			dialog.dismiss();
			try {
				// A missing "status" or "message" key throws JSONException and ends in the generic
				// failure toast below.
				if (response.getString("status").equals("ok")) {
					ToastUtil.showToast(EditChildActivity.this, "修改成功！");
					finish();
				} else {
					ToastUtil.showToast(EditChildActivity.this, "修改失败！" + response.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(EditChildActivity.this, "修改失败！");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			dialog.dismiss();
			ToastUtil.showToast(EditChildActivity.this, "修改失败！");
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_child_layout);
		mChild = (Family) getIntent().getSerializableExtra("child");
		initViews();
		initDatas();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从相册选好（裁剪后）的头像
		if (!InWatchApp.headPath.equals("")) {
			getImageLoader().displayImage("file://" + InWatchApp.headPath, mChildPhotoView);
			// Copying the path and then resetting it to empty makes each chosen photo apply once,
			// even when onResume runs again.
			uploadPath = InWatchApp.headPath;
			InWatchApp.headPath = "";
		}
	}

	private void initViews() {
		((TextView) findViewById(R.id.tv_title)).setText("编辑孩子");
		mNameView = (EditText) findViewById(R.id.name);
		mAgeView = (TextView) findViewById(R.id.age);
		mChildPhotoView = (ImageView) findViewById(R.id.add_head_photo);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.commit_btn).setOnClickListener(this);
		findViewById(R.id.ly_mail).setOnClickListener(this);
		findViewById(R.id.ly_fmail).setOnClickListener(this);
		mAgeView.setOnClickListener(this);
		mChildPhotoView.setOnClickListener(this);
	}

	private void initDatas() {
		mNameView.setText(mChild.getName());
		// An empty gender keeps the default 1, a boy.
		if (!StringUtils.isEmpty(mChild.getGender())) {
			gender = Integer.valueOf(mChild.getGender());
		}
		setGender(gender);
		mChildBirth = mChild.getBirth();
		mAgeView.setText(mChildBirth);
		String avatar = mChild.getAvatar();
		// The literal string "null" is treated like no avatar, so a default picture matching the
		// gender is shown instead.
		if (TextUtils.isEmpty(avatar) || avatar.equals("null")) {
			mChildPhotoView.setImageResource(gender == 1 ? R.drawable.child_default_boy : R.drawable.child_default_girl);
		} else {
			getImageLoader().displayImage(avatar, mChildPhotoView);
		}
	}

	/**
	 * Any value other than 1 or 2 leaves both radio images unselected.
	 */
	private void setGender(int g) {
		gender = g;
		((ImageView) findViewById(R.id.imgMail)).setImageResource(g == 1 ? R.drawable.drawable_radio_selected
				: R.drawable.drawable_radio_normal);
		((ImageView) findViewById(R.id.img_fmail)).setImageResource(g == 2 ? R.drawable.drawable_radio_selected
				: R.drawable.drawable_radio_normal);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.add_head_photo:
			// The chooser's pick reaches this screen through InWatchApp.headPath, which onResume
			// reads.
			startActivityForResult(new Intent(this, PhotoChooseActivity.class), 100);
			break;
		case R.id.ly_mail:
			setGender(1);
			break;
		case R.id.ly_fmail:
			setGender(2);
			break;
		case R.id.age:
			// 从当前的出生日期开始选
			Calendar c = Calendar.getInstance();
			// If the stored birth date fails to parse, the picker opens at today's date.
			if (!StringUtils.isEmpty(mChildBirth)) {
				try {
					c.setTime(sdf.parse(mChildBirth));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			new DatePickerDialog(this, onDateSetListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH)).show();
			break;
		case R.id.commit_btn:
			commit();
			break;
		}
	}

	private void commit() {
		String name = mNameView.getText().toString().trim();
		// Checks stop at the first failure, so no request is sent until both the name and the
		// birth date are set.
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(this, "请输入孩子的姓名");
		} else if (StringUtils.isEmpty(mChildBirth)) {
			ToastUtil.showToast(this, "请选择孩子的出生日期");
		} else {
			dialog = ToastUtils.showToastDialogNoClose(this, "正在保存...", 1, true);
			// gender is sent as its number string, "1" or "2".
			HttpRequestAPI.editChild(getAuth(), String.valueOf(gender), name, mChildBirth, uploadPath, mHandler);
		}
	}
}
