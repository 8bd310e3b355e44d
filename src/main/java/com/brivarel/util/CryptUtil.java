/*
 * Wraps xAEScore text encryption so callers can work with bytes. Data is turned into a hex string
 * before it is encrypted, and after decryption the hex text is turned back into bytes. Every
 * method returns null when either argument is null or when any step throws.
 */
package com.brivarel.util;

import com.brivarel.util.crypto.xAEScore;
import com.brivarel.util.crypto.xHexString;

public class CryptUtil
{

    public static byte[] encrypt(byte[] origBytes, String key)
    {
        byte[] encryptedData = null;
        if (origBytes != null && key != null)
        {
            try
            {
                String plainText = xHexString.bytesToHex(origBytes);
                String encry = xAEScore.Encrypt(plainText, key);
                // encrypt returns the UTF-8 bytes of the cipher text, which is the form decrypt
                // expects as input.
                encryptedData = encry.getBytes("utf-8");
            }
            catch (Exception e)
            {}
        }
        // The empty catch means null covers both a null argument and an encryption error.
        return encryptedData;
    }

    public static String encryptString(String origString, String key)
    {
        String encry = null;
        if (origString != null && key != null)
        {
            try
            {
                // The string is hex-encoded before encryption, so decrypting the result gives the
                // encoded bytes rather than a String.
                String plainText = xHexString.stringToHex(origString);
                encry = xAEScore.Encrypt(plainText, key);
            }
            catch (Exception e)
            {}
        }
        return encry;
    }

    /**
     * Reads the bytes that encrypt returns as UTF-8 text, decrypts it, then turns the hex result
     * back into raw bytes. Returns null on failure, with debug logging only.
     */
    public static byte[] decrypt(byte[] encryptedText, String key)
    {
        byte[] bytes = null;
        if (encryptedText != null && key != null)
        {
            try
            {
                String plainText = new String(encryptedText, "utf-8");
                String decry = xAEScore.Decrypt(plainText, key);
                bytes = xHexString.hexToBytes(decry);
            }
            catch (Exception e)
            {
                if (L.DEBUG)
                {
                    L.d("crypt", "decrypt exception" + " : " + e.toString());
                }
            }
        }
        return bytes;
    }

    /**
     * Takes the cipher text as a String directly, without the UTF-8 step that decrypt uses, and
     * returns raw bytes that the caller must decode.
     */
    public static byte[] decryptString(String encryptedText, String key)
    {
        byte[] bytes = null;
        if (encryptedText != null && key != null)
        {
            try
            {
                String decry = xAEScore.Decrypt(encryptedText, key);
                bytes = xHexString.hexToBytes(decry);
            }
            catch (Exception e)
            {
                if (L.DEBUG)
                {
                    L.d("crypt", "decrypt exception" + " : " + e.toString());
                }
            }
        }
        return bytes;
    }

}
