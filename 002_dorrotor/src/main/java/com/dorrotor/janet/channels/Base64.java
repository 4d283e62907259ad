package com.dorrotor.janet.channels;

import java.io.UnsupportedEncodingException;

/**
 * Base64 over the JDK's coder.
 */
public class Base64 {
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static String encode(String data) {
        try {
            return encode(data.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /** The decoded bytes, or null when the text is not Base64. */
    public static byte[] decode(String data) {
        try {
            return java.util.Base64.getMimeDecoder().decode(data);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
