/*
 * Shows a four-second loading screen and then opens NetworkAnalysisMainActivity and finishes.
 * During the wait it plays an eight-frame drawable animation once, loops a dot suffix after a
 * loading string, and turns on the wave effect of the gradient view. When usage access is
 * available, which is always the case below API 23, a worker thread reruns the previous network
 * query after a one-second pause. If that query returns no apps, the thread posts to the main
 * thread to open HibernateAppActivity's network result screen and finish instead. Both paths check
 * isFinishing first, so whichever finishes the activity first stops the other.
 */
package com.alsato.boost.networkanalysis.ui.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.batterysaver.ui.activity.HibernateAppActivity;
import com.alsato.boost.common.PermissionHelper;
import com.alsato.boost.common.utils.CollectionUtils;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.networkanalysis.NetworkNameManager;
import com.alsato.boost.networkanalysis.model.AppTrafficInfo;
import com.alsato.boost.networkanalysis.model.NetworkQuery;
import com.alsato.boost.networkanalysis.ui.view.CircleGradientView;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;

import java.util.List;

/**
 * 流量监控功能入口，启动后需要4秒，随后直接切入主功能界面
 */
public class NetworkAnalysisLandingActivity extends ExitOnStopActivity {

    /**
     * Suffixes for the loading text, picked by the animator value; every entry is five characters
     * wide, so the text keeps the same length as the dots appear.
     */
    static final String[] LOADING_FRAMES = new String[]{
            "     ",
            ".    ",
            ". .  ",
            ". . ."
    };
    private static final ThLogger LOG = ThLogger.forClass(NetworkAnalysisLandingActivity.class);

    private ImageView frameImageView;
    TextView loadingText;
    private CircleGradientView gradientView;
    private AnimationDrawable frameAnimation;
    private Handler handler;

    private ValueAnimator dotsAnimator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bc);

        frameImageView = findViewById(R.id.il);
        loadingText = findViewById(R.id.t8);
        gradientView = findViewById(R.id.w5);

        // Eight frames at 500 ms each give 4000 ms, the same length as the delay before the main
        // screen opens; one-shot mode leaves the last frame showing.
        frameAnimation = new AnimationDrawable();
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.kr), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.ks), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.kt), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.ku), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.kr), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.ks), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.kt), 500);
        frameAnimation.addFrame(getResources().getDrawable(R.drawable.ku), 500);
        frameAnimation.setOneShot(true);
        frameImageView.setBackground(frameAnimation);
        frameAnimation.start();

        // The null check builds the animator only once per instance; it runs 0 to 4 over 2000 ms
        // and repeats until onDestroy cancels it.
        if (this.dotsAnimator == null) {
            this.dotsAnimator = ValueAnimator.ofInt(0, 4).setDuration(2000);
            this.dotsAnimator.setRepeatCount(ValueAnimator.INFINITE);
            this.dotsAnimator.addUpdateListener(
                    (ValueAnimator animation) -> {
                        int frame = (int) animation.getAnimatedValue();
                        // The value can reach 4 at the end of a cycle; 4 % 4 = 0 maps it back to
                        // the empty suffix, so the index never passes the array's last slot.
                        String text = getString(R.string.fd) + LOADING_FRAMES[frame % LOADING_FRAMES.length];
                        this.loadingText.setText(text);
                    }
            );
        }
        this.dotsAnimator.start();

        gradientView.setShudWave(true);

        // The handler is created here on the main thread, before hibernateAppIfNeeded starts its
        // thread, because that thread posts its UI work through this handler.
        handler = new Handler();
        // From API 23 the early query runs only when usage access has been granted; without it,
        // only the timed move to the main screen happens.
        if (Build.VERSION.SDK_INT < 23) {
            hibernateAppIfNeeded();
        } else {
            if (PermissionHelper.isUsageGranted(this)) {
                hibernateAppIfNeeded();
            }
        }

        // 4 * 1000 = 4000 ms, matching the frame animation length.
        handler.postDelayed(openMainRunnable, 4 * 1000L);
    }

    /**
     * Runs the check off the main thread, since the query may block, and sends any UI change back
     * through the handler.
     */
    private void hibernateAppIfNeeded() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkNameManager manager = NetworkNameManager.getInstance(NetworkAnalysisLandingActivity.this);
                // The previous query is read before the pause and then passed unchanged to
                // queryNetwork.
                NetworkQuery previous = manager.queryStore.getPreviousQuery();
                try {
                    // An interrupted pause is only logged; the query still runs.
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    LOG.logThrowable(e);
                }
                List<AppTrafficInfo> queried = NetworkNameManager.getInstance(NetworkAnalysisLandingActivity.this)
                        .queryNetwork(previous).apps;
                // A null list and an empty list both take this branch; a non-empty result leaves
                // the four-second navigation in charge.
                if (CollectionUtils.isNullOrEmpty(queried)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // If the timed runnable or the user has already finished the activity,
                            // nothing more is started.
                            if (isFinishing()) {
                                return;
                            }
                            HibernateAppActivity.showNetworkResult(NetworkAnalysisLandingActivity.this);
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        // Drops the pending navigation so a destroyed activity does not start the main screen four
        // seconds later.
        handler.removeCallbacks(openMainRunnable);

        if (frameAnimation != null) {
            frameAnimation.stop();
            frameAnimation = null;
        }

        if (this.dotsAnimator != null) {
            // The animator repeats without end, so it must be cancelled here or it keeps updating
            // the text view after destroy.
            this.dotsAnimator.cancel();
        }

        super.onDestroy();
    }

    /**
     * Opens the main analysis screen once the 4-second delay ends, unless the activity is already
     * finishing.
     */
    private final Runnable openMainRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }

            Intent intent = new Intent(NetworkAnalysisLandingActivity.this, NetworkAnalysisMainActivity.class);
            startActivity(intent);
            finish();
        }
    };
}
