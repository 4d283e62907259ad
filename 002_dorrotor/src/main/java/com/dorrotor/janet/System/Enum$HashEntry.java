/*
 * Holds an array of names and an array of UInt64 values as public fields, and registers the class
 * with TypeRegistry when first loaded, with an empty String[][] and false. The class is resolved
 * by a decoded name only when Object.state is zero and typeCache is null. classForName rethrows
 * ClassNotFoundException as NoClassDefFoundError, which the static initializer can throw where the
 * checked exception could not escape.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Enum$HashEntry extends Object implements Serializable
{
    public String[] names;
    public UInt64[] values;
    static Class typeCache;
    
    static {
        TypeRegistry.register(decodeString(""), (Object.state != 0 ? typeCache : (typeCache == null ? (typeCache = Enum$HashEntry.classForName(decodeString(""))) : typeCache)), new String[][]{  }, false);
    }
    
    static Class classForName(final String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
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
                    key = 49;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 30;
                    break;
            }
            // For example, index 4 takes the default key 30, so char 30 becomes 0; applying the
            // method again restores 30.
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
