/*
 * Runs the memory-clean screen. It is started either with a collection of apps to clean, handed
 * over through DataHolder under a fixed key, or with an extra saying nothing needs cleaning. On
 * first creation the first case passes the apps to the presenter; the second hides the boosting
 * view and goes straight to the result. onBoostingStart, setFreedSize and onBoostingAnimationEnd
 * are callbacks that start the boosting animation, record the freed size and finally call
 * showResult. showResult scales the icon in, waits, opens the task result screen and finishes,
 * ignoring back presses meanwhile.
 */
package com.alsato.boost.phoneboost.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.data.TaskResultAdConfig;
import com.alsato.boost.common.taskresult.data.TaskResultMessage;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.phoneboost.model.RunningApp;
import com.alsato.boost.phoneboost.ui.contract.CleanMemoryContract;
import com.alsato.boost.phoneboost.ui.presenter.CleanMemoryPresenter;
import com.alsato.boost.phoneboost.ui.view.PhoneBoostingView;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;
import com.welvelix.common.util.DataHolder;
import com.welvelix.common.util.SizeFormatter;

import java.util.Collection;

@RequiresPresenter(CleanMemoryPresenter.class)
public class CleanMemoryActivity extends ExitOnStopActivity<CleanMemoryContract.Presenter>
    implements CleanMemoryContract.View, PhoneBoostingView.PhoneBoostingViewListener {

    /**
     * Intent extra key; true selects the nothing-to-clean path.
     */
    private static final String KEY_NO_NEED_TO_CLEAN_MEMORY = "no_need_to_clean_memory";

    /**
     * Built once per activity, so the ad call in onCreate and the result launch use the same
     * config object.
     */
    private TaskResultAdConfig taskResultHelper = new TaskResultAdConfig("I_MemoryBoostTaskResult");

    private PhoneBoostingView boostingView;
    private ImageView iconView;
    private TextView statusText;
    private TextView sizeText;

    /**
     * Shown by the cleaning branch of showResult; stays 0 if setFreedSize is never called.
     */
    private long freedSize = 0;
    /**
     * True from the start of the result icon animation until the delayed launch runs;
     * onBackPressed ignores back while it is set.
     */
    private boolean cleaning = false;

    /**
     * The collection goes into DataHolder, not the intent, and onCreate reads it back with the
     * same key; it may be null. overridePendingTransition(0, 0) turns off the switch animation.
     */
    public static void startCleaning(Activity activity, Collection<RunningApp> boostingAppList) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_CLEAN_MEMORY, false);
        DataHolder.getInstance().put("phone_boost://selected_media_items", boostingAppList);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    public static void startWithoutCleaning(Activity activity) {
        Intent intent = new Intent(activity, CleanMemoryActivity.class);
        intent.putExtra(KEY_NO_NEED_TO_CLEAN_MEMORY, true);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.au);

        boostingView = (PhoneBoostingView) findViewById(R.id.ma);
        iconView = (ImageView) findViewById(R.id.im);
        statusText = (TextView) findViewById(R.id.vb);
        sizeText = (TextView) findViewById(R.id.v6);

        boostingView.setPhoneBoostingViewListener(this);

        // Only on first creation; after a recreation neither the clean nor the direct result is
        // started again from here.
        if (savedInstanceState == null) {
            // Defaults to false, so an intent lacking the extra takes the cleaning path.
            boolean noNeedToCleanMemory = getIntent().getBooleanExtra(KEY_NO_NEED_TO_CLEAN_MEMORY, false);
            if (noNeedToCleanMemory) {
                boostingView.setVisibility(View.GONE);
                showResult(true);
            } else {
                @SuppressWarnings("unchecked")
                Collection<RunningApp> selectedItems = (Collection<RunningApp>) DataHolder.getInstance().get("phone_boost://selected_media_items");
                presenterDelegate.getPresenter().cleanMemory(selectedItems);
            }
        }

        // Runs on every onCreate, recreations included.
        TaskResultActivity.showAd(this, taskResultHelper);
    }

    @Override
    public void onDestroy() {
        // Stops the boosting animation so it does not keep running past the activity's
        // destruction.
        boostingView.stopBoostingAnimation();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed during the result animation and its 500 ms follow-up delay.
        if (!cleaning) {
            super.onBackPressed();
        }
    }

    @Override
    public final void onBoostingStart() {
        boostingView.startBoostingAnimation();
    }

    @Override
    public final void setFreedSize(long freedSize) {
        this.freedSize = freedSize;
    }

    @Override
    public final void onBoostingAnimationEnd() {
        showResult(false);
    }

    private void showResult(boolean noNeedToCleanMemory) {
        String resultTipMessage;
        long animationDuration;
        // Cleaning path shows the formatted freed size with its label and a 500 ms icon animation;
        // the nothing-to-clean path shows a fixed message in the status text, hides the size label
        // while keeping its space, and animates for 700 ms.
        if (!noNeedToCleanMemory) {
            statusText.setText(SizeFormatter.formatSize(freedSize));
            statusText.setVisibility(View.VISIBLE);
            sizeText.setVisibility(View.VISIBLE);

            resultTipMessage = getString(R.string.v_, SizeFormatter.formatSize(freedSize));
            animationDuration = 500;
        } else {
            resultTipMessage = getString(R.string.va);
            statusText.setVisibility(View.VISIBLE);
            statusText.setText(resultTipMessage);
            sizeText.setVisibility(View.INVISIBLE);

            animationDuration = 700;
        }

        iconView.setVisibility(View.VISIBLE);
        // Scales the icon from 0 to full size on both axes.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                iconView.setScaleX(value);
                iconView.setScaleY(value);
            }
        });
        valueAnimator.setDuration(animationDuration);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        // Copied into a final local so the anonymous listener below can use it.
        final String resultMessage = resultTipMessage;
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cleaning = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Waits another 500 ms after the icon reaches full size, so the result opens about
                // 1000 ms after the animation starts when cleaning and about 1200 ms otherwise.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cleaning = false;
                        // If the activity is already finishing, nothing is launched; cleaning has
                        // already been reset above.
                        if (isFinishing()) {
                            return;
                        }

                        TaskResultMessage taskResultInfo = new TaskResultMessage(getString(R.string.x0), resultMessage);
                        TaskResultActivity.launch(CleanMemoryActivity.this, 2, taskResultInfo, taskResultHelper, iconView);
                        // Finishing right after the launch removes this screen from the back
                        // stack, so back from the result screen skips it.
                        finish();
                    }
                }, 500);
            }
        });

        valueAnimator.start();
    }

    @Override
    public final Context getContext() {
        return this;
    }
}
