/*
 * Shows the developer feedback addresses, the same array the crash upload mails to. The back arrow
 * is bound in onIdlePrepare, and the text is filled in onIdleFinish.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;

public class DeveloperActivity extends BaseActivity {

    public TextView mailsView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_developer);
        findViewById(R.id.iv_developer_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mailsView = findViewById(R.id.tv_developer_mails);
    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        String[] addressArray = getResources().getStringArray(R.array.feedback_address);
        for(String address: addressArray){
            mailsView.append(address);
            mailsView.append("  ");
        }
    }
}
