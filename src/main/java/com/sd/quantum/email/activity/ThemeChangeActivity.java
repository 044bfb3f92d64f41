/*
 * Lets the user pick one of six colour themes and toggle following the system dark mode, saving
 * both choices through SharePreferenceUtil. onIdlePrepare inflates the layout, restores the saved
 * theme and switch state, and reads the current theme colour. A theme tap goes through
 * clickListener into changeTheme, which saves the new name and passes the old and new colours to
 * AntiSplashActivity. Half a second later every activity on ActivityStack is recreated on the UI
 * thread.
 */
package com.sd.quantum.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;

import com.sd.quantum.email.ActivityStack;
import com.sd.quantum.email.BaseActivity;
import com.sd.quantum.email.gdmy.R;
import com.sd.quantum.email.utils.SharePreferenceUtil;
import com.sd.quantum.email.widget.Switch;
import com.sd.quantum.email.widget.ThemeCheckBox;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.ThemeColorUtil;

public class ThemeChangeActivity extends BaseActivity {
    private LinearLayout colorLayout;
    /**
     * These six boxes work as one radio group: the listener unchecks all of them before checking
     * the tapped one.
     */
    private ThemeCheckBox orgTheme, blueTheme, blackTheme, orangeTheme, greenTheme, purpleTheme;
    private Switch swFollowSystemDark;

    /**
     * Guard that lets changeTheme start a transition once; it turns false as soon as a change
     * begins.
     */
    private boolean canStart = true;

    /**
     * Theme name loaded from preferences, compared against the requested name so that picking the
     * current theme does nothing.
     */
    private String theme = "";

    /**
     * Colour the transition starts from; onIdlePrepare replaces this default with the live theme
     * colour.
     */
    private int startColor = 0xffd7211e;

    /**
     * Shared by the back button and all six theme boxes. Each theme case checks its box before
     * calling changeTheme, so the tapped box stays checked even when changeTheme returns early.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_theme_back:
                    onBackPressed();
                    break;
                case R.id.tcb_theme_org:
                    clearColorStatus();
                    orgTheme.setChecked(true);
                    changeTheme("ORG");
                    break;
                case R.id.tcb_theme_blue:
                    clearColorStatus();
                    blueTheme.setChecked(true);
                    changeTheme("BLUE");
                    break;
                case R.id.tcb_theme_black:
                    clearColorStatus();
                    blackTheme.setChecked(true);
                    changeTheme("BLACK");
                    break;
                case R.id.tcb_theme_orange:
                    clearColorStatus();
                    orangeTheme.setChecked(true);
                    changeTheme("ORANGE");
                    break;
                case R.id.tcb_theme_green:
                    clearColorStatus();
                    greenTheme.setChecked(true);
                    changeTheme("GREEN");
                    break;
                case R.id.tcb_theme_purple:
                    clearColorStatus();
                    purpleTheme.setChecked(true);
                    changeTheme("PURPLE");
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onIdlePrepare() {
        super.onIdlePrepare();
        setContentView(R.layout.activity_theme_change);
        colorLayout = findViewById(R.id.ll_color_container);
        findViewById(R.id.iv_theme_back).setOnClickListener(clickListener);
        orgTheme = findViewById(R.id.tcb_theme_org);
        blueTheme = findViewById(R.id.tcb_theme_blue);
        blackTheme = findViewById(R.id.tcb_theme_black);
        orangeTheme = findViewById(R.id.tcb_theme_orange);
        greenTheme = findViewById(R.id.tcb_theme_green);
        purpleTheme = findViewById(R.id.tcb_theme_purple);
        swFollowSystemDark = findViewById(R.id.sw_follow_system_dark);
        orgTheme.setOnClickListener(clickListener);
        blueTheme.setOnClickListener(clickListener);
        blackTheme.setOnClickListener(clickListener);
        orangeTheme.setOnClickListener(clickListener);
        greenTheme.setOnClickListener(clickListener);
        purpleTheme.setOnClickListener(clickListener);
        theme = SharePreferenceUtil.getShowTheme(this);

        startColor = ThemeColorUtil.getThemeColor(this);

        // A stored name that matches none of these cases leaves every box unchecked.
        switch (theme) {
            case "ORG":
                orgTheme.setChecked(true);
                break;
            case "BLUE":
                blueTheme.setChecked(true);
                break;
            case "BLACK":
                blackTheme.setChecked(true);
                break;
            case "ORANGE":
                orangeTheme.setChecked(true);
                break;
            case "GREEN":
                greenTheme.setChecked(true);
                break;
            case "PURPLE":
                purpleTheme.setChecked(true);
                break;
        }
        // The saved state is applied before the listener is attached, so restoring it cannot reach
        // the listener below.
        swFollowSystemDark.setChecked(SharePreferenceUtil.isFollowSystemDarkMode(this));
        swFollowSystemDark.setOnCheckedChangeListener(new Switch.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch mSwitch, boolean isChecked) {
                SharePreferenceUtil.setFollowSystemDarkMode(ThemeChangeActivity.this, isChecked);
                // 立即应用日夜间模式
                if (isChecked && isNightMode()) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }
        });
    }

    /**
     * Maps a theme name to its colour resource, saves the name and starts the colour transition,
     * but only on the first call and only when the name differs from the loaded theme.
     */
    private void changeTheme(String theme) {
        if (!canStart) {
            return;
        }
        if (this.theme.equals(theme)) {
            return;
        }
        // Cleared before any work, so taps that arrive during the transition return at the first
        // check.
        canStart = false;
        // Fallback colour, kept if the name matches none of the cases below.
        int endColor = 0xffd7211e;
        switch (theme) {
            case "ORG":
                endColor = getResources().getColor(R.color.org_theme_color);
                break;
            case "BLUE":
                endColor = getResources().getColor(R.color.blue_theme_color);
                break;
            case "BLACK":
                endColor = getResources().getColor(R.color.black_theme_color);
                break;
            case "ORANGE":
                endColor = getResources().getColor(R.color.orange_theme_color);
                break;
            case "GREEN":
                endColor = getResources().getColor(R.color.green_theme_color);
                break;
            case "PURPLE":
                endColor = getResources().getColor(R.color.purple_theme_color);
                break;
        }
        // Persisted before the splash starts and before the delayed recreate runs.
        SharePreferenceUtil.setShowTheme(this, theme);
        startSplashActivity(endColor);
    }

    private void clearColorStatus() {
        orgTheme.setChecked(false);
        blueTheme.setChecked(false);
        blackTheme.setChecked(false);
        orangeTheme.setChecked(false);
        greenTheme.setChecked(false);
        purpleTheme.setChecked(false);
    }

    /**
     * Opens AntiSplashActivity with both colours as extras, then recreates the whole activity
     * stack after a 500 ms delay.
     */
    private void startSplashActivity(int endColor) {
        Intent intent = new Intent(ThemeChangeActivity.this, AntiSplashActivity.class);
        intent.putExtra("startColor", startColor);
        intent.putExtra("endColor", endColor);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_show_first, R.anim.anim_dismiss_first);
        // Timer runs its task on a background thread, so the recreate is posted back to the UI
        // thread with runOnUiThread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ActivityStack.recreateAll();
                    }
                });
                // Cancelling after the single run ends the timer's background thread.
                timer.cancel();
            }
        }, 500);
    }
}
