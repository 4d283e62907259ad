/*
 * Holds a fault's message, stack trace, exception type name and exception as public fields. When
 * the class is first initialized, it looks up its own Class through classForName and caches it in
 * serverFaultClass. It then passes that Class, two names produced by decode, an empty String[][]
 * and the flag false to TypeRegistry.register.
 */
package com.dorrotor.janet.System.Runtime.Serialization.Formatters;

import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

/**
 * ServerFault
 * 
 */
public class ServerFault extends com.dorrotor.janet.System.Object implements Serializable {

    public ServerFault() {
    }

    public java.lang.String message; 
    public java.lang.String stackTrace; 
    public java.lang.String exceptionType; 
    public com.dorrotor.janet.System.Exception exception; 

    static Class serverFaultClass;

    static { 
        TypeRegistry.register(decode(""),serverFaultClass == null ? (serverFaultClass = classForName(decode(""))) : serverFaultClass,new String[][] {
            
        },false);
    }

    /**
     * Rethrows a failed lookup as NoClassDefFoundError, an unchecked Error, so the static block
     * needs no catch and class initialization stops when the lookup fails.
     */
    static Class classForName(String class1) {
        try {
            return Class.forName(class1);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // The key repeats every five characters: index 7 gives 7 % 5 = 2 and uses 47. XOR with
            // the same key restores the input, and the length never changes.
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 28;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

}
