/*
 * Shows the signed-in user's consultation records as a pull-to-refresh list that pages through
 * results from the server, opens a record's web page on tap, and deletes a record after
 * confirmation. Requests are sent only from the refresh listener: a pull down asks for page 1 and
 * a pull up asks for the next page, passing the "auth" value stored in the "user" preferences.
 * Both requests reply to the one shared handler, which fills mDataList and refreshes the adapter.
 * The activity and its adapter share mDataList and currentPage, so the handler reads the page
 * number as it stood when the reply arrived.
 */
package com.galriza.app.moreui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.data.common.model.Ask;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AskListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    private TextView mTitleView;
    private PullToRefreshListView mListView;
    /**
     * Single backing list for the adapter; the refresh handler appends or replaces rows and the
     * delete callback removes rows, so it must be changed only on the main thread before
     * notifyDataSetChanged.
     */
    private List<Ask> mDataList;
    private AskAdapter mAdapter;
    private AlertDialog mProgressDialog;
    /**
     * Assigned in initDatas, which onCreate calls last, so the refresh and delete callbacks that
     * read the "auth" token can only run after it is set.
     */
    private SharedPreferences spf;
    /**
     * Page most recently requested, starting at 1; it is advanced before a load-more request and
     * stepped back if that request fails, so it stays equal to the last page actually loaded.
     */
    private int currentPage=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ask_list_layout);
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews(){
        mTitleView = (TextView)findViewById(R.id.tv_title);
        final View emptyView = findViewById(R.id.empty);
        mListView = (PullToRefreshListView)findViewById(R.id.list);
        mListView.setEmptyView(emptyView);

    }

    private void initEvents(){

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initDatas(){
        spf = getSharedPreferences("user",
				Context.MODE_PRIVATE);

        mTitleView.setText("问诊记录");
        mDataList = new ArrayList<Ask>();
        mAdapter=new AskAdapter();
        mListView.setAdapter(mAdapter);
        // BOTH enables pulling down at the top to reload page 1 and pulling up at the bottom to
        // load the next page.
        mListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView.setOnItemClickListener(this);
        mListView.setOnRefreshListener(refreshListener);
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the unread marker at once on the tapped row; the stored hasUnreadInterrogation
        // value is left unchanged, so the marker returns if the row is bound again before a
        // reload.
        ImageView alert=(ImageView)view.findViewById(R.id.alert);
        alert.setVisibility(View.GONE);
        // position is offset by one for the pull-to-refresh header
        String sid=mDataList.get(position-1).getId();
        Intent i=new Intent(AskListActivity.this,FuruiWebActivity.class);
        i.putExtra("title","智能问诊纪录");
        i.putExtra("contentType", 1);
        // The record id is appended as the last path segment, e.g. id "15" gives host +
        // "/index.php/interrogation_member/views/id/15".
        i.putExtra("loadURL", new StringBuilder(
                String.valueOf(HttpManager.host)).append("/index.php/interrogation_member/views/id/").append(sid).toString());
        startActivity(i);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_back:
                finish();
                break;
            default:
                break;
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // A pull down always restarts from the first page, and the handler clears the list
            // once this page arrives.
            currentPage = 1;
            HttpRequestAPI.getAskList(
                    spf.getString("auth", ""), new StringBuilder(
                            String.valueOf(currentPage)).toString(),mHandler);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // Incremented before sending so the handler sees currentPage > 1 and appends rather
            // than clears; for example, from page 2 this asks for "3", and a failed reply steps it
            // back to 2.
            currentPage++;
            HttpRequestAPI.getAskList(
                    spf.getString("auth", ""), new StringBuilder(
                            String.valueOf(currentPage)).toString(),mHandler);
        }
    };

    private class AskAdapter extends BaseAdapter{


        @Override
        public int getCount() {
            return mDataList.size();
        }

        @Override
        public Object getItem(int i) {
            return mDataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position serves as the id, so ids shift when a row is deleted or the list
            // reloads.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Uses the view-holder pattern: a recycled row keeps its child views in its tag, so
            // findViewById runs only when a row is first inflated.
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = LayoutInflater.from(AskListActivity.this).inflate(
                        R.layout.listitem_ask_list_layout, viewGroup,false);
                viewHolder.del = (ImageView) view.findViewById(R.id.del);
                viewHolder.name=(TextView)view.findViewById(R.id.name);
                viewHolder.date=(TextView)view.findViewById(R.id.date);
                viewHolder.alert=(ImageView)view.findViewById(R.id.alert);
                viewHolder.content=(TextView)view.findViewById(R.id.content);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String time = mDataList.get(i).getAddtime();
            String title = mDataList.get(i).getTitile();
            String name=mDataList.get(i).getUsername();
            // Any nonzero count shows the unread marker; the else branch is needed because a
            // recycled row may still show the marker from its previous item.
            int hasUnread=mDataList.get(i).getHasUnreadInterrogation();
            if(hasUnread==0)
                viewHolder.alert.setVisibility(View.GONE);
            else
                viewHolder.alert.setVisibility(View.VISIBLE);
            // Captured as final so the delete dialog sends this row's id even if the row view is
            // later reused for another item.
            final  String id=mDataList.get(i).getId();
            // Setting an empty string clears the text left by a recycled row when this item has no
            // title.
            if(!StringUtils.isEmpty(title)){
                viewHolder.content.setText(title);
            }else{
                viewHolder.content.setText("");
            }
            if(!TextUtils.isEmpty(time)){
                viewHolder.date.setText(time);
            }else{
                viewHolder.date.setText(time);
            }
            // Starts empty so a row with no username shows blank text instead of the previous
            // item's name.
            String str="";
            if(!TextUtils.isEmpty(name)){
                str+=name;
            }

            viewHolder.name.setText(str);
            // A fresh listener is set on every bind, replacing the one from the row's earlier
            // item.
            viewHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(AskListActivity.this).setTitle(R.string.app_name)
                            .setMessage("删除的记录将无法找回，是否确认删除？")
                            .setNegativeButton("取消",null)
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The server call runs only after the user confirms in the
                                    // dialog; choosing cancel dismisses it without a request.
                                    HttpRequestAPI.delAsk(spf.getString("auth", ""),id,new JsonHttpResponseHandler(){
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            try {
                                                if (response.getString("status").equals("ok")) {
                                                    ToastUtil.showToast(
                                                            AskListActivity.this, "删除成功");
                                                    // The row is found by id, not by position, because
                                                    // the list may have been reloaded while the dialog
                                                    // was open; only the first match is removed, and if
                                                    // none is found the list is left as is.
                                                    for(int i = 0 ; i < mDataList.size();i++){
                                                        if(mDataList.get(i).getId().equals(id)){
                                                            mDataList.remove(i);
                                                            break;
                                                        }
                                                    }
                                                }else{
                                                    ToastUtil.showToast(
                                                            AskListActivity.this, "删除失败");
                                                }
                                                // Runs after both success and failure statuses, so
                                                // the list is redrawn even when nothing was removed.
                                                mAdapter.notifyDataSetChanged();
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }

                                        @Override
                                        public void onFailure(Throwable error) {
                                            ToastUtil.showToast(
                                                    AskListActivity.this, "网络错误或系统异常");
                                        }
                                    });
                                }
                            }).show();
                }
            });
            return view;
        }

        private class ViewHolder {
            ImageView del;
            TextView name;
            TextView date;
            ImageView alert;
            TextView content;
        }
    }

    /**
     * Shared reply handler for both pull directions; how it treats the reply depends on
     * currentPage when the reply arrives.
     */
    public JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            // Called first so the refresh indicator stops even when the status is not "ok" or
            // parsing throws.
            mListView.onRefreshComplete();
            try {
                if (response.getString("status").equals("ok")) {
                    // Only a page 1 reply replaces the list; later pages are appended to it.
                    if(currentPage==1)
                        mDataList.clear();
                    JSONArray arr = response.getJSONArray("data");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject askJo =arr.getJSONObject(i);
                            Ask mAsk = new Ask();
                            // getString and getInt throw JSONException when a key is missing,
                            // which ends the loop; rows added before that stay in mDataList, but
                            // notifyDataSetChanged is skipped for this reply.
                            String id = askJo.getString("id");
                            mAsk.setId(id);
                            String addtime = askJo.getString("addtime");
                            // Optional text fields are set only when non-empty, so an empty value
                            // leaves the Ask field at whatever the model class sets by default.
                            if(!TextUtils.isEmpty(addtime))
                                mAsk.setAddtime(addtime);
                            String sid=askJo.getString("sid");
                            mAsk.setSid(sid);
                            String user_id=askJo.getString("user_id");
                            mAsk.setUser_id(user_id);
                            String type=askJo.getString("type");
                            mAsk.setType(type);
                            String content=askJo.getString("content");
                            if(!TextUtils.isEmpty(content))
                                mAsk.setContent(content);
                            String titile=askJo.getString("title");
                            if(!TextUtils.isEmpty(titile))
                                mAsk.setTitile(titile);
                            // The unread count is read as an int; the adapter shows the marker for
                            // any nonzero value.
                            int hasUnreadInterrogation=askJo.getInt("hasUnreadInterrogation");
                            mAsk.setHasUnreadInterrogation(hasUnreadInterrogation);
                            String username=askJo.getString("username");
                            if(!TextUtils.isEmpty(username))
                                mAsk.setUsername(username);
                            mDataList.add(mAsk);
                        }
                    }
                    Log.d("ddd",mDataList.toString());
                    mAdapter.notifyDataSetChanged();
                } else if (currentPage > 1) {
                    currentPage--;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error) {
        	mListView.onRefreshComplete();
        	// Rolls back only load-more pages; page 1 never drops below 1, so a failed pull down
        	// retries from 1.
        	if (currentPage > 1)
        		currentPage--;
        	ToastUtil.showToast(AskListActivity.this, "网络错误或系统异常");
        }
    };
}
