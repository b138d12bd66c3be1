/*
 * Lets the user log a manually entered workout by choosing one of eight sports, a start time and a
 * duration, then saving. Tapping a sport icon sets mSelectSport to a value from 1 to 8, highlights
 * that icon and shows the sport's name. The two time fields are TextViews that are handed to
 * TimerPickerDialog instances and read back only when saving. On finish, getcad, getStartTime,
 * getContinueTime and getcal turn the selection and the two texts into an EventLog with a
 * category, a start time in seconds and a JSON detail of minutes and estimated energy. The record
 * is inserted into the per-user database, the energy figure goes to InWatchBlueUtils, and an
 * upload is started.
 */
package com.galriza.app.activity;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.data.user.UserDaoMaster;
import com.galriza.app.data.user.UserDataUpload;
import com.galriza.app.data.user.model.EventLog;
import com.galriza.app.utils.Const;
import com.galriza.app.utils.Utils;
import com.galriza.app.view.TimerPickerDialog;
import com.gartenix.lib.util.DeviceId;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddSportRecordActivity extends BaseActivity implements View.OnClickListener {

    private ImageView msport_basket;
    private ImageView msport_bike;
    private ImageView msport_bowling;
    private ImageView msport_climb;
    private ImageView msport_golf;
    private ImageView msport_skip;
    private ImageView msport_yoga;
    private ImageView msport_badminton;
    /**
     * A value of -1 means no sport is chosen, and the finish button does nothing until an icon has
     * been tapped. The keys 1 to 8 are shared by onClick, getcad and getcal, so all three must
     * stay in the same order.
     */
    private int mSelectSport = -1;

    private TextView mtv_continue_time;
    private TextView mtv_current_sport;
    private TextView mtv_start_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sport_record);
        SimpleDateFormat dateFm = new SimpleDateFormat("HH:mm");
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR);
        int minute = cal.get(Calendar.MINUTE);

        initview();
        // The start time defaults to the current time in 24-hour HH:mm form, which is the form
        // getStartTime splits on the colon.
        mtv_start_time.setText(dateFm.format(cal.getTime()));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initview() {

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_finish).setOnClickListener(this);
        findViewById(R.id.current_sport).setOnClickListener(this);
        findViewById(R.id.start_time).setOnClickListener(this);
        findViewById(R.id.continue_time).setOnClickListener(this);


        msport_bike = (ImageView) findViewById(R.id.sport_bike);
        msport_skip = (ImageView) findViewById(R.id.sport_skip);
        msport_bowling = (ImageView) findViewById(R.id.sport_bowling);
        msport_badminton = (ImageView) findViewById(R.id.sport_badminton);
        msport_golf = (ImageView) findViewById(R.id.sport_golf);
        msport_basket = (ImageView) findViewById(R.id.sport_basket);
        msport_yoga = (ImageView) findViewById(R.id.sport_yoga);
        msport_climb = (ImageView) findViewById(R.id.sport_climb);

        msport_bike.setOnClickListener(this);
        msport_skip.setOnClickListener(this);
        msport_bowling.setOnClickListener(this);
        msport_badminton.setOnClickListener(this);
        msport_golf.setOnClickListener(this);
        msport_basket.setOnClickListener(this);
        msport_yoga.setOnClickListener(this);
        msport_climb.setOnClickListener(this);

        mtv_current_sport = (TextView) findViewById(R.id.tv_current_sport);
        mtv_start_time = (TextView) findViewById(R.id.tv_start_time);
        mtv_continue_time = (TextView) findViewById(R.id.tv_continue_time);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_finish:
                // This guard ensures that getcad and getcal only see a selection from 1 to 8, so
                // their switch statements always match a case.
                if (mSelectSport != -1) {
                    //数据库写入

                    EventLog log = new EventLog();

                    log.setHealth_action_cat_id(
                            getcad());
                    log.setCreate_time(getStartTime());
                    log.setProvider_id(Integer.parseInt(Utils.provider_id));
                    log.setState(2);
                    log.setDevice_id(DeviceId.getIMEI(this));

                    JSONObject json = new JSONObject();
                    try {
                        // Both JSON values are strings derived from the same duration text: the
                        // total minutes and the truncated energy estimate for the chosen sport.
                        json.put("time_duration", getContinueTime());
                        json.put("energy_consume", getcal());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    log.setDetail(json.toString());

                    UserDaoMaster.getDefaultDaoSessionForUser(this).getEventLogDao().insert(log);
                    // The energy estimate is sent with ":0" appended, and the time passed is the
                    // current wall-clock time rather than the chosen start time.
                    InWatchBlueUtils.updateDayIndicators(getApplicationContext(), getcal() + ":0",
                            System.currentTimeMillis());
                    UserDataUpload.getInstance(this).upload();

                    finish();
                }
                break;
            case R.id.sport_bike:

                mtv_current_sport.setText(R.string.sport_bike);
                mSelectSport = 1;
                setChoosedButton(msport_bike);
                break;

            case R.id.sport_skip:

                mtv_current_sport.setText(R.string.sport_skip);
                mSelectSport = 2;
                setChoosedButton(msport_skip);

                break;

            case R.id.sport_bowling:

                mtv_current_sport.setText(R.string.sport_bowling);
                mSelectSport = 3;
                setChoosedButton(msport_bowling);

                break;
            case R.id.sport_badminton:

                mtv_current_sport.setText(R.string.sport_badminton);
                mSelectSport = 4;
                setChoosedButton(msport_badminton);

                break;

            case R.id.sport_golf:

                mtv_current_sport.setText(R.string.sport_golf);
                mSelectSport = 5;
                setChoosedButton(msport_golf);

                break;

            case R.id.sport_basket:

                mtv_current_sport.setText(R.string.sport_basket);
                mSelectSport = 6;
                setChoosedButton(msport_basket);

                break;

            case R.id.sport_yoga:

                mtv_current_sport.setText(R.string.sport_yoga);
                mSelectSport = 7;
                setChoosedButton(msport_yoga);

                break;
            case R.id.sport_climb:

                mtv_current_sport.setText(R.string.sport_climb);
                mSelectSport = 8;
                setChoosedButton(msport_climb);

                break;

            case R.id.start_time:
                // The dialog receives the start-time TextView itself, and getStartTime later
                // parses whatever text that view holds.
                TimerPickerDialog dialogs = new TimerPickerDialog(AddSportRecordActivity.this,
                        R.style.TimePickerDialog, mtv_start_time);
                dialogs.show();
                break;

            case R.id.continue_time:
                // The duration dialog also receives the hour and minute unit strings, and
                // getContinueTime and getcal expect text in the form: hours, hour marker, minutes,
                // minute marker.
                TimerPickerDialog dialogc = new TimerPickerDialog(AddSportRecordActivity.this,
                        R.style.TimePickerDialog, mtv_continue_time, getString(R.string.hour), getString(R.string.minute));
                dialogc.show();
                break;

        }
    }

    /**
     * Resets all eight icons to the normal background before marking the given one as pressed, so
     * exactly one icon looks selected after any tap.
     */
    private void setChoosedButton(ImageView image) {

        msport_bike.setBackgroundResource(R.drawable.bg_sport_nor);
        msport_skip.setBackgroundResource(R.drawable.bg_sport_nor);
        msport_bowling.setBackgroundResource(R.drawable.bg_sport_nor);
        msport_badminton.setBackgroundResource(R.drawable.bg_sport_nor);
        msport_golf.setBackgroundResource(R.drawable.bg_sport_nor);
        msport_basket.setBackgroundResource(R.drawable.bg_sport_nor);
        msport_yoga.setBackgroundResource(R.drawable.bg_sport_nor);
        msport_climb.setBackgroundResource(R.drawable.bg_sport_nor);
        image.setBackgroundResource(R.drawable.bg_sport_press);

    }

    /**
     * Maps the selections 1 to 8 to Const category ids in the same order onClick assigns them, and
     * returns -1 for any other value.
     */
    private int getcad() {
        int cad = -1;

        switch (mSelectSport) {
            case 1:
                cad = Const.CAT_BIKE;
                break;
            case 2:
                cad = Const.CAT_SKIP;
                break;
            case 3:
                cad = Const.CAT_BOWLING;
                break;
            case 4:
                cad = Const.CAT_BADMINTON;
                break;
            case 5:
                cad = Const.CAT_GOLF;
                break;
            case 6:
                cad = Const.CAT_BASKET;
                break;
            case 7:
                cad = Const.CAT_YOGA;
                break;
            case 8:
                cad = Const.CAT_CLIMB;
                break;
        }

        return cad;

    }

    /**
     * Applies the parsed hour and minute to today's date in the default time zone while keeping
     * the current seconds and milliseconds, then returns Unix seconds. For example, choosing 07:30
     * and saving at 09:12:45 gives today at 07:30:45.
     */
    private long getStartTime() {

        String startTimeStr = mtv_start_time.getText().toString();
        Time starttime = new Time();
        starttime.hour = Integer.parseInt(startTimeStr.split(":")[0]);
        starttime.minute = Integer.parseInt(startTimeStr.split(":")[1]);

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, starttime.hour);
        cal.set(Calendar.MINUTE, starttime.minute);
        long cc = cal.getTimeInMillis() / 1000;
        return cc;
    }

    /**
     * Returns the duration as total minutes; for example, 1 hour and 30 minutes gives 1*60+30,
     * which is "90". The text must contain both markers with integers around them, or parsing
     * throws.
     */
    private String getContinueTime() {

        String continueTimeStr = mtv_continue_time.getText().toString();
        Time continueTime = new Time();
        continueTime.hour = Integer.parseInt(continueTimeStr.split("小时")[0]);
        continueTime.minute = Integer.parseInt(continueTimeStr.split("小时")[1].split("分钟")[0]);

        String cont = String.valueOf(continueTime.hour * 60 + continueTime.minute);

        return cont;
    }

    private String getcal() {

        String continueTimeStr = mtv_continue_time.getText().toString();
        Time continueTime = new Time();
        continueTime.hour = Integer.parseInt(continueTimeStr.split("小时")[0]);
        continueTime.minute = Integer.parseInt(continueTimeStr.split("小时")[1].split("分钟")[0]);

        String cal = null;
        // Dividing by 60.0 uses floating-point division, so 30 minutes becomes 0.5 hour rather
        // than 0, and 1 hour 30 minutes gives 1.5.
        double time =  (continueTime.hour + continueTime.minute / 60.0);
        // Energy per hour of the selected sport, scaled by the duration in hours
        switch (mSelectSport) {
            // Each case multiplies a per-hour rate by the hours and casts to int, which truncates.
            // For example, bike for 1.5 hours gives 318*1.5 = 477, and yoga for 20 minutes gives
            // 110*0.333… = 36.67, stored as 36. Any other selection leaves the result null.
            case 1:
                cal =  String.valueOf((int)(318 * time));
                break;
            case 2:
                cal =  String.valueOf((int)(371 * time));
                break;
            case 3:
                cal =  String.valueOf((int)(136 * time));
                break;
            case 4:
                cal =  String.valueOf((int)(200 * time));
                break;
            case 5:
                cal =  String.valueOf((int)(204 * time));
                break;
            case 6:
                cal =  String.valueOf((int)(272 * time));
                break;
            case 7:
                cal =  String.valueOf((int)(110 * time));
                break;
            case 8:
                cal =  String.valueOf((int)(340 * time));
                break;
        }

        return cal;
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the back button, plays the push_left_in and push_right_out slide
        // transition.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
    }
}
