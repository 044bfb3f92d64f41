/*
 * Feedback menu: the back arrow leaves, and three rows each open one upload screen, for crash
 * logs, suggestions or cipher logs.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;

public class FeedbackActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_feedback);

        findViewById(R.id.iv_feedback_back).setOnClickListener(clickListener);

        findViewById(R.id.ll_crash_upload).setOnClickListener(clickListener);
        findViewById(R.id.ll_suggestion_upload).setOnClickListener(clickListener);
        findViewById(R.id.ll_cipher_log_upload).setOnClickListener(clickListener);
    }

    /**
     * Created with the instance, so it already exists when onIdlePrepare attaches it to the four
     * views.
     */
    public View.OnClickListener clickListener = v -> {
        switch (v.getId()) {
            case R.id.iv_feedback_back:
                onBackPressed();
                break;
            //崩溃日志
            case R.id.ll_crash_upload:
                // Started without an activityType extra, so CrashUploadActivity keeps its default
                // 0 and lists crash logs.
                startActivity(new Intent(this, CrashUploadActivity.class));
                break;
            //功能建议
            case R.id.ll_suggestion_upload:
                startActivity(new Intent(this, SuggestionUploadActivity.class));
                break;
            //密钥日志
            case R.id.ll_cipher_log_upload:
                startActivity(new Intent(this, CipherLogUploadActivity.class));
                break;
        }
    };

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
    }
}
