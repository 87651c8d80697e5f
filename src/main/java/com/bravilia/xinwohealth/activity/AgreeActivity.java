/*
 * Screen that only inflates the activity_agree layout after the base class's onCreate has run,
 * with no logic of its own.
 */
package com.bravilia.xinwohealth.activity;

import android.os.Bundle;

import com.bravilia.xinwohealth.R;

/**
 * 隐私条款
 */
public class AgreeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);
    }
}
