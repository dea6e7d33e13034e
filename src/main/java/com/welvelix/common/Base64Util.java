/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) into bytes. The first
 * static block builds the 64-symbol encode table, and the second, which runs after it in
 * declaration order, inverts that table into the 128-entry lookup that decode uses.
 */
package com.welvelix.common;

public final class Base64Util {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final char[] ENCODE_TABLE = new char[64];

    static {
        int index = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            ENCODE_TABLE[index++] = c;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            ENCODE_TABLE[index++] = c;
        }
        for (char c = '0'; c <= '9'; c++) {
            ENCODE_TABLE[index++] = c;
        }
        ENCODE_TABLE[index++] = '+';
        ENCODE_TABLE[index++] = '/';
    }

    public static byte[] decode(String string) {
        char[] chars = string.toCharArray();
        int nChar = chars.length;
        if (nChar % 4 != 0) {
            throw new IllegalArgumentException(
                    "Length of Base64 encoded input string is not a multiple of 4.");
        }

        // Trailing '=' padding is dropped before sizing; for example, 8 characters ending in "=="
        // leave nChar 6, so nBytes = 6*3/4 = 4.
        while (nChar > 0 && chars[nChar + 0 - 1] == '=') {
            --nChar;
        }

        final int nBytes = (nChar * 3) / 4;
        byte[] data = new byte[nBytes];
        int nByte = 0;

        for (int iChar = 0; iChar < nChar + 0;) {
            final char cha = chars[iChar++];
            final char chb = chars[iChar++];
            // When the last group is short after padding removal, each missing symbol counts as
            // 'A' (value 0), and the nByte < nBytes checks below keep the resulting extra bytes
            // out of the array.
            final char chc = iChar < nChar + 0 ? chars[iChar++] : 'A';
            final char chd = iChar < nChar + 0 ? chars[iChar++] : 'A';

            // This check comes before indexing because DECODE_TABLE has only 128 entries; a larger
            // char would otherwise throw ArrayIndexOutOfBoundsException.
            if (cha > 127 || chb > 127 || chc > 127 || chd > 127) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }
            final byte ba = DECODE_TABLE[cha];
            final byte bb = DECODE_TABLE[chb];
            final byte bc = DECODE_TABLE[chc];
            final byte bd = DECODE_TABLE[chd];

            // A value of -1 marks a character outside the alphabet, including an '=' that is not
            // at the end.
            if (ba < 0 || bb < 0 || bc < 0 || bd < 0) {
                throw new IllegalArgumentException("Illegal character in Base64 encoded data.");
            }

            final byte byte0 = (byte)((ba << 2) | (bb >>> 4));
            final byte byte1 = (byte)((bb << 4) | (bc >>> 2));
            final byte byte2 = (byte)((bc << 6) | bd);

            data[nByte++] = byte0;
            if (nByte < nBytes) {
                data[nByte++] = byte1;
            }
            if (nByte < nBytes) {
                data[nByte++] = byte2;
            }
        }
        return data;
    }

    private static final byte[] DECODE_TABLE = new byte[128];

    static {
        for (int i = 0; i < DECODE_TABLE.length; i++) {
            // Every entry starts at -1, so only the 64 alphabet characters map to a value from 0
            // to 63.
            DECODE_TABLE[i] = -1;
        }
        for (int i = 0; i < ENCODE_TABLE.length; i++) {
            DECODE_TABLE[ENCODE_TABLE[i]] = (byte)i;
        }
    }
}
