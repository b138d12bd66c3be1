/*
 * Lists the entries of the static JSON array CaseFragment.mCaseArr, lets the user delete them, and
 * opens a web page for adding one. The adapter reads that shared array on every call, so deleting
 * here also changes what CaseFragment holds. A delete asks for confirmation, then calls
 * HttpRequestAPI.caseUpdate with the saved auth token and the entry's ncd_id. On success,
 * mResponseHandler removes the matching entries from the array and refreshes the list.
 */
package com.galriza.app.newui.activity;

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

/**
 * 编辑病历
 */
public class EditCaseActivity extends BaseActivity implements View.OnClickListener{


    private TextView mTitleView;

    private ImageView mRightView;

    /**添加**/
    private TextView mAddView;

    private ListView mListView;

    private CaseListAdapter mAdapter;

    /**登陆唯一token值**/
    private String auth;

    /**当前删除的慢病id**/
    private String currentNcdId;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_case_layout);

        // initViews must run first, because initEvents and initDatas use the views it looks up.
        initViews();
        initEvents();
        initDatas();
    }

    private void initViews(){
        findViewById(R.id.btn_back).setVisibility(View.VISIBLE);
        mTitleView = (TextView)findViewById(R.id.tv_title);
        mRightView = (ImageView)findViewById(R.id.iv_right);
        mAddView = (TextView)findViewById(R.id.add_case);
        mListView = (ListView)findViewById(R.id.listview);
    }

    private void initDatas(){
        // The token is read once here, so a later change in the preferences is not seen until the
        // activity is created again.
        auth = getSharedPreferences("user", MODE_PRIVATE).getString("auth", "");
        mTitleView.setText("编辑病历");
        mAdapter = new CaseListAdapter();
        // A ColorDrawable of 0 is fully transparent, which hides the default highlight on a
        // pressed row.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setAdapter(mAdapter);
    }

    private void initEvents(){
        // The back button and the add view share this listener, and onClick tells them apart by
        // id.
        findViewById(R.id.btn_back).setOnClickListener(EditCaseActivity.this);
        mAddView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.add_case:
                // Adding happens in a web page opened on host plus a fixed path, and this activity
                // reads no result back from it.
                Intent _intent = new Intent(EditCaseActivity.this,FuruiWebActivity.class);
                _intent.putExtra("contentType",1);
                _intent.putExtra("loadURL",HttpManager.host+"/ncd/edit");
                _intent.putExtra("title","添加慢病");

                startActivity(_intent);
                break;
        }
    }

    private class CaseListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // The count comes straight from the shared array, so any change to mCaseArr appears
            // once notifyDataSetChanged is called.
            return CaseFragment.mCaseArr.length();
        }

        @Override
        public Object getItem(int position) {
            Object obj = null;

            try {
                // An index out of range throws JSONException, which is caught here, so the method
                // then returns null.
                obj = CaseFragment.mCaseArr.get(position);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift down by one for every entry after a
            // removed one.
            return position;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final int postion = position;
            ViewHolder holder;
            // A holder is created only for a newly inflated row and is reused through the view's
            // tag when a row is recycled.
            if(null == convertView){
                holder = new ViewHolder();
                convertView = LayoutInflater.from(EditCaseActivity.this).inflate(R.layout.listitem_case_layout,parent,false);
                holder.name = (TextView)convertView.findViewById(R.id.name);
                holder.icon = (ImageView)convertView.findViewById(R.id.del);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            try {
                // If this entry is not a JSONObject, the exception is caught and a recycled row
                // keeps the name and delete listener it had for its previous position.
                JSONObject obj = CaseFragment.mCaseArr.getJSONObject(position);

                // If ncd_data or its name is missing, the row is shown as unknown.
                JSONObject ncdData = obj.optJSONObject("ncd_data");
                String name = ncdData == null ? "" : ncdData.optString("name");
                if(!TextUtils.isEmpty(name)){
                    holder.name.setText(name);
                }else{
                    holder.name.setText("未知");
                }

                // A new listener is set on every successful bind, replacing the one attached while
                // this recycled view showed another position.
                holder.icon.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(EditCaseActivity.this)
                                .setTitle(getResources().getString(R.string.app_name))
                                .setMessage("确定删除当前慢病吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        try {
                                            // The index is read again only when the user confirms,
                                            // so whichever entry is at that index at that moment
                                            // is deleted. Its id is put in the field when this
                                            // request's reply arrives, because the response
                                            // handler matches on it.
                                            final String ncdId = CaseFragment.mCaseArr.getJSONObject(postion).getString("ncd_id");
                                            HttpRequestAPI.caseUpdate(auth, ncdId, new JsonHttpResponseHandler() {
                                                @Override
                                                public void onSuccess(JSONObject response) {
                                                    currentNcdId = ncdId;
                                                    mResponseHandler.onSuccess(response);
                                                }
                                            });
                                        } catch (JSONException e) {
                                            // A missing ncd_id or an index that no longer exists
                                            // ends the delete quietly, and no request is sent.
                                            e.printStackTrace();
                                        }
                                    }}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();


                    }});

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class ViewHolder{
            TextView name;
            ImageView icon;
        }
    }

    /**
     * Only a non-null response with status_code 200 changes the list, and any other response
     * leaves it as it is.
     */
    private JsonHttpResponseHandler mResponseHandler = new JsonHttpResponseHandler() {
        @SuppressLint("NewApi")
        @Override
        public void onSuccess(JSONObject response) {
            try {
                if(response != null && response.getInt("status_code") == 200){
                    for(int i=0;i<CaseFragment.mCaseArr.length();i++){
                        // Entries are matched by comparing their ncd_id string with currentNcdId,
                        // which the caseUpdate callback sets just before calling this handler.
                        if(CaseFragment.mCaseArr.getJSONObject(i).getString("ncd_id").equals(currentNcdId)){
                            // JSONArray.remove is available only from API 19, which is why NewApi
                            // is suppressed on onSuccess.
                            CaseFragment.mCaseArr.remove(i);
                            // The adapter reads the array live, so notifying after the removal is
                            // enough to redraw the list.
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
