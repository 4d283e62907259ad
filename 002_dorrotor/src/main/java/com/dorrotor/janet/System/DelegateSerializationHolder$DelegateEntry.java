/*
 * Describes one delegate as plain public fields: a type and assembly name, the target object, the
 * target type's assembly and name, and a method name. The static initializer registers the class
 * with TypeRegistry on first load, with an empty String[][] and false. It looks the class up by a
 * decoded name only when Object.state is zero and typeCache is null. classForName turns
 * ClassNotFoundException into NoClassDefFoundError, and decodeString XORs each char with a key
 * picked by its index modulo 5.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.TypeRegistry;

public class DelegateSerializationHolder$DelegateEntry extends Object
{
    public String type;
    public String assembly;
    public java.lang.Object target;
    public String targetTypeAssembly;
    public String targetTypeName;
    public String methodName;
    static Class typeCache;
    
    static {
        TypeRegistry.register(decodeString(""), (Object.state != 0 ? typeCache : (typeCache == null ? (typeCache = DelegateSerializationHolder$DelegateEntry.classForName(decodeString(""))) : typeCache)), new String[][]{  }, false);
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
                    key = 53;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 70;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 47;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            // Index 8 gives 8 % 5 = 3 and key 38; since x ^ 38 ^ 38 equals x, the same method both
            // encodes and decodes.
            i++;
        }
        return new String(charArray);
    }
}
