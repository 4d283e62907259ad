package com.dorrotor.janetlicense.JanetAcme.Crypto;

/**
 * Writes bytes as hexadecimal text.
 */
public class a {
    public static String c(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 15, 16));
            sb.append(Character.forDigit(data[i] & 15, 16));
        }
        return sb.toString();
    }
}
