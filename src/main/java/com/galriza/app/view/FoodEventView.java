/*
 * Renders one food log entry. onFinishInflate caches the child views, and setupView later fills
 * them from an EventLog whose detail is a JSON string. That string holds an energy value, an
 * optional count and an "item" array, and the first three items fill the three name and icon slots
 * in order. setupView relies on onFinishInflate having run first, because every field stays null
 * until then.
 */
package com.galriza.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.network.HttpManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodEventView extends LinearLayout {

	
	/**
	 * Child views looked up by id in onFinishInflate; they are null before inflation completes.
	 */
	private TextView mTimeTextView;
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private TextView name1;
	private TextView name2;
	private TextView name3;
	private TextView unit1;
	private TextView unit2;
	private TextView unit3;
	private TextView tv_shenshuimian;
	
	public FoodEventView(Context context) {
		super(context);
	}
	
	public FoodEventView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public FoodEventView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	
	@Override
	protected void onFinishInflate() {
		mTimeTextView = (TextView)findViewById(R.id.time);
		icon1 = (ImageView)findViewById(R.id.icon1);
		icon2 = (ImageView)findViewById(R.id.icon2);
		icon3 = (ImageView)findViewById(R.id.icon3);
		name1 = (TextView)findViewById(R.id.name1);
		name2 = (TextView)findViewById(R.id.name2);
		name3 = (TextView)findViewById(R.id.name3);
		unit1 = (TextView)findViewById(R.id.unit1);
		unit2 = (TextView)findViewById(R.id.unit2);
		unit3 = (TextView)findViewById(R.id.unit3);
		tv_shenshuimian = (TextView)findViewById(R.id.tv_shenshuimian);
		super.onFinishInflate();
	}
	
	public void setupView(EventLog log) {
		// create_time is in seconds; multiplying by 1000L keeps the product a long, so
		// 1,700,000,000 seconds does not overflow int when turned into milliseconds.
		mTimeTextView.setText(new SimpleDateFormat("HH:mm").format(new Date(log.getCreate_time() * 1000L)));
		try {
			JSONObject js = new JSONObject(log.getDetail());		
			DecimalFormat format = new DecimalFormat("0.#");
			// getInt throws if "energy" is missing, which jumps straight to the catch and leaves
			// every slot below unfilled.
			int energy = js.getInt("energy");
			// count defaults to 1, so a missing or non-numeric "count" shows the plain energy.
			// With energy 95 and count "0.5", 47.5 is truncated to 47 by the int cast.
			float count = 1;
			try{
			 count= Float.parseFloat(js.getString("count"));
			}catch(Exception e){}
			int eneryCount = (int)(energy*count);
			tv_shenshuimian.setText(String.valueOf(eneryCount));
			
			JSONArray array = js.getJSONArray("item");		
			// Items are read by position; an array with fewer than three entries throws at the
			// first missing index, so earlier slots are filled and later ones keep their old
			// content.
			JSONObject json = array.getJSONObject(0);		
			String imgurl=json.getString("img_path");
			// An empty img_path skips loading, so the icon keeps whatever image it already had.
			if (imgurl!=null&&!imgurl.equals("")) {
				imgurl = HttpManager.imgHost + "/" + imgurl;
				ImageLoader.getInstance().displayImage(imgurl, icon1);
			}
			
			name1.setText(json.getString("title"));
			json = array.getJSONObject(1);		
			name2.setText(json.getString("title"));
			String imgurl2=json.getString("img_path");
			if (imgurl2!=null&&!imgurl2.equals("")) {
				imgurl2 = HttpManager.imgHost + "/" + imgurl2;
				ImageLoader.getInstance().displayImage(imgurl2, icon2);
			}
			json = array.getJSONObject(2);		
			
			name3.setText(json.getString("title"));
			String imgurl3=json.getString("img_path");
			if (imgurl3!=null&&!imgurl3.equals("")) {
				imgurl3 = HttpManager.imgHost + "/" + imgurl3;
				ImageLoader.getInstance().displayImage(imgurl3, icon3);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


}
