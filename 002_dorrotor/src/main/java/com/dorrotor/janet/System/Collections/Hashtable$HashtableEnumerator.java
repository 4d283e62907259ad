/*
 * Declares a serializable enumerator type whose public fields hold a cursor over a Hashtable: the
 * current key and value, a bucket index, a version and a flag. At class load a static field
 * resolves a class through classForName, and the static block then registers it with TypeRegistry;
 * both take their names from decodeString4.
 */
package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Hashtable$HashtableEnumerator extends com.dorrotor.janet.System.Object implements Serializable, IDictionaryEnumerator, IEnumerator, ICloneable
{
    public boolean current;
    public Hashtable hashtable;
    public Object currentKey;
    public Object currentValue;
    public int getObjectRetType;
    public int bucket;
    public int version;

    /**
     * Assigned before the static block runs, because static initializers execute in source order,
     * so the registration below receives an already resolved class.
     */
    static Class enumeratorClass = classForName(decodeString4(""));

    static
    {

        TypeRegistry.register(decodeString4(""), enumeratorClass, new String[][]{}, false);
    }

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            // NoClassDefFoundError is an Error, so it leaves the static initializer unwrapped and
            // this class fails to initialize instead of registering a null class.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Decodes an obfuscated string constant by XOR with a five-value key.
     */
    private static String decodeString4(String in)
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
                    key = 50;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 97;
                    break;
            }
            charArray[i] ^= key;
            i++;
        }
        return new String(charArray);
    }
}
