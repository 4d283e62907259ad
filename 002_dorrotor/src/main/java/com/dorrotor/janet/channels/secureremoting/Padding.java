package com.dorrotor.janet.channels.secureremoting;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * A block padding for the RSA helper.
 */
public interface Padding
{
    byte[] pad(byte[] data, int length) throws IllegalBlockSizeException;

    byte[] unpad(byte[] data) throws BadPaddingException;
}
