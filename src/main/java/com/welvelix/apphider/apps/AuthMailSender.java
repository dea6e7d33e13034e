/*
 * Sends the authentication mail through MailSender, taking the subject, the body with destinyId
 * filled in, and the sender name from string resources, and logs a warning when sending fails. Two
 * private DES helpers sit beside it: buildDesKey pads or trims a key string to 16 characters, and
 * decryptString Base64-decodes its input and decrypts it to a UTF-8 string, returning null on any
 * failure.
 */
package com.welvelix.apphider.apps;

import android.content.Context;
import android.text.TextUtils;

import com.welvelix.apphider.R;
import com.welvelix.common.Base64Util;
import com.welvelix.common.MailSender;
import com.welvelix.common.ThLogger;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class AuthMailSender {
    private static final ThLogger LOG = ThLogger.create("AuthMailSender");

    /**
     * Returns MailSender's result unchanged; false means the mail was not sent.
     */
    public static boolean sendAuthMail(Context context, String email_target, String destinyId) {
        MailSender mailSender = new MailSender();
        // The decrypted value is not used
        decryptString("22CP/PAvpLP76zQKqjyP3ds41n+BdaFM", "YOUR_DES_KEY");
        boolean sendResult =
                mailSender.sendEmail(context,
                        context.getString(R.string.auth_mail_subject),
                        context.getString(R.string.auth_mail_content, destinyId),
                        email_target,
                        context.getResources().getString(R.string.auth_mail_sender_name));
        if (!sendResult)
            LOG.logWarn("ThinkMailSender failed to send mail");
        return sendResult;
    }

    /**
     * Returns null for a blank string. Example: a 5-character key gets 11 "0" characters appended
     * to reach 16, and a 20-character key keeps only its first 16. DESKeySpec then uses only the
     * first 8 bytes of the default-charset encoding.
     */
    private static Key buildDesKey(String str) {
        if (TextUtils.isEmpty(str.trim()))
            return null;
        try {
            String des = null;

            if (str.length() < 16) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < 16 - str.length(); i++) {
                    sb.append("0");
                }
                des = str + sb.toString();
            } else {
                des = str.substring(0, 16);
            }
            DESKeySpec dks = new DESKeySpec(des.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            return keyFactory.generateSecret(dks);
        } catch (Exception ex) {
            LOG.logThrowable(ex);
        }
        return null;
    }

    private static String decryptString(String encryptStr, String key) {
        Key desKey = buildDesKey(key);
        if (desKey == null) {
            return null;
        }
        try {
            // "DES" with no mode or padding given uses the provider's default transformation.
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, desKey);
            // Despite the names, cleartext holds the decoded encrypted bytes and ciphertext holds
            // the decrypted result.
            byte[] cleartext = Base64Util.decode(encryptStr);
            byte[] ciphertext = cipher.doFinal(cleartext);
            String res = new String(ciphertext, "UTF8");
            return res;
        } catch (Exception ex) {
            LOG.logThrowable(ex);
        }
        return null;
    }
}
