/*
 * Serializes BigDecimal values as the bytes of their string form and parses them back,
 * implementing ISerializer. Neither method reads the type name argument. Any failure, such as a
 * wrong argument type or unparseable text, is rethrown as RemoteException with the input object
 * and the cause in its message.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.serialization.ISerializer;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.math.BigDecimal;

public class Decimal implements ISerializer
{
    public java.lang.Object serialize(final java.lang.Object o, final String s) throws RemoteException {
        try {
            // getBytes() uses the platform default charset. BigDecimal.toString may produce
            // exponent notation such as 1E+3, which the BigDecimal constructor in deserialize
            // accepts.
            return ((BigDecimal)o).toString().getBytes();
        }
        catch (java.lang.Exception ex) {
            throw new RemoteException(new StringBuffer().append(decodeString(""))
                    .append(o).append(decodeString(""))
                    .append(ex).toString());
        }
    }
    
    public java.lang.Object deserialize(final java.lang.Object o, final String s) throws RemoteException {
        try {
            final StringBuffer sb = new StringBuffer();
            // Each byte is cast straight to a char, so only single-byte characters such as digits,
            // sign, point and exponent round-trip; the bytes of "12.5" rebuild "12.5".
            final byte[] array = (byte[])o;
            int index = 0;
            int checkNext = 0;
            // checkNext alternates between a bounds test and appending one byte. With state zero,
            // the loop starts at the bounds test. Otherwise, SettingsNode.savedCount is
            // incremented and the first byte is appended before any test, so an empty array fails
            // with an index error that becomes RemoteException.
            if (Object.state == 0) {
                checkNext = 1;
            }
            else {
                ++SettingsNode.savedCount;
            }
            while (true) {
                if (checkNext != 0) {
                    if (index < array.length) {
                        checkNext = 0;
                        continue;
                    }
                    // An empty array with state zero reaches this point with empty text, which the
                    // BigDecimal constructor rejects, also ending in RemoteException.
                    return new BigDecimal(sb.toString());
                }
                else {
                    sb.append((char)array[index]);
                    ++index;
                    checkNext = 1;
                }
            }
        }
        catch (java.lang.Exception ex) {
            throw new RemoteException(new StringBuffer().append(decodeString(""))
                    .append(o).append(decodeString(""))
                    .append(ex).toString());
        }
    }
    
    // Undoes the XOR applied to string constants, keyed by position modulo 5
    private static String decodeString(final String s) {
        final char[] charArray = s.toCharArray();
        int i = 0;
        while (i < charArray.length) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 35;
                    break;
                default:
                    key = 108;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
