/*
 * Shows a choice screen whose three options open the device connection, member adding or main
 * screen.
 */
package com.bravilia.xinwohealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bravilia.xinwohealth.R;

public class ChooseBoxActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_box);
    }

    /**
     * Click handler for the layout's options: the clicked view's id picks which activity the
     * Intent targets.
     */
    public void onClick(View v) {
        Class<?> cls = null;
        switch (v.getId()) {
            case R.id.choose_bindbox_tv:
                cls = DeviceConnectActivity.class;
                break;
            case R.id.choose_connectbox_tv:
                cls = MemberAddActivity.class;
                break;
            case R.id.choose_nobox_tv:
                cls = MainActivity.class;
                break;
        }
        startActivity(new Intent(context, cls));
    }
}
