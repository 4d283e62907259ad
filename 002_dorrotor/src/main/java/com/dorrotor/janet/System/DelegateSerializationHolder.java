/*
 * Carries a delegate entry plus a target object, and registers itself with TypeRegistry on class
 * load, passing true as the last argument where the entry class passes false. Registration follows
 * the same pattern as the entry class. The class is resolved by decoded name when Object.state is
 * zero and typeCache is null; otherwise typeCache is passed as it stands.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.TypeRegistry;

public class DelegateSerializationHolder extends Object
{
    public DelegateSerializationHolder$DelegateEntry m_delegateEntry;
    public java.lang.Object m_target;
    static Class typeCache;
    static 
    {
        // Creating an entry forces DelegateSerializationHolder$DelegateEntry to initialize, so its
        // registration runs before this class registers itself.
        new DelegateSerializationHolder$DelegateEntry();
        TypeRegistry.register(decodeString(""), (Object.state != 0 ? typeCache : (typeCache == null ? (typeCache = DelegateSerializationHolder.classForName(decodeString("")))
                : typeCache)), new String[][]{  }, true);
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
                    key = 37;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 19;
                    break;
            }
            // Each char is XORed with the key for its index modulo 5, so index 5 reuses key 37
            // from index 0.
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
