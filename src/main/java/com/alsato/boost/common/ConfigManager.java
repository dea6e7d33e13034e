/*
 * Wraps the platform FingerprintManager behind an app-wide singleton. isReady reports whether a
 * reader exists and at least one finger is enrolled, and treats devices below M and permission
 * errors as not ready. The inner FingerprintIdentifier starts an authentication and turns the
 * platform callbacks into FingerprintCallback calls. It keeps the CancellationSignal of the
 * running attempt, so a new start cancels the old one.
 */
package com.alsato.boost.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.welvelix.common.ThLogger;
import com.welvelix.common.fingerprint.FingerprintCallback;

/**
 * The fingerprint helper: tells whether the phone can unlock by fingerprint and runs an
 * identification against the fingerprints enrolled in the system.
 */
public final class ConfigManager {
    private static final ThLogger logger = ThLogger.create("ConfigManager");
    /**
     * Only the application context is held, so the static instance keeps no activity alive.
     */
    @SuppressLint("StaticFieldLeak")
    private static ConfigManager instance;

    private final Context appContext;
    /**
     * Runs identifications with the system's fingerprint reader.
     */
    public final FingerprintIdentifier storage;

    private ConfigManager(Context context) {
        appContext = context.getApplicationContext();
        storage = new FingerprintIdentifier();
    }

    /**
     * Synchronized on the class, so concurrent first calls build a single instance; the context
     * matters only on the first call.
     */
    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    /**
     * True when the phone has a fingerprint reader and at least one enrolled finger.
     */
    public boolean isReady() {
        FingerprintManager manager = getFingerprintManager();
        if (manager == null) {
            return false;
        }
        try {
            // Both checks need the fingerprint permission; a SecurityException is logged and
            // reported as not ready.
            return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
        } catch (SecurityException e) {
            logger.logThrowable(e);
            return false;
        }
    }

    private FingerprintManager getFingerprintManager() {
        // FingerprintManager exists from API 23 (M) on; older devices get null and so are never
        // ready.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        return (FingerprintManager) appContext.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    public final class FingerprintIdentifier {
        private CancellationSignal cancellationSignal;

        /**
         * Starts listening for a finger; a running identification is cancelled first. Without a
         * reader the callback gets error 1 (hardware unavailable).
         */
        @TargetApi(Build.VERSION_CODES.M)
        public void startIdentify(final FingerprintCallback callback) {
            FingerprintManager manager = getFingerprintManager();
            // isReady fetches the manager again and also covers permission errors and having no
            // enrolled finger, all of which are reported as error 1.
            if (manager == null || !isReady()) {
                callback.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE);
                return;
            }
            // Cancelling first keeps at most one authentication tied to this identifier.
            cancelIdentify();
            cancellationSignal = new CancellationSignal();
            try {
                // No crypto object, flags 0 and a null handler, so the platform delivers the
                // callbacks on the main looper. A finger that is not recognized calls onFailed,
                // while onError passes the platform code through unchanged.
                manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        callback.onFailed();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        callback.onError(errorCode);
                    }
                }, null);
            } catch (SecurityException e) {
                logger.logThrowable(e);
                // Uses the same code as a missing reader, so the callback cannot tell a permission
                // error from absent hardware.
                callback.onError(FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE);
            }
        }

        private void cancelIdentify() {
            // The field is null once cancelled, so a second call does nothing.
            if (cancellationSignal != null) {
                cancellationSignal.cancel();
                cancellationSignal = null;
            }
        }
    }
}
