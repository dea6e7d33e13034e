/*
 * Static helpers that list AccountManager accounts of type "com.google", run a loose check on the
 * shape of an email address, and compute an HMAC-SHA1 digest as hex text.
 */
package com.welvelix.apphider.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;

import com.welvelix.common.ThLogger;
import com.welvelix.common.util.HashUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AccountUtils {
    private static final ThLogger logger = ThLogger.create("AhUtils");

    public static Account[] getGoogleAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        String accountType = "com.google";
        return accountManager.getAccountsByType(accountType);
    }

    public static boolean isValidEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        int atIndex = email.indexOf("@");
        int dotIndex = email.indexOf(".", atIndex + 1);
        if (atIndex > 0 && dotIndex > atIndex) {
            return true;
        }
        return false;
    }


    /**
     * Key and text become bytes in the platform default charset, and HashUtils turns the digest
     * into hex. Any exception, including one from a null argument, is logged and makes the result
     * null.
     */
    public static String hmacSha1(String text, String key) {
        String result = null;
        try {
            String signatureType = "HmacSHA1";
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), signatureType);
            Mac mac = Mac.getInstance(signatureType);
            mac.init(signingKey);
            byte[] digest = mac.doFinal(text.getBytes());
            result = HashUtils.toHexString(digest);
        } catch (Exception e) {
            logger.logThrowable(e);
        }
        return result;
    }
}
