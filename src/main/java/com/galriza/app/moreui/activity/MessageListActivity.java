/*
 * Shows the user's messages, fetched page by page with queryMsgList at ten per page, in a
 * pull-to-refresh list that works in both directions. The initial load and both pulls share
 * mHandler. The isRefresh flag tells it whether to replace the list or append to it, and whether
 * to roll the page number back on failure. Tapping a message marks it read on screen, reports the
 * new status to the server and opens its redirect_url in FuruiWebActivity.
 */
package com.galriza.app.moreui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.data.common.model.Msg;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 我的消息
 * 
 */
public class MessageListActivity extends BaseActivity implements View.OnClickListener ,AdapterView.OnItemClickListener{

    private TextView mTitleView ;
    private PullToRefreshListView mListView ;
    
    private MsgAdapter mAdapter ;
    
    /**
     * The page size is kept as a string because queryMsgList takes its paging arguments as
     * strings.
     */
    public static final String PAGE_SIZE = "10" ;
    /**
     * Page number of the latest request. It starts at 1, is reset to 1 on pull-down, is raised
     * before a pull-up and is lowered again if that pull-up fails.
     */
    public int currentPage = 1 ;
    private List<Msg> mDataList = new ArrayList<Msg>();
    private SharedPreferences spf = null ;
    
    /**
     * Starts false, so the first load appends to the still-empty list.
     */
    private boolean isRefresh = false ;
    
    private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        
        @Override
        public void onSuccess(JSONObject response) {
            int i ;
            // The refresh indicator is stopped first, for every successful reply, even one that
            // later fails to parse.
            mListView.onRefreshComplete() ;
            try {
                if(response.getString("status").equals("ok")) {
                    if(isRefresh) {
                        // The old rows are cleared only once the status is "ok", so a refresh that
                        // returns an error keeps the current list.
                        mDataList.clear() ;
                    }
                    JSONArray arr = response.getJSONArray("data") ;
                    JSONObject obj = null ;
                    for(i = 0 ; i < arr.length() ; i ++) {
                        obj = arr.getJSONObject(i) ;
                        Msg msg = new Msg() ;
                        // If any of these fields is missing, the JSONException ends the loop.
                        // Messages already added stay, so a page of 3 whose third item lacks
                        // "content" adds only two.
                        msg.setDate(obj.getString("createtime")) ;
                        msg.setIsRead(obj.getString("is_read")) ;
                        msg.setContent(obj.getString("content")) ;
                        msg.setId(obj.getString("id")) ;
                        msg.setUrl(obj.getString("redirect_url")) ;
                        mDataList.add(msg) ;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list is refreshed whether or not parsing succeeded.
            mAdapter.notifyDataSetChanged() ;
        }
        
        @Override
        public void onFailure(Throwable error) {
            mListView.onRefreshComplete() ;
            // Only a pull-up is rolled back. If page 3 fails, currentPage returns to 2, so the
            // next pull-up asks for page 3 again. A refresh has already set the page to 1.
            if(!isRefresh) {
                currentPage -- ;
            }
        }
    };
    

    private JsonHttpResponseHandler mUpdateHandler = new JsonHttpResponseHandler() {
        
    };
    
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            isRefresh = true ;
            currentPage = 1 ;
            HttpRequestAPI.queryMsgList(spf.getString("auth", ""), String.valueOf(currentPage), PAGE_SIZE, mHandler) ;
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            isRefresh = false ;
            currentPage ++ ;
            HttpRequestAPI.queryMsgList(spf.getString("auth", ""), String.valueOf(currentPage), PAGE_SIZE, mHandler) ;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list_layout);
        initViews();
        initEvents();
        initDatas() ;
    }
    
    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.tv_title) ;
        mListView = (PullToRefreshListView) findViewById(R.id.listview) ;
    }
    
    private void initEvents() {
        findViewById(R.id.btn_back).setOnClickListener(this) ;
        mListView.setOnItemClickListener(this) ;
    }
    
    private void initDatas() {
        mTitleView.setText("我的消息") ;
        spf = getSharedPreferences("user", MODE_PRIVATE) ;
        mAdapter = new MsgAdapter() ;
        mListView.setAdapter(mAdapter) ;
        // BOTH turns on pull-down to refresh and pull-up to load more.
        mListView.setMode(PullToRefreshBase.Mode.BOTH) ;
        mListView.setOnRefreshListener(refreshListener);
        // The first load asks for page 1 with isRefresh still false.
        HttpRequestAPI.queryMsgList(spf.getString("auth", ""), String.valueOf(currentPage), PAGE_SIZE, mHandler) ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position includes the header row that the pull-to-refresh list puts ahead of
        // the data, so one is subtracted to index mDataList.
        Msg msg = (Msg) mAdapter.getItem(position-1) ;
        // The message is marked read locally before the server call, so its row turns grey at
        // once; the server's reply is not checked.
        msg.setIsRead("1") ;
        mAdapter.notifyDataSetChanged() ;
        HttpRequestAPI.updateMsgStatus(msg.getId(), mUpdateHandler) ;
        Intent intent = new Intent(this, FuruiWebActivity.class) ;
        intent.putExtra("contentType", 0) ;
        // redirect_url is a path appended to HttpManager.host.
        intent.putExtra("loadURL", HttpManager.host + msg.getUrl()) ;
        intent.putExtra("title", "消息详情") ;
        startActivity(intent) ;
        
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_back:
            finish() ;
            break ;
        }
    }
    
    /**
     * Adapter over mDataList; the item id is the position.
     */
    private class MsgAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size() ;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                holder = new ViewHolder() ;
                convertView = (View) LayoutInflater.from(MessageListActivity.this).inflate(R.layout.listitem_msg_layout, parent, false) ;
                holder.date = (TextView) convertView.findViewById(R.id.date) ;
                holder.content = (TextView) convertView.findViewById(R.id.content) ;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.date.setText(mDataList.get(position).getDate()) ;
            holder.content.setText(mDataList.get(position).getContent()) ;
            // A read flag of "1" shows the text in grey (0xff888888) and anything else in black.
            // Both branches set a colour, so a recycled row never keeps the previous row's colour.
            if(mDataList.get(position).getIsRead().equals("1")) {
                holder.content.setTextColor(0xff888888) ;
            } else {
                holder.content.setTextColor(Color.BLACK) ;
            }
            return convertView;
        }
        
        private class ViewHolder{
            TextView date ;
            TextView content ;
        }
        
    }

}
