/*
 * Wraps a location client as a process-wide singleton and adds a separate one-shot address
 * geocoder. getInstance builds the client once, registers MyLocationListener and sets
 * high-accuracy mode with addresses. startLocation stores the caller's Handler and starts the
 * client, and each fix that carries an address is posted to that Handler as a message with what 18
 * and a String map as obj. stopLocation stops the client. getCodeFromAddr does not use the
 * singleton: it creates a fresh geocoder for each call.
 */
package com.galriza.app.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import java.util.HashMap;
import java.util.Map;

public class LBSUtils {
    public LocationClient mLocationClient = null;
    // 定位回调监听器
    public BDLocationListener myListener = new MyLocationListener();
    private Context mContext;
    private Handler hand;
    /**
     * Created lazily by getInstance. Later calls ignore their context argument and return the
     * first instance, which keeps the first Context it was given.
     */
    private static LBSUtils lbsUtils = null;

    private LBSUtils() {

    }

    public static LBSUtils getInstance(Context context) {
        if (lbsUtils == null) {
            lbsUtils = new LBSUtils();
            lbsUtils.onCreate(context);
        }
        return lbsUtils;
    }

    /**
     * This method is public, so calling it again replaces mLocationClient with a new client
     * without stopping the old one.
     */
    public void onCreate(Context context) {
        mLocationClient = new LocationClient(context);// 构造百度定位服务
        // 注册监听器
        mLocationClient.registerLocationListener(myListener);
        mContext = context;
        InitLocation();
    }

    /**
     * hand is replaced on every call, so only the most recent caller receives fixes. The dialog is
     * only shown here and is dismissed by stopLocation.
     */
    public void startLocation(Dialog dialog, Handler hand) {
        if (dialog != null) {
            dialog.show();
        }
        this.hand = hand;
        mLocationClient.start();
    }

    public void stopLocation(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
        mLocationClient.stop();
    }

    private void InitLocation() {
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 定位结果需要包含地址信息
        option.setIsNeedAddress(true);

        mLocationClient.setLocOption(option);
    }

    /**
     * 实现定位回调监听器
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Coordinates become strings through concatenation. The keys latitude and longitud are
            // the names the receiving Handler has to read.
            Map<String, String> map = new HashMap<String, String>();
            map.put("latitude", location.getLatitude() + "");
            map.put("longitud", location.getLongitude() + "");
            // A fix with no address string sends nothing at all, not even the coordinates already
            // put into the map.
            if (location.getAddrStr() != null) {
                map.put("province", location.getProvince());
                map.put("city", location.getCity());
                map.put("district", location.getDistrict());
                // detail is the street and the street number joined with no separator.
                map.put("detail", location.getStreet()
                        + location.getStreetNumber());
                Message locationMsg = new Message();
                // Receivers match on what 18. This step needs startLocation to have run first,
                // since hand is set only there.
                locationMsg.what = 18;
                locationMsg.obj = map;
                hand.sendMessage(locationMsg);
            }

        }

    }

    /**
     * 地址解析 获取经纬度
     *
     * @param city 城市
     * @param name 地址
     */
    public static void getCodeFromAddr(String city, String name, final OnGetGeoCoderResultListener listener) {

        GeoCodeOption option = new GeoCodeOption();
        option.address(name);
        option.city(city);
        // A new geocoder is made for each call and destroyed in a finally block after whichever
        // callback fires. The geocoder is therefore released even if the caller's listener throws.
        final GeoCoder geocode = GeoCoder.newInstance();
        geocode.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                try {
                    listener.onGetGeoCodeResult(result);
                } finally {
                    geocode.destroy();
                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                try {
                    listener.onGetReverseGeoCodeResult(result);
                } finally {
                    geocode.destroy();
                }
            }
        });
        geocode.geocode(option);

    }

}
