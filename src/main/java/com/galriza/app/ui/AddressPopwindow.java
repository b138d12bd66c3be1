/*
 * Shows a bottom popup with three linked wheels for picking a province, a city and a district,
 * fills them from a content provider, and reports the choice. Building the window does all the
 * work: it inflates the layout, styles the wheels, loads the data and shows itself over the given
 * TextView's window. Loading cascades: the first province read loads its cities, and the first
 * city loads its districts, so the three lists and the current* fields start out as one chain.
 * Turning a wheel repeats the cascade from that level down. Finish writes the joined names into
 * the TextView and posts the three objects to the handler.
 */
package com.galriza.app.ui;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galriza.app.R;
import com.galriza.app.data.common.model.City;
import com.galriza.app.data.common.model.District;
import com.galriza.app.data.common.model.Province;
import com.galriza.app.db.DBUtil;
import com.galriza.app.view.OnWheelChangedListener;
import com.galriza.app.view.WheelAdapter;
import com.galriza.app.view.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AddressPopwindow extends PopupWindow implements View.OnClickListener
{
    private Context                         mContext;
    private WheelView                       mProvinceView;
    private WheelView                       mCityView;
    private WheelView                       mDistrictView;
    /**
     * Public; it is both the anchor that showAtLocation uses and the view that receives the joined
     * names on finish.
     */
    public TextView                         mTextView;
    private TextView                        mFinishView, mCancelView;
    private LayoutInflater                  mInflater;
    private ContentResolver                 mResolver;
    /**
     * Receives the finish message; the popup only sends to it and never reads from it.
     */
    private Handler                         mHand;

    /**
     * Backing lists for the three wheels. The adapters read these lists on every call, so clearing
     * and refilling one changes what its wheel reports.
     */
    private List<Province>                  mProvinceList = new ArrayList<Province>();
    private List<City>                      mCityList     = new ArrayList<City>();
    private List<District>                  mDistrictList = new ArrayList<District>();

    /**
     * Current selection at each level. Each is first set from the first row a query reads and then
     * from the wheel position; only currentDistrict is reset to null, when its list is reloaded.
     */
    private Province                        currentProvince;
    private City                            currentCity;
    private District                        currentDistrict;

    private OnWheelChangedListener    onProvinceChangeListener = new OnWheelChangedListener()
                                                             {
                                                                 @Override
                                                                 public void onChanged(WheelView wheel, int oldValue, int newValue)
                                                                 {
                                                                     // Uses the wheel's current index rather than
                                                                     // newValue, then reloads the cities, which in turn
                                                                     // reloads the districts, so a province change resets
                                                                     // both lower lists to the new province's first city.
                                                                     currentProvince = mProvinceList.get(wheel.getCurrentItem());
                                                                     queryCity(currentProvince.getId());
                                                                 }
                                                             };

    private OnWheelChangedListener    onCityChangeListener     = new OnWheelChangedListener()
                                                             {
                                                                 @Override
                                                                 public void onChanged(WheelView wheel, int oldValue, int newValue)
                                                                 {
                                                                     // Same cascade one level down: picking a city
                                                                     // reloads only the districts.
                                                                     currentCity = mCityList.get(wheel.getCurrentItem());
                                                                     queryDistrict(currentCity.getId());
                                                                 }
                                                             };

    private OnWheelChangedListener    onDistrictChangeListener = new OnWheelChangedListener()
                                                             {
                                                                 @Override
                                                                 public void onChanged(WheelView wheel, int oldValue, int newValue)
                                                                 {
                                                                     // The bottom wheel has nothing below it, so only the
                                                                     // selection is recorded.
                                                                     currentDistrict = mDistrictList.get(wheel.getCurrentItem());
                                                                 }
                                                             };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.finish:
                // Province and city must be set at this point; a district is optional and adds
                // nothing when null, e.g. province name A and city name B with no district give
                // AB.
                String string = currentProvince.getName() + currentCity.getName()
                        + (currentDistrict == null ? "" : currentDistrict.getName());
                mTextView.setText(string);

                // The receiver tells this message apart by what 21 and reads the objects back
                // under the keys province, city and district; district may be null.
                Message msg = new Message();
                msg.what = 21;
                Bundle bundle = new Bundle();
                bundle.putSerializable("province", currentProvince);
                bundle.putSerializable("city", currentCity);
                bundle.putSerializable("district", currentDistrict);
                msg.setData(bundle);
                mHand.sendMessage(msg);

                // The handler still gets the choice after the window is gone, and the TextView has
                // already been updated above.
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Builds and shows the window. The change listeners are added before queryProvince loads any
     * data, so the wheels are wired when their adapters arrive. The width matches the parent,
     * while the height comes from a dimension resource, cast to whole pixels.
     */
    @SuppressLint("InflateParams")
    private void initView()
    {
        View view = mInflater.inflate(R.layout.popwindow_address_layout, null);
        mFinishView = (TextView) view.findViewById(R.id.finish);
        mCancelView = (TextView) view.findViewById(R.id.cancel);
        mFinishView.setOnClickListener(this);
        mCancelView.setOnClickListener(this);
        mProvinceView = (WheelView) view.findViewById(R.id.province_wheel);
        mCityView = (WheelView) view.findViewById(R.id.city_wheel);
        mDistrictView = (WheelView) view.findViewById(R.id.districe_wheel);

        // All three wheels share one style: five visible rows, no wrap-around, and a start at the
        // first item, which matches the first-row selection the queries make.
        mProvinceView.setBackgroundColor(Color.TRANSPARENT);
        mProvinceView.setVisibleItems(5);
        mProvinceView.setItemColor(0x4c333333);
        mProvinceView.setSelectItemColor(0xff000000);
        mProvinceView.setCyclic(false);
        mProvinceView.setCurrentItem(0);

        mCityView.setBackgroundColor(Color.TRANSPARENT);
        mCityView.setVisibleItems(5);
        mCityView.setItemColor(0x4c333333);
        mCityView.setSelectItemColor(0xff000000);
        mCityView.setCyclic(false);
        mCityView.setCurrentItem(0);

        mDistrictView.setBackgroundColor(Color.TRANSPARENT);
        mDistrictView.setVisibleItems(5);
        mDistrictView.setItemColor(0x4c333333);
        mDistrictView.setSelectItemColor(0xff000000);
        mDistrictView.setCyclic(false);
        mDistrictView.setCurrentItem(0);

        mProvinceView.addChangingListener(onProvinceChangeListener);
        mCityView.addChangingListener(onCityChangeListener);
        mDistrictView.addChangingListener(onDistrictChangeListener);

        queryProvince();

        setWidth(LayoutParams.MATCH_PARENT);
        setOutsideTouchable(true);
        setHeight((int) mContext.getResources().getDimension(R.dimen.address_pop_height));
        setContentView(view);
        // Shown at once, at the bottom of the TextView's window; a caller gets a visible popup
        // just by constructing one.
        showAtLocation(mTextView, Gravity.BOTTOM, 0, 0);
    }

    private void queryProvince()
    {
        // Reads every province's id and name. On the first row the city query runs while this
        // cursor is still open, so the city and district wheels are filled before the province
        // wheel receives its adapter.
        Cursor mCursor = mResolver.query(DBUtil.CONTENT_URI_PROVINCE, new String[]
        { "provinceID", "province" }, null, null, null);
        if (mCursor != null)
        {
            if (mCursor.getCount() != 0)
            {
                int i = 0;
                while (mCursor.moveToNext())
                {
                    Province mProvince = new Province();
                    mProvince.setId(mCursor.getString(mCursor.getColumnIndex("provinceID")));
                    mProvince.setName(mCursor.getString(mCursor.getColumnIndex("province")));
                    mProvinceList.add(mProvince);

                    if (i == 0)
                    {
                        currentProvince = mProvince;
                        queryCity(mProvince.getId());
                    }
                    i++;
                }
            }

            // Set even when the cursor has no rows, which leaves an empty wheel and
            // currentProvince null.
            mProvinceView.setAdapter(new ProvinceAdapter());
            mCursor.close();
        }

    }

    private void queryCity(String code)
    {
        // Cleared before the query so rows from the previous province never mix in. currentCity is
        // not cleared here and changes only when a row is read.
        mCityList.clear();

        // father=? selects the cities whose parent is the given province id, passed as a bound
        // argument.
        Cursor mCursor = mResolver.query(DBUtil.CONTENT_URI_CITY, new String[]
        { "cityID", "city" }, "father=?", new String[]
        { code }, null);
        if (mCursor != null)
        {
            if (mCursor.getCount() != 0)
            {
                int i = 0;
                while (mCursor.moveToNext())
                {
                    City mCity = new City();
                    mCity.setId(mCursor.getString(mCursor.getColumnIndex("cityID")));
                    mCity.setName(mCursor.getString(mCursor.getColumnIndex("city")));
                    mCityList.add(mCity);

                    if (i == 0)
                    {
                        currentCity = mCity;
                        // Only the first city cascades into the district query; later rows just
                        // fill the list.
                        queryDistrict(mCity.getId());
                    }
                    i++;
                }
            }

            mCityView.setAdapter(new CityAdapter());
            mCursor.close();
        }

    }

    private void queryDistrict(String code)
    {
        // Districts are optional: currentDistrict is cleared first, so a city with no districts
        // leaves it null, and the finish handler turns that into an empty string.
        mDistrictList.clear();
        currentDistrict = null;

        Cursor mCursor = mResolver.query(DBUtil.CONTENT_URI_AREA, new String[]
        { "areaID", "area" }, "father=?", new String[]
        { code }, null);
        if (mCursor != null)
        {
            if (mCursor.getCount() != 0)
            {
                int i = 0;
                while (mCursor.moveToNext())
                {
                    District mDistrict = new District();
                    mDistrict.setId(mCursor.getString(mCursor.getColumnIndex("areaID")));
                    mDistrict.setName(mCursor.getString(mCursor.getColumnIndex("area")));
                    mDistrictList.add(mDistrict);

                    if (i == 0)
                        currentDistrict = mDistrict;
                    i++;
                }
            }

            mDistrictView.setAdapter(new DistrictAdapter());
            mCursor.close();
        }

    }

    /**
     * Shows names from mProvinceList. An index outside the list yields null, and all three
     * adapters report a maximum length of -1.
     */
    private class ProvinceAdapter implements WheelAdapter<Province>
    {

        @Override
        public int getItemsCount()
        {
            return mProvinceList.size();
        }

        @Override
        public String getItem(int index)
        {
            if (index >= 0 && index < mProvinceList.size())
            {
                return mProvinceList.get(index).getName();
            }
            return null;
        }

        @Override
        public int getMaximumLength()
        {
            return -1;
        }

        @Override
        public void setData(Province[] data)
        {
            // toArray fills the caller's array only when it has room for every element; otherwise
            // it returns a new array that is kept only in this local. The same holds in the other
            // two adapters.
            data = mProvinceList.toArray(data);
        }

    }

    private class CityAdapter implements WheelAdapter<City>
    {
        @Override
        public int getItemsCount()
        {
            return mCityList.size();
        }

        @Override
        public String getItem(int index)
        {
            if (index >= 0 && index < mCityList.size())
            {
                return mCityList.get(index).getName();
            }
            return null;
        }

        @Override
        public int getMaximumLength()
        {
            return -1;
        }

        @Override
        public void setData(City[] data)
        {
            data = mCityList.toArray(data);
        }

    }

    private class DistrictAdapter implements WheelAdapter<District>
    {
        @Override
        public int getItemsCount()
        {
            return mDistrictList.size();
        }

        @Override
        public String getItem(int index)
        {
            if (index >= 0 && index < mDistrictList.size())
            {
                return mDistrictList.get(index).getName();
            }
            return null;
        }

        @Override
        public int getMaximumLength()
        {
            return -1;
        }

        @Override
        public void setData(District[] data)
        {
            data = mDistrictList.toArray(data);
        }

    }

    /**
     * Constructing does all the work. The context must supply a LayoutInflater and a
     * ContentResolver, and the TextView must be attached to a window before showAtLocation runs.
     */
    public AddressPopwindow(TextView TextView, Context context, Handler hand)
    {
        mTextView = TextView;
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mResolver = mContext.getContentResolver();
        mHand = hand;

        initView();
    }

}
