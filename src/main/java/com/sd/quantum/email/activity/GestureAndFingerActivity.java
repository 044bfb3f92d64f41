/*
 * Settings for the pattern lock. One switch reflects whether a pattern is stored and opens
 * PatternLockerActivity to set or remove it; a second switch stores whether unlocking is visible;
 * a row opens the pattern screen to change the lock. The stored pattern string in
 * SharePreferenceUtil is the only source for the first switch, and onResume reads it again when
 * the user comes back from the pattern screen. GESTURE_TYPE is 1 when no pattern is stored, 2 when
 * switching off with one stored, and 3 when changing a stored one.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.Switch;

public class GestureAndFingerActivity extends BaseActivity {
    private LinearLayout llChangeGesture;
    private Switch swOpenGesture, swUnlockVisible;
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_gesture_finger_back:
                    onBackPressed();
                    break;
                case R.id.ll_change_gesture:

                    // With no stored pattern, the change row behaves like turning the lock on and
                    // sends type 1.
                    int type = TextUtils.isEmpty(SharePreferenceUtil.getPatternLock(GestureAndFingerActivity.this)) ? 1 : 3;
                    toPatternActivity(type);
                    break;
            }
        }
    };

    private void toPatternActivity(int type) {
        Intent intentPatternLock = new Intent(GestureAndFingerActivity.this, PatternLockerActivity.class);
        intentPatternLock.putExtra("GESTURE_TYPE", type);
        startActivity(intentPatternLock);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_gesture_and_finger);
        findViewById(R.id.iv_gesture_finger_back).setOnClickListener(clickListener);
        swOpenGesture = findViewById(R.id.sw_gesture_open);
        swUnlockVisible = findViewById(R.id.sw_gesture_unlock_visible);
        llChangeGesture = findViewById(R.id.ll_change_gesture);
        llChangeGesture.setOnClickListener(clickListener);
        String patternLock = SharePreferenceUtil.getPatternLock(this);
        // The starting states are set before the listeners are attached, so restoring them never
        // opens the pattern screen.
        swOpenGesture.setChecked(!TextUtils.isEmpty(patternLock));
        swUnlockVisible.setChecked(SharePreferenceUtil.isGestureUnlockVisible(this));
        swOpenGesture.setOnCheckedChangeListener(new Switch.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean isOpen) {
                String patternLock = SharePreferenceUtil.getPatternLock(GestureAndFingerActivity.this);
                // Acts only when the switch disagrees with the stored pattern, so checking it to
                // match storage, as onResume does, opens nothing.
                if (isOpen && TextUtils.isEmpty(patternLock)) {
                    toPatternActivity(1);
                } else if (!isOpen && !TextUtils.isEmpty(patternLock)) {
                    toPatternActivity(2);
                }
            }
        });
        swUnlockVisible.setOnCheckedChangeListener(new Switch.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean isOpen) {
                SharePreferenceUtil.setGestureUnlockVisible(GestureAndFingerActivity.this, isOpen);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The switch is still null if onIdlePrepare hasn't bound the views yet. Otherwise it is
        // synced with storage again, so a flip that didn't change the stored pattern is reversed.
        if (swOpenGesture != null) {
            String patternLock = SharePreferenceUtil.getPatternLock(this);
            swOpenGesture.setChecked(!TextUtils.isEmpty(patternLock));
        }

    }

    @Override
    public void onIdleFinish() {
        super.onIdleFinish();
    }
}
