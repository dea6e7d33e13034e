/*
 * Shows a battery screen with level, temperature, health, a charge-stage status, an alert line and
 * a native ad. On creation it plays a short intro: the status icon cycles through stage images
 * while a placeholder stands in for the status text, and only when that animation ends are the
 * status text revealed and the real data filled in. While the animating flag is set, onStart and
 * ChargeStatusChangedEvent deliveries skip refreshing so the intro is not overwritten. The
 * activity listens on the default EventBus between onStart and onStop, and refreshData pulls every
 * value from the ChargeMonitorManager singleton.
 */
package com.alsato.boost.chargemonitor.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsato.boost.chargemonitor.business.BatteryHelper;
import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.chargemonitor.model.ChargeStatus;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.presenter.NativeAdPresenter;
import com.welvelix.common.ad.presenter.listener.NativeAdListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeMonitorActivity extends ExitOnStopActivity {
    static final ThLogger logger = ThLogger.forClass(ChargeMonitorActivity.class);

    ImageView statusIcon;
    private TextView levelText, temperatureText, healthText, alertText;
    TextView statusText, placeholderText;
    private View progressView;
    NativeAdPresenter adPresenter;

    /**
     * True from the start of the intro animation until its end callback; it blocks the refreshes
     * from onStart and status events so data is not drawn under the animation.
     */
    boolean animating;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Passing 0 for both resources turns off the window transition animation when this
        // activity opens.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.an);

        statusIcon = findViewById(R.id.hh);
        alertText = findViewById(R.id.sz);
        statusText = findViewById(R.id.t0);
        placeholderText = findViewById(R.id.u2);
        levelText = findViewById(R.id.sy);
        temperatureText = findViewById(R.id.ve);
        healthText = findViewById(R.id.ug);
        progressView = findViewById(R.id.dz);
        ImageView backButton = findViewById(R.id.hk);
        ImageView settingsButton = findViewById(R.id.j2);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChargeMonitorActivity.this, ChargeMonitorSettingActivity.class);
                startActivity(intent);
            }
        });

        // Always false on a new instance, so the intro runs on every creation, including
        // recreation after a configuration change.
        if (!animating) {
            animating = true;
            progressView.setVisibility(View.GONE);
            Animation animation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
            progressView.startAnimation(animation);
            placeholderText.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            // Cycles the status icon through the charge stages before showing real data
            ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 4);
            valueAnimator.setDuration(1000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Animated values run from 1 to 4 in each 1000 ms cycle; 1 and 2 get their own
                    // images, while 3 and 4 both fall to the else image.
                    int ind = (Integer) animation.getAnimatedValue();
                    int res = 0;
                    if (ind == 1) {
                        res = R.drawable.jh;
                    } else if (ind == 2) {
                        res = R.drawable.jj;
                    } else {
                        res = R.drawable.ji;
                    }
                    statusIcon.setImageResource(res);
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleared before refreshData so later status events and onStart refresh
                    // normally again.
                    animating = false;
                    statusText.startAnimation(AnimationUtils.loadAnimation(ChargeMonitorActivity.this, R.anim.a4));
                    placeholderText.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    refreshData();
                }
            });
            valueAnimator.setInterpolator(new LinearInterpolator());
            // A repeat count of 2 means three runs in all, so the intro lasts about 3000 ms before
            // onAnimationEnd fires.
            valueAnimator.setRepeatCount(2);
            valueAnimator.start();

            progressView.setVisibility(View.VISIBLE);
            // Only the level is shown at once; health and temperature stay as dashes until
            // refreshData runs at the end of the animation.
            levelText.setText(ChargeMonitorManager.getInstance(this).getBatteryLevelText());
            healthText.setText("--");
            temperatureText.setText("--");
        }

        if (adPresenter != null) {
            adPresenter.destroy(this);
        }
        // The ad container stays hidden until an ad has loaded, so a failed or absent ad leaves no
        // empty space.
        final LinearLayout layout = findViewById(R.id.k3);
        layout.setVisibility(View.GONE);

        adPresenter = AdManager.getInstance().createNativeAdPresenter(this, "NB_ChargeMonitor");
        // With no presenter for this placement the page works without ads; the return is the last
        // step, so nothing else in onCreate is skipped.
        if (adPresenter == null) {
            logger.logError("Create AdPresenter from AD_PRESENTER_CHARGE_MONITOR_PAGE is null");
            return;
        }
        adPresenter.adCallback = (new NativeAdListener() {
            @Override
            public void onAdLoaded(String type) {
                // Load callbacks can arrive after the user has left, so nothing is shown into a
                // finishing activity.
                if (ChargeMonitorActivity.this.isFinishing()) {
                    return;
                }

                if (adPresenter != null) {
                    layout.setVisibility(View.VISIBLE);
                    adPresenter.showAd(ChargeMonitorActivity.this, layout);
                } else {
                    logger.logDebug("mAdPresenter is null");
                }
            }

            @Override
            public void onAdError() {
                logger.logDebug("==> onAdError");
            }
        });

        // Started only after adCallback is set, so the load result can reach the listener.
        adPresenter.loadAd(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every return to the foreground; the check avoids EventBus's error on
        // registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (!animating) {
            refreshData();
        }
    }

    @Override
    public void onStop() {
        // Paired with the registration in onStart, so no status events are delivered while the
        // activity is stopped.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases the ad and clears the field, so the load callback's null check will not show
        // into this destroyed activity.
        if (adPresenter != null) {
            adPresenter.destroy(this);
            adPresenter = null;
        }
        super.onDestroy();
    }


    /**
     * Delivered on the main thread, so it may touch views directly; events during the intro are
     * dropped because the animation end calls refreshData with the latest values.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChargeStatusChanged(ChargeMonitorManager.ChargeStatusChangedEvent event) {
        if (this.paused) {
            return;
        }

        if (animating) {
            logger.logDebug("Is Play animation, delay refresh data");
            return;
        }
        refreshData();
    }

    /**
     * Reads every value fresh from the manager on each call, so it can be run from onStart, the
     * animation end or a status event in any order.
     */
    final void refreshData() {
        ChargeMonitorManager chargeMonitorManager = ChargeMonitorManager.getInstance(this);
        levelText.setText(chargeMonitorManager.getBatteryLevelText());
        temperatureText.setText(chargeMonitorManager.getTemperatureText());
        healthText.setText(chargeMonitorManager.getHealthText());

        int chargeStatus = ChargeMonitorManager.getInstance(this).getChargeStatus();
        boolean showOverchargeAlert = false;
        if (chargeStatus == ChargeStatus.FAST_CHARGING) {
            statusText.setTextColor(getResources().getColor(R.color.aq));
            statusIcon.setImageResource(R.drawable.jh);
            statusText.setText(R.string.m6);
        } else if (chargeStatus == ChargeStatus.CONTINUOUS_CHARGING) {
            statusText.setTextColor(getResources().getColor(R.color.as));
            statusIcon.setImageResource(R.drawable.jj);
            statusText.setText(R.string.uc);
        } else {
            statusText.setTextColor(getResources().getColor(R.color.ar));
            statusIcon.setImageResource(R.drawable.ji);
            statusText.setText(R.string.qz);
            // The settings prompt is offered only while the overcharge alert is turned off;
            // otherwise the plain level line is shown.
            if (!ChargeMonitorPrefs.isOverchargeAlertEnabled(ChargeMonitorManager.getInstance(this).context)) {
                showOverchargeAlert = true;
            }
        }

        updateAlertText(showOverchargeAlert);
    }

    /**
     * Always makes the alert line visible, filling it with either a clickable prompt or the
     * current battery level.
     */
    private void updateAlertText(boolean showOverchargeAlert) {
        alertText.setVisibility(View.VISIBLE);
        if (showOverchargeAlert) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(ChargeMonitorActivity.this, ChargeMonitorSettingActivity.class);
                    intent.putExtra("prompt_enable_overcharge_alert", true);
                    startActivity(intent);
                }
            };

            String orig = getString(R.string.jv);
            SpannableString spannableString = new SpannableString(orig);
            // The span covers the whole string, so a tap anywhere on the text opens settings with
            // the prompt extra set.
            spannableString.setSpan(clickableSpan, 0, orig.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            alertText.setText(spannableString);
            // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
            alertText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            int level = BatteryHelper.getBatteryPercent(this);
            // The level is formatted into the string resource with a percent sign, so a reading of
            // 80 is passed as 80%.
            alertText.setText(getString(R.string.ey, level + "%"));
        }
    }

}
