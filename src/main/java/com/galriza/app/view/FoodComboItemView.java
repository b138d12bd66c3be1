/*
 * Shows one food entry from a JSON object as a row with a name, a count, a unit and an image, and
 * opens a titled dialog when the image is tapped. The child views are looked up in
 * onFinishInflate, so the layout must hold those ids and setupView can only run after inflation
 * has finished.
 */
package com.galriza.app.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodComboItemView extends RelativeLayout {

	private TextView mNameTextView;
	private TextView mCountTextView;
	private TextView munitTextView;
	private ImageView mIconImageView;

	public FoodComboItemView(Context context) {
		super(context);
	}

	public FoodComboItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FoodComboItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onFinishInflate() {
		mNameTextView = (TextView) findViewById(R.id.tv_food_1);
		mCountTextView = (TextView) findViewById(R.id.tv_food1_num);
		munitTextView = (TextView) findViewById(R.id.textView2);
		mIconImageView = (ImageView) findViewById(R.id.iv_food_1);
		// detailListener is set by a field initializer, so it already exists when inflation
		// finishes and can be attached here.
		mIconImageView.setOnClickListener(detailListener);

		super.onFinishInflate();
	}

	private OnClickListener detailListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			new AlertDialog.Builder(getContext())
			.setTitle("食物详情")
			.show();
		}
	};

	public void setupView(JSONObject foodJson) {

		// A missing key throws JSONException, which is only printed; fields set before it keep
		// their new text and the later ones keep their old text.
		try {
			mNameTextView.setText(foodJson.getString("food_name"));
			// The count is parsed as a float and cast to int, which drops the fraction toward
			// zero, so "2.7" shows as 2.
			mCountTextView.setText(""+(int)Float.parseFloat(foodJson.getString("food_count")));
			munitTextView.setText(foodJson.getString("energy_unit"));

			ImageLoader.getInstance().displayImage(
					foodJson.getString("food_image"), mIconImageView);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
