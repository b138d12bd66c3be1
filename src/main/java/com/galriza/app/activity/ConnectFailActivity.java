/*
 * Shows the failed-connection screen, with the text passed as the "error_msg" extra, and offers
 * two ways on. Skip picks the next screen from the logged-in user's profile, sets the Const.FINISH
 * result and closes. Rebind and the back key both return to DeviceScanActivity.
 */
package com.galriza.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galriza.app.BaseActivity;
import com.galriza.app.InWatchApp;
import com.galriza.app.R;
import com.galriza.app.newui.activity.MainActivity;
import com.galriza.app.utils.Const;

public class ConnectFailActivity extends BaseActivity {
    private Button btnSkip;
    private Button btnReBind;
    private TextView tv_tips;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == btnSkip) {
                Intent intent;
                // Skip routing: a weight of -1 goes to SelectSexActivity first; otherwise a
                // solution of -1 goes to HealthPlanActivity; a user with both set goes to
                // MainActivity.
                if (InWatchApp.app.getLoginUser().userWeight == -1) {
                    //jump to weight(跳到输入身高、体重界面)
                    intent = new Intent(ConnectFailActivity.this, SelectSexActivity.class);
                } else if (InWatchApp.app.getLoginUser().userSolutionId == -1) {
                    //jump to plan(跳到选择方案界面)
                    intent = new Intent(ConnectFailActivity.this, HealthPlanActivity.class);
                } else {
                    //jump to main(跳到主界面)
                    intent = new Intent(ConnectFailActivity.this, MainActivity.class);
                }
                startActivity(intent);
                // The result is set before finish, so the activity that started this one receives
                // Const.FINISH.
                setResult(Const.FINISH);
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
            }
            else if (v == btnReBind) {
                // Rebind reopens the scan screen and finishes this one without setting a result.
                Intent intent = new Intent(ConnectFailActivity.this, DeviceScanActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
                finish();
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_connectfail);
        btnSkip = (Button) findViewById(R.id.btn_pre);
        btnReBind = (Button) findViewById(R.id.btn_next);
        btnSkip.setOnClickListener(onClickListener);
        btnReBind.setOnClickListener(onClickListener);
        tv_tips = (TextView) findViewById(R.id.tv_tips);
        // The text is taken as-is from the starting intent.
        String errorMsg = getIntent().getStringExtra("error_msg");
        tv_tips.setText(errorMsg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back behaves like rebind: it goes to DeviceScanActivity with the reverse slide
            // rather than returning to the previous screen.
            Intent intent = new Intent(this, DeviceScanActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
            return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
