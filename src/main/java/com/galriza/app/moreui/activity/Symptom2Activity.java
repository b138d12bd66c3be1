/*
 * Loads the symptoms for the id passed in the intent's "id" extra with getSymptom2 and shows their
 * titles in a grid. Tapping a symptom opens its detail web page for the user given in "userid",
 * but only while the app reports it has not expired. The reply handler appends the parsed symptoms
 * and refreshes the grid. It shows a toast for an empty result, for a status other than "ok" and
 * for a network failure.
 */
package com.galriza.app.moreui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.galriza.app.data.common.model.Symptom;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;
import com.gartenix.lib.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 选择症状2
 * 
 */
public class Symptom2Activity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    
    private TextView mTitleView ;
    private GridView mGridView ;
    
    /**
     * Created in initDatas before the request is sent, so the handler always has a list to append
     * to.
     */
    private List<Symptom> mDataList ;
    private SharedPreferences spf = null ;
    
    private Symptom2Adapter mAdapter ;
    private String userId ;
    
    private JsonHttpResponseHandler mHandler = new JsonHttpResponseHandler() {
        
        @Override
        public void onSuccess(JSONObject response) {
            int i ;
            try {
                if(response.getString("status").equals("ok")) {
                    JSONArray arr = response.getJSONArray("data") ;
                    // An empty array leaves the grid empty and shows a toast; the adapter is
                    // refreshed in both cases.
                    if(arr != null && arr.length() != 0) {
                        for(i = 0 ; i < arr.length() ; i ++) {
                            Symptom sym = new Symptom() ;
                            // An item missing "id" or "title" throws JSONException, which ends
                            // parsing. Symptoms added before it remain, but the refresh call below
                            // is skipped.
                            sym.setId(arr.getJSONObject(i).getString("id")) ;
                            sym.setTitle(arr.getJSONObject(i).getString("title")) ;
                            mDataList.add(sym) ;
                        }
                    } else {
                        ToastUtil.showToast(Symptom2Activity.this, "相关症状陆续开发中，敬请期待") ;
                    }
                    mAdapter.notifyDataSetChanged() ;
                } else {
                    ToastUtil.showToast(Symptom2Activity.this, "网络错误或服务器异常") ;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // A network failure shows the same toast as a reply whose status is not "ok".
        public void onFailure(Throwable error) {
            ToastUtil.showToast(Symptom2Activity.this, "网络错误或服务器异常") ;
        };
        
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_symptom2_layout);
        initViews() ;
        initEvents() ;
        initDatas() ;
    }
    
    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.tv_title) ;
        mGridView = (GridView) findViewById(R.id.grid) ;
    }
    
    private void initEvents() {
        findViewById(R.id.btn_back).setOnClickListener(this) ;
        mGridView.setOnItemClickListener(this);
    }
    
    private void initDatas() {
        mTitleView.setText("选择症状") ;
        mDataList= new ArrayList<Symptom>() ;
        mAdapter = new Symptom2Adapter() ;
        mGridView.setAdapter(mAdapter);
        spf = getSharedPreferences("user", MODE_PRIVATE) ;
        // The intent must carry an extras bundle, or this line throws. Missing "id" or "userid"
        // keys just yield null.
        String id = getIntent().getExtras().getString("id") ;
        userId = getIntent().getExtras().getString("userid");
        HttpRequestAPI.getSymptom2(spf.getString("auth", ""),id, mHandler) ;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     //未过期时才打开症状详情
       if(!InWatchApp.app.isExpire()){
           Intent intent = new Intent(this, FuruiWebActivity.class) ; 
           intent.putExtra("title", mDataList.get(position).getTitle()) ;
           intent.putExtra("contentType", 1) ;
           // With symptom id "12" and userId "5", the URL is host +
           // "/index.php/interrogation/view/id/12?user_id=5".
           intent.putExtra("loadURL", HttpManager.host + "/index.php/interrogation/view/id/"+mDataList.get(position).getId()+"?user_id="+userId) ;
           startActivity(intent) ;
       }
        
    }

  
    /**
     * Adapter over mDataList; the item id is the position.
     */
    private class Symptom2Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mDataList.size();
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
            GViewHolder gholder = null ;
            if(convertView == null) {
                gholder = new GViewHolder() ;
                // The row layout has an avatar and a check mark. Only the name is filled in, and
                // the check mark is hidden on every bind, recycled rows included.
                convertView = (View) LayoutInflater.from(Symptom2Activity.this).inflate(R.layout.griditem_pay_people_layout, parent, false) ;
                gholder.avatar = (ImageView) convertView.findViewById(R.id.pic) ;
                gholder.name = (TextView) convertView.findViewById(R.id.name) ;
                gholder.isSelected = (ImageView) convertView.findViewById(R.id.check) ;
                convertView.setTag(gholder);
            } else {
                gholder = (GViewHolder) convertView.getTag();
            }
            
            gholder.name.setText(mDataList.get(position).getTitle()) ;
            gholder.isSelected.setVisibility(View.GONE) ;
            return convertView;
        }
        
        private class GViewHolder{
            ImageView avatar ;
            TextView name ;
            ImageView isSelected ;
        }
        
        
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_back:
            finish() ;
            break ;
        }
    }

}
