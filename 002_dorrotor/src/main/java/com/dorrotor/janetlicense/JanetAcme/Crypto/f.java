package com.dorrotor.janetlicense.JanetAcme.Crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The SHA-1 hash of text.
 */
public class f extends e {
    private MessageDigest digest;

    public f() {
        try {
            digest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    public void d(String text) {
        try {
            digest.update(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex.toString());
        }
    }

    public String toString() {
        return a.c(digest.digest());
    }
}
