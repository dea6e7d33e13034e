/*
 * Entry screen that fades a text view in over one second, then opens MainActivity with a custom
 * transition and finishes. If this screen opened MainActivity within the last hour of the same
 * process, it skips the animation and switches at once with no transition. The time is kept in a
 * static field, so it resets when the process restarts.
 */
package com.alsato.boost.main.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

public class LandingActivity extends ExitOnStopActivity {

    private static final ThLogger LOG = ThLogger.forClass(LandingActivity.class);
    /**
     * Time in milliseconds of the last switch to MainActivity; 0 means none yet in this process.
     */
    private static long lastShowTime = 0L;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d("==> onCreate");

        long now = System.currentTimeMillis();
        // The now >= lastShowTime check sends a clock set backwards to the splash. Example: shown
        // at 10:00 and reopened at 10:40 gives 2,400,000 ms, which is at most 3,600,000, so there
        // is no splash.
        if (now >= lastShowTime && now - lastShowTime <= 3600000L) {
            // Start without splash animation if the main activity was shown less than one hour ago.
            startMainActivity(false);
        } else {
            setContentView(R.layout.b8);

            // Setup text view animation.
            View textView = findViewById(R.id.ii);
            textView.setAlpha(0f);
            ObjectAnimator animator = ObjectAnimator.ofFloat(textView, View.ALPHA, 0f, 1f);
            animator.setDuration(1000L);
            AnimatorSet set = new AnimatorSet();
            set.playSequentially(animator);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Start main activity after a short delay.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startMainActivity(true);
                        }
                    }, 100L);
                }
            });
            set.start();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LOG.d("==> onNewIntent");
    }

    private void startMainActivity(boolean showAnimation) {
        // Remember when the main activity was last shown.
        lastShowTime = System.currentTimeMillis();
        startActivity(new Intent(LandingActivity.this, MainActivity.class));
        if (showAnimation) {
            overridePendingTransition(R.anim.a4, R.anim.a5);
        } else {
            // No activity transition.
            overridePendingTransition(0, 0);
        }
        // Finishing removes this screen from the back stack, so pressing back in MainActivity does
        // not return here.
        finish();
    }
}
