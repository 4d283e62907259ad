package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.System.Runtime.Serialization.IDeserializationCallback;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Hashtable$SyncHashtable extends Hashtable implements Serializable, IDictionary, ICollection, IEnumerable, ISerializable, IDeserializationCallback, ICloneable
{
    public Hashtable _table;

    static Class syncHashtableClass = classForName(decodeString6(""));

    static
    {

        TypeRegistry.register(decodeString6(""), syncHashtableClass, new String[][]{}, false);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // Wrapping the failure in NoClassDefFoundError makes an unresolvable name abort class
            // initialization instead of passing a null class to TypeRegistry.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Decodes an obfuscated string constant by XOR with a five-value key.
     */
    private static String decodeString6(String in)
    {
        char[] charArray = in.toCharArray();
        int dslen = charArray.length;
        int i = 0;
        while (i < dslen)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 113;
                    break;
            }
            charArray[i] ^= key;
            i++;
        }
        return new String(charArray);
    }
}
