/*
 * Lets the user pick a doctor near a located or chosen region and page through the results. On
 * start the activity asks the location helper for a fix, which comes back to mHandler as message
 * 18; once the user confirms it, queryDoctor turns the place names into region codes from local
 * tables and refresh starts paging. getDoctorList sends the region, coordinates, page, name filter
 * and disease ids to the server, geocoding the typed address first when no coordinates are known.
 * mDoctorHandler then merges each page into mDataList, keeping one entry per doctor. Every request
 * reads the fields province, city, district, jingdu, weidu, page and flag, so they must be set
 * before one is made.
 */
package com.galriza.app.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.data.common.model.City;
import com.galriza.app.data.common.model.District;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.data.common.model.Province;
import com.galriza.app.db.DBUtil;
import com.galriza.app.moreui.activity.OverlayMapActivity;
import com.galriza.app.network.HttpManager;
import com.galriza.app.network.HttpRequestAPI;
import com.galriza.app.utils.DistanceUtil;
import com.galriza.app.utils.LBSUtils;
import com.galriza.app.utils.StringUtils;
import com.galriza.module.utils.ToastUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.http.JsonHttpResponseHandler;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.JsonUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AloneDoctorActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Value of the "from" extra that makes initDatas set flag to 2; requests then send clinic "1",
     * and the quota and queue markers are hidden in the list.
     */
    public static final String FROM_H5 = "h5";
    /**
     * 修改医管家
     */
    public static final String FROM_MODIFY_DOCTOR = "modifyDoctor";
    /**
     * 跳转医管家时返回的结果码
     */
    public static final int CLOSE_ACTIVITY = 10000;
    private ImageView mBackView;
    private TextView mTitleView;
    private PullToRefreshListView mDoctorList;
    private TextView mAddressView;
    private EditText mAddressDetailView;
    private EditText mNameView;
    private ImageView mSearchIcon;
    private ImageView mLocationButton;
    /**
     * Location progress dialog, created in initViews and handed to the location helper on every
     * start and stop call.
     */
    private Dialog dialog = null;
    /**
     * Created on the first list request and then reused by showing it again; mDoctorHandler
     * dismisses it on success and on failure.
     */
    private Dialog doctorDialog = null;
    private Dialog searchDialog = null;
    /**
     * Receives the location fix from the location helper; only message code 18 is handled.
     */
    private Handler mHandler = null;
    /**
     * Last location result, with keys province, city, district, detail, latitude and longitud;
     * queryDoctor reads it after the user confirms.
     */
    private Map<String, Object> map = null;
    private ContentResolver mResolver;

    private DisplayImageOptions options;
    /**
     * Rows shown by the adapter, one per doctor after handDoctorList merges duplicates; it grows
     * page by page and is cleared whenever a page-1 response arrives.
     */
    private List<DoctorInfo> mDataList = new ArrayList<DoctorInfo>();
    /**
     * Copy of mDataList plus the newest raw page before duplicates are merged; it is handed to the
     * map screen as the list extra.
     */
    private List<DoctorInfo> mAllDataList = new ArrayList<DoctorInfo>();
    private DoctorAdapter mAdapter;
    /**
     * 当前所在城市
     */
    private City city;
    private Province province;
    private District district;
    /**
     * 1 by default; set from the flag extra, or to 2 for FROM_H5 callers, and forwarded to the map
     * and detail screens.
     */
    private int flag = 1;
    /**
     * Empty means no coordinates are known yet, so getDoctorList geocodes the address text before
     * asking the server.
     */
    private String jingdu;// 经度
    private String weidu;// 纬度
    /**
     * Page of the last request; loadMore increments it before asking, and a refused or failed
     * request steps it back so the same page is asked for again.
     */
    private int page = 1;
    private ImageView mRefreshView;
    private boolean isJumpDoctor = false; // 跳转医管家
    private ImageView mRightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lbs_layout);
        // Avatar options: an empty URL shows the launcher icon and a failed load shows the default
        // male photo; images are cached in memory and on disk, and each fades in over 100 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.doctor_default_man_photo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(100))
                .build();

        // Views and listeners must exist before initDatas runs, since it starts location with the
        // dialog and mHandler created in initViews.
        initViews();
        initEvents();
        try {
            initDatas();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, "出错了");
        }
    }

    /**
     * Init views.
     */
    @SuppressLint("HandlerLeak")
    private void initViews() {
        mBackView = (ImageView) findViewById(R.id.btn_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mTitleView.setText("选择医生");
        mAddressView = (TextView) findViewById(R.id.tx_address);
        mAddressDetailView = (EditText) findViewById(R.id.tx_address_detail);
        mLocationButton = (ImageView) findViewById(R.id.load_location);

        mRefreshView = (ImageView) findViewById(R.id.refresh);
        mRefreshView.setOnClickListener(this);

        mNameView = (EditText) findViewById(R.id.name);
        // Clearing the name field reloads page 1 without a name filter.
        mNameView.addTextChangedListener(SearchViewWatcher);
        mSearchIcon = (ImageView) findViewById(R.id.searchicon);
        mDoctorList = (PullToRefreshListView) findViewById(R.id.doctorlist);
        // Both directions are enabled: pulling down calls refresh, and pulling up calls loadMore.
        mDoctorList.setMode(PullToRefreshBase.Mode.BOTH);
        mDoctorList.setOnRefreshListener(refreshListener);
        mAdapter = new DoctorAdapter();
        mDoctorList.setAdapter(mAdapter);
        // Shown while the location helper searches; it is closed by stopLocation in the handler or
        // in onPause.
        dialog = ToastUtils.showToastDialogNoClose(this, "正在定位您的位置...", 1, true);
        mResolver = getContentResolver();

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A location fix arrived: stop searching, fill the address fields, and ask the
                    // user to confirm before any doctors are loaded.
                    case 18:
                        LBSUtils.getInstance(getApplicationContext()).stopLocation(dialog);
                        map = (Map<String, Object>) msg.obj;
                        mAddressView.setText(map.get("province") + "" + map.get("city") + "" + map.get("district"));
                        mAddressDetailView.setText(map.get("detail") + "");
                        String str = map.get("province") + "" + map.get("city") + "" + map.get("district") + "" + map.get("detail");
                        final AlertDialog _dialog = new AlertDialog.Builder(AloneDoctorActivity.this).create();
                        View view = LayoutInflater.from(AloneDoctorActivity.this).inflate(R.layout.dialog_location_layout, null, false);
                        TextView contentView = (TextView) view.findViewById(R.id.content);
                        contentView.setText("系统定位到您在" + str);
                        view.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Confirming turns the located names into region objects and loads
                                // page 1.
                                queryDoctor();
                                _dialog.dismiss();
                            }
                        });
                        view.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Declining clears the region and coordinates, so getDoctorList
                                // refuses with a prompt until a region is picked from the address
                                // screen.
                                _dialog.dismiss();
                                mAddressDetailView.setText("");
                                mAddressView.setText("");
                                city = null;
                                province = null;
                                jingdu = "";
                                weidu = "";
                                district = null;
                            }
                        });
                        _dialog.setView(view, 0, 0, 0, 0);
                        // The dialog cannot be dismissed with back, so the user must press one of
                        // the two buttons.
                        _dialog.setCancelable(false);
                        _dialog.show();
                        break;
                }
            }

            ;
        };

    }

    /**
     * Init events.
     */
    private void initEvents() {
        mBackView.setOnClickListener(this);
        mLocationButton.setOnClickListener(this);
        mDoctorList.setOnItemClickListener(this);
        mSearchIcon.setOnClickListener(this);
        mAddressView.setOnClickListener(this);
        mRightView = (ImageView) findViewById(R.id.iv_right);
        mRightView.setImageResource(R.drawable.doctor_map);
        mRightView.setOnClickListener(this);
    }

    /**
     * Init datas.
     *
     * @throws ClassNotFoundException the class not found exception
     */
    private void initDatas() throws ClassNotFoundException {
        // An h5 caller forces flag 2 and skips the is_jump_doctor extra; for any other caller flag
        // comes from the extras and reads as 0 when absent.
        if (getIntent().getExtras().containsKey("from") && getIntent().getExtras().getString("from").equals(FROM_H5)) {
            flag = 2;
        } else {
            flag = getIntent().getExtras().getInt("flag");
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("is_jump_doctor")) {
                isJumpDoctor = getIntent().getExtras().getBoolean("is_jump_doctor");
            }
        }
        // The location result arrives later at mHandler as message 18.
        LBSUtils.getInstance(getApplicationContext()).startLocation(dialog, mHandler);
    }

    /**
     * Query doctor.
     */
    private void queryDoctor() {
        // Runs only when the stored location carries place names; the other keys are read with
        // toString, so they must be present as well.
        if (map.containsKey("province")) {
            String _province = map.get("province").toString();
            String _city = map.get("city").toString();
            String _district = map.get("district").toString();
            weidu = map.get("latitude").toString();
            jingdu = map.get("longitud").toString();
            // Codes come from the local province, city and area tables by exact name match; an
            // unmatched name gives an empty code.
            String _provinceCode = queryProvinceCode(_province);
            String _cityCode = queryCityCode(_city);
            String _districtCode = queryDistrictCode(_district);

            province = new Province();
            province.setId(_provinceCode);
            province.setName(_province);
            city = new City();
            city.setId(_cityCode);
            city.setName(_city);
            district = new District();
            district.setId(_districtCode);
            district.setName(_district);
            // Starts again at page 1 with whatever name is currently in the search field.
            refresh();
        }
    }

    /**
     * Query province code string.
     *
     * @param name the name
     */
    private String queryProvinceCode(String name) {
        String code = "";
        // Looks up provinceID for the exact name; if several rows match, the last one read is
        // kept, and a null cursor or no match leaves the empty string.
        final Cursor cursor = mResolver.query(DBUtil.CONTENT_URI_PROVINCE, new String[]{"provinceID"}, "province=?", new String[]{name}, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    code = cursor.getString(cursor.getColumnIndex("provinceID"));
                }
            }
            cursor.close();
        }
        return code;
    }

    /**
     * Query city code string.
     *
     * @param name the name
     */
    private String queryCityCode(String name) {
        String code = "";
        // Same lookup as queryProvinceCode, against the city table's cityID column.
        final Cursor cursor = mResolver.query(DBUtil.CONTENT_URI_CITY, new String[]{"cityID"}, "city=?", new String[]{name}, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    code = cursor.getString(cursor.getColumnIndex("cityID"));
                }
            }
            cursor.close();
        }
        return code;
    }

    /**
     * Query district code string.
     *
     * @param name the name
     */
    private String queryDistrictCode(String name) {
        String code = "";
        // Same lookup as queryProvinceCode, against the area table's areaID column.
        final Cursor cursor = mResolver.query(DBUtil.CONTENT_URI_AREA, new String[]{"areaID"}, "area=?", new String[]{name}, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                while (cursor.moveToNext()) {
                    code = cursor.getString(cursor.getColumnIndex("areaID"));
                }
            }
            cursor.close();
        }
        return code;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchicon:
                // A name search restarts at page 1 with the typed name as filter, using the region
                // already set.
                String name = mNameView.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(this, "请输入医生姓名");
                } else {
                    String loadStr = "正在为您搜索" + name + "...";
                    getDoctorList(1, loadStr, name);
                }
                break;
            case R.id.tx_address:
                // The picked region comes back through onActivityResult with result code 200,
                // which is checked regardless of this request code.
                startActivityForResult(new Intent(this, SelectedAddressActivity.class), 100);
                break;
            case R.id.load_location:
                // Searching again brings a new fix to mHandler and the same confirm dialog.
                LBSUtils.getInstance(getApplicationContext()).startLocation(dialog, mHandler);
                break;
            case R.id.refresh:
                refresh();
                break;
            case R.id.btn_back:
                // With is_jump_doctor set, the caller receives CLOSE_ACTIVITY; otherwise the
                // activity closes with no result set.
                if(isJumpDoctor){
                    setResult(CLOSE_ACTIVITY);
                    finish();
                }else {
                    finish();
                }
                break;
            case R.id.iv_right:
                // The map screen opens only after a region is set; it receives the unmerged list,
                // the city name, the district plus detail address, and flag.
                if (city != null) {
                    Intent intent = new Intent(this, OverlayMapActivity.class);
                    intent.putExtra("list", (Serializable) mAllDataList);
                    intent.putExtra("city", city.getName());
                    intent.putExtra("dis", district.getName() + mAddressDetailView.getText().toString().trim());
                    intent.putExtra("flag", flag);
                    startActivityForResult(intent, 18);
                } else {
                    ToastUtil.showToast(this, "请确定您的区域位置");
                }
                break;
        }
    }

    /**
     * Gets doctor list.
     */
    public void getDoctorList(int page, String loadStr, String doctorName) {

        // Without a region no request is sent: the pull indicator is stopped and a page that
        // loadMore already advanced is stepped back, e.g. page 3 becomes 2, so the next pull-up
        // asks for 3 again.
        if (province == null) {
            ToastUtil.showToast(this, "请选择区域");
            mDoctorList.onRefreshComplete();
            if (page > 1) {
                this.page = page - 1;
            }
        } else {
            // Stored before the request so mDoctorHandler can tell a first page from a later one.
            this.page = page;
            if (doctorDialog == null) {
                doctorDialog = ToastUtils.showToastDialogNoClose(this, loadStr, 1, true);
            } else {
                doctorDialog.show();
            }
            // No coordinates yet, as after an address pick or a declined fix: geocode the full
            // province, city, district and detail text first, and send the request from the
            // callback.
            if (TextUtils.isEmpty(jingdu)) {
                LBSUtils.getCodeFromAddr(city.getName(), province.getName() + city.getName() + district.getName() + mAddressDetailView.getText().toString().trim(), new OnGetGeoCoderResultListener() {
                    @Override
                    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                        // A null location means the address text could not be resolved; the dialog
                        // and pull indicator are closed and the page is stepped back as in the
                        // no-region case.
                        if (geoCodeResult.getLocation() != null) {
                            weidu = String.valueOf(geoCodeResult.getLocation().latitude);
                            jingdu = String.valueOf(geoCodeResult.getLocation().longitude);
                            Log.d("gencode", weidu + "   " + jingdu);
                            String _ncds = getNcdString();
                            // clinic is "1" only for flag 2 and "0" otherwise; the direct path
                            // below applies the same rule.
                            String clinic = "0";
                            if (flag == 2) {
                                clinic = "1";
                            }
                            HttpRequestAPI.getSuggestDoctorList(province.getId(), city.getId(), district.getId(), jingdu, weidu, page + "", doctorName, _ncds, clinic, mDoctorHandler);
                        } else {
                            doctorDialog.dismiss();
                            mDoctorList.onRefreshComplete();
                            if (page > 1) {
                                AloneDoctorActivity.this.page = page - 1;
                            }
                            ToastUtil.showToast(AloneDoctorActivity.this, "请输入一个详细的地理位置");
                        }
                    }

                    @Override
                    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

                    }
                });
            } else {
                // Coordinates are already known from the location fix or an earlier geocode, so
                // the request goes straight out.
                String _ncds = getNcdString();
                String clinic = "0";
                if (flag == 2) {
                    clinic = "1";
                }
                HttpRequestAPI.getSuggestDoctorList(province.getId(), city.getId(), district.getId(), jingdu, weidu, page + "", doctorName, _ncds, clinic, mDoctorHandler);

            }

        }

    }

    /**
     * 获取疾病id拼接字符串
     */
    protected String getNcdString() {
        // Starts from the ncds extra, or empty when absent, then appends each ncd_id from the
        // logged-in user's ncdCaseStr followed by a comma; e.g. no extra and
        // [{"ncd_id":"3"},{"ncd_id":"7"}] gives "3,7,".
        String _ncds = "";
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("ncds")) {
            _ncds = getIntent().getExtras().getString("ncds");
        }
        // An empty string or "[]" skips parsing; a parse error keeps whatever ids were appended
        // before it.
        if (!StringUtils.isEmpty(InWatchApp.app.getLoginUser().ncdCaseStr) && !InWatchApp.app.getLoginUser().ncdCaseStr.equals("[]")) {
            try {
                JSONArray arr = new JSONArray(InWatchApp.app.getLoginUser().ncdCaseStr);
                for (int i = 0; i < arr.length(); i++) {
                    String _ncd = arr.getJSONObject(i).getString("ncd_id");
                    _ncds += _ncd + ",";
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return _ncds;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location is stopped whenever the activity leaves the foreground, and onResume does not
        // start it again; only the locate button does.
        LBSUtils.getInstance(getApplicationContext()).stopLocation(dialog);
    }

    /**
     * Binds mDataList rows to listitem_doctor_layout, reusing row views through ViewHolder.
     */
    private class DoctorAdapter extends BaseAdapter {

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

            final DoctorInfo _doctor = mDataList.get(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(AloneDoctorActivity.this).inflate(R.layout.listitem_doctor_layout, parent, false);
                holder.img_icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.tv_name = (TextView) convertView.findViewById(R.id.name);
                holder.tv_detail = (TextView) convertView.findViewById(R.id.detail);
                holder.img_shengqing = (ImageView) convertView.findViewById(R.id.shenqing);
                holder.tx_distance = (TextView) convertView.findViewById(R.id.distance);
                holder.mFulllyView = (ImageView) convertView.findViewById(R.id.full);
                holder.tv_title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String _name = _doctor.getRealname();
            int _title = _doctor.getQueryCount();
            final String _avatar = _doctor.getAvatar();
            final int gender = _doctor.getGender(); // 1 为男性
            String _detail = _doctor.getIntroduce();
            String _distance = _doctor.getDistance();
            int _patientCount = _doctor.getPatientCount();
            boolean isApply = _doctor.isAplaying();
            int _allowPatient = _doctor.getAllowPatientNum();
            // The apply marker shows only when isAplaying is true.
            if (isApply) {
                holder.img_shengqing.setVisibility(View.VISIBLE);
            } else {
                holder.img_shengqing.setVisibility(View.GONE);
            }
            // Full-quota marker: hidden for flag 2, otherwise shown when patients reach the
            // allowed number, e.g. 50 of 50 shows it and 49 of 50 hides it.
            if (flag == 2) {
                holder.mFulllyView.setVisibility(View.GONE);
            } else {
                holder.mFulllyView.setVisibility(_patientCount >= _allowPatient ? View.VISIBLE : View.GONE);
            }
            // The text "null" is treated like an empty value here, and for the detail and distance
            // below.
            if (TextUtils.isEmpty(_name) || _name.equals("null")) {
                holder.tv_name.setText("");
            } else {
                holder.tv_name.setText(_name);
            }
            // The queue count from getQueryCount appears only outside flag 2 and when non-zero,
            // e.g. 4 shows the queue label with 4.
            if (flag == 2) {
                holder.tv_title.setText("");
            } else {
                if (_title == 0) {
                    holder.tv_title.setText("");
                } else {
                    holder.tv_title.setText("排队人数  " + _title + "人");

                }
            }
            if (TextUtils.isEmpty(_detail) || _detail.equals("null")) {
                holder.tv_detail.setText("");
            } else {
                holder.tv_detail.setText(_detail);
            }
            if (TextUtils.isEmpty(_distance) || _distance.equals("null")) {
                holder.tx_distance.setText("");
            } else {
                // Distance arrives as a numeric string and is formatted by DistanceUtil.convertKM.
                holder.tx_distance.setText(DistanceUtil.convertKM(Double.valueOf(_distance)));
            }
            // 加载异步图片,需加载失败和成功的处理逻辑
            final ImageView img = holder.img_icon;
            // The URL is stored as the image tag so that a recycled row can be recognized; the
            // delayed load runs only if the tag still holds this row's URL.
            if (!TextUtils.isEmpty(_avatar)) {
                img.setTag(_avatar);
                // The load starts 20 ms later on a new Handler; if the row was rebound to another
                // doctor in that time, its tag differs and the load is skipped.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (!_avatar.equals(img.getTag())) {
                            return;
                        }
                        getImageLoader().displayImage(_avatar, img, options, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                // On failure the placeholder follows gender: 1 gives the male
                                // photo, and any other value the female one.
                                if (gender == 1) {
                                    img.setImageResource(R.drawable.doctor_default_man_photo);
                                } else {
                                    img.setImageResource(R.drawable.doctor_default_women_photo);
                                }
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap loadedImage) {
                                if (loadedImage != null) {
                                    // Scaled to a square of main_photo_size, then rounded with a
                                    // radius of half its width; the scaled copy is recycled only
                                    // when it is a new bitmap, since createScaledBitmap may return
                                    // the input itself.
                                    Bitmap btm = Bitmap.createScaledBitmap(loadedImage, (int) getResources().getDimension(R.dimen.main_photo_size), (int) getResources().getDimension(R.dimen.main_photo_size), false);
                                    Bitmap btm1 = ImageUtil.toRoundBitmapWitchBord(btm, btm.getWidth() / 2, -1);
                                    if (btm != loadedImage) {
                                        btm.recycle();
                                    }
                                    img.setImageBitmap(null);
                                    img.setImageBitmap(btm1);
                                }
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                            }
                        });
                    }
                }, 20);
            } else {
                // Clearing the tag makes any delayed load still queued for this recycled view skip
                // itself.
                img.setTag(null);
                if (gender == 1) {
                    img.setImageResource(R.drawable.doctor_default_man_photo);
                } else {
                    img.setImageResource(R.drawable.doctor_default_women_photo);
                }
            }
            return convertView;
        }

        /**
         * Holds the row's child views so they are looked up once per inflated row.
         */
        private class ViewHolder {
            /**
             * 图标
             */
            ImageView img_icon;
            /**
             * 姓名
             */
            TextView tv_name;
            /**
             * 详情
             */
            TextView tv_detail;
            /**
             * 我的申请
             */
            ImageView img_shengqing;
            /**
             * 排队人数
             */
            TextView tv_title;
            /**
             * 位置
             */
            TextView tx_distance;
            /**
             * 名额已满
             */
            ImageView mFulllyView;
        }

    }

    /**
     * Handles getSuggestDoctorList responses, using the page field set by getDoctorList to decide
     * between replacing and appending.
     */
    private JsonHttpResponseHandler mDoctorHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(JSONObject response) {
            // The dialog and pull indicator are closed first so they end on every outcome,
            // including a status other than "1", which changes nothing else.
            doctorDialog.dismiss();
            mDoctorList.onRefreshComplete();
            try {
                if (response.getString("status").equals("1")) {
                    JSONArray arr = response.getJSONArray("data");
                    // An empty page 1 empties the list, and its toast depends on whether a name
                    // filter was used; an empty later page only reports that there is no more and
                    // leaves page advanced.
                    if (arr == null || arr.length() == 0) {//没有数据了
                        if (page == 1) {
                            mDataList.clear();
                            mAdapter.notifyDataSetChanged();
                            if (StringUtils.isEmpty(mNameView.getText().toString().trim())) {
                                ToastUtil.showToast(AloneDoctorActivity.this, "当前城市暂无医管家，敬请期待。");
                            } else {
                                ToastUtil.showToast(AloneDoctorActivity.this, "未找到医管家，请确认输入信息正确");
                            }
                        } else {
                            ToastUtil.showToast(AloneDoctorActivity.this, "已无更多");
                        }
                    } else {
                        // Page 1 replaces the list; later pages are appended and merged by
                        // handDoctorList.
                        if (page == 1) {
                            mDataList.clear();
                        }
                        handDoctorList(response);
                    }
                }
            } catch (JSONException e) {
                // A malformed response keeps the existing rows but still refreshes the list.
                e.printStackTrace();
                mAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            doctorDialog.dismiss();
            mDoctorList.onRefreshComplete();
            // A failed later page is stepped back so the next pull-up requests it again; page 1
            // stays 1.
            if (page > 1) {
                page--;
            }
        }
    };

    /**
     * Handler tied to searchDialog: it dismisses and clears that dialog on every outcome, and
     * replaces the list when the result is non-empty.
     */
    private JsonHttpResponseHandler mSearchCallBack = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject content2) {
            searchDialog.dismiss();
            searchDialog = null;
            if (content2 != null) {
                try {
                    if (content2.getString("status").equals("1")) {
                        JSONArray arr = content2.getJSONArray("data");
                        if (arr == null || arr.length() == 0) {
                            if (StringUtils.isEmpty(mNameView.getText().toString().trim())) {
                                ToastUtil.showToast(AloneDoctorActivity.this, "未找到医管家，请确认输入信息正确");
                            }
                        } else {
                            mDataList.clear();
                            handDoctorList(content2);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mAdapter.notifyDataSetChanged();
                }
            } else {
                ToastUtil.showToast(AloneDoctorActivity.this, "未找到医管家，请确认输入信息正确");
            }
        }

        ;

        // Both failure forms close searchDialog and show an error toast; this one adds the
        // response text.
        @Override
        public void onFailure(Throwable error, String content) {
            searchDialog.dismiss();
            searchDialog = null;
            ToastUtil.showToast(AloneDoctorActivity.this, "系统出错 " + content);
        }

        @Override
        public void onFailure(Throwable error) {
            searchDialog.dismiss();
            searchDialog = null;
            ToastUtil.showToast(AloneDoctorActivity.this, "系统出错");
        }
    };

    /**
     * Hand doctor list.
     *
     * @param content2 the content 2
     * @throws JSONException the json exception
     */
    private void handDoctorList(JSONObject content2) throws JSONException {
        // mAllDataList is rebuilt from the already merged rows plus the new raw page, before
        // merging, so it may hold the same doctor more than once.
        mAllDataList.clear();
        mDataList.addAll(JsonUtil.convertToObjList(content2.getString("data"), DoctorInfo.class));
        L.d(mDataList.size() + "");
        mAllDataList.addAll(mDataList);
        // Keeps one entry per user_id, preferring the smaller distance: an existing "3.2" and a
        // new "1.5" gives 3.2 − 1.5 ≥ 0, so the new one wins; equal distances also pick the new
        // one.
        Map<String, DoctorInfo> map = new HashMap<>();
        for (DoctorInfo d : mDataList) {
            if (map.containsKey(d.getUser_id())) {
                String distance = map.get(d.getUser_id()).getDistance();
                String distance2 = d.getDistance();
                // An existing entry without a distance is always replaced; a newcomer without a
                // distance never replaces one that has it.
                if (TextUtils.isEmpty(distance) || distance.equals("null")) {
                    map.put(d.getUser_id(), d);
                } else {
                    if (!TextUtils.isEmpty(distance2) && !distance2.equals("null") && !TextUtils.isEmpty(distance) && !TextUtils.isEmpty(distance2) && Double.valueOf(distance) - Double.valueOf(distance2) >= 0) {
                        map.put(d.getUser_id(), d);
                    }
                }
            } else {
                map.put(d.getUser_id(), d);
            }
        }
        // Rows are collected from the HashMap, whose order is unspecified, so the sort below fixes
        // the display order using DoctorInfo's own comparison.
        mDataList.clear();
        Set<String> keySet = map.keySet();
        Iterator<String> it = keySet.iterator();
        while (it.hasNext()) {
            final String key = (String) it.next();
            mDataList.add(map.get(key));
        }
        map.clear();
        Collections.sort(mDataList);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is offset by one for the header row the pull-to-refresh list places before
        // the data, so the first doctor arrives as position 1.
        final DoctorInfo doctor = (DoctorInfo) mAdapter.getItem(position - 1);
        // In modify mode, choosing the doctor the user already has is refused.
        if (getIntent().getExtras().containsKey(FROM_MODIFY_DOCTOR) && InWatchApp.app.getmDoctorInfo().getUser_id().equals(doctor.getUser_id())) {
            ToastUtil.showToast(AloneDoctorActivity.this, "您当前已经是该医生的会员，不能发起更换");
        } else {
            int _patientCount = doctor.getPatientCount();
            int _allowPatient = doctor.getAllowPatientNum();//最大名额
            // A full quota first asks whether to queue, except for flag 2, which skips the check;
            // confirming opens the same screen as the direct path below.
            if (_patientCount >= _allowPatient && flag != 2) {
                final AlertDialog _dialog = new AlertDialog.Builder(this).create();
                View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_location_layout, null, false);
                TextView textView = (TextView) dialogView.findViewById(R.id.content);
                textView.setText("该医生会员名额已满，您需要排队等待名额空缺.");
                TextView desView = (TextView) dialogView.findViewById(R.id.des);
                desView.setText("\n是否排队？");
                dialogView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getIntent().getExtras().containsKey(FROM_MODIFY_DOCTOR)) {
                            // Modify mode opens the web confirmation page for this doctor with
                            // request 19.
                            Intent intent = new Intent(AloneDoctorActivity.this, FuruiWebActivity.class);
                            intent.putExtra("contentType", 1);
                            intent.putExtra("loadURL", HttpManager.host + "/patient/confirmDoctor?user_id=" + doctor.getUser_id());
                            startActivityForResult(intent, 19);

                        } else {
                            // Otherwise the detail screen gets the doctor, flag, and the caller's
                            // quickly flag and id, the latter renamed interner_id.
                            Intent intent = new Intent(AloneDoctorActivity.this, DoctorInfoDetailActivity.class);
                            intent.putExtra("doctor", doctor);
                            intent.putExtra("flag", flag);

                            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("quickly")) {
                                intent.putExtra("quickly", getIntent().getExtras().getBoolean("quickly"));
                            }
                            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("id")) {
                                intent.putExtra("interner_id", getIntent().getExtras().getString("id"));
                            }
                            startActivityForResult(intent, 18);
                        }
                        _dialog.dismiss();
                    }
                });
                dialogView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _dialog.dismiss();
                    }
                });
                _dialog.setView(dialogView, 0, 0, 0, 0);
                _dialog.show();
            } else {
                if (getIntent().getExtras().containsKey(FROM_MODIFY_DOCTOR)) {
                    Intent intent = new Intent(AloneDoctorActivity.this, FuruiWebActivity.class);
                    intent.putExtra("contentType", 1);
                    intent.putExtra("loadURL", HttpManager.host + "/patient/confirmDoctor?user_id=" + doctor.getUser_id());
                    startActivityForResult(intent, 19);

                } else {
                    Intent intent = new Intent(AloneDoctorActivity.this, DoctorInfoDetailActivity.class);
                    intent.putExtra("doctor", doctor);
                    intent.putExtra("flag", flag);
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("quickly")) {
                        intent.putExtra("quickly", getIntent().getExtras().getBoolean("quickly"));
                    }
                    if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("id")) {
                        intent.putExtra("interner_id", getIntent().getExtras().getString("id"));
                    }
                    startActivityForResult(intent, 18);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Decides by result code alone, whatever screen sent it: 19 and 25 close this screen, 20
        // forwards its data to the caller, 32 returns 21, and 200 carries a picked region.
        if (resultCode == 19) {
            finish();
        } else if (resultCode == 200) {
            Bundle bundle = data.getExtras();
            province = (Province) bundle.getSerializable("province");
            city = (City) bundle.getSerializable("city");
            district = (District) bundle.getSerializable("district");
            // Coordinates are cleared so the next request geocodes the new region's address text;
            // the list itself is not reloaded here.
            jingdu = "";
            weidu = "";
            mAddressView.setText(province.getName() + city.getName() + district.getName());
            mAddressDetailView.setText("");
        } else if (resultCode == 20) {
            setResult(20, data);
            finish();
        } else if (resultCode == 25) {
            finish();
        } else if (resultCode == 32) {
            setResult(21);
            finish();
        }

    }

    /**
     * 底部刷新
     */
    protected void loadMore() {
        // Advances before asking; getDoctorList or the failure handler steps it back when the
        // request is refused or fails.
        page++;
        getDoctorList(page, "正在为您匹配附近的医生...", mNameView.getText().toString().trim());
    }

    /**
     * 顶部刷新
     */
    protected void refresh() {
        // Restarts paging, so the next response that reaches the status check replaces mDataList.
        page = 1;
        getDoctorList(page, "正在为您匹配附近的医生...", mNameView.getText().toString().trim());
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refresh();

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadMore();
        }
    };
    private TextWatcher SearchViewWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only an emptied field triggers a reload; a typed name waits for the search button.
            if (TextUtils.isEmpty(s.toString())) {
                refresh();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
