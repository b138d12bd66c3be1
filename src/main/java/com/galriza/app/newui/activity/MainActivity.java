package com.galriza.app.newui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.activity.AloneDoctorActivity;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.common.model.Advertisment;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.data.model.Article;
import com.galriza.app.data.user.UserDao;
import com.galriza.app.data.user.model.User;
import com.galriza.app.moreui.activity.SymptomActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DateUtils;
import com.galriza.app.utils.RongIMUtils;
import com.galriza.app.utils.RpProvider;
import com.galriza.app.utils.StringUtils;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.ListViewForScrollView;
import com.galriza.app.widget.BaseSliderView;
import com.galriza.app.widget.DefaultSliderView;
import com.galriza.app.widget.InfiniteIndicatorLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.JsonUtil;
import com.gartenix.lib.util.ValueStorage;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener, BaseSliderView.OnSliderClickListener {
    private DisplayImageOptions options;
    
    private ImageView mNewCaseAlert;
    private ImageView mNewWenAlert;
    private ImageView mNewCustomAlert;
    private ImageView mHeadView;
    private TextView mNameView;
    private ImageView mTips;
	private Dialog dialog;
	private SharedPreferences spf;
	private TextView mMsgIcon;
	private TextView mChatNumber;
	private ImageView mMyDoctorPhoto;
	private TextView mMyDoctorName;

	private ListViewForScrollView mArticleView;
	private KnownageAdapter mKnownageAdapter;
	private InfiniteIndicatorLayout mDefaultIndicator;
	
	//jpush
	public static final String MESSAGE_RECEIVED_ACTION = "com.galriza.app.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";
    
    public static boolean isForeground = false;
    
    private MessageReceiver mMessageReceiver;
	private int[] showTipArr = null;
	private int[] tipArr = {R.drawable.tip_1,R.drawable.tip_2,R.drawable.tip_3,R.drawable.tip_4,R.drawable.tip_5,R.drawable.tip_6};
	private int[] tipArr2 = {R.drawable.tip_1,R.drawable.tip_2,R.drawable.tip_3,R.drawable.tip_4,R.drawable.tip_5};
	private int[] tipArr3 = {R.drawable.tip_6};
	
	private int postion = 0;
	
	public static Handler mMainHandler;
	public static final int ON_RECIEVE_MESSAGE = 22;// 未读消息
	private List<Article> mArticleList = new ArrayList<Article>();

	@SuppressLint("HandlerLeak")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3_layout);

        options = new DisplayImageOptions.Builder()
        .showImageForEmptyUri(R.drawable.ic_launcher)
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .displayer(new FadeInBitmapDisplayer(100))
        .build();

        initViews();
        initEvents();
        initDatas();
        initArticle();
		initSimpleImage();
		
		mMainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ON_RECIEVE_MESSAGE:// 未读消息
					int _custom = RongIMUtils.getInstance(MainActivity.this).getUnReadCustomMsg();
					if (_custom > 0) {
						mNewCustomAlert.setVisibility(View.VISIBLE);
					} else {
						mNewCustomAlert.setVisibility(View.GONE);
					}
					
					int _count = RongIMUtils.getInstance(MainActivity.this).getUnReadMsg();
					if (_count > 0) {
						mChatNumber.setVisibility(View.VISIBLE);
						mChatNumber.setText(_count + "");
					} else {
						mChatNumber.setVisibility(View.GONE);
					}

					break;
				}
			}
		};
		
		uploadLog();
		initPush();
    }
	
	private void uploadLog(){
		String time = DateUtils.getCurrentTimeForString("yyyy-MM-dd");
		if(!ValueStorage.getString("login_time", "").equals(time)){
			ValueStorage.put("login_time", time);
			HttpRequestAPI.uploadLog(getAuth(), new JsonHttpResponseHandler());
		}
	}
	
	private void initPush() {
		//恢复推送
		JPushInterface.resumePush(this);
		HttpRequestAPI.uploadPushParams(InWatchApp.app.getLoginUser().furuiId + "", JPushInterface.getRegistrationID(getApplicationContext()), null);
		registerMessageReceiver();
	}

	private void initArticle() {
		mKnownageAdapter = new KnownageAdapter();
		mArticleView = (ListViewForScrollView) this.findViewById(R.id.artical);
		mArticleView.setAdapter(mKnownageAdapter);
		mArticleView.setOnItemClickListener(mArticleItemClickListener);
	}

	private AdapterView.OnItemClickListener mArticleItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			Intent intent = new Intent(MainActivity.this , FuruiWebActivity.class);
			intent.putExtra("contentType", 1);
			intent.putExtra("loadURL", HttpManager.host +"/index.php/article/view/id/"+mArticleList.get(position).getId());
			intent.putExtra("title", mArticleList.get(position).getTitle());
			startActivity(intent);
		}
    };
    
    private void initViews(){
    	mNewCaseAlert = (ImageView)findViewById(R.id.new_case);
    	mNewWenAlert = (ImageView)findViewById(R.id.new_wen);
    	mNewCustomAlert = (ImageView)findViewById(R.id.new_custom_msg);
    	mHeadView = (ImageView)findViewById(R.id.headimg);
    	mNameView = (TextView)findViewById(R.id.name);
    	mMsgIcon = (TextView)findViewById(R.id.msg_icon);
    	mMyDoctorPhoto = (ImageView)findViewById(R.id.icon5);
    	mMyDoctorName = (TextView)findViewById(R.id.my_doctor);
    	mChatNumber = (TextView)findViewById(R.id.chat_msg_number);
    	mTips = (ImageView)findViewById(R.id.tips);
    	mDefaultIndicator = (InfiniteIndicatorLayout) findViewById(R.id.indicator_default_circle);
    }
    
    private void initSimpleImage(){
    	int isShow = ValueStorage.getInt("is_need_show_image", 1);
    	if(isShow==1){
    		mTips.setVisibility(View.VISIBLE);
    		if(StringUtils.isEmpty(InWatchApp.app.getLoginUser().ncdCaseStr) || InWatchApp.app.getLoginUser().ncdCaseStr.equals("[]")){
	    		ValueStorage.put("is_need_show_image", 2);
	    		showTipArr = tipArr2;
	    	}else{
	    		ValueStorage.put("is_need_show_image", 3);
	    		showTipArr = tipArr;
	    	}
    		mTips.setOnClickListener(this);
    	}else if(isShow==2){
    		if(!StringUtils.isEmpty(InWatchApp.app.getLoginUser().ncdCaseStr) && !InWatchApp.app.getLoginUser().ncdCaseStr.equals("[]")){
    			mTips.setVisibility(View.VISIBLE);
    			ValueStorage.put("is_need_show_image", 3);
    			showTipArr = tipArr3;
        		mTips.setOnClickListener(this);
    		}
    	}
    }
    
    private void initEvents(){
    	this.findViewById(R.id.rl_case).setOnClickListener(this);
    	this.findViewById(R.id.rl_ask).setOnClickListener(this);
    	this.findViewById(R.id.study).setOnClickListener(this);
    	this.findViewById(R.id.rl_home).setOnClickListener(this);
    	this.findViewById(R.id.rl_chat).setOnClickListener(this);
    	this.findViewById(R.id.rl_msg).setOnClickListener(this);
    	this.findViewById(R.id.ncd_icon).setOnClickListener(this);
    	this.mHeadView.setOnClickListener(this);
    }
    
    private void initDatas(){
    	spf = getSharedPreferences("user", MODE_PRIVATE);
    	HttpRequestAPI.getAdvertisment(spf.getString("auth", ""), "1", new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(JSONObject response) {
				super.onSuccess(response);
				if(response != null){
					try {
						if(response.getString("status").equals("ok")){
							List<Advertisment> _list = JsonUtil.convertToObjList(response.getString("data"),Advertisment.class);
							initAdvertisment(_list);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
						
				}
			}
    	});
    }

    public void registerMessageReceiver() {
           mMessageReceiver = new MessageReceiver();
           IntentFilter filter = new IntentFilter();
           filter.setPriority(1000);
           filter.addAction(MESSAGE_RECEIVED_ACTION);
           registerReceiver(mMessageReceiver, filter);
    }
    private void setCostomMsg(String msg){
    }
    
    public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
		    if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
		    	String messge = intent.getStringExtra(KEY_MESSAGE);
		    	String extras = intent.getStringExtra(KEY_EXTRAS);
		    	StringBuilder showMsg = new StringBuilder();
		    	showMsg.append("message : " + messge + "\n");
		    	if (!StringUtils.isEmpty(extras)) {
		    		showMsg.append("extras : " + extras + "\n");
		    	}
		    	setCostomMsg(showMsg.toString());
		    }
		}
    }
    
    
    protected void initAdvertisment(List<Advertisment> _list) {
    	for(Advertisment adv:_list){
    		 DefaultSliderView textSliderView = new DefaultSliderView(this);
    		 textSliderView
             .image(adv.getImg_path())
             .setScaleType(BaseSliderView.ScaleType.Fit)
             .setOnSliderClickListener(this);
    		 textSliderView.getBundle().putString("url", adv.getUrl());
    		 textSliderView.getBundle().putString("title", adv.getTitle());
    		mDefaultIndicator.addSlider(textSliderView);
    	}
    	
        mDefaultIndicator.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Right_Bottom);
        mDefaultIndicator.startAutoScroll();
	}

    @Override
    protected void onResume() {
    	super.onResume();
    	isForeground = true;
    	mDefaultIndicator.startAutoScroll();
    	//家族病例UI显示
		if(StringUtils.isEmpty(InWatchApp.app.getLoginUser().ncdCaseStr) || InWatchApp.app.getLoginUser().ncdCaseStr.equals("[]")){
			this.findViewById(R.id.ncd_icon).setVisibility(View.GONE);
    	}else{
    		this.findViewById(R.id.ncd_icon).setVisibility(View.VISIBLE);
    	}
    	
    	//用户个人头像显示
    	if(InWatchApp.app.getLoginUser() != null){
    		if(!TextUtils.isEmpty(InWatchApp.app.getLoginUser().userPhoto) && !InWatchApp.app.getLoginUser().userPhoto.equals("null")){
    			this.getImageLoader().loadImage(InWatchApp.app.getLoginUser().userPhoto, options, imgLoaderListener);
    		}else{ //默认头像
    			Utils.setDefaultPhoto(mHeadView);
    		}
    		
    		//用户姓名
    		if(!TextUtils.isEmpty(InWatchApp.app.getLoginUser().realname)){
    			mNameView.setText(InWatchApp.app.getLoginUser().realname);
    		}
    		
    		HttpRequestAPI.getHomeInfo(spf.getString("auth", ""),mHandler);
    	}
    	
		if(InWatchApp.app.getmDoctorInfo()!=null){
			mMyDoctorName.setText(InWatchApp.app.getmDoctorInfo().getRealname()+"");
			
			final String _avatar = InWatchApp.app.getmDoctorInfo().getAvatar();
			if(!StringUtils.isEmpty(_avatar)){
				ImageLoader.getInstance().loadImage(_avatar,
						options, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								mMyDoctorPhoto.setImageResource(R.drawable.patient_default_women_photo);
							}

							@Override
							public void onLoadingComplete(String imageUri, View view,
									Bitmap loadedImage) {
								if (loadedImage != null) {
									Bitmap btm = Bitmap.createScaledBitmap(loadedImage,
											(int) getResources().getDimension(R.dimen.img_size_64),
											(int) getResources().getDimension(R.dimen.img_size_64), false);
									Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth() / 2, -1);
									if (btm != loadedImage)
										btm.recycle();
									mMyDoctorPhoto.setImageBitmap(null);
									mMyDoctorPhoto.setImageBitmap(btm1);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
								if (!StringUtils.isEmpty(imageUri)) {
									ImageLoader.getInstance().loadImage(imageUri, options, this);
								} else {
									mMyDoctorPhoto.setImageResource(R.drawable.patient_default_women_photo);
								}
							}
						});
			}else{
				int gender = InWatchApp.app.getmDoctorInfo().getGender();
				mMyDoctorPhoto.setImageResource(gender==1?R.drawable.doctor_default_man_photo:R.drawable.doctor_default_women_photo);
			}
		}else{
			mMyDoctorName.setText("选择医管家");
			mMyDoctorPhoto.setImageResource(R.drawable.doctor_default_women_photo);
		}
		
		if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null || RongIM.getInstance().getRongIMClient().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
			reConnect();
			return;
		}
		
		int _custom = RongIMUtils.getInstance(this).getUnReadCustomMsg();
		if (_custom > 0) {
			mNewCustomAlert.setVisibility(View.VISIBLE);
		} else {
			mNewCustomAlert.setVisibility(View.GONE);
		}
		int _count = RongIMUtils.getInstance(this).getUnReadMsg();
		if (_count > 0) {
			mChatNumber.setVisibility(View.VISIBLE);
			mChatNumber.setText(_count + "");
		} else {
			mChatNumber.setVisibility(View.GONE);
		}
    }
    
    private void reConnect() {
		SharedPreferences _spf = getSharedPreferences("user", MODE_PRIVATE);
		String token = _spf.getString("Token", null);
		try {
			RongIM.connect(token, new RongIMClient.ConnectCallback() {

				@Override
				public void onSuccess(String arg0) {
					Log.d("Connect:", "Login successfully.");
					RongIMUtils.getInstance(MainActivity.this).setDefaultListener();
					
					InputProvider.ExtendProvider provider[] = {
							new ImageInputProvider(RongContext.getInstance()),
							new CameraInputProvider(RongContext.getInstance()),
							new RpProvider(RongContext.getInstance()) };
					RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
					
					int _count = RongIMUtils.getInstance(MainActivity.this).getUnReadMsg();
					if (_count > 0) {
						mChatNumber.setVisibility(View.VISIBLE);
						mChatNumber.setText(_count + "");
					} else {
						mChatNumber.setVisibility(View.GONE);
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
					Log.d("Connect:", "Login failed." + arg0);
				}

				@Override
				public void onTokenIncorrect() {
					Log.d("Connect:", "Login onTokenIncorrect.");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
    protected void onPause() {
    	mDefaultIndicator.stopAutoScroll();
    	isForeground = false;
    	super.onPause();
    }
    
    @Override
	protected void onDestroy() {
    	unregisterReceiver(mMessageReceiver);
		super.onDestroy();
	}
    
    
    @Override
    public void onBackPressed() {
    	alertDialog();
    }
    
    private void alertDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("确定退出?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                if(dialog !=null){
                	dialog.dismiss();
                }
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
            	if(dialog !=null){
                	dialog.dismiss();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
	}

	@Override
	public void onClick(View arg0) {
		Intent intent = null;
		switch(arg0.getId()){
			case R.id.ncd_icon:
				intent = new Intent(this,CaseManagerActivity.class);
				intent.putExtra("ncd_id", "28");
				break;
			case R.id.rl_msg:
				intent = new Intent(this , FuruiWebActivity.class);
				intent.putExtra("contentType", 2);
				intent.putExtra("loadURL", HttpManager.host + HttpManager.mymessage);
				intent.putExtra("title", "系统消息");
				break;
			case R.id.rl_case:
				intent = new Intent(this,FamilyActivity.class);
				intent.putExtra("isAlert", mNewCaseAlert.getVisibility()==View.VISIBLE);
				break;
			case R.id.headimg:
				intent = new Intent();
				intent.setAction("com.galriza.app.userinfo");
				break;
			case R.id.rl_ask:
				askNcd();
				break;
			case R.id.rl_chat: {
				if(InWatchApp.app.getIsBindDoctor() == 1){
					jumpToChatActivity();
				}else{
					if(InWatchApp.app.getLoginUser().check_queue ==0){
						intent = new Intent(this, ServicePackActivity.class);
						intent.putExtra("is_jump_doctor", true);
						intent.putExtra("flag", 1);
					}else{
						String content;
						String commit;
						String cancel;
						if(InWatchApp.app.getLoginUser().isSelectedDoctor){
							 content = "您已有一个订单等待医生确认，是否取消原订单并重新选择医生？";
							 commit = "更换医生";
							 cancel = "不做更改";
						}else{
							content = "您当前未选择医管家，选择医管家后将获得一对一专属医管家咨询服务.";
							commit = "选择医管家";
							cancel = "再逛逛";
						}
						AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
						mAlertDialog.setTitle("众医帮");
						mAlertDialog.setMessage(content);
						mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, commit, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(InWatchApp.app.getLoginUser().isSelectedDoctor){
									Intent _intent = new Intent(MainActivity.this,ServicePackActivity.class);
									_intent.putExtra("is_jump_doctor", true);
									_intent.putExtra("flag", 0);
									startActivity(_intent);
								}else{
									Intent _intent = new Intent(MainActivity.this,AloneDoctorActivity.class);
									_intent.putExtra("quickly", true);
									_intent.putExtra("flag", 0);
									startActivity(_intent);
								}
							}
						});
						mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						mAlertDialog.show();
					}
				}
				break;
			}
			case R.id.rl_home:{
				RongIM.getInstance().startConversation(this, Conversation.ConversationType.PRIVATE, "2000", "在线客服");
				break;
			}
			case R.id.study:
			    intent = new Intent(this , FuruiWebActivity.class);
			    intent.putExtra("contentType", 1);
				intent.putExtra("loadURL", HttpManager.host + HttpManager.healthknonalage);
				break;
			case R.id.tips:
				postion++;
				if(postion==showTipArr.length){
					mTips.setVisibility(View.GONE);
					return;
				}
				mTips.setImageResource(showTipArr[postion]);
				break;
		}
		if(intent!=null){
			startActivity(intent);
		}
		
	}
    
    private void askNcd(){
		Intent intent = new Intent(this,SymptomActivity.class);
		intent.putExtra("isHasNew", mNewWenAlert.getVisibility() == View.VISIBLE);
		startActivity(intent);
    }
    
    private void jumpToChatActivity(){
		DoctorInfo doctorInfo = InWatchApp.app.getmDoctorInfo();

		String avatar = doctorInfo.getAvatar();
		String userId = doctorInfo.getUser_id();
	        String userName = doctorInfo.getRealname();
        
		if(!TextUtils.isEmpty(avatar) && !avatar.equals("null")){
			UserDao userDao = CommonDaoMaster.getDefaultDaoSession(this).getUserDao();
			User user = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(userId+"")).unique();
			if(user != null){
				userDao.delete(user);
			}
			UserInfo userinfo = new UserInfo(userId+"", userName, Uri.parse(avatar));
			if (RongIM.getInstance() != null) {
				RongIM.getInstance().refreshUserInfoCache(userinfo); 
			}
		}
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().startPrivateChat(MainActivity.this, userId, userName);
        }
    }

	protected void handResponse(JSONObject obj) {
		try {
			// 消息
			String num = obj.getString("push_notification_num");
			if (!TextUtils.isEmpty(num) && !num.equals("0")) {
				mMsgIcon.setVisibility(View.VISIBLE);
				if (Integer.valueOf(num) < 99) {
					mMsgIcon.setText(num);
				} else if (Integer.valueOf(num) >= 99) {
					mMsgIcon.setText("99+");
				}
			} else {
				mMsgIcon.setVisibility(View.GONE);
			}
			int _alertCase = obj.getInt("hasUnreadNcdSuggestion");
			int _alertWen = obj.getInt("hasUnreadInterrogation");
			mNewCaseAlert.setVisibility(_alertCase == 0 ? View.GONE : View.VISIBLE);
			mNewWenAlert.setVisibility(_alertWen == 0 ? View.GONE : View.VISIBLE);
			
			// 家族病例
			if(obj.getJSONObject("family").has("myFamily") && obj.getJSONObject("family").get("myFamily") instanceof JSONArray){
				JSONArray ncdArr = obj.getJSONObject("family").getJSONArray("myFamily");
				if(ncdArr!=null && ncdArr.length()!=0){//{"is_child":"0","status":"1","c_id":"9"}
					for(int i=0;i<ncdArr.length();i++){
						JSONObject family = ncdArr.getJSONObject(i);
						if(family!=null && family.has("is_child")){
							if(family.getString("is_child").equals("1")){
								ValueStorage.put("isHasChild", ncdArr.getString(i));
								break;
							}
						}
					}
				}
			}
			
			// 优质文章
			if(obj.getJSONObject("article").get("data") instanceof JSONArray){
				List<Article> _list = JsonUtil.convertToObjList(obj.getJSONObject("article").getString("data"),Article.class);
				mArticleList.clear();
				mArticleList.addAll(_list);
				mKnownageAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler(){
    	@Override
		public void onSuccess(JSONObject response) {
			try {
				if(response == null){
					return;
				}
	    		if(response.getString("status").equals("ok")){
	    			JSONObject obj = response.getJSONObject("data");
	    			handResponse(obj);
	    		}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(Throwable error) {}
    	
    };
    
    private ImageLoadingListener imgLoaderListener = new ImageLoadingListener(){
    	
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			Log.d("MainActivity", imageUri+"    "+"    cancel");
			if(!StringUtils.isEmpty(imageUri)){
				ImageLoader.getInstance().loadImage(imageUri, options,this);
			}else{
				Utils.setDefaultPhoto(mHeadView);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Log.d("MainActivity","successs");
			if (loadedImage != null) {
                Bitmap btm = Bitmap.createScaledBitmap(loadedImage,
                				(int) getResources().getDimension(R.dimen.main_photo_size),
                				(int) getResources().getDimension(R.dimen.main_photo_size), false);
                Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth()/2, -1);
                if (btm != loadedImage)
                    btm.recycle();
                mHeadView.setImageBitmap(null);
                mHeadView.setImageBitmap(btm1);
            }
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			Log.d("MainActivity", imageUri+"    "+"    failed");
			Utils.setDefaultPhoto(mHeadView);
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			Log.d("MainActivity", imageUri+"    "+"    start");
		}
    	
    };

	@Override
	public void onSliderClick(BaseSliderView slider) {
		if(!StringUtils.isEmpty(slider.getBundle().getString("url"))){
			Intent intent = new Intent(this , FuruiWebActivity.class);
			intent.putExtra("title", slider.getBundle().getString("title"));
			intent.putExtra("loadURL", HttpManager.host + slider.getBundle().getString("url"));
			startActivity(intent);
		}
	}

	private class KnownageAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mArticleList.size();
		}

		@Override
		public Object getItem(int position) {
			return mArticleList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MainActivity.this).inflate(R.layout.listitem_article_layout, parent,false);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.desteration = (TextView) convertView.findViewById(R.id.desteratiion);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Article article = mArticleList.get(position);
			holder.title.setText(article.getTitle());
			holder.desteration.setText(article.getDesteration());
			ImageLoader.getInstance().displayImage(article.getImgUrl(),holder.icon, options);
			return convertView;
		}

		class ViewHolder {
			public TextView title;
			public TextView desteration;
			public ImageView icon;
		}
	}
    
}
