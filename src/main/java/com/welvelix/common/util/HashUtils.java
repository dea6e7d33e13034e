/*
 * Renders bytes as lower-case hex, two digits per byte; masking with 0xff makes negative bytes
 * print as two digits, so -1 gives "ff".
 */
package com.welvelix.common.util;

public final class HashUtils {

    public static String toHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
