/*
 * Lists the entries of CaseFragment.mCaseArr, a static JSON array shared with that fragment, and
 * lets the user delete one after a confirmation dialog or open a web page to add one. The adapter
 * keeps no copy and reads the shared array on every call, so the rows always follow what that
 * array holds. A delete tap sends caseUpdate with the row's ncd_id. That request's own handler
 * records the id in currentNcdId and then hands the reply to mResponseHandler, which drops the
 * matching entry and refreshes the list.
 */
package com.galriza.app.moreui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.activity.FuruiWebActivity;
import com.galriza.app.moreui.fragment.CaseFragment;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EditCaseActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView mTitleView;
    private TextView mAddView;
    private ListView mListView;
    
    private String auth;
    
    private CaseListAdapter mAdapter;
    /**
     * ncd_id of the entry whose delete reply arrived last. Each request sets it to its own id
     * before the shared response handler runs, so that the handler knows which entry to drop.
     */
    private String currentNcdId;
    
    /**
     * Shared reply handler for deletes. On status_code 200 it scans the shared array for the entry
     * whose ncd_id equals currentNcdId, removes it and refreshes the list. A null response, any
     * other status, or a JSONException leaves the array as it was.
     */
    private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
        
        @SuppressLint("NewApi")
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if(response !=null && response.getInt("status_code") == 200) {
                    for(int i = 0 ; i < CaseFragment.mCaseArr.length() ; i++) {
                        if(CaseFragment.mCaseArr.getJSONObject(i).getString("ncd_id").equals(currentNcdId)) {
                            CaseFragment.mCaseArr.remove(i);
                            // Refreshing is needed because the adapter's count comes straight from
                            // the shared array; without it the ListView would keep drawing a row
                            // that no longer exists.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_case_layout);
        // initViews must run first, because initEvents and initDatas use the views it looks up.
        initViews();
        initEvents();
        initDatas();
    }
    
    private void initViews() {
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE) ;
        mTitleView = (TextView) findViewById(R.id.tv_title) ;
        mAddView = (TextView) findViewById(R.id.add_case) ;
        mListView = (ListView) findViewById(R.id.listview) ;
    }
    
    private void initDatas() {
        // The auth token comes from the private "user" preferences, or an empty string if none was
        // stored, and is sent with every delete request.
        auth = getSharedPreferences("user", MODE_PRIVATE).getString("auth", "") ;
        mTitleView.setText("编辑病历") ;
        mAdapter = new CaseListAdapter() ;
        // A fully transparent selector, so tapping a row shows no highlight.
        mListView.setSelector(new ColorDrawable(0x00000000));
        mListView.setAdapter(mAdapter);
    }
    
    private void initEvents() {
        findViewById(R.id.btn_back).setOnClickListener(this) ;
        mAddView.setOnClickListener(this) ;
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_back:
            finish() ;
            break ;
        case R.id.add_case:
            Intent intent = new Intent(this, FuruiWebActivity.class) ;
            intent.putExtra("contentType", 1) ;
            // The add page is a web page at host + "/ncd/edit", opened with contentType 1.
            intent.putExtra("loadURL", HttpManager.host + "/ncd/edit") ;
            intent.putExtra("title", "添加慢病") ;
            startActivity(intent) ;
            break ;
        }
    }
    
    /**
     * Adapter over CaseFragment.mCaseArr with no local copy; the item id is simply the position.
     */
    private class CaseListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CaseFragment.mCaseArr.length() ;
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;
            try {
                // If the array throws JSONException, for example for an out-of-range index, the
                // error is logged and null is returned.
                obj = CaseFragment.mCaseArr.get(position) ;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj ;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @SuppressLint("ViewHolder") 
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are inflated once and then recycled, with their child views cached in a
            // ViewHolder tag.
            if(convertView == null) {
                holder = new ViewHolder() ;
                convertView = (View) LayoutInflater.from(EditCaseActivity.this).inflate(R.layout.listitem_case_layout, parent, false) ;
                holder.name = (TextView) convertView.findViewById(R.id.name) ;
                holder.icon = (ImageView) convertView.findViewById(R.id.del) ;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            try {
                JSONObject obj = CaseFragment.mCaseArr.getJSONObject(position) ;
                // An empty or missing name, or a missing ncd_data, is shown as 未知.
                JSONObject ncdData = obj.optJSONObject("ncd_data");
                String name = ncdData == null ? "" : ncdData.optString("name");
                if(!TextUtils.isEmpty(name)) {
                    holder.name.setText(name) ;
                } else {
                    holder.name.setText("未知") ;
                }
                
                // The delete listener is set again on every bind, because a recycled row may now
                // stand for a different position; the final position is captured for the dialog.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(EditCaseActivity.this)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage("确定删除当前慢病吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss() ;
                                try {
                                    // The id is looked up only when the user confirms, by the
                                    // row's position. If the entry has no ncd_id, the
                                    // JSONException is logged and no request is sent.
                                    final String ncdId = CaseFragment.mCaseArr.getJSONObject(position).getString("ncd_id") ;
                                    // This handler captures its own ncdId. For example, confirming
                                    // a delete on a row with ncd_id "7" sets currentNcdId to "7"
                                    // just before forwarding, and the shared handler then removes
                                    // the entry with "7".
                                    HttpRequestAPI.caseUpdate(auth, ncdId , new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(JSONObject response) {
                                            currentNcdId = ncdId ;
                                            mResponseHandler.onSuccess(response);
                                        }
                                    }) ;
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss() ;
                            }
                        }).show() ;
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }
        
        private class ViewHolder{
            TextView name ;
            ImageView icon ;
        }
        
    }

}
