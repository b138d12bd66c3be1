/*
 * Shows the connected screen: a fixed title, the "device_code" extra and a flashing icon. On
 * creation it resets the stored sport frame through InWatchBlueUtils. For a user already marked as
 * bound, it also sends a "remind" broadcast. The Go button is the only way forward, leading to
 * MainActivity, and the back key is consumed.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.bluetooth.InWatchBlueUtils;
import com.galriza.app.newui.activity.MainActivity;

public class ConnectSuccessActivity extends BaseActivity {
    private Button btnGo;
    private ImageView iv_icon;
    private TextView tv_tips;
    private TextView tv_tips1;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnGo) {
                Intent intent = new Intent(ConnectSuccessActivity.this, MainActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
                // Finishes after starting MainActivity, so pressing back from the main screen does
                // not return here.
                finish();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_connectsuccess);
        btnGo = (Button) findViewById(R.id.btn_go);
        tv_tips = (TextView)findViewById(R.id.tv_tips);
        tv_tips1 = (TextView)findViewById(R.id.tv_tips1);

        String device_name = getIntent().getStringExtra("device_name");
        String device_code = getIntent().getStringExtra("device_code");
        tv_tips.setText("FuRuiWatch PI");
        // The second line shows the code passed by the starting intent.
        tv_tips1.setText(device_code);
        btnGo.setOnClickListener(onClickListener);

        iv_icon = (ImageView) findViewById(R.id.iv_icon);

        Animation animation = AnimationUtils.loadAnimation(
                this, R.anim.alpha_flashing);
        iv_icon.startAnimation(animation);

        // Runs on every creation of this screen, before the remind broadcast.
        InWatchBlueUtils.resetSportFrame(getBaseContext());

        // The "remind" broadcast goes out only when the user record says a device is bound, and it
        // carries no extras.
        if(InWatchApp.app.getLoginUser().isBindDevice){
            Intent it = new Intent();
            it.setAction("remind");
            sendBroadcast(it);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true swallows back, so this screen can be left only through the Go button.
            return true;
        }
        else {
            return super.onKeyDown(keyCode,event);
        }
    }
}
