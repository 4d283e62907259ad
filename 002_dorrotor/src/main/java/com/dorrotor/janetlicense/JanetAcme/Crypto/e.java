package com.dorrotor.janetlicense.JanetAcme.Crypto;

/**
 * A hash of text: d adds text, toString gives the digest as hexadecimal text.
 */
public abstract class e {
    public abstract void d(String text);

    public abstract String toString();
}
