/*
 * An exception type that extends SystemException and adds no members of its own. Loading the class
 * registers it with TypeRegistry, resolving its Class at most once and caching it in typeHandle.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import java.io.Serializable;

public class SerializationException extends com.dorrotor.janet.System.SystemException implements Serializable, ISerializable {
    static Class typeHandle;

    static
    {
        // Reading SerializationInfo.compatFlag initializes SerializationInfo first if it is not
        // yet loaded, so that class registers before this one. The lookup runs only while
        // compatFlag is false and typeHandle is null.
        com.dorrotor.janet.serialization.TypeRegistry.register(decode(""), (SerializationInfo.compatFlag || SerializationException.typeHandle != null) ? SerializationException.typeHandle : (SerializationException.typeHandle = SerializationException.classForName(decode(""))), new String[][] {  }, true);
    }

    /**
     * Rethrows as NoClassDefFoundError because a static initializer expression cannot throw a
     * checked exception.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 38;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 6;
                    break;
            }
            // Keys cycle by position through 25, 38, 107, 43, 6; position 3, for example, is XORed
            // with 43.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
