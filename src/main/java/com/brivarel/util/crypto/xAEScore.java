package com.brivarel.util.crypto;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) on hex text: the plain and the cipher text are both hex. The key is the
 * UTF-8 bytes of the given string, zero-padded or cut to 16, 24 or 32 bytes by its length.
 */
public class xAEScore {

    public static String Encrypt(String hexPlain, String key) throws Exception {
        // Output has PKCS5 padding, so 16 plain bytes give 32 cipher bytes, or 64 hex characters.
        return xHexString.bytesToHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(xHexString.hexToBytes(hexPlain)));
    }

    public static String Decrypt(String hexCipher, String key) throws Exception {
        return xHexString.bytesToHex(cipher(Cipher.DECRYPT_MODE, key).doFinal(xHexString.hexToBytes(hexCipher)));
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] k = key.getBytes("UTF-8");
        // Length is counted in UTF-8 bytes: a 5-byte key pads to 16, a 20-byte one to 24, and a
        // 40-byte one is cut to 32.
        k = Arrays.copyOf(k, k.length <= 16 ? 16 : k.length <= 24 ? 24 : 32);
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new SecretKeySpec(k, "AES"));
        return c;
    }
}
