/*
 * Shows one food suggestion: onFinishInflate finds the title and content text views, and setupView
 * copies the suggestion's name and content into them.
 */
package com.galriza.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.data.common.model.FoodSuggestion;

public class FoodSuggestionView extends RelativeLayout {

	private TextView mTitleTextVIew;
	private TextView mContentTextView;
	
	public FoodSuggestionView(Context context) {
		super(context);
	}
	
	public FoodSuggestionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FoodSuggestionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	@Override
	protected void onFinishInflate() {
		mTitleTextVIew = (TextView)findViewById(R.id.title);
		mContentTextView = (TextView)findViewById(R.id.tv_jianyi);
		super.onFinishInflate();
	}
	
	/**
	 * Call only after inflation, with a non-null suggestion; both getters' results go straight
	 * into the text views.
	 */
	public void setupView(FoodSuggestion suggestion) {
		mTitleTextVIew.setText(suggestion.getName());
		mContentTextView.setText(suggestion.getContent());
	}


}
