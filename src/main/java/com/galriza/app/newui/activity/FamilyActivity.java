/*
 * Shows the logged-in user and their bound family members in a pull-to-refresh grid. The data is
 * fetched from the server when the screen resumes, when the grid is pulled down, or when a child
 * screen returns result code 200. Each successful fetch rebuilds one shared list in a fixed shape:
 * the user at index 0, server members in the middle, and an "add" placeholder last. The adapter
 * chooses rendering and tap behaviour purely by that position. The right title button toggles an
 * edit mode that marks the middle entries selected, revealing a delete icon that asks the server
 * to unbind that member and then drops it locally.
 */
package com.galriza.app.newui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.data.common.model.Family;
import com.galriza.app.moreui.activity.AddMemberActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.ToastUtils;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述：“我家”页面
 * 
 */
public class FamilyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private TextView mTitleView;
	private TextView mRightView;
	private PullToRefreshGridView mGridView;
	private FamilyAdapter mAdapter;
	/**
	 * Edit-mode flag, flipped by the right title button and copied into every member parsed from a
	 * later fetch, so refreshing while editing keeps the delete icons shown.
	 */
	private boolean isEdit = false;
	public static final boolean isRefresh = false;
	private SharedPreferences spf;
	/**
	 * Backing list for the adapter; positions matter because getView, the tap handlers and onClick
	 * treat index 0 and size()-1 specially, so members must stay between them.
	 */
	private LinkedList<Family> mFamilyList = new LinkedList<Family>();
	private DisplayImageOptions options;
	/**
	 * Loading dialog for family fetches, created on the first request and re-shown by later ones.
	 */
	private Dialog mFamilyDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Options used by loadImage: empty URIs show the launcher icon, results are cached in
		// memory and on disc, and images fade in over 100 ms.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).cacheInMemory(true).cacheOnDisc(true).displayer(
				new FadeInBitmapDisplayer(100)).build();
		setContentView(R.layout.fragment_family_layout);
		// Order matters: initViews finds the views that initEvents and initDatas use, and
		// initDatas creates the adapter and preference store before onResume's first fetch reads
		// spf.
		initViews();
		initEvents();
		initDatas();
	}

	private void initViews()
	{
		mTitleView = (TextView) findViewById(R.id.tv_title);
		mRightView = (TextView) findViewById(R.id.iv_right);
		mGridView = (PullToRefreshGridView) findViewById(R.id.family_gridview);
		mGridView.setOnRefreshListener(refreshListener);
		findViewById(R.id.btn_back).setOnClickListener(this);
	}

	private void initDatas()
	{
		mAdapter = new FamilyAdapter();
		mGridView.setAdapter(mAdapter);
		mTitleView.setText("我家");
		mRightView.setText("编辑");
		// The "auth" value from these preferences is sent with every family list request.
		spf = getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Runs on each return to the screen, so changes made in other activities appear; a missing
		// auth value is sent as an empty string.
		HttpRequestAPI.familyList(spf.getString("auth", ""), mHandler);
	}

	/**
	 * Builds the logged-in user's entry from the app's login record, storing gender as text that
	 * getView parses back. Its selected flag comes from the optional "isAlert" extra and, at index
	 * 0, controls a dot icon rather than deletion.
	 */
	protected void initHead()
	{
		Family _my = new Family();
		_my.setName(InWatchApp.app.getLoginUser().realname);
		_my.setAvatar(InWatchApp.app.getLoginUser().userPhoto);
		_my.setGender(InWatchApp.app.getLoginUser().gender + "");
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("isAlert"))
		{
			_my.setSelected(getIntent().getExtras().getBoolean("isAlert"));
		}
		// addFirst keeps the user at index 0; onSuccess calls this right after clearing the list.
		mFamilyList.addFirst(_my);
	}
	
	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler()
	{
		@Override
		public void onStart()
		{
			// Creates the non-closable loading dialog once and re-shows it on each later request.
			if (mFamilyDialog == null)
			{
				mFamilyDialog = ToastUtils.showToastDialogNoClose(FamilyActivity.this,"正在加载...", 1, true);
			}
			else
			{
				mFamilyDialog.show();
			}

		}

		@Override
		public void onSuccess(JSONObject response)
		{
			 
			if (mFamilyDialog != null)
			{
				mFamilyDialog.dismiss();
			}
			// The list is rebuilt from scratch on each success, so local removals and selections
			// are replaced by the server's state.
			mFamilyList.clear();
			initHead();
			mGridView.onRefreshComplete();
			try
			{
				// A missing "status" key throws JSONException into the catch; any status other
				// than "ok" leaves just the user entry plus the add placeholder.
				if (response != null && response.getString("status").equals("ok"))
				{
					JSONObject data = response.getJSONObject("data");
					// Only a real JSON array is read; an absent or non-array "myFamily" gives no
					// members but still gets the add placeholder through handResponse.
					if (data.has("myFamily") && data.get("myFamily") instanceof JSONArray)
					{
						JSONArray mFamily = data.getJSONArray("myFamily");
						for (int i = 0; i < mFamily.length(); i++)
						{
							JSONObject object = mFamily.getJSONObject(i);
							Family family = new Family();
							family.setId(object.getString("user_id"));
							// is_child is compared as the string "1"; only children read "birth",
							// which must then exist or getString throws.
							if (object.has("is_child") && object.getString("is_child").equals("1"))
							{
								family.setChild(true);
								family.setBirth(object.getString("birth"));
							}
							else
							{
								family.setChild(false);
							}
							if (object.has("realname"))
								family.setName(object.getString("realname"));
							if (object.has("avatar"))
								family.setAvatar(object.getString("avatar"));
							if (object.has("gender"))
								family.setGender(object.getString("gender"));
							// Members take the current edit state, e.g. refreshing while editing
							// shows delete icons on all of them at once.
							family.setSelected(isEdit);
							mFamilyList.add(family);
						}
					}
					handResponse();
				}
				else
				{
					initBoot();
					mAdapter.notifyDataSetChanged();

				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			// On network failure the previous list stays untouched; only the refresh spinner and
			// dialog are cleared.
			mGridView.onRefreshComplete();
			if (mFamilyDialog != null)
			{
				mFamilyDialog.dismiss();
			}
		}

	};

	private PullToRefreshBase.OnRefreshListener2<GridView> refreshListener = new PullToRefreshBase.OnRefreshListener2<GridView>()
	{

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView)
		{
			// Pull-down reuses the same request and handler as onResume; pull-up does nothing.
			HttpRequestAPI.familyList(spf.getString("auth", ""), mHandler);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView)
		{

		}
	};

	private void handResponse()
	{
		initBoot();
		mAdapter.notifyDataSetChanged();

	}

	/**
	 * Appends the add tile last; it carries no id, which is why the edit loop and the delete guard
	 * stop before size()-1.
	 */
	private void initBoot()
	{
		Family _add = new Family();
		_add.setName("添加家人");
		mFamilyList.addLast(_add);
	}

	private void initEvents()
	{
		mRightView.setOnClickListener(this);
	}

	private class FamilyAdapter extends BaseAdapter 
	{
		private Dialog mDelDialog;

		@Override
		public int getCount()
		{
			return mFamilyList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mFamilyList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int postion, View convertView, ViewGroup parent)
		{

			ViewHolder holder;
			// Rendering below depends on postion alone: 0 is the user, size()-1 is the add tile,
			// anything else is a member.
			final Family family = mFamilyList.get(postion);
			if (convertView == null)
			{
				holder = new ViewHolder();
				
				convertView = LayoutInflater.from(FamilyActivity.this).inflate(R.layout.listitem_family_layout, parent,false);
				holder.mPhotoView = (ImageView) convertView.findViewById(R.id.my_pic);
				holder.mNameView = (TextView) convertView.findViewById(R.id.name);
				holder.mIconView = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mNameView.setText(family.getName());
			if (postion == 0)
			{
				// The text "null" counts as no avatar, the same as empty; the user's gender is
				// parsed without an empty check, with 1 choosing the male default.
				if (TextUtils.isEmpty(family.getAvatar()) || family.getAvatar().equals("null"))
				{
					holder.mPhotoView.setImageResource(Integer.valueOf(family.getGender()) == 1 ? R.drawable.petient_default_man_photo
							: R.drawable.patient_default_women_photo);
				}
				else
				{
					loadImage(holder.mPhotoView, family.getAvatar(), false, Integer.valueOf(family.getGender()));
				}
				holder.mIconView.setImageResource(R.drawable.dot);
				// For the user, the icon is a dot shown when the isAlert extra was true; tapping
				// it does nothing.
				holder.mIconView.setVisibility(family.isSelected() ? View.VISIBLE : View.GONE);
			}
			else if (postion == mFamilyList.size() - 1)
			{
				holder.mPhotoView.setImageResource(R.drawable.case_add_normal);
				holder.mIconView.setVisibility(View.GONE);
			}
			else
			{
				// Members default to gender 1, giving the male or boy images, when their gender
				// text is empty; any other number picks the female or girl images.
				int gender = 1;
				if (!StringUtils.isEmpty(family.getGender()))
				{
					gender = Integer.valueOf(family.getGender());
				}
				String avator = family.getAvatar();
				if (family.isChild())
				{
					if (TextUtils.isEmpty(avator) || avator.equals("null"))
					{
						holder.mPhotoView.setImageResource(gender == 1 ? R.drawable.child_default_boy : R.drawable.child_default_girl);
					}
					else
					{
						loadImage(holder.mPhotoView, avator, true, gender);
					}
				}
				else
				{
					if (StringUtils.isEmpty(avator) || avator.equals("null"))
					{
						holder.mPhotoView.setImageResource(gender == 1 ? R.drawable.petient_default_man_photo
								: R.drawable.patient_default_women_photo);
					}
					else
					{
						loadImage(holder.mPhotoView, avator, false, gender);
					}
				}
				// A selected member is in edit mode, so its icon becomes the delete button.
				if (family.isSelected())
				{
					holder.mIconView.setVisibility(View.VISIBLE);
					holder.mIconView.setImageResource(R.drawable.icon_delete);
				}
				else
				{
					holder.mIconView.setVisibility(View.GONE);
				}
			}
			// Photo taps open the user's personal info page (content type 1), the add-member
			// screen with request code 100, a child's edit screen with the Family passed as an
			// extra, or an adult's record page (content type 6) addressed by patient_id.
			holder.mPhotoView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if (postion == 0)
					{
						Intent in = new Intent(FamilyActivity.this, FuruiWebActivity.class);
						in.putExtra("contentType", 1);
						in.putExtra("loadURL", HttpManager.host + "/patient/NcdList");
						in.putExtra("title", "个人信息");
						startActivity(in);
					}
					else if (postion == mFamilyList.size() - 1)
					{
						Intent intent = new Intent(FamilyActivity.this, AddMemberActivity.class);
						startActivityForResult(intent, 100);
					}
					else
					{
						if (family.isChild())
						{
							Intent intent2 = new Intent(FamilyActivity.this, EditChildActivity.class);
							intent2.putExtra("child", family);
							startActivity(intent2);
						}
						else
						{
							String url = "/patient/AssosiateUser/?patient_id=" + family.getId();
							Intent intent2 = new Intent(FamilyActivity.this, FuruiWebActivity.class);
							intent2.putExtra("contentType", 6);
							intent2.putExtra("loadURL", HttpManager.host + url);
							intent2.putExtra("title", "档案信息");
							startActivity(intent2);
						}

					}
				}
			});
			holder.mIconView.setOnClickListener(new View.OnClickListener()
			{

				public void onClick(View v)
				{
					// neither the user's own entry nor the "add" entry can be unbound
					if (postion == 0 || postion == mFamilyList.size() - 1)
					{
						return;
					}
					// Unbinds by member id with the stored auth; since the icon is visible only
					// for selected members, this runs only in edit mode.
					HttpRequestAPI.cancelBind(getAuth(), family.getId(), new JsonHttpResponseHandler()
					{
						@Override
						public void onStart()
						{
							if (mDelDialog == null)
							{
								mDelDialog = ToastUtils.showToastDialogNoClose(FamilyActivity.this, "正在解除绑定...",1, true);
							}
							else
							{
								mDelDialog.show();
							}

						}

						@Override
						public void onSuccess(JSONObject response)
						{
							if (mDelDialog != null)
							{
								mDelDialog.dismiss();
							}
							try
							{
								if (response != null && response.getString("status").equals("ok"))
								{
									ToastUtil.showToast(FamilyActivity.this,"解除绑定成功");
									// Finds the member by id rather than by postion, so a fetch
									// that rebuilt the list before the reply still removes the
									// right entry; only the first match is removed.
									for (int i = 0; i < mFamilyList.size(); i++)
									{
										if (family.getId().equals(mFamilyList.get(i).getId()))
										{
											mFamilyList.remove(i);
											break;
										}
									}
									mAdapter.notifyDataSetChanged();
								}
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable error, String content)
						{
							if (mDelDialog != null)
							{
								mDelDialog.dismiss();
							}
							ToastUtil.showToast(FamilyActivity.this,"解除绑定失败，请重试");
						}

					});
				}
			});
			return convertView;
		}

		/**
		 * Shows the avatar through the shared image loader; on failure it falls back to the same
		 * child and gender defaults that getView uses.
		 */
		private void loadImage(ImageView imgView, String _avatar, final boolean isChild, final int gender)
		{
			getImageLoader().displayImage(_avatar, imgView, options, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String s, View view)
				{

				}

				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason)
				{
					if (isChild)
					{
						((ImageView) view).setImageResource(gender == 1 ? R.drawable.child_default_boy : R.drawable.child_default_girl);
					}
					else
					{
						((ImageView) view).setImageResource(gender == 1 ? R.drawable.petient_default_man_photo
								: R.drawable.patient_default_women_photo);
					}
				}

				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap)
				{
					if (bitmap != null)
					{
						// Scales to a square of map_photo_size on each side, then rounds it with a
						// radius of half the width, e.g. a 96 px size gives a 48 px radius. The
						// scaled copy is recycled only when it is a new bitmap, so the loader's
						// own bitmap is left alone.
						Bitmap btm = Bitmap.createScaledBitmap(bitmap, (int) getResources().getDimension(R.dimen.map_photo_size), (int) getResources().getDimension(R.dimen.map_photo_size), false);
						Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth()/2, -1);
						if (btm != bitmap)
							btm.recycle();
						((ImageView) view).setImageBitmap(null);
						((ImageView) view).setImageBitmap(btm1);
					}
				}

				@Override
				public void onLoadingCancelled(String s, View view)
				{

				}
			});
		}

		private class ViewHolder
		{
			TextView	mNameView;
			ImageView	mPhotoView;
			ImageView	mIconView;
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_back:
				finish();
				break;
			case R.id.iv_right:
				mRightView.setClickable(false);
				isEdit = !isEdit;
				// Skips index 0 and the add tile; e.g. with two members the size is 4 and only
				// indices 1 and 2 are toggled.
				for (int i = 1; i < mFamilyList.size() - 1; i++)
				{
					mFamilyList.get(i).setSelected(isEdit);
				}
				if (isEdit)
				{
					mRightView.setText("保存");
				}
				else
				{
					mRightView.setText("编辑");
				}
				mAdapter.notifyDataSetChanged();
				mRightView.setClickable(true);
				break;
			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 triggers a reload; the request code is not checked, so any started
		// activity returning 200 refreshes the list.
		if (resultCode == 200)
		{
			HttpRequestAPI.familyList(spf.getString("auth", ""), mHandler);
		}
	}
	

}
