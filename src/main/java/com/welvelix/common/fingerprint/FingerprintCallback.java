package com.welvelix.common.fingerprint;

/**
 * Outcome of one fingerprint identification.
 */
public interface FingerprintCallback {
    /**
     * A finger enrolled on the phone was recognised.
     */
    void onSuccess();

    /**
     * A finger was read but not recognised; identification goes on.
     */
    void onFailed();

    /**
     * Identification stopped; the code is one of FingerprintManager's FINGERPRINT_ERROR_* values
     * (1 = hardware unavailable).
     */
    void onError(int fingerprintManagerErrorCode);
}
