/*
 * Encrypts and decrypts bytes and UTF-8 strings with AES, using one key built from a fixed string
 * and two Cipher objects prepared once in the constructor. The string methods are layered on the
 * byte methods: text becomes UTF-8 bytes, is encrypted, then Base64-encoded without line breaks,
 * and decrypt_base64 undoes these steps in reverse order. Each method returns null instead of
 * throwing when input is empty or a cipher step fails.
 */
package com.rn.sdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class LocalDataProtection {
    /**
     * Its 16 ASCII characters give 16 raw key bytes, the length AES-128 needs.
     */
    private final String key = "AES_KEY_16_BYTES";
    private SecretKeySpec skeySpec;
    private Cipher encrypt;
    private Cipher decrypt;

    public LocalDataProtection() {
        init();
    }

    /**
     * Each Cipher is initialised once and reused, since doFinal returns a cipher to its
     * initialised state after every call.
     */
    private void init() {
        try {
            byte[] raw = key.getBytes("ASCII");
            skeySpec = new SecretKeySpec(raw, "AES");
            encrypt = Cipher.getInstance("AES");
            encrypt.init(Cipher.ENCRYPT_MODE, skeySpec);
            decrypt = Cipher.getInstance("AES");
            decrypt.init(Cipher.DECRYPT_MODE, skeySpec);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public byte[] encrypt(byte[] inputText) {
        byte[] encryptBytes = null;
        if (inputText != null && inputText.length > 0) {
            try {
                encryptBytes = encrypt.doFinal(inputText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return encryptBytes;
    }

    /**
     * Only the slice starting at location and spanning length bytes is decrypted, so a caller can
     * pass a larger buffer; a zero or negative length returns null.
     */
    public byte[] decrypt(byte[] inputText, int location, int length) {
        byte[] decryptBytes = null;
        if (inputText != null && length > 0) {
            try {
                decryptBytes = decrypt.doFinal(inputText, location, length);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decryptBytes;
    }

    public String encrypt_base64(String inputText) {
        if (inputText == null) {
            return null;
        }
        String encryptBase64 = null;
        try {
            byte[] encryptBytes = encrypt(inputText.getBytes("utf-8"));
            if (encryptBytes != null && encryptBytes.length > 0) {
                encryptBase64 = Base64.encodeToString(encryptBytes, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptBase64;
    }

    public String decrypt_base64(String inputTextWithEncodeBase64) {
        String decryptText = null;
        // Empty input is rejected before Base64 decoding, and an empty decrypted result also
        // yields null rather than an empty string.
        if (inputTextWithEncodeBase64 != null && !"".equals(inputTextWithEncodeBase64)) {
            try {
                byte[] decodeByteWithBase64 = Base64.decode(inputTextWithEncodeBase64, Base64.NO_WRAP);
                byte[] decryptBytes = decrypt(decodeByteWithBase64, 0, decodeByteWithBase64.length);
                if (decryptBytes != null && decryptBytes.length > 0) {
                    decryptText = new String(decryptBytes, "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return decryptText;
    }
}
