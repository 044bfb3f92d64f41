/*
 * Asks for the stored gesture pattern before the main screen opens. Each completed pattern is
 * flattened to a digit string and compared with the value from SharePreferenceUtil. A match starts
 * MainActivity and closes this screen. Five mismatches close this screen without opening
 * MainActivity, and tapping the jump view closes it without any check.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.MainActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.PatternLocker;

import java.util.List;

import unnamed.LanguageUtil;

/**
 * 手势密码验证
 */
public class PatternVerifyActivity extends BaseActivity {

    private TextView tvMsgInfo;
    private PatternLocker setter;

    private int leftCount = 5;//剩余次数，初始为5

    /**
     * Joins the indices the same way PatternLockerActivity does, for example [2, 5, 8] gives
     * "258", so the result can match the string that screen stored.
     */
    private String getPattern(List<Integer> pattern) {
        String patternPass = "";
        for (int i = 0; i < pattern.size(); i++) {
            patternPass = patternPass + String.valueOf(pattern.get(i));
        }
        return patternPass;
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_pattern_verify);

        setter = (PatternLocker) findViewById(R.id.pattern_setter);
        tvMsgInfo = (TextView) findViewById(R.id.tv_pattern_msg_info);

        findViewById(R.id.tv_pattern_jump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setter.setPatternListener(new PatternLocker.PatternListener() {

            @Override
            public void onComplete(boolean normal, String errorMsg, List<Integer> pattern) {
                // Once attempts are used up, any further drawing is only reset, because finish may
                // not have taken effect yet.
                if (leftCount <= 0) {
                    setter.reset();
                    return;
                }
                // A drawing rejected by the locker shows errorMsg but does not use up an attempt.
                if (!normal) {
                    tvMsgInfo.setText(errorMsg);
                    tvMsgInfo.setTextColor(Color.RED);
                    return;
                }
                String patternPass = getPattern(pattern);
                if (!patternPass.equals(SharePreferenceUtil.getPatternLock(PatternVerifyActivity.this))) {
                    leftCount--;
                    if (LanguageUtil.isEnglish(PatternVerifyActivity.this)) {
                        tvMsgInfo.setText("The password is incorrect. The remaining times are " + leftCount);
                    } else {
                        tvMsgInfo.setText("密码错误，剩余次数" + leftCount + "次");
                    }
                    tvMsgInfo.setTextColor(Color.RED);
                    setter.reset();
                    // Reaching zero closes this screen only. MainActivity is never started on this
                    // path.
                    if (leftCount <= 0) {
                        finish();
                    }
                } else {
                    Intent intent = new Intent(PatternVerifyActivity.this, MainActivity.class);
                    startActivity(intent);
                    // The custom transition is applied straight after startActivity so that it
                    // covers the switch to MainActivity.
                    overridePendingTransition(R.anim.anim_show_first, R.anim.anim_dismiss_first);
                    finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
