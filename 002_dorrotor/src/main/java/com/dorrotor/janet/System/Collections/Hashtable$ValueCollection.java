package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Hashtable$ValueCollection extends com.dorrotor.janet.System.Object implements Serializable, ICollection, IEnumerable
{
    public Hashtable _hashtable;

    static Class valueCollectionClass = classForName(decodeString7(""));

    static
    {

        TypeRegistry.register(decodeString7(""), valueCollectionClass, new String[][]{}, false);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Decodes an obfuscated string constant by XOR with a five-value key.
     */
    private static String decodeString7(String in)
    {
        char[] charArray = in.toCharArray();
        int dslen = charArray.length;
        int i = 0;
        // Loops over every character, XORing it with a key picked by index mod 5, so positions 0,
        // 5 and 10 share the case 0 key.
        while (i < dslen)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 117;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 105;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 47;
                    break;
            }
            charArray[i] ^= key;
            i++;
        }
        return new String(charArray);
    }
}
