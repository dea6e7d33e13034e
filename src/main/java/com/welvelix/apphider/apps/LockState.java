/*
 * Reports whether a lock and a recovery method are set up, and resets the lock, by reading and
 * writing AppPreferences through the Context it holds.
 */
package com.welvelix.apphider.apps;

import android.content.Context;
import android.text.TextUtils;

public final class LockState {
    public Context context;

    public LockState(final Context context) {
        this.context = context;
    }

    public final boolean isLockConfigured() {
        // Type 1 checks the PIN and 2 the password, and a null or empty string counts as not
        // configured. Any other type gives false.
        final int type = AppPreferences.getLockType(context);
        switch (type) {
            case 1:
                return !TextUtils.isEmpty(AppPreferences.getLockPin(context));
            case 2:
                return !TextUtils.isEmpty(AppPreferences.getLockPassword(context));
            default:
                return false;
        }
    }

    public final boolean isRecoveryConfigured() {
        // Method 0 needs a non-empty email and 1 needs both a question and an answer. Other values
        // give false.
        final int method = AppPreferences.getPasswordRetrieveMethod(context);
        if (method == 0) {
            return !TextUtils.isEmpty(AppPreferences.getAuthenticationEmail(context));
        } else if (method == 1) {
            final String question = AppPreferences.getPasswordRetrieveQuestion(context);
            final String answer = AppPreferences.getPasswordRetrieveAnswer(context);
            return !TextUtils.isEmpty(question) && !TextUtils.isEmpty(answer);
        }
        return false;
    }

    public final boolean resetLock() {
        // Returns to the default PIN type with both secrets cleared to null, which makes
        // isLockConfigured false. The recovery settings are left as they are.
        AppPreferences.setLockType(context, 1);
        AppPreferences.setLockPin(context, AppPreferences.DefaultValues.defaultLockPin);
        AppPreferences.setLockPassword(context, AppPreferences.DefaultValues.defaultLockPassword);
        return true;
    }

    public final boolean setAuthenticationCodeDeadline(long millis) {
        return AppPreferences.setAuthenticationCodeDeadline(context, millis);
    }

}
