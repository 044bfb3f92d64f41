/*
 * Shows the join-group layout, which is set directly in onCreate; the idle callbacks here only
 * call the base class.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;

public class JoinGroupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_group);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
    }
}
