/*
 * Shows a grid of family members passed in by the launching intent, lets the user unbind one after
 * a confirmation dialog, and opens an add-member screen. onCreate builds the avatar options, then
 * looks up views, wires listeners and loads data, in that order. The adapter reads mFamilyList
 * directly. A confirmed delete calls cancelBind, records the member's id in currentNcdId and
 * forwards the reply to mResponseHandler, which removes that entry and refreshes the grid. When
 * the add screen returns result 200, this screen passes it on and closes.
 */
package com.galriza.app.moreui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.data.common.model.Family;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFamilyActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Avatar display options: an empty URI shows the default man photo, images are cached in
	 * memory and on disc, and they fade in over 100 ms.
	 */
	private DisplayImageOptions options;
	private TextView mTitleView;
	private GridView mListView;
	private TextView mAddView;
	private CaseListAdapter mAdapter;
	/**
	 * Backing list shared by the adapter and mResponseHandler. It is filled once in initDatas, and
	 * entries are only ever removed after a successful unbind.
	 */
	private List<Family> mFamilyList = new ArrayList<Family>();
	/**
	 * Read from the "user" preferences under "auth", or an empty string when absent. It is sent
	 * with every unbind request.
	 */
	private String auth;
	/**
	 * Stays null until the first unbind reply arrives, and is always assigned just before
	 * mResponseHandler runs.
	 */
	private String currentNcdId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_family_layout);
		
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.petient_default_man_photo)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new FadeInBitmapDisplayer(100))
		.build();
		
		// initDatas sets the title and attaches the adapter, so initViews must have found those
		// views first.
		initViews();
		initEvents();
		initDatas();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mAddView = (TextView) findViewById(R.id.add_case);
		mListView = (GridView) findViewById(R.id.listview);
	}

	private void initDatas() {
		// The intent must carry a serializable List<Family> under "family". Its entries are copied
		// into mFamilyList, so removals here act on this screen's own list object.
		List<Family> _list = (List<Family>) getIntent().getExtras().getSerializable("family");
		mFamilyList.addAll(_list);
		SharedPreferences sp = EditFamilyActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
		auth = sp.getString("auth", "");
		mTitleView.setText("编辑家人");
		mAdapter = new CaseListAdapter();
		// A fully transparent selector, so tapping a cell shows no highlight.
		mListView.setSelector(new ColorDrawable(0));
		mListView.setAdapter(mAdapter);
	}

	private void initEvents() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		mAddView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_case:
			Intent _intent = new Intent(EditFamilyActivity.this,AddMemberActivity.class);
			// Request code 100 is not checked when the result comes back.
			startActivityForResult(_intent, 100);
			break;
		case R.id.btn_back:
			EditFamilyActivity.this.finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code matters. Any other result, such as pressing back on the add screen,
		// leaves this screen open with the list unchanged.
		if(resultCode == 200){
			setResult(200);
			finish();
		}
	}

	/**
	 * Renders each Family in mFamilyList as one grid cell. The item id is simply the position.
	 */
	private class CaseListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return mFamilyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mFamilyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Copied into a final local so the delete listener can use it. The member at this
			// index is looked up again when the dialog is confirmed.
			final int postion = position;
			ViewHolder holder = null;
			// Inflates a cell only when there is no recycled view. Otherwise it reuses the
			// ViewHolder stored in the view's tag.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(EditFamilyActivity.this).inflate(R.layout.list_edit_family_item_layout, parent, false);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.del_icon = (ImageView) convertView.findViewById(R.id.del);
				holder.headIcon = (ImageView) convertView.findViewById(R.id.head);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty or null name shows a fixed placeholder text instead.
			if(!TextUtils.isEmpty(mFamilyList.get(position).getName())){
				holder.name.setText(mFamilyList.get(position).getName());
			}else{
				holder.name.setText("未填写姓名");
			}
			// The listener is replaced on every bind, so a recycled cell always deletes the
			// position it currently shows.
			holder.del_icon.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(EditFamilyActivity.this).setTitle(
							getResources().getString(R.string.app_name)).setMessage("确定将"
								+ mFamilyList.get(postion).getName() + "从家人列表中移除吗？").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									// The response handler matches on this field when the reply
									// arrives. Each request sets it to its own id before the
									// shared handler runs.
									final String ncdId = mFamilyList.get(postion).getId();
									HttpRequestAPI.cancelBind(auth, ncdId, new JsonHttpResponseHandler() {
										@Override
										public void onSuccess(JSONObject response) {
											currentNcdId = ncdId;
											mResponseHandler.onSuccess(response);
										}
									});
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			});
			String avatar = mFamilyList.get(position).getAvatar();
			final String gender = mFamilyList.get(position).getGender();
			final boolean isChild = mFamilyList.get(position).isChild();
    		// An avatar equal to the literal text "null" is treated like an empty one and goes
    		// straight to the gender defaults.
    		if(!TextUtils.isEmpty(avatar) && !avatar.equals("null")){
    			getImageLoader().displayImage(avatar, holder.headIcon, options, new ImageLoadingListener() {
    				
    				@Override
    				public void onLoadingStarted(String imageUri, View view) {
    				}
    				
    				@Override
    				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    					// Picks a default picture from gender and the child flag. Empty gender
    					// gives the man photo. Gender "1" gives the boy picture for a child and
    					// the man photo otherwise. Any other value gives the girl or woman
    					// picture; for example, gender "2" with isChild true shows
    					// child_default_girl.
    					if(view != null){
    						if(StringUtils.isEmpty(gender)){
    							((ImageView)view).setImageResource(R.drawable.petient_default_man_photo);
        					}else{
        						if(gender.equals("1")){
        							if(isChild){
        								((ImageView)view).setImageResource(R.drawable.child_default_boy);
        							}else{
        								((ImageView)view).setImageResource(R.drawable.petient_default_man_photo);
        							}
        						}else{
        							if(isChild){
        								((ImageView)view).setImageResource(R.drawable.child_default_girl);
        							}else{
        								((ImageView)view).setImageResource(R.drawable.patient_default_women_photo);
        							}
        						}
        					}
    					}
    				}
    				
    				@Override
    				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
    					if(view != null && loadedImage != null){
    						// Scales to a square of img_size_72 on both sides, then rounds it with
    						// a radius of half the width. For example, at 72 px the radius is 36.
    						Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int)getResources().getDimension(R.dimen.img_size_72), (int)getResources().getDimension(R.dimen.img_size_72), false);
            				Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth()/2,-1);
            				// The scaled copy, when it is a new bitmap, is released once the
            				// rounded bitmap has been made from it.
            				if(btm != loadedImage){
            					btm.recycle();
            				}
            				((ImageView) view).setImageBitmap(null);
            				((ImageView) view).setImageBitmap(btm1);
    					}
    				}
    				
    				// A cancelled load falls back with the same gender and child rules as a failed
    				// one.
    				@Override
    				public void onLoadingCancelled(String imageUri, View view) {
    					if(view != null){
    						if(StringUtils.isEmpty(gender)){
    							((ImageView)view).setImageResource(R.drawable.petient_default_man_photo);
        					}else{
        						if(gender.equals("1")){
        							if(isChild){
        								((ImageView)view).setImageResource(R.drawable.child_default_boy);
        							}else{
        								((ImageView)view).setImageResource(R.drawable.petient_default_man_photo);
        							}
        						}else{
        							if(isChild){
        								((ImageView)view).setImageResource(R.drawable.child_default_girl);
        							}else{
        								((ImageView)view).setImageResource(R.drawable.patient_default_women_photo);
        							}
        						}
        					}
    					}
    				}
    			});
    		}else{
    			// With no usable avatar, the same default-picture rules are applied directly to
    			// the holder's head view.
    			if(StringUtils.isEmpty(gender)){
    				holder.headIcon.setImageResource(R.drawable.petient_default_man_photo);
    			}else{
    				if(gender.equals("1")){
    					if(isChild){
    						holder.headIcon.setImageResource(R.drawable.child_default_boy);
    					}else{
    						holder.headIcon.setImageResource(R.drawable.petient_default_man_photo);
    					}
    				}else{
    					if(isChild){
    						holder.headIcon.setImageResource(R.drawable.child_default_girl);
    					}else{
    						holder.headIcon.setImageResource(R.drawable.patient_default_women_photo);
    					}
    				}
    			}
    		}
			return convertView;
		}
		
		/**
		 * Caches the three child views of a cell through the view tag, so recycled cells skip
		 * findViewById.
		 */
		private class ViewHolder {
			TextView name;
			ImageView del_icon;
			ImageView headIcon;
		}
	}
	
	/**
	 * Shared handler for unbind replies. It acts only when "status" is "ok": it shows a toast,
	 * removes the member whose id equals currentNcdId, and refreshes the grid. A null response or
	 * any other status does nothing. A reply without "status" throws a JSONException, which is
	 * caught and printed.
	 */
	private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
		
		@SuppressLint("NewApi")
		@Override
		public void onSuccess(JSONObject response) {
			try {
				if(response != null && response.getString("status").equals("ok")){
					ToastUtil.showToast(EditFamilyActivity.this, "解除绑定成功");
					// Only the first matching id is removed. If none matches, the list is
					// unchanged but the grid is still refreshed.
					for(int i = 0 ;i<mFamilyList.size();i++){
						if(currentNcdId.equals(mFamilyList.get(i).getId())){
							mFamilyList.remove(i);
							break;
						}
					}
					mAdapter.notifyDataSetChanged();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
}
