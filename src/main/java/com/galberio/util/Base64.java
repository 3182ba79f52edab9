package com.galberio.util;

/**
 * Standard Base64 encoding (SMTP AUTH LOGIN credentials, inline images).
 */
public class Base64 {

    public static String encode(byte[] data) {
        // The output has no line breaks.
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * Same result as encode.
     */
    public static String byteArrayToBase64(byte[] data) {
        return encode(data);
    }
}
