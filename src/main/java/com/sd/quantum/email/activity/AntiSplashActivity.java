/*
 * Shows a full-screen color fade and then closes itself. The start and end colors come from the
 * launching intent, and a one-second linear animator blends between them each frame. When the
 * animation ends, finish plays the anim_dismiss exit transition.
 */
package com.sd.quantum.email.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.sd.quantum.email.gdmy.R;

import unnamed.ScreenUtil2;

public class AntiSplashActivity extends AppCompatActivity {

    public RelativeLayout splashLayout;
    /**
     * Progress of the fade from 0 to 1, also used as the start value given to
     * ValueAnimator.ofFloat.
     */
    public float animationFraction = 0f;
    public int startColor = 0;
    public int endColor = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anti_splash);
        splashLayout = findViewById(R.id.splash_layout);
        Intent intent = getIntent();
        // Missing extras default to 0, a fully transparent color int.
        startColor = intent.getIntExtra("startColor", 0);
        endColor = intent.getIntExtra("endColor", 0);
        splashLayout.setBackgroundColor(startColor);
        ValueAnimator animator = createBackgroundAnimator();
        animator.start();
    }

    /**
     * 创建背景颜色渐变动画器
     */
    public final ValueAnimator createBackgroundAnimator() {
        ValueAnimator animator = ValueAnimator.ofFloat(animationFraction, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(1000);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android also calls onAnimationEnd after a cancel, so the activity closes either
                // way.
                finish();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animationFraction = (float) animation.getAnimatedValue();
                // Each frame recolors the background from the current fraction.
                int bgColor = ScreenUtil2.blendColor(startColor, endColor, animationFraction);
                splashLayout.setBackgroundColor(bgColor);
            }
        });
        return animator;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the exit uses anim_dismiss, with no enter animation for
        // the screen underneath.
        overridePendingTransition(0, R.anim.anim_dismiss);
    }
}
