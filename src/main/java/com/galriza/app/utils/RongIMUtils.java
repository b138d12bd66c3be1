package com.galriza.app.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.common.CommonDaoMaster;
import com.galriza.app.data.user.UserDao;
import com.galriza.app.data.user.model.User;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.newui.activity.MainActivity;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ValueStorage;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.ServiceMessage;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared object registered with RongIM as its connection-status listener, incoming-message
 * listener and user-info provider.
 */
public class RongIMUtils implements RongIMClient.ConnectionStatusListener, RongIMClient.OnReceiveMessageListener,
        RongIM.UserInfoProvider {

    private static RongIMUtils rongIm;
    private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            if (response != null) {
                try {
                    InWatchApp.app.refreshUserInfo(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };
    private Context mContext;

    private RongIMUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the instance on first call; the context from that first call is kept and later
     * contexts are ignored.
     */
    public static RongIMUtils getInstance(Context context) {
        if (rongIm == null) {
            rongIm = new RongIMUtils(context);
        }
        return rongIm;
    }

    /**
     * Does nothing when RongIM has no instance; isReciveMsg is passed straight to disconnect.
     */
    public void disConnect(Context context, boolean isReciveMsg) {
        if (RongIM.getInstance() != null)
            RongIM.getInstance().disconnect(isReciveMsg);
    }

    /**
     * Writes the "Token" key of the "user" preferences that checkToken reads; commit() writes
     * synchronously.
     */
    public void cacheToken(Context context, String token) {
        SharedPreferences spf = context.getSharedPreferences("user", 0);
        spf.edit().putString("Token", token).commit();
    }

    /**
     * True when a token is stored. InWatchApp.app.flag makes only the first call after it is
     * cleared start a connect. A missing or empty token clears it, so the next stored token
     * connects again. The flag is set as soon as connect is started, not when it succeeds.
     */
    public boolean checkToken(Context context) {
        boolean result = false;
        SharedPreferences spf = context.getSharedPreferences("user", 0);
        String tmpToken = spf.getString("Token", null);
        if (TextUtils.isEmpty(tmpToken)) {
            InWatchApp.app.flag = false;
        } else {
            if (!InWatchApp.app.flag) {
                connect(tmpToken);
                InWatchApp.app.flag = true;
            }
            result = true;
        }

        return result;
    }

    /**
     * 连接融云服务器，成功后注册监听器并设置私聊的扩展输入功能。
     *
     * @param token 从服务端获取的用户身份令牌（Token）。
     */
    public void connect(String token) {

        Log.d("Connect:", "connect start");
        try {
            RongIM.connect(token, new RongIMClient.ConnectCallback() {

                @Override
                public void onTokenIncorrect() {

                    Log.d("Connect:", "Login onTokenIncorrect.");
                }

                @Override
                public void onSuccess(String userId) {

                    Log.d("Connect:", "Login successfully.");
                    //连接融云成功
                    setDefaultListener();
                    InputProvider.ExtendProvider[] provider = {
                            new ImageInputProvider(RongContext.getInstance()),//图片
                            new CameraInputProvider(RongContext.getInstance()),//相机
                            new RpProvider(RongContext.getInstance()),//红包
                    };
                    // Replaces the whole extension list for private chats, so image and camera
                    // must be listed again next to RpProvider.
                    RongIM.resetInputExtensionProvider(Conversation.ConversationType.PRIVATE, provider);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {

                    Log.d("Connect:", "Login failed." + errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this one instance for all three roles.
     */
    public void setDefaultListener() {
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().getRongIMClient().setConnectionStatusListener(this);// 注册监听器
        }
        RongIM.setOnReceiveMessageListener(this);// 注册消息监听器
        RongIM.setUserInfoProvider(this, false);// 设置用户信息提供者
    }

    @Override
    public void onChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus connectionStatus) {
        if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            Log.e("IMClient", "连接成功");
        } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTING) {
            Log.e("IMClient", "连接中");
        } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED) {
            Log.e("IMClient", "断开连接");
        } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.NETWORK_UNAVAILABLE) {
            Log.e("IMClient", "网络不可用");
        } else if (connectionStatus == RongIMClient.ConnectionStatusListener.ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
            Log.e("IMClient", "其他设备登陆");
            alertExitDialog("\r\n您的账号已经在别处登陆，为了您的账户安全，请您重新登陆！\r\n");
        } else {
            Log.e("IMClient", "其他错误");
        }
    }


    /**
     * 获取与健康管家会话的未读消息数
     */
    public int getUnReadMsg() {
        // Returns 0 when there is no IM client, no stored "doctor", no non-null "user_id" in it,
        // or the stored text is not valid JSON.
        int unreadCont = 0;
        if (RongIM.getInstance().getRongIMClient() != null) {
            String doctor = ValueStorage.getString("doctor");
            if (!TextUtils.isEmpty(doctor)) {
                try {
                    JSONObject doctorJson = new JSONObject(doctor);
                    if (doctorJson != null
                            && doctorJson.has("user_id")
                            && !doctorJson
                            .isNull("user_id")) {
                        Log.e("RongIm", (RongIM.getInstance().getRongIMClient() == null) + "   " + (doctorJson == null));
                        unreadCont = RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE, doctorJson.getString("user_id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return unreadCont;
    }

    /**
     * Unread count for the private conversation with the fixed target id "2000"; 0 without a
     * client.
     */
    public int getUnReadCustomMsg() {
        if (RongIM.getInstance().getRongIMClient() != null)
            return RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE, "2000");
        else
            return 0;
    }

    public int getUserUnReadMsg(String targetId) {
        if (RongIM.getInstance().getRongIMClient() != null)
            return RongIM.getInstance().getRongIMClient().getUnreadCount(Conversation.ConversationType.PRIVATE, targetId);
        else
            return 0;
    }

    @Override
    public boolean onReceived(final Message message, int left) {
        boolean result = false;
        if (message.getContent() instanceof ServiceMessage) {

            alertExitDialog("\n您的更换医管家申请已被接纳，即时生效，重新登录后将由您选择的新医管家为您服务，祝您身体健康。\n");
            result = true;
        } else {

            if (MainActivity.mMainHandler != null) {
                MainActivity.mMainHandler.sendEmptyMessage(22);
            }
        }
        return result;
    }

    /**
     * Non-null while an exit dialog is up, so repeated events do not stack dialogs; cleared only
     * by its button.
     */
    private AlertDialog dialog;

    /**
     * 弹出提示，确认后退出登录
     */
    private void alertExitDialog(final String string) {
        // Needs at least one activity in InWatchApp.list; the last entry is taken as the top one.
        if (InWatchApp.list.size() > 0 && dialog == null) {

            try {
                final Activity activity = InWatchApp.list.get(InWatchApp.list.size() - 1);

                // Built inside runOnUiThread, so the caller's thread does not matter.
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        dialog = new AlertDialog.Builder(activity).create();
                        dialog.setTitle(InWatchApp.list.get(InWatchApp.list.size() - 1).getResources()
                                .getString(R.string.app_name));

                        dialog.setMessage(string);
                        // Not cancelable: the button, which logs out, is the only way to close it.
                        dialog.setCancelable(false);

                        dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                dialog.dismiss();

                                // Reads the top activity again at click time; it may differ from
                                // the one that showed the dialog.
                                InWatchApp.app.exitLogin(InWatchApp.list.get(InWatchApp.list.size() - 1));
                                // Clearing the field lets the next event show a new dialog.
                                RongIMUtils.this.dialog = null;
                            }
                        });
                        dialog.show();
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public UserInfo getUserInfo(final String userId) {

        UserDao userDao = CommonDaoMaster.getDefaultDaoSession(InWatchApp.app.getApplicationContext())
                .getUserDao();
        User item = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(userId)).unique();
        // StringUtils.isEmpty also treats the text "null" as empty.
        if (item == null || StringUtils.isEmpty(item.getUserPhoto())) {

            HttpRequestAPI.getUserPhoto(userId, InWatchApp.app.getApplicationContext()
                    .getSharedPreferences("user", 0)
                    .getString("auth", ""), new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    if (json != null) {
                        try {
                            if (json.getString("status").equals("ok")) {
                                JSONObject data = json.getJSONObject("data");
                                // Passes "" as nickname, so a stored name for this user is
                                // replaced by an empty one.
                                insertOrUpdateUserInfo(userId, "", data.getString("avatar"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        }

        return getUserInfoById(userId);
    }

    /**
     * 根据uid查找用户信息
     *
     * @param userId 用户id
     */
    public UserInfo getUserInfoById(String userId) {

        UserDao userDao = CommonDaoMaster.getDefaultDaoSession(InWatchApp.app.getApplicationContext())
                .getUserDao();
        User item = userDao.queryBuilder().where(UserDao.Properties.UserId.eq(userId)).unique();
        // Null when no row has this userId.
        if (item == null)
            return null;
        return new UserInfo(item.getUserId(), item.getUserName(), Uri.parse(item.getUserPhoto()));
    }

    public void insertOrUpdateUserInfo(String accountId, String nickName, String avatar) {
        User item = new User();
        // accountId must be numeric text: it also becomes the row's Long id, and non-numeric text
        // throws NumberFormatException.
        item.setId(Long.valueOf(accountId));
        item.setUserId(accountId);
        item.setUserName(nickName);
        item.setUserPhoto(avatar);
        UserDao dao = CommonDaoMaster.getDefaultDaoSession(InWatchApp.app.getApplicationContext())
                .getUserDao();
        User quUser = dao.queryBuilder().where(UserDao.Properties.UserId.eq("" + accountId)).unique();
        // Inserts when no row has this UserId, otherwise updates by id.
        if (quUser == null) {
            Log.d("database userdao", "not record");
            dao.insert(item);
        } else {
            Log.d("database userdao", "has record");
            dao.update(item);
        }

        UserInfo info = new UserInfo(accountId + "", nickName, Uri.parse(avatar));
        // Pushes the entry into RongIM's user-info cache so shown names and avatars update.
        RongIM.getInstance().refreshUserInfoCache(info);
    }
}
