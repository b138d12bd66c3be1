/*
 * Shows four amount options in a grid, lets the user type a custom amount when the fourth option
 * is selected, and hands the chosen amount and a message back to the calling activity. onCreate
 * binds the views, attaches listeners, then builds the option list. That list is shared by the
 * adapter, the item-click listener and commit, all of which treat index 3 as the custom-amount
 * option. Item clicks keep at most one option selected, update the displayed amount and redraw the
 * grid. commit reads the selected amount, shows a toast if it is "0" or empty, and otherwise
 * returns it with RESULT_OK.
 */
package com.galriza.app.moreui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.data.model.RpBean;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class RpActivity extends BaseActivity {
	private ImageView mBackView;

	private GridView mGridView;

	private EditText mEditAcount;
	private TextView mCommitAcount;

	private View mAcountView;
	private EditText mContextView;

	private TextView mTitleView;

	private List<RpBean> mDataList = new ArrayList<RpBean>();

	private MyAdapter mAdapter = null;

	/**
	 * Copies the typed custom amount into the displayed total, showing "0" when the field is
	 * cleared; it runs on every edit, whichever option is currently selected.
	 */
	private TextWatcher acountWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s.length() == 0) {
				mCommitAcount.setText("0");
			} else {
				mCommitAcount.setText(mEditAcount.getText());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_package_layout);

		// initViews must run first, because initEvents and initDatas dereference the view fields
		// it assigns and would throw NullPointerException on null views.
		initViews();
		initEvents();
		initDatas();
	}

	private void initDatas() {
		mTitleView.setText("打赏医生");
		RpBean rp10 = new RpBean();
		rp10.setId(1);
		rp10.setAcount(10);
		rp10.setDes("打赏10元");
		rp10.setContent("医生辛苦啦，感谢您");

		RpBean rp50 = new RpBean();
		rp50.setId(2);
		rp50.setAcount(50);
		rp50.setDes("打赏50元");
		rp50.setContent("医生辛苦啦，感谢您");

		RpBean rp100 = new RpBean();
		rp100.setId(3);
		rp100.setAcount(100);
		rp100.setDes("打赏100元");
		rp100.setContent("医生辛苦啦，感谢您");

		// An amount of 0 marks the custom option; it must stay fourth in the list, since
		// onItemClick and commit identify it by index 3 rather than by id.
		final RpBean rp_other = new RpBean();
		rp_other.setId(4);
		rp_other.setAcount(0);
		rp_other.setDes("其他金额");
		rp_other.setContent("医生辛苦啦，感谢您");

		mDataList.add(rp10);
		mDataList.add(rp50);
		mDataList.add(rp100);
		mDataList.add(rp_other);

		mAdapter = new MyAdapter();
		mGridView.setAdapter(mAdapter);
	}

	private void initEvents() {
		mGridView.setOnItemClickListener(onItemClick);
		mBackView.setOnClickListener(onClick);
		mEditAcount.addTextChangedListener(acountWatcher);
		findViewById(R.id.btn_commit).setOnClickListener(onClick);
	}

	private void initViews() {
		mBackView = (ImageView) findViewById(R.id.btn_back);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mGridView = (GridView) findViewById(R.id.grid);
		mEditAcount = (EditText) findViewById(R.id.ed_acount);
		mAcountView = findViewById(R.id.acount);
		mContextView = (EditText) findViewById(R.id.context);
		mCommitAcount = (TextView) findViewById(R.id.commit_acount);
	}

	private View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				// Zero is RESULT_CANCELED, so the caller receives no data on back.
				setResult(0);
				finish();
				break;
			case R.id.btn_commit:
				commit();
				break;
			}
		}
	};

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clicking the selected item deselects it, and clicking another item selects it and
			// clears all others. For example, tapping the 50 option twice first shows "50", then
			// falls back to the typed custom text.
			for (int i = 0; i < mDataList.size(); i++) {
				if (i == position) {
					boolean isSelected = true;
					if (mDataList.get(i).isSelected()) {
						isSelected = false;
					}
					mDataList.get(i).setSelected(isSelected);
					if (isSelected) {
						mCommitAcount.setText(mDataList.get(i).getAcount() + "");
					} else {
						mCommitAcount.setText(mEditAcount.getText());
					}
				} else {
					mDataList.get(i).setSelected(false);
				}
			}
			// the fourth item ("other amount") shows the custom amount input
			if (mDataList.get(3).isSelected()) {
				mAcountView.setVisibility(View.VISIBLE);
			} else {
				mAcountView.setVisibility(View.GONE);
			}
			// Redraws the grid so backgrounds match the new selection flags.
			mAdapter.notifyDataSetChanged();
		}
	};

	protected void commit() {
		String acount = "0";
		// If nothing is selected, acount keeps its initial "0" and the toast branch runs.
		for (int i = 0; i < mDataList.size(); i++) {
			RpBean rp = mDataList.get(i);
			if (rp.isSelected()) {
				if (i != 3) {
					acount = rp.getAcount() + "";
				} else {
					acount = mEditAcount.getText().toString();
				}
			}
		}
		// The check compares strings, so only exactly "0" or empty text is refused.
		if (acount.equals("0") || acount.isEmpty()) {
			ToastUtil.showToast(RpActivity.this, "打赏不能小于1元");
		} else {
			// The launching intent is reused as the result data. When the message is blank after
			// trimming, its hint text is sent instead.
			Intent it = getIntent();
			it.putExtra("rewardID", "111");
			it.putExtra("content",
					StringUtils.isEmpty(mContextView.getText().toString()
							.trim()) ? mContextView.getHint().toString()
							: mContextView.getText().toString());
			it.putExtra("price", acount);
			setResult(RESULT_OK, it);
			finish();
		}
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id because the list order is fixed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled rows reuse their tagged ViewHolder and skip inflation and findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(RpActivity.this).inflate(
						R.layout.item_grid_rp_acount_layout, parent, false);
				holder.mAcountView = (TextView) convertView
						.findViewById(R.id.acount);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			RpBean rp = mDataList.get(position);

			holder.mAcountView.setText(rp.getDes());

			// Both branches set the background and text colour, because a recycled row still
			// carries the styling of the item it showed before.
			if (rp.isSelected()) {
				convertView.setBackgroundResource(R.drawable.cyc_b_g_5);
				holder.mAcountView.setTextColor(Color.parseColor("#ffffff"));
			} else {
				convertView.setBackgroundResource(R.drawable.cyc_w_g_5);
				holder.mAcountView.setTextColor(Color.parseColor("#000000"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView mAcountView;
		}

	}
}
