/*
 * Shows the member-editing layout; onCreate only sets the content view and does nothing else.
 */
package com.galriza.app.moreui.activity;

import android.os.Bundle;

import com.galriza.app.BaseActivity;
import com.galriza.app.R;

/**
 * @description 编辑成员
 * 
 */
public class MemberUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_member_layout);
    }

}
