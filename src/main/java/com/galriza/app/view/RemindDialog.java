/*
 * Non-cancelable reminder dialog built on one layout in two forms. The three-argument constructor
 * shows only a title and text. The four-argument one also shows a drink icon and a millilitre
 * label chosen by matching the icon id against the three icon constants. In both forms only the
 * cancel button stays visible, relabelled "OK", and it closes the dialog. The overridden dismiss
 * broadcasts a "finish" action after closing.
 */
package com.galriza.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.activity.InHealthLeadActivity;

public class RemindDialog extends Dialog{

	/**
	 * Title strings offered to callers; the dialog only displays whatever title it is given.
	 */
	public static final String defined_remind="提醒";
	public static final String drink_remind="饮水提醒";
	public static final String sit_remind="久坐提醒";
	public static final String sleep_remind="睡眠提醒";
	/**
	 * These drawable ids also act as keys: drinkview compares the given icon against them to
	 * choose the millilitre text.
	 */
	public static final int icon250=R.drawable.icon_250ml;
	public static final int icon500=R.drawable.icon_500ml;
	public static final int icon750=R.drawable.icon_750ml;
	private TextView title;
	private TextView text;
	private TextView canc;
	private TextView ok;
	private LinearLayout drinkic;
	private TextView ml;
	private View lin;
	private ImageView ic;
	/**
	 * This constructor sets no content view and wires no buttons.
	 */
	public RemindDialog(Context context) {
		super(context);
	}
	
	public RemindDialog(Context context,String ti,String te) {
		
		super(context,R.style.reminddialog);
		setContentView(R.layout.remind_dialog_layout);
		// Not cancelable, so the back key does not close it; only a button that calls dismiss
		// does.
		setCancelable(false);
		
		otherview(ti,te);
	}
	public RemindDialog(Context context,String ti,String te,int ico) {
		
		super(context,R.style.reminddialog);
		setContentView(R.layout.remind_dialog_layout);
		setCancelable(false);
		
		drinkview(ti,te,ico);
	}
	
	private void drinkview(String ti,String te,int ico){
		title=(TextView) findViewById(R.id.remind_title);
		text=(TextView) findViewById(R.id.remind_text);
		lin=findViewById(R.id.lin);
		ml=(TextView) findViewById(R.id.tv_ml);
		canc=(TextView) findViewById(R.id.bt_cancel);
		ok=(TextView) findViewById(R.id.bt_ok);
		ic=(ImageView) findViewById(R.id.icon_ml);
		title.setText(ti);
		text.setText(te);
		ic.setImageResource(ico);
		ok.setVisibility(View.GONE);
		lin.setVisibility(View.GONE);
		canc.setText("OK");
		// An icon id such as icon500 yields "500ml". An id outside the three constants leaves
		// tv_ml with its layout text while still showing that icon.
		if(ico==icon250){
			ml.setText("250ml");
		}
		else if(ico==icon500){
			ml.setText("500ml");
		}
		else if(ico==icon750){
			ml.setText("750ml");
		}
		canc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemindDialog.this.dismiss();	
			}
		});
		// The ok button was hidden above. If it is clicked, dismiss runs first, so the finish
		// broadcast goes out before InHealthLeadActivity starts.
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemindDialog.this.dismiss();
				Intent intent = new Intent(getContext(),InHealthLeadActivity.class); 
				getContext().startActivity(intent);
			}
		});
		
	}
	private void otherview(String ti,String te){
		drinkic=(LinearLayout) findViewById(R.id.iconml);
		lin=findViewById(R.id.lin);
		canc=(TextView) findViewById(R.id.bt_cancel);
		title=(TextView) findViewById(R.id.remind_title);
		text=(TextView) findViewById(R.id.remind_text);
		ok=(TextView) findViewById(R.id.bt_ok);
		drinkic.setVisibility(View.GONE);
		ok.setVisibility(View.GONE);
		lin.setVisibility(View.GONE);
		canc.setText("OK");
		title.setText(ti);
		text.setText(te);
		canc.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				RemindDialog.this.dismiss();	
			}
		});
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Let listeners know the reminder has been closed
		Intent intent=new Intent();
    	// Every call sends a new broadcast, including a repeated call on a dialog that is already
    	// closed.
    	intent.setAction("finish");
    	intent.putExtra("finish", true);
    	getContext().sendBroadcast(intent);
	}
}
