/*
 * Shows a CPU cool-down and then hands off to the result screen. On first creation it asks its
 * presenter to start cooling. The presenter then drives it through the view contract: the scan
 * animation, temperature readings, a four-second fade of the background and status bar from the
 * high-usage colour to the low-usage colour, or the no-sensor state. Both the cooled path and the
 * no-sensor path end in showResult. showResult scales in a result icon, waits briefly, launches
 * TaskResultActivity and finishes this screen. Back presses are ignored from the start of that
 * icon animation until the hand-off.
 */
package com.alsato.boost.cpucooler.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsato.boost.common.MemoryUsageColors;
import com.alsato.boost.common.taskresult.TaskResultActivity;
import com.alsato.boost.common.taskresult.data.TaskResultAdConfig;
import com.alsato.boost.common.taskresult.data.TaskResultMessage;
import com.alsato.boost.common.ui.FormatUtils;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.alsato.boost.common.ui.view.ColorfulBgView;
import com.alsato.boost.cpucooler.ui.contract.CpuCoolerContract;
import com.alsato.boost.cpucooler.ui.presenter.CpuCoolerPresenter;
import com.alsato.boost.cpucooler.ui.view.CpuCoolingDownView;
import com.welvelix.apphider.R;
import com.welvelix.common.ui.mvp.annotation.RequiresPresenter;

@RequiresPresenter(CpuCoolerPresenter.class)
public class CpuCoolerActivity extends ExitOnStopActivity<CpuCoolerContract.CpuCoolerPresenterContract> implements CpuCoolerContract.CpuCoolerViewContract {

    /**
     * The same object is passed to showAd in onCreate and to TaskResultActivity.launch in
     * showResult.
     */
    private TaskResultAdConfig taskResultId = new TaskResultAdConfig("I_CpuCoolerTaskResult");
    /**
     * Set when the result icon animation starts and cleared when the delayed hand-off runs.
     * onBackPressed checks it.
     */
    private boolean isAnimating = false;

    private ColorfulBgView backgroundView;
    private TextView statusText;
    private CpuCoolingDownView coolingView;
    private TextView temperatureText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ax);

        // Status bar colour APIs exist only from Lollipop on, so each status bar call is guarded
        // the same way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

        backgroundView = (ColorfulBgView) findViewById(R.id.bb);
        statusText = (TextView) findViewById(R.id.vb);
        coolingView = (CpuCoolingDownView) findViewById(R.id.ds);
        temperatureText = (TextView) findViewById(R.id.v9);

        MemoryUsageColors.ColorScheme highUsageScheme = MemoryUsageColors.getInstance().getHighColors();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(highUsageScheme.second);
        }
        // Both gradient colours are the same, so the background starts as a flat high-usage fill
        // that animateCooling later shifts.
        backgroundView.setColors(highUsageScheme.second, highUsageScheme.second);

        // A recreated activity has a saved state, so startCooling is called only on the very first
        // creation.
        if (savedInstanceState == null) {
            presenterDelegate.getPresenter().startCooling();
        }

        TaskResultActivity.showAd(this, taskResultId);
    }

    @Override
    public void onDestroy() {
        // Stops the infinitely repeating scan animator so it does not keep running after the
        // screen is gone.
        if (coolingView != null) {
            coolingView.cancelScanAnimation();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Swallows back presses while the result icon is animating or waiting to hand off.
        if (isAnimating) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public final void showTemperature(float temp) {
        temperatureText.setText(FormatUtils.formatTemperature(this, temp));
    }

    @Override
    public final void startScanAnimation() {
        // Sets the scanning status text at the same moment the line starts sweeping.
        statusText.setText(R.string.eu);
        coolingView.startScanAnimation();
    }

    @Override
    public final void animateCooling(final float temp) {
        MemoryUsageColors.ColorScheme highScheme = MemoryUsageColors.getInstance().getHighColors();
        MemoryUsageColors.ColorScheme lowScheme = MemoryUsageColors.getInstance().getLowColors();
        // Interpolates ARGB values from the high scheme's second colour to the low scheme's second
        // colour. On each frame the status bar and both background colours get the same value.
        ValueAnimator alphaAnimator = ValueAnimator.ofObject(new ArgbEvaluator(), highScheme.second, lowScheme.second);
        alphaAnimator.setDuration(4000);
        alphaAnimator.setInterpolator(new LinearInterpolator());
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator animation) {
                int statusBarColor = (Integer) animation.getAnimatedValue();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getWindow().setStatusBarColor(statusBarColor);
                }
                backgroundView.setColors(statusBarColor, statusBarColor);
            }
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationEnd(Animator animation) {
                // The task's temperature reaches showResult as the delta shown in the status text.
                showResult(false, temp);
            }
        });
        alphaAnimator.start();
    }

    @Override
    public final void showSensorUnavailable() {
        // No fade on this path: the screen jumps straight to the low-usage colour.
        MemoryUsageColors.ColorScheme lowScheme = MemoryUsageColors.getInstance().getLowColors();
        int statusBarColor = lowScheme.second;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(statusBarColor);
        }
        backgroundView.setColors(statusBarColor, statusBarColor);
        // The 0.0f is never formatted, because the delta text is built only on the
        // sensor-available path.
        showResult(true, 0.0f);
    }

    /**
     * Stops and hides the chip graphic, then sets the final status text. The no-sensor case also
     * hides the temperature and uses 700 ms instead of 500 ms for the icon scale-in.
     */
    private void showResult(boolean isSensorUnavailable, float deltaTemp) {
        coolingView.cancelScanAnimation();
        coolingView.setVisibility(View.GONE);
        long animDuration;
        String statusStr;
        if (isSensorUnavailable) {
            statusStr = getString(R.string.vg);
            temperatureText.setVisibility(View.GONE);
            animDuration = 700;
        } else {
            // The formatted temperature delta is inserted into the vf format string.
            statusStr = getString(R.string.vf, FormatUtils.formatTemperatureDelta(this, deltaTemp));
            animDuration = 500;
        }
        statusText.setText(statusStr);
        final ImageView resultIcon = (ImageView) findViewById(R.id.im);
        resultIcon.setVisibility(View.VISIBLE);
        // Scales the result icon from nothing to full size on both axes.
        ValueAnimator resultValueAnimator = ValueAnimator.ofFloat(new float[]{0.0f, 1.0f});
        resultValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                float scale = (Float) valueAnimator.getAnimatedValue();
                resultIcon.setScaleX(scale);
                resultIcon.setScaleY(scale);
            }
        });
        resultValueAnimator.setDuration(animDuration);
        resultValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        final String finalStatusStr = statusStr;
        resultValueAnimator.addListener(new AnimatorListenerAdapter() {
            public final void onAnimationStart(Animator animation) {
                isAnimating = true;
            }

            public final void onAnimationEnd(Animator animation) {
                // Waits 500 ms after the icon reaches full size. The isFinishing check skips the
                // launch if the activity is already closing in that time.
                new Handler().postDelayed(new Runnable() {
                    public final void run() {
                        isAnimating = false;
                        if (!isFinishing()) {
                            TaskResultMessage resultInfo = new TaskResultMessage(getString(R.string.wd), finalStatusStr);
                            // The icon view is passed along with the message and ad config. finish
                            // follows right after, so this screen does not stay behind the result
                            // screen.
                            TaskResultActivity.launch(CpuCoolerActivity.this, 3, resultInfo, taskResultId, resultIcon);
                            finish();
                        }
                    }
                }, 500);
            }
        });
        resultValueAnimator.start();
    }

    @Override
    public final Context getHostContext() {
        return this;
    }
}
