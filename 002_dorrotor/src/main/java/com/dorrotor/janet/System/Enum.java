/*
 * Extends ValueType with no fields of its own, implements the comparison, formatting and
 * conversion marker interfaces, and registers the class with TypeRegistry on first load.
 * Registration resolves the class through classForName and a decoded name only when Object.state
 * is zero and typeCache is null. It passes new String[0][], an empty array like the empty
 * initializers used elsewhere in the package, and false.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Enum extends ValueType implements Serializable, IComparable, IFormattable, IConvertible
{
    static Class typeCache;
    static 
    {
        TypeRegistry.register(decodeString(""), (Object.state != 0 ? typeCache : (typeCache == null ? (typeCache = Enum.classForName(Enum.decodeString(""))) : typeCache)), new String[0][], false);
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
                    key = 4;
                    break;
                case 1:
                    key = 84;
                    break;
                case 2:
                    key = 31;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 122;
                    break;
            }
            // Index 2 uses key 31 because 2 % 5 is 2; char 31 therefore becomes 0, and a second
            // pass restores it.
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
