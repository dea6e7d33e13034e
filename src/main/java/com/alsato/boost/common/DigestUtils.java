/*
 * Builds one uppercase hex string from a SHA-1 digest followed by an MD5 digest of the same input;
 * toHex turns each digest's bytes into pairs of hex characters.
 */
package com.alsato.boost.common;

import com.welvelix.common.ThLogger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils
{
    public static String hashSha1AndMd5(String target)
    {
        if (target == null)
        {
            return null;
        }

        String digest = "";
        String encodeType = "MD5";
        try
        {
            // getBytes() uses the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            byte[] bytes = target.getBytes();
            encodeType = "SHA-1";
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] sha1Result = sha1.digest(bytes);
            encodeType = "MD5";
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] md5Result = md5.digest(bytes);
            // SHA-1 gives 20 bytes and MD5 gives 16, so a successful result is 40 + 32 = 72
            // characters.
            digest = toHex(sha1Result) + toHex(md5Result);
        }
        catch (NoSuchAlgorithmException e)
        {
            // encodeType names the algorithm that was being set up when the exception was thrown;
            // the caller then gets null.
            logger.logError("Failed to encode string because of missing algorithm: " + encodeType);
            digest = null;
        }

        return digest;
    }

    private static String toHex(byte[] bytes)
    {
        String result = "";
        for (int i = 0; i < bytes.length; ++i)
        {
            // The mask undoes sign extension. Byte 0xAB is -85, -85 >> 4 is -6, and -6 & 0x0f is
            // 10, which gives A; the low nibble 0x0B gives B.
            result += "0123456789ABCDEF".charAt((bytes[i] >> 4) & 0x0f);
            result += "0123456789ABCDEF".charAt(bytes[i] & 0x0f);
        }
        return result;
    }

    private static final ThLogger logger = ThLogger.forClass(DigestUtils.class);
}
