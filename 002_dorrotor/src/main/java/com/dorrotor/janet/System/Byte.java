/*
 * Holds a single byte value and registers its class with TypeRegistry the first time the class is
 * loaded. The static initializer resolves the class through classForName and decodeString, caches
 * the result in typeCache, and passes it to TypeRegistry.register along with an empty String[][]
 * and false.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Byte extends ValueType implements Serializable, IComparable, IFormattable, IConvertible
{
    public byte m_value;
    static Class typeCache;
    static 
    {
        // The class is looked up only when Object.state is zero and typeCache is still null;
        // otherwise typeCache is passed as it stands.
        TypeRegistry.register(decodeString(""), (Object.state != 0 ? typeCache : (typeCache == null ? (typeCache = Byte.classForName(Byte.decodeString(""))) : typeCache)), new String[][]{  }, false);
    }
    
    /**
     * Rethrows the checked ClassNotFoundException as NoClassDefFoundError so that the static
     * initializer, which cannot throw checked exceptions, can propagate it.
     */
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
                    key = 10;
                    break;
                case 1:
                    key = 102;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 80;
                    break;
            }
            // XOR is its own inverse, so applying the same key twice restores a char. For example,
            // char 65 at index 0 becomes 65 ^ 10 = 75, and index 6 uses key 102 because 6 % 5 is
            // 1.
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
