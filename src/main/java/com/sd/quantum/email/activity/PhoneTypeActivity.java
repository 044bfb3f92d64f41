/*
 * Shows a device information screen. onIdlePrepare inflates the layout, wires the back button and
 * finds infoView. onIdleFinish then appends each part from LanguageUtil.getPhoneInfo on its own
 * line, followed by the current user account. onIdleFinish relies on infoView being assigned in
 * onIdlePrepare.
 */
package com.sd.quantum.email.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;

import unnamed.LanguageUtil;

public class PhoneTypeActivity extends BaseActivity {

    public TextView infoView;

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
        // Every part is followed by a newline, so the account line comes last, as "label:account",
        // with no trailing newline.
        for (String infoPart : LanguageUtil.getPhoneInfo()) {
            infoView.append(infoPart);
            infoView.append("\n");
        }
        infoView.append(getResources().getString(R.string.setting_upload_current_account) + ":" + SharePreferenceUtil.getUserAccount(PhoneTypeActivity.this));
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_phone_type);
        findViewById(R.id.iv_phone_info_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        infoView = (TextView) findViewById(R.id.tv_phone_info);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
