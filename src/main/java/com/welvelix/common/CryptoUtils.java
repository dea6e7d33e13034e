/*
 * Wraps DES encryption behind a key derived from a string. It offers hex-encoded encrypt and
 * decrypt, a check that a Base64 DES-encrypted millisecond timestamp lies in the future, and a
 * SHA-1 hex digest. Each DES method builds its key through buildDesKey and returns null or false
 * instead of throwing when the key cannot be built or any later step fails. Strings round-trip as
 * UTF-8 through encryptDes and decryptDes.
 */
package com.welvelix.common;

import android.util.Log;

import com.welvelix.common.util.HashUtils;

import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public final class CryptoUtils {
    private static final ThLogger logger = ThLogger.create("AppSecurity");
    private static int version = 3;

    /**
     * Normalises the key to exactly 16 characters: "abc" becomes "abc" followed by thirteen '0'
     * characters, and a 20-character key is cut to its first 16. DESKeySpec then reads only the
     * first 8 bytes. A null key or any failure yields null, which each caller treats as failure.
     */
    private static Key buildDesKey(String key) {
        if (key == null) {
            return null;
        } else {
            try {
                if (key.length() < 16) {
                    StringBuffer buffer = new StringBuffer();

                    int i;
                    for (i = 0; i < 16 - key.length(); ++i) {
                        buffer.append("0");
                    }

                    key = key + buffer.toString();
                } else {
                    key = key.substring(0, 16);
                }

                byte[] keyBytes = key.getBytes();
                DESKeySpec keySpec = new DESKeySpec(keyBytes);
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                return keyFactory.generateSecret(keySpec);
            } catch (Exception e) {
                Log.e("Smart AppLock", e.getMessage());
                return null;
            }
        }
    }

    public static boolean verifyTimestamp(String key, String encryptedTimestamp) {
        Key desKey = buildDesKey(key);
        if (desKey == null) {
            return false;
        } else {
            try {
                long now = (new Date()).getTime();
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, desKey);
                byte[] val = Base64Util.decode(encryptedTimestamp);
                byte[] utf8 = cipher.doFinal(val);
                String ts = new String(utf8, "UTF8");
                ts = ts.substring(0, ts.length());
                long timestamp = Long.parseLong(ts);
                // True only when the decrypted time is later than now: with now 1000 and a decoded
                // 1500, 1000 - 1500 is -500, so the check passes; an equal or earlier time fails.
                // Any decrypt, decode or parse error returns false.
                return now - timestamp < 0L;
            } catch (Exception e) {
                logger.logThrowable(e);
                return false;
            }
        }
    }

    public static String encryptDes(String key, String data) {
        Key desKey = buildDesKey(key);
        if (desKey == null) {
            return null;
        } else {
            try {
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.ENCRYPT_MODE, desKey);
                byte[] utf8 = data.getBytes("UTF8");
                byte[] encryptData = cipher.doFinal(utf8);
                if (encryptData == null) {
                    return null;
                } else {
                    // Each cipher byte becomes two uppercase hex digits, high nibble first, and
                    // the mask after the shift drops the sign extension: byte -93 (0xA3) gives 'A'
                    // then '3'. The output is twice the ciphertext length.
                    StringBuffer builder = new StringBuffer(encryptData.length * 2);
                    String ref = "0123456789ABCDEF";

                    for (int i = 0; i < encryptData.length; ++i) {
                        builder.append(ref.charAt(encryptData[i] >> 4 & 15));
                        builder.append(ref.charAt(encryptData[i] & 15));
                    }

                    return builder.toString();
                }
            } catch (Exception e) {
                logger.logThrowable(e);
                return null;
            }
        }
    }

    public static String decryptDes(String key, String data) {
        Key desKey = buildDesKey(key);
        if (desKey == null) {
            return null;
        } else {
            try {
                Cipher cipher = Cipher.getInstance("DES");
                cipher.init(Cipher.DECRYPT_MODE, desKey);
                // Reverses the hex encoding of encryptDes. Each pair of characters is parsed in
                // base 16 and narrowed to a byte, so "A3" gives 163 and then -93. An odd trailing
                // character is ignored, and a non-hex pair or null data ends in the catch and
                // returns null.
                byte[] rawData = new byte[data.length() / 2];

                for (int i = 0; i < rawData.length; ++i) {
                    String byteStr = data.substring(i * 2, 2 + i * 2);
                    rawData[i] = Integer.valueOf(byteStr, 16).byteValue();
                }

                byte[] decryptedData = cipher.doFinal(rawData);
                return new String(decryptedData, "UTF8");
            } catch (Exception e) {
                logger.logThrowable(e);
                return null;
            }
        }
    }

    /**
     * Hashes the platform-default byte encoding of the input. A missing SHA-1 provider returns
     * null, while a null input throws NullPointerException.
     */
    public static String sha1(String hash) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(hash.getBytes());
            return HashUtils.toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            logger.logThrowable(e);
            return null;
        }
    }
}
