/*
 * Shows a one-time prompt to turn on auto boost and the charge-screen monitor. Only the rows for
 * features that FeatureToggles marks as needed, and whose prompt has not been shown yet, are
 * visible. The start button enables the checked features, the close icon just leaves, and both log
 * the choice. The overridden finish marks each needed prompt as shown, so every exit path counts,
 * and the back key is disabled.
 */
package com.alsato.boost.main.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alsato.boost.autoboost.manager.AutoBoostManager;
import com.alsato.boost.autoboost.manager.AutoBoostSettings;
import com.alsato.boost.chargemonitor.business.ChargeMonitorManager;
import com.alsato.boost.chargemonitor.business.ChargeMonitorPrefs;
import com.alsato.boost.common.AppSettings;
import com.alsato.boost.common.FeatureToggles;
import com.alsato.boost.common.ui.activity.ExitOnStopActivity;
import com.welvelix.apphider.R;
import com.welvelix.common.track.CallbackRegistry;
import com.welvelix.common.util.ActivityUtils;

public class EnableFeaturesActivity extends ExitOnStopActivity {

    /**
     * Both flags are read in onCreate and used again in the click handler and in finish.
     */
    boolean needAccessibility = false;
    private boolean needOverlay = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2);

        needAccessibility = FeatureToggles.needAccessibilityFeature(this);
        needOverlay = FeatureToggles.needOverlayFeature(this);

        Button startToUse = findViewById(R.id.cl);
        startToUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox autoBoost = findViewById(R.id.cs);
                CheckBox chargeScreen = findViewById(R.id.ct);

                // Auto boost is enabled whenever its box is checked, regardless of needOverlay,
                // and only if it is not already on.
                if (autoBoost.isChecked()) {
                    if (!AutoBoostSettings.isAutoBoostEnabled(AutoBoostManager.getInstance(getApplicationContext()).context)) {
                        AutoBoostManager.getInstance(getApplicationContext()).enableAutoBoost();
                    }
                }
                // The charge-screen box counts only when the accessibility feature is needed.
                if (needAccessibility
                        && chargeScreen.isChecked()) {
                    if (!ChargeMonitorPrefs.isEnabled(ChargeMonitorManager.getInstance(getApplicationContext()).context)) {
                        ChargeMonitorManager.getInstance(getApplicationContext()).enable();
                    }
                }
                finish();
                // finish() only schedules the close, so this event is still logged.
                CallbackRegistry.getInstance().logEvent("enable_features", new CallbackRegistry.ParamsBuilder().put("result", "StartToUse").params);
            }
        });

        ImageView close = findViewById(R.id.hk);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                CallbackRegistry.getInstance().logEvent("enable_features", new CallbackRegistry.ParamsBuilder().put("result", "Close").params);
            }
        });

        TextView policy = findViewById(R.id.sh);
        ActivityUtils.makeLinkText(policy,
                getString(R.string.es), ContextCompat.getColor(this, R.color.cf), new ActivityUtils.LinkClickListener() {
                    @Override
                    public void onLinkClicked(String uri) {
                        // The link opens in whatever app handles ACTION_VIEW. If no app can, the
                        // exception is caught and a toast is shown instead.
                        Uri u = Uri.parse(uri);
                        Intent i = new Intent(Intent.ACTION_VIEW, u);
                        try {
                            startActivity(i);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(EnableFeaturesActivity.this, R.string.dw, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
        // A row is hidden when its feature is not needed or its prompt was already shown once.
        if (!needAccessibility
                || AppSettings.hasShownEnablePromptForChargeMonitor(this)) {
            findViewById(R.id.n2).setVisibility(View.GONE);
        }
        if (!needOverlay
                || AppSettings.hasShownEnablePromptForAutoBoost(this)) {
            findViewById(R.id.n1).setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        // Runs on every finish, so leaving through either button records the prompts as shown and
        // hides them next time.
        if (needOverlay) {
            AppSettings.setShownEnablePromptForAutoBoost(this, true);
        }
        if (needAccessibility) {
            AppSettings.setShownEnablePromptForChargeMonitor(this, true);
        }
        super.finish();
    }

    /**
     * Left empty so the back key does nothing, and the user must use the start button or the close
     * icon.
     */
    @Override
    public void onBackPressed() {
    }
}
