package com.brivarel.util.crypto;

import java.io.UnsupportedEncodingException;

/**
 * Hex text of bytes and strings, two lower-case digits a byte.
 */
public class xHexString {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes) {
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift undoes sign extension: (byte) 0xa5 >> 4 is -6, and & 0xf
            // gives 10, which is 'a'.
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }

    /** The UTF-8 bytes of the string, as hex. */
    public static String stringToHex(String s) throws UnsupportedEncodingException {
        return bytesToHex(s.getBytes("UTF-8"));
    }

    /** Throws IllegalArgumentException on an odd length or a character that is no hex digit. */
    public static byte[] hexToBytes(String hex) {
        // Only outer whitespace is ignored. A space inside the text fails as no hex digit.
        String s = hex.trim();
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            // Character.digit accepts upper and lower case.
            int hi = Character.digit(s.charAt(i * 2), 16);
            int lo = Character.digit(s.charAt(i * 2 + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("not hex: " + s.substring(i * 2, i * 2 + 2));
            }
            // "a5" gives 10 << 4 | 5 = 165, stored as byte -91.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
