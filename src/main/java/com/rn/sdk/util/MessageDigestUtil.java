/*
 * Computes MD5 and SHA1 digests of a byte range or of a UTF-8 string, returning raw bytes or
 * lowercase hex. The string overloads encode to bytes and call the range overloads. The range is
 * validated in checkInputs before DIGEST hashes it, and the hex variants pass the result through
 * toHexString. Invalid input or a missing algorithm gives null rather than an exception.
 */
package com.rn.sdk.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MessageDigestUtil {
    /**
     * Lowercase digits, so hex output uses a to f.
     */
    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    private final static String HASH_TYPE_MD5 = "MD5";
    private final static String HASH_TYPE_SHA1 = "SHA1";

    /**
     * Each byte becomes two characters, high nibble first. For 0xAB, (b & 0xf0) >>> 4 is 10,
     * giving a, and b & 0xf is 11, giving b. Masking before the shift keeps the sign extension of
     * negative bytes out of the array index.
     */
    private static String toHexString(byte[] value) {
        if (value == null || value.length <= 0) {
            return null;
        }
        int valueLen = value.length;
        StringBuilder sb = new StringBuilder(2 * valueLen);
        for (int i = 0; i < valueLen; i++) {
            byte b = value[i];
            sb.append(HEX_CHARS[(b & 0xf0) >>> 4]);
            sb.append(HEX_CHARS[b & 0xf]);
        }
        return sb.toString();
    }

    /**
     * 参数检查
     */
    private static boolean checkInputs(byte[] input, int start, int len) {
        // Accepts only a non-empty range lying wholly inside the array. For a 10-byte array, start
        // 8 with len 3 gives end 10, past the last index 9, so the range is rejected.
        if (input == null || start < 0 || len <= 0) {
            return false;
        }
        int inputLen = input.length;
        if (inputLen <= 0) {
            return false;
        }
        int lastIndex = inputLen - 1;
        if (start > lastIndex) {
            return false;
        }
        int end = start + len - 1;
        if (end > lastIndex) {
            return false;
        }
        return true;
    }

    /**
     * 默认的哈希
     */
    private static byte[] DIGEST(byte[] input, int start, int len, String hashType) {
        boolean checkInputs = checkInputs(input, start, len);
        if (!checkInputs) {
            return null;
        }
        MessageDigest digest;
        byte[] digestBytes = null;
        try {
            digest = MessageDigest.getInstance(hashType);
            digest.update(input, start, len);
            digestBytes = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digestBytes;
    }

    /**
     * 返回摘要的二进制值
     */
    public static byte[] MD5_DIGEST(byte[] input, int start, int len) {
        return DIGEST(input, start, len, HASH_TYPE_MD5);
    }

    /**
     * 返回摘要的十六进制值
     */
    public static String MD5_DIGEST_HEX(byte[] input, int start, int len) {
        byte[] bytes = MD5_DIGEST(input, start, len);
        return toHexString(bytes);
    }

    /**
     * 返回utf-8编码的字符串签名
     */
    public static String MD5_DIGEST_HEX(String inputString) {
        // An empty string returns null instead of hashing zero bytes; checkInputs would reject a
        // zero length in any case.
        if (inputString == null || "".equals(inputString)) {
            return null;
        }
        try {
            byte[] inputBytes = inputString.getBytes("utf-8");
            return MD5_DIGEST_HEX(inputBytes, 0, inputBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回摘要的二进制值
     */
    public static byte[] SHA1_DIGEST(byte[] input, int start, int len) {
        return DIGEST(input, start, len, HASH_TYPE_SHA1);
    }

    /**
     * 返回摘要的十六进制值
     */
    public static String SHA1_DIGEST_HEX(byte[] input, int start, int len) {
        byte[] bytes = SHA1_DIGEST(input, start, len);
        return toHexString(bytes);
    }

    /**
     * 返回utf-8编码的字符串签名
     */
    public static String SHA1_DIGEST_HEX(String inputString) {
        // Same rule as the MD5 variant: null or empty input gives null before any encoding.
        if (inputString == null || "".equals(inputString)) {
            return null;
        }
        try {
            byte[] inputBytes = inputString.getBytes("utf-8");
            return SHA1_DIGEST_HEX(inputBytes, 0, inputBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
