/*
 * Lets the user choose a height in centimetres on a wheel, then either passes it on to the weight
 * step or sends it to the server. The wheel holds the strings "30" to "220", so an item index is
 * always the height minus 30. Without the "commit" extra, next saves the height locally and starts
 * SelectWeightActivity for a result. A Const.FINISH answer from that screen closes this one with
 * the same result. With the extra, a single button posts the height, and mRespondHandler stores it
 * after an "ok" reply.
 */
package com.galriza.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.model.UserInfo;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.Const;
import com.galriza.app.view.ArrayWheelAdapter;
import com.galriza.app.view.OnWheelChangedListener;
import com.galriza.app.view.WheelView;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectHeightActivity extends BaseActivity {

	private Button btnNext;
	private Context mContext;
	private View parentView, line, btnLayout;
	private ImageView ivIcon;
	private WheelView wheelView;
	private Button btnPre;
	String[] height;
	/**
	 * Holds the height string at the moment of sending. The success handler therefore stores what
	 * was sent, even if the wheel has moved since.
	 */
	private String sentHeight;
	private Button btnCommit;

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == btnPre) {
				setResult(Const.NOT_FINISH);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if (v == btnNext) {

				Intent intent = new Intent(SelectHeightActivity.this, SelectWeightActivity.class);
				// Forwards every extra of this screen, including "sex", to the weight screen.
				intent.putExtras(getIntent().getExtras());
				startActivityForResult(intent, Const.START);
				// Parses the wheel string back to an int; index 145, for example, holds "175".
				InWatchApp.app.getLoginUser().userHeight=Integer.parseInt(height[wheelView.getCurrentItem()]);
				UserInfo.saveUser();
				L.d(height[wheelView.getCurrentItem()]);
				
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}else if (v==btnCommit){
				//提交用户身高信息
				if (NetUtil.isNetworkAvailable(SelectHeightActivity.this)) {
					String auth = SelectHeightActivity.this.getSharedPreferences("user", MODE_PRIVATE).getString("auth", "");
					sentHeight = height[wheelView.getCurrentItem()];
					HttpRequestAPI.update(auth,InWatchApp.app.getLoginUser().userName, InWatchApp.app.getLoginUser().userSex + "", InWatchApp.app.getLoginUser().userBirthday + "", InWatchApp.app.getLoginUser().furuiId+ "",
							InWatchApp.app.getLoginUser().userWeight + "", height[wheelView.getCurrentItem()] + "", "", mRespondHandler);
					
					// A second request whose handler overrides nothing, so only the base handler
					// sees its response.
					HttpRequestAPI.updateHeight(InWatchApp.app.getLoginUser().furuiId+"", height[wheelView.getCurrentItem()], mInwatchHandler);
				}else{
					Toast.makeText(SelectHeightActivity.this, getResources().getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				  }
			}

		}

	};
	JsonHttpResponseHandler mInwatchHandler=new JsonHttpResponseHandler() {
	};
	
	JsonHttpResponseHandler mRespondHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.d(response.toString());
			try {
				if (response.getString("status").equals("ok")) {
					// The height that was sent is stored locally only after the server answers "ok".
					// This branch calls finish without setResult, unlike the age screen.
					InWatchApp.app.getLoginUser().userHeight=Integer.parseInt(sentHeight);
					UserInfo.saveUser();
					Toast.makeText(SelectHeightActivity.this, R.string.modified_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(SelectHeightActivity.this, R.string.modified_fail, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Toast.makeText(SelectHeightActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			L.d(errorResponse.toString());
		}

		@Override
		public void onFailure(Throwable error, String content) {
			Toast.makeText(SelectHeightActivity.this, content, Toast.LENGTH_SHORT).show();
			L.d(content.toString());
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only Const.FINISH from the started screen is passed on; any other result leaves this
		// screen open.
		if (resultCode == Const.FINISH) {
			setResult(Const.FINISH);
			finish();
		}
	}

	protected void onResume() {
		super.onResume();

	}

	protected void onPause() {
		super.onPause();

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectheight);
		btnNext = (Button) findViewById(R.id.btn_next);
		mContext = this;
		parentView = findViewById(R.id.bg);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		wheelView = (WheelView) findViewById(R.id.wv_height);
		btnLayout = findViewById(R.id.layout_btn);
		line = findViewById(R.id.line);
		btnPre = (Button) findViewById(R.id.btn_pre);

		// init height
		// 30~220
		height = new String[191];
		// Fills 191 slots with 30 through 220 inclusive, as j runs 0 to 190 while i runs 30 to
		// 220.
		for (int i = 30, j = 0; i <= 220; i++, j++) {
			height[j] = i + "";
		}

		wheelView.setBackgroundColor(0);
		wheelView.setVisibleItems(5);
		wheelView.setCyclic(false);
		wheelView.setAdapter(new ArrayWheelAdapter<String>(height));

		wheelView.addChangingListener(new OnWheelChangedListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				L.d("old:" + oldValue + " new:" + newValue);
			}
		});

		Intent data = getIntent();
		String sex = data.getStringExtra("sex");
		// The sex extra picks the colour theme and the default wheel position. Any other value, or
		// none, keeps the layout's own look and the wheel's initial item.
		if ("male".equals(sex)) {
			maleMode();
		} else if ("female".equals(sex)) {
			femaleMode();
		}
		// Commit mode themes by the stored userSex instead, treating anything but Const.MALE as
		// female. The stored height is applied after the mode call because both modes reset the
		// wheel to their own default.
		if (data.getBooleanExtra("commit", false)){
			if (InWatchApp.app.getLoginUser().userSex==Const.MALE){
				maleMode();
			}else{
				femaleMode();
			}
			btnCommit=(Button) findViewById(R.id.commit_btn);
			btnCommit.setOnClickListener(onClickListener);
			btnCommit.setVisibility(View.VISIBLE);
			findViewById(R.id.layout_btn).setVisibility(View.GONE);
			
			// Converts centimetres to an index, so a stored 175 selects item 145.
			wheelView.setCurrentItem(InWatchApp.app.getLoginUser().userHeight-30);
		}
		btnPre.setOnClickListener(onClickListener);
		btnNext.setOnClickListener(onClickListener);
	}

	/**
	 * Male styling; preselects index 145, which is 175 cm.
	 */
	public void maleMode() {
		parentView.setBackgroundResource(R.drawable.bg_height_male);
		ivIcon.setImageResource(R.drawable.icon_people_024);

		wheelView.setItemColor(0x4cffffff);
		line.setBackgroundColor(0x4cffffff);

		btnPre.setTextColor(0x4cffffff);
		btnLayout.setBackgroundResource(R.drawable.btn_height_next_male_bg);

		wheelView.setCurrentItem(145);
	}

	/**
	 * Female styling with index 135 preselected, which is 165 cm. Its colours use a higher alpha
	 * than the male theme.
	 */
	public void femaleMode() {
		parentView.setBackgroundResource(R.drawable.bg_height_female);
		ivIcon.setImageResource(R.drawable.icon_people_025);
		wheelView.setItemColor(0x66ffffff);
		line.setBackgroundColor(0x66ffffff);

		btnPre.setTextColor(0x66ffffff);
		btnLayout.setBackgroundResource(R.drawable.btn_height_next_female_bg);

		wheelView.setCurrentItem(135);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Closes without setting a result, so the caller gets the default cancelled result, and
		// unlike btnNext the height is not saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


}
