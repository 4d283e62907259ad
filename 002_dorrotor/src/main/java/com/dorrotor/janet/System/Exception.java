/*
 * Holds exception data in public fields: class name, method, message, a nested inner exception,
 * help URL, stack trace strings, a remote stack index, an HResult code and a source. On first
 * load, the static initializer registers the class with TypeRegistry, passing true as the last
 * argument. It resolves the class by decoded name only when Object.state is zero and typeCache is
 * null.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Exception extends Object implements Serializable, ISerializable
{
    public String _className;
    public String _exceptionMethod;
    public String _message;
    /**
     * This field has the same type as its class, so exceptions can nest into a chain.
     */
    public Exception _innerException;
    public String _helpURL;
    public String _stackTraceString;
    public String _remoteStackTraceString;
    public int _remoteStackIndex;
    public int _HResult;
    public String _source;
    static Class typeCache;
    static 
    {
        TypeRegistry.register(decodeString(""), (Object.state != 0 ? typeCache : (typeCache == null ? (typeCache = Exception.classForName(Exception.decodeString(""))) : typeCache)), new String[][]{  }, true);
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
                    key = 106;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 68;
                    break;
            }
            // Index 0 uses key 106, so char 106 becomes 0 and a second XOR restores 106.
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
