/*
 * Base for lock screens that can unlock by fingerprint. Subclasses answer isFingerprintEnabled,
 * which is read once in onCreate, and supply the container view. When fingerprint is enabled, each
 * onStart starts identification through ConfigManager's storage. Success returns RESULT_OK and
 * finishes, a failed match shakes the container, and error code 1 shows a toast. The "purpose" and
 * "data" extras default to 0 and null when absent.
 */
package com.alsato.boost.common.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alsato.boost.common.ConfigManager;
import com.welvelix.apphider.R;
import com.welvelix.common.ThLogger;
import com.welvelix.common.fingerprint.FingerprintCallback;

public abstract class FingerprintPinActivity extends ExitOnStopActivity {
    private static final ThLogger log = ThLogger.forClass(FingerprintPinActivity.class);
    private boolean fingerprintEnabled = false;
    private int purpose;
    private String data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once, so a change to the setting while the screen is open takes effect only when
        // the activity is created again.
        fingerprintEnabled = isFingerprintEnabled();
        purpose = getIntent().getIntExtra("purpose", 0);
        data = getIntent().getStringExtra("data");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every onStart, so identification starts again each time the screen comes back to
        // the foreground.
        if (fingerprintEnabled) {
            log.logDebug("Fingerprint startIdentify");
            ConfigManager localConfigManager = ConfigManager.getInstance(this);
            FingerprintCallback listener = new FingerprintCallback() {
                @Override
                public void onSuccess() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed() {
                    Animation shakeAnimation = AnimationUtils.loadAnimation(FingerprintPinActivity.this, R.anim.aa);
                    getContainerView().startAnimation(shakeAnimation);
                }

                @Override
                public void onError(int fingerprintManagerErrorCode) {
                    // Only code 1 produces a toast; every other error code is ignored.
                    if (fingerprintManagerErrorCode == 1) {
                        Toast.makeText(FingerprintPinActivity.this, getString(R.string.y2),
                            Toast.LENGTH_SHORT).show();
                    }
                }
            };

            localConfigManager.storage.startIdentify(listener);

        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Kept in onPostCreate because that runs after the subclass onCreate has set its layout
        // and found the container. INVISIBLE hides the container but keeps its layout space.
        getContainerView().setVisibility(fingerprintEnabled ? View.VISIBLE : View.INVISIBLE);
    }

    protected abstract boolean isFingerprintEnabled();

    protected abstract String getDescription();

    protected abstract View getContainerView();
}
