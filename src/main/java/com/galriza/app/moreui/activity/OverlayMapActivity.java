/*
 * Shows a list of doctors from the launching intent as markers on a Baidu map, centred on a
 * geocoded city and district. onCreate starts the geocode, and its callback calls initOverlay,
 * which puts doctors with exactly matching coordinates under one marker and builds a popup view
 * for each group with up to three rows. The lists mMarker, viewList and infowindow and the map
 * mMarkInfo share one index per group. postion holds the group whose popup was last shown, so a
 * row click opens the detail screen for the right doctor. Some result codes from that screen are
 * passed back to the caller and close this screen.
 */
package com.galriza.app.moreui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.activity.DoctorInfoDetailActivity;
import com.galriza.app.data.common.model.DoctorInfo;
import com.galriza.app.utils.LBSUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.gartenix.lib.util.ImageUtil;
import com.gartenix.lib.util.L;
import com.gartenix.lib.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverlayMapActivity extends BaseActivity implements
        View.OnClickListener {

    private Dialog dialog;
    private ImageView mBackView;
    private TextView mTitleView;
    private BaiduMap mBaiduMap;
    private MapView mMapView;
    private DisplayImageOptions options;
    /**
     * One icon is shared by every marker; it is recycled in onDestroy after the map view is torn
     * down.
     */
    BitmapDescriptor markerIcon = BitmapDescriptorFactory
            .fromResource(R.drawable.map_mark);
    /**
     * Popup windows, popup views and markers are kept in parallel: entry n of each belongs to the
     * same marker group, and the click handlers find a group by that index.
     */
    List<InfoWindow> infowindow = new ArrayList<InfoWindow>();
    List<View> viewList = new ArrayList<View>();
    List<Marker> mMarker = new ArrayList<Marker>();
    @SuppressLint("UseSparseArrays")
    Map<Integer, ArrayList<DoctorInfo>> mMarkInfo = new HashMap<Integer, ArrayList<DoctorInfo>>();
    private List<DoctorInfo> mList;
    /**
     * Index of the group whose popup was last opened; it stays -1 until a popup is shown and is
     * read by the row click listener.
     */
    private int postion = -1;
    /**
     * Taken from the launch intent and handed unchanged to the detail screen.
     */
    private int flag ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overlay);
        // Avatars fall back to the default photo when the URL is empty, are cached in memory and
        // on disk, and fade in over 100 ms.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.doctor_default_man_photo)
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new FadeInBitmapDisplayer(100)).build();
        mBackView = (ImageView) findViewById(R.id.btn_back);
        mTitleView = (TextView) findViewById(R.id.tv_title);
        mTitleView.setText("附近医生");
        mBackView.setOnClickListener(this);
        String city = getIntent().getExtras().getString("city");
        String dis = getIntent().getExtras().getString("dis");
        mMapView = (MapView) findViewById(R.id.bmapView);
        flag = getIntent().getExtras().getInt("flag");
        mBaiduMap = mMapView.getMap();
        // The zoom is set before geocoding, so the later centre change keeps zoom level 14.
        MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(14);
        mBaiduMap.setMapStatus(u);
        Log.d("ddddddddd", city + dis);
        // The loading dialog stays up until initOverlay either finishes or returns early on an
        // empty list; both paths dismiss it.
        dialog = ToastUtils.showToastDialogNoClose(this, "正在加载...",
                Toast.LENGTH_LONG, true);
        LBSUtils.getCodeFromAddr(city, dis, new OnGetGeoCoderResultListener() {

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {

            }

            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
                // When the address cannot be resolved, the map keeps its default centre, but the
                // markers are still built.
                if (result != null && result.getLocation() != null) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory
                            .newLatLng(new LatLng(result.getLocation().latitude,
                                    result.getLocation().longitude)));
                }
                initOverlay();
            }
        });
    }

    @SuppressLint("InflateParams")
    public void initOverlay() {
        // The list is read from the intent on each call, so resetOverlay rebuilds from the same
        // extras.
        mList = (List<DoctorInfo>) getIntent().getExtras().getSerializable(
                "list");
        if (mList == null || mList.size() == 0) {
            if (dialog != null)
                dialog.dismiss();
            return;
        }
        // i counts marker groups and is the index into all group collections, while j walks the
        // doctor list; they differ once a doctor is skipped or merged into an existing group.
        int i = 0;
        for (int j = 0; j < mList.size(); j++) {
            DoctorInfo doctor = mList.get(j);
            // Doctors with no latitude, or with the literal text "null" as latitude, get no
            // marker.
            if (!TextUtils.isEmpty(doctor.getLatitude())
                    && !doctor.getLatitude().equals("null")) {
                LatLng point = new LatLng(Double.valueOf(doctor.getLatitude()),
                        Double.valueOf(doctor.getLongitude()));
                OverlayOptions option = new MarkerOptions().position(point)
                        .icon(markerIcon).zIndex(9).draggable(false);

                // Doctors at an already marked position join that marker's popup
                if (contains(doctor, point)) {
                    continue;
                }
                // The marker, its doctor list, its view and its popup are all appended at the same
                // index i, which keeps the parallel collections aligned.
                Marker mMarker = (Marker) mBaiduMap.addOverlay(option);
                this.mMarkInfo.put(i, new ArrayList<DoctorInfo>());
                this.mMarkInfo.get(i).add(doctor);
                this.mMarker.add(mMarker);
                View view = LayoutInflater.from(OverlayMapActivity.this)
                        .inflate(R.layout.popwindow_doctor_layout, null, false);
                // Only the first row is shown now; contains reveals rows two and three as more
                // doctors land on this point.
                view.findViewById(R.id.ly_item1).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ly_item1).setOnClickListener(listener);
                ImageView img = (ImageView) view.findViewById(R.id.photo1);
                TextView name = (TextView) view.findViewById(R.id.name1);
                getImageLoader().displayImage(doctor.getAvatar(), img, options,
                        imgLoaderListener);
                String nameValue = doctor.getRealname();
                name.setText(nameValue);
                viewList.add(view);

                LatLng ll = mMarker.getPosition();
                // The popup is anchored at the marker and lifted 72 pixels so it sits above the
                // icon.
                infowindow.add(new InfoWindow(view, ll, -72));
                // The popup opens at once only when the very first doctor in the list gets a
                // marker; with j == 0, i is also 0, so infowindow.get(0) is the popup just built.
                if (j == 0) {
                    postion = 0;
                    mBaiduMap.showInfoWindow(infowindow.get(0));
                }
                i++;
            }
        }
        if (dialog != null)
            dialog.dismiss();
        // A marker click finds its group by object identity, records it in postion for the row
        // listener and shows its popup; returning true consumes the click.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            public boolean onMarkerClick(Marker marker) {
                for (int i = 0; i < mMarker.size(); i++) {
                    if (mMarker.get(i) == marker) {
                        postion = i;
                        mBaiduMap.showInfoWindow(infowindow.get(i));
                        break;
                    }
                }
                return true;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            // Tapping bare map closes any open popup; POI taps return false and are left to the
            // map.
            public void onMapClick(LatLng point) {
                mBaiduMap.hideInfoWindow();
            }

            public boolean onMapPoiClick(MapPoi poi) {
                return false;
            }
        });
    }

    /**
     * Tests whether a marker already sits at exactly this latitude and longitude, compared with
     * ==, so points that differ only slightly get separate markers. On a match the doctor is
     * appended to that group, and when the group reaches two or three members the matching hidden
     * row is filled and shown. A fourth or later doctor joins the list but gets no row. Returns
     * true on a match so the caller skips creating a marker.
     */
    private boolean contains(DoctorInfo doctor, LatLng ll) {
        double lat = ll.latitude;
        double lng = ll.longitude;
        for (int i = 0; i < mMarker.size(); i++) {
            if (mMarker.get(i).getPosition().latitude == lat
                    && mMarker.get(i).getPosition().longitude == lng) {
                Log.d("ddddd", (mMarkInfo.get(i) == null) + "        " + i);
                mMarkInfo.get(i).add(doctor);
                if (mMarkInfo.get(i).size() == 2) {
                    viewList.get(i).findViewById(R.id.ly_item2)
                            .setVisibility(View.VISIBLE);
                    viewList.get(i).findViewById(R.id.ly_item2)
                            .setOnClickListener(listener);
                    ImageView img = (ImageView) viewList.get(i).findViewById(
                            R.id.photo2);
                    TextView name = (TextView) viewList.get(i).findViewById(
                            R.id.name2);
                    // get(1) is the doctor just added, since the group size is now 2.
                    getImageLoader().displayImage(mMarkInfo.get(i).get(1).getAvatar(),
                            img, options, imgLoaderListener);
                    String nameValue = mMarkInfo.get(i).get(1)
                            .getRealname();
                    name.setText(nameValue);
                } else if (mMarkInfo.get(i).size() == 3) {
                    viewList.get(i).findViewById(R.id.ly_item3)
                            .setVisibility(View.VISIBLE);
                    viewList.get(i).findViewById(R.id.ly_item3)
                            .setOnClickListener(listener);
                    ImageView img = (ImageView) viewList.get(i).findViewById(
                            R.id.photo3);
                    TextView name = (TextView) viewList.get(i).findViewById(
                            R.id.name3);
                    getImageLoader().displayImage(mMarkInfo.get(i).get(2).getAvatar(),
                            img, options, imgLoaderListener);
                    String nameValue = mMarkInfo.get(i).get(2)
                            .getRealname();
                    name.setText(nameValue);
                }
                return true;
            }
        }
        return false;
    }

    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Rows one to three map to indices 0 to 2 of the group at postion, which is the popup
            // last opened.
            Intent intent = null;
            switch (view.getId()) {
            case R.id.ly_item1:
                intent = new Intent(OverlayMapActivity.this,
                        DoctorInfoDetailActivity.class);
                intent.putExtra("doctor", mMarkInfo.get(postion).get(
                        0));
                intent.putExtra("flag", flag);
                break;
            case R.id.ly_item2:
                intent = new Intent(OverlayMapActivity.this,
                        DoctorInfoDetailActivity.class);
                intent.putExtra("doctor", mMarkInfo.get(postion).get(
                        1));
                intent.putExtra("flag", flag);
                break;
            case R.id.ly_item3:
                intent = new Intent(OverlayMapActivity.this,
                        DoctorInfoDetailActivity.class);
                intent.putExtra("doctor", mMarkInfo.get(postion).get(
                        2));
                intent.putExtra("flag", flag);
                break;
            default:
                break;
            }
            // Any other view id leaves intent null, and nothing is started.
            if (intent != null)
                startActivityForResult(intent, 18);
        }

    };

    public void clearOverlay(View view) {
        // Removes every overlay from the map, including markers and the shown popup, but leaves
        // the group collections untouched.
        mBaiduMap.clear();
    }

    /**
     * All four collections and postion are reset together before rebuilding, because initOverlay
     * numbers groups from 0 and the click handlers index them in step.
     */
    public void resetOverlay(View view) {
        clearOverlay(null);
        mMarker.clear();
        mMarkInfo.clear();
        viewList.clear();
        infowindow.clear();
        postion = -1;
        initOverlay();
    }

    @Override
    protected void onPause() {
        // The MapView needs the activity lifecycle forwarded to it.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mMapView.onDestroy();
        super.onDestroy();
        markerIcon.recycle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Codes 19 and 20 from the detail screen also close this screen and pass the same code
        // upward, with 20 also passing its data; any other code keeps this screen open.
        if (resultCode == 19) {
            setResult(19);
            OverlayMapActivity.this.finish();
        } else if (resultCode == 20) {
            setResult(20, data);
            OverlayMapActivity.this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_back:
            OverlayMapActivity.this.finish();
            break;
        default:
            break;
        }
    }

    private ImageLoadingListener imgLoaderListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            L.d("mAvatar.getMeasuredHeight():" + view.getMeasuredHeight());
            if (loadedImage != null) {
                // The loaded avatar is scaled to a square of side map_photo_size, then cut to a
                // circle with a white border whose radius is half the width.
                Bitmap scaled = Bitmap.createScaledBitmap(
                        loadedImage,
                        (int) OverlayMapActivity.this.getResources()
                                .getDimension(R.dimen.map_photo_size),
                        (int) OverlayMapActivity.this.getResources()
                                .getDimension(R.dimen.map_photo_size), false);
                Bitmap bitmap = ImageUtil.toRoundBitmapWitchBord(scaled,
                        scaled.getWidth() / 2, Color.WHITE);
                ((ImageView) view).setImageBitmap(bitmap);
                // createScaledBitmap can return the source itself when the size already matches,
                // so only a separate copy is recycled; the loader may still hold the original.
                if (scaled != loadedImage)
                    scaled.recycle();
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    /**
     * Draws the given bitmap into a circle whose diameter is the view's current height. The circle
     * is painted first, then SRC_IN keeps the bitmap's pixels only where the circle is opaque,
     * stretching the whole bitmap onto the square. The view must already be laid out, because a
     * height of 0 makes createBitmap throw.
     */
    public Bitmap toRoundBitmap(View mAvatar, Bitmap out) {
        int height = mAvatar.getHeight();
        Bitmap bgBmp = Bitmap
                .createBitmap(height, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bgBmp);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setAntiAlias(true);

        // 以视图高度为边长的正方形区域
        android.graphics.RectF rect = new android.graphics.RectF(0, 0, height,
                height);
        // 画出圆形遮罩区域
        canvas.drawRoundRect(rect, height / 2, height / 2, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(
                android.graphics.PorterDuff.Mode.SRC_IN));
        // 在现有画布取矩形内画入我们所需要的图片
        canvas.drawBitmap(out, null, rect, paint);
        return bgBmp;
    }
}
