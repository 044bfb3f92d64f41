/*
 * Runs a gesture-pattern screen whose mode comes from the GESTURE_TYPE intent extra: 1 sets a new
 * pattern by asking for it twice, 2 removes the stored pattern, and 3 changes it. Each completed
 * pattern goes to the listener set up in onIdlePrepare. That listener flattens the point indices
 * into a digit string with getPattern and compares it with either the first entry or the pattern
 * saved through SharePreferenceUtil. Once mode 3 verifies the old pattern, it switches operateType
 * to 1, so the same listener then runs the set-twice flow. Success, or running out of attempts,
 * goes through finishOperate, which shows a tip and closes the screen shortly after.
 */
package com.sd.quantum.email.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.PatternLocker;
import com.sd.quantum.email.widget.PatternLockerIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.LanguageUtil;
import unnamed.TipPopupUtil;

/**
 * 修改手势密码
 */
public class PatternLockerActivity extends BaseActivity {

    private PatternLocker setter;
    private TextView tvMsgInfo;
    private PatternLockerIndicator indicator;

    //收到第一次设置的密码
    private String firstPattern = "";
    /**
     * This field changes while the screen is open: it is set to 0 once attempts run out, so later
     * input is ignored, and to 1 after mode 3 verifies, so the new pattern can be entered.
     */
    private int operateType = 0; //1是设置手势，2是关闭手势，3是修改手势，其他不处理
    /**
     * This count drops only on a wrong entry in modes 2 and 3, and it is not reset when mode 3
     * switches to mode 1.
     */
    private int leftCount = 5;//手势密码剩余次数

    public Timer timer;
    public TimerTask timerTask;
    /**
     * The tip is anchored on the indicator for 2000 ms, and finish is scheduled at 2100 ms so the
     * screen closes just after the tip. The timer task runs on the Timer's own thread, so finish
     * is posted back to the UI thread with runOnUiThread.
     */
    private void finishOperate(String message) {
        TipPopupUtil.showTip(this, indicator, message, 2000);

        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        };
        timer.schedule(timerTask, 2100);
    }

    /**
     * The indices are joined with no separator, so [0, 4, 8] becomes "048", and an empty list
     * gives "".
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
        setContentView(R.layout.activity_pattern_locker);
        operateType = getIntent().getIntExtra("GESTURE_TYPE", 0);
        findViewById(R.id.iv_pattern_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setter = (PatternLocker) findViewById(R.id.pattern_setter);
        indicator = (PatternLockerIndicator) findViewById(R.id.pattern_indicator);
        tvMsgInfo = (TextView) findViewById(R.id.tv_pattern_msg_info);

        setter.setPatternListener(new PatternLocker.PatternListener() {

            @Override
            public void onComplete(boolean normal, String errorMsg, List<Integer> pattern) {
                // Mode 0 covers a missing or unknown extra, and also the state after attempts run
                // out.
                if (operateType == 0) {
                    return;
                }
                // An invalid drawing clears the indicator and shows errorMsg in red. It uses up no
                // attempt and leaves firstPattern unchanged.
                if (!normal) {
                    indicator.setPoints(new ArrayList<>());
                    tvMsgInfo.setText(errorMsg);
                    tvMsgInfo.setTextColor(Color.RED);
                    return;
                }
                indicator.setPoints(pattern);
                String patternPass = getPattern(pattern);
                // An empty firstPattern marks the first of the two entries. That entry is stored,
                // and the user is asked to draw it again.
                if (operateType == 1) {
                    //设置的手势密码，两次必须相同
                    if (TextUtils.isEmpty(firstPattern)) {
                        //手势验证的第一次
                        firstPattern = patternPass;
                        tvMsgInfo.setText(getResources().getString(R.string.setting_gesture_tip_two));
                        tvMsgInfo.setTextColor(Color.BLACK);
                        setter.reset();
                    } else {
                        // On a mismatch, firstPattern is kept. The next entry is therefore
                        // compared with the same first entry again rather than restarting the
                        // flow.
                        if (!firstPattern.equals(patternPass)) {
                            //两次不一致
                            tvMsgInfo.setText(getResources().getString(R.string.setting_gesture_tip_three));
                            tvMsgInfo.setTextColor(Color.RED);
                            setter.reset();
                        } else {
                            tvMsgInfo.setText(getResources().getString(R.string.login_platform_tip_six));
                            tvMsgInfo.setTextColor(Color.BLACK);
                            //保存手势密码，手势密码设置成功
                            SharePreferenceUtil.setPatternLock(PatternLockerActivity.this, firstPattern);
                            finishOperate(getResources().getString(R.string.login_platform_tip_six));
                        }
                    }
                } else if (operateType == 2 || operateType == 3) {
                    //删除或修改手势密码，需要验证输入的手势密码
                   if (!patternPass.equals(SharePreferenceUtil.getPatternLock(PatternLockerActivity.this))) {
                        // For example, starting from 5, the third wrong entry shows "remaining
                        // times are 2".
                        leftCount--;
                        if (LanguageUtil.isEnglish(PatternLockerActivity.this)) {
                            tvMsgInfo.setText("The password is incorrect. The remaining times are " + leftCount);
                        } else {
                            tvMsgInfo.setText("密码错误，剩余次数" + leftCount + "次");
                        }
                        tvMsgInfo.setTextColor(Color.RED);
                        setter.reset();
                        if (leftCount <= 0) {
                            // Setting the mode to 0 makes the listener ignore any pattern drawn
                            // during the 2.1 s before the screen closes.
                            operateType = 0;
                            finishOperate(tvMsgInfo.getText().toString());
                        }
                    } else {
                        //密码校验正确
                        if (operateType == 2) {
                            // Removal is saved as an empty string in place of the stored pattern.
                            SharePreferenceUtil.setPatternLock(PatternLockerActivity.this, "");
                            //删除成功
                            finishOperate(getResources().getString(R.string.setting_gesture_tip_four));
                        }else {
                            // firstPattern is still "" at this point, so the next entry is taken
                            // as the first of the two entries for the new pattern.
                            operateType = 1;
                           tvMsgInfo.setText(getResources().getString(R.string.setting_gesture_tip_five));
                           tvMsgInfo.setTextColor(Color.BLACK);
                           indicator.setPoints(new ArrayList<>());
                           setter.reset();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
