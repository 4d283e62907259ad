package com.dorrotor.janet.System.Collections;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.System.Runtime.Serialization.IDeserializationCallback;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.ISerializer;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Janet counterpart of the .NET Hashtable.
 *
 * The public fields hold the serialized state; the Map methods work on a
 * java.util.Hashtable that is built from Keys and Values on first use.
 */
public class Hashtable extends com.dorrotor.janet.System.Object implements Serializable, IDictionary, ICollection, IEnumerable, ISerializable, IDeserializationCallback, ISerializer, ICloneable, Map
{

    public Object serialize(Object object, String className) throws com.dorrotor.janet.RemoteException
    {

        try
        {
        if (object == null) {
            return null;
        }

        // The checks run in this order, so a Properties, being a java.util.Hashtable, takes this
        // branch and a LinkedHashMap, being a HashMap, takes the next; any other Map type reaches
        // the throw below.
        if (object instanceof java.util.Hashtable)
        {
            return coerceToJanetHashtable((java.util.Hashtable) object);
        }

        if (object instanceof HashMap)
        {
            return coerceToJanetHashtable((HashMap) object);
        }

        if (object instanceof TreeMap)
        {
            return coerceToJanetHashtable((TreeMap) object);
        }

        // Thrown inside the try so that the catch below wraps it the same way as a failure during
        // copying, in a RemoteException whose message holds the object and the caught exception.
        throw new Exception(decodeString3(""));
        }
        catch(Exception e)
        {
            throw new com.dorrotor.janet.RemoteException(decodeString3("") + object + decodeString3("") + e);
        }
    }


    /**
     * Converts a Janet Hashtable into a java.util.Hashtable.
     *
     * @param object   - object that is being deserialized
     * @param typeName - not used
     * @return the deserialized object, or null for a null object
     */
    public Object deserialize(Object object, String typeName) throws com.dorrotor.janet.RemoteException
    {
        try
        {
            if (object == null) {
                return null;
            } else {

                // An argument that is not a Janet Hashtable fails this cast with
                // ClassCastException, which the catch turns into RemoteException.
                return coerceToJavaHashtable((Hashtable) object);

            }
        }
        catch(Exception e)
        {
            throw new com.dorrotor.janet.RemoteException(decodeString3("") + object + decodeString3("") + e);
        }

    }


    /**
     * Same contract as deserialize, but the result is built straight from the Keys and Values
     * arrays rather than through the Map view.
     */
    public Object deserializeToProperties(Object object, String typeName) throws com.dorrotor.janet.RemoteException
    {
         try
        {
            if (object == null) {
                return null;
            } else {

                return coerceToJavaProperties((Hashtable) object);

            }
        }
        catch(Exception e)
        {
            throw new com.dorrotor.janet.RemoteException(decodeString3("") + object + decodeString3("") + e);
        }

    }

    public HashMap coerceToJavaHashMap(Hashtable table)
    {
        HashMap m = new HashMap(table.HashSize, table.LoadFactor);
        // putAll reads the source through its Map methods, so the copy reflects the backing table,
        // including any puts and removes made after init.
        m.putAll(table);
        return m;

    }

    public TreeMap coerceToJavaTreemap(Hashtable table)
    {
        // Uses natural key ordering, so keys that are not mutually Comparable raise
        // ClassCastException during the copy.
        TreeMap m = new TreeMap(table);
        return m;

    }

    public java.util.Hashtable coerceToJavaHashtable(Hashtable table)
    {
        // HashSize becomes the initial capacity; the constructor rejects a negative HashSize, or a
        // LoadFactor that is zero, negative or NaN, with IllegalArgumentException.
        java.util.Hashtable m = new java.util.Hashtable(table.HashSize, table.LoadFactor);
        m.putAll(table);
        return m;

    }

    public Properties coerceToJavaProperties(Hashtable table)
    {
        Properties props = new Properties();
        Object[] keys = table.Keys;

        // A table whose Keys were never set yields empty Properties.
        if (keys == null)
        {
            return props;
        }
        Object[] vals = table.Values;


        for (int i = 0; i < keys.length; i++)
        {
            // Keys[i] pairs with Values[i]; unlike init, this loop does not skip null values, and
            // Properties rejects a null key or value with NullPointerException.
            props.put(keys[i], vals[i]);

        }
        return props;

    }


    /**
     * Copies a java.util.Hashtable into the key and value arrays of a new Janet Hashtable.
     *
     * @param table the java table to copy
     * @return the coerced Janet object that has a well known type.
     */

    private Hashtable coerceToJanetHashtable(java.util.Hashtable table)
    {
        Hashtable jHashtable = new Hashtable();
        jHashtable.HashSize = table.size();
        // The arrays are sized to the entry count and filled at the same index, keeping the
        // pairing that init and coerceToJavaProperties rely on: 3 entries give two arrays of
        // length 3, filled at i = 0, 1, 2.
        jHashtable.Keys = new Object[jHashtable.HashSize];
        jHashtable.Values = new Object[jHashtable.HashSize];
        int i = 0;

        // The loop is bounded by the size taken above rather than by hasMoreElements, so the
        // source table must not change while it is copied.
        for (Enumeration en = table.keys(); i < jHashtable.HashSize; i++)
        {
            Object key = en.nextElement();
            Object value = table.get(key);
            jHashtable.Keys[i] = key;
            jHashtable.Values[i] = value;

        }
        // The recorded load factor is what init and the coerceToJava methods later pass to the
        // java maps they build.
        jHashtable.LoadFactor = 0.72F;
        return jHashtable;
    }



    private Hashtable coerceToJanetHashtable(TreeMap hMap)
    {
        Hashtable jHashtable = new Hashtable();
        jHashtable.HashSize = hMap.size();
        jHashtable.Keys = new Object[jHashtable.HashSize];
        jHashtable.Values = new Object[jHashtable.HashSize];
        int i = 0;

        // TreeMap yields keys in ascending order, so Keys comes out sorted and Values follows the
        // same order.
        for (Iterator en = hMap.keySet().iterator(); i < jHashtable.HashSize; i++)
        {
            Object key = en.next();
            Object value = hMap.get(key);
            jHashtable.Keys[i] = key;
            jHashtable.Values[i] = value;

        }
        jHashtable.LoadFactor = 0.75F;
        return jHashtable;
    }

    private Hashtable coerceToJanetHashtable(HashMap hMap)
    {
        Hashtable jHashtable = new Hashtable();
        jHashtable.HashSize = hMap.size();
        jHashtable.Keys = new Object[jHashtable.HashSize];
        jHashtable.Values = new Object[jHashtable.HashSize];
        int i = 0;

        // A LinkedHashMap also arrives here, and its iteration order carries over into Keys and
        // Values.
        for (Iterator en = hMap.keySet().iterator(); i < jHashtable.HashSize; i++)
        {
            Object key = en.next();
            Object value = hMap.get(key);
            jHashtable.Keys[i] = key;
            jHashtable.Values[i] = value;

        }
         jHashtable.LoadFactor = 0.75F;
        return jHashtable;
    }

    /**
     * These fields will be filled by the data when Serializing or Deserializing this object.
     */
    public float LoadFactor = 0.72F;
    public int Version;
    public IComparer Comparer;
    public IHashCodeProvider HashCodeProvider;
    /**
     * Serves both as the entry count written by the coerceToJanetHashtable methods and as the
     * initial capacity given to the java maps built from this object.
     */
    public int HashSize;
    /**
     * Parallel to Values: the value for Keys[i] sits at Values[i], and Values must be at least as
     * long as Keys for init and coerceToJavaProperties to index it.
     */
    public Object[] Keys;
    public Object[] Values;

    /**
     * backing java.util.Hashtable, built lazily from Keys and Values.
     */
    private java.util.Hashtable backing;

    private void init()
    {
        // Once built, the backing table is never rebuilt, so later edits to Keys or Values go
        // unseen by the Map methods.
        if (backing != null)
        {
            return;
        }
        backing = new java.util.Hashtable(this.HashSize, this.LoadFactor);
        if (this.Keys == null)
        {
            return;
        }
        for (int i = 0; i < this.Keys.length; i++)
        {
            // java.util.Hashtable throws NullPointerException on a null value, so pairs with a
            // null value are left out; a null key still throws here.
            if (Values[i] != null)
            {
                backing.put(Keys[i], Values[i]);
            }
        }
    }

    /**
     * Clears only the backing table; Keys and Values keep their contents.
     */
    public void clear()
    {
        init();
        backing.clear();
    }

    public boolean containsKey(Object key)
    {
        init();
        return backing.containsKey(key);
    }

    public boolean containsValue(Object value)
    {
        init();
        return backing.containsValue(value);
    }

    public Set entrySet()
    {
        init();
        return backing.entrySet();
    }

    /**
     * Equality and hash code come from the backing table's entries, so this object equals any Map
     * holding the same key and value pairs.
     */
    public boolean equals(Object o)
    {
        init();
        return backing.equals(o);
    }

    public Object get(Object key)
    {
        init();
        return backing.get(key);
    }

    public int hashCode()
    {
        init();
        return backing.hashCode();
    }

    public boolean isEmpty()
    {
        init();
        return backing.isEmpty();
    }

    public Set keySet()
    {
        init();
        return backing.keySet();
    }

    public Object put(Object key, Object value)
    {
        init();
        return backing.put(key, value);
    }

    public void putAll(Map t)
    {
        init();
        backing.putAll(t);
    }

    public Object remove(Object key)
    {
        init();
        return backing.remove(key);
    }

    public int size()
    {
        init();
        return backing.size();
    }

    public Collection values()
    {
        init();
        return backing.values();
    }

    /**
     * Resolved before the static block below, since static initializers execute in source order; a
     * name that does not resolve raises NoClassDefFoundError and stops class initialization.
     */
    static Class hashtableClass = Hashtable.classForName(Hashtable.decodeString3(""));

    static
    {

        TypeRegistry.register(Hashtable.decodeString3(""), hashtableClass, new String[][]{}, false);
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
    private static String decodeString3(String in)
    {
        // Each character is XORed with the key picked by its index mod 5, so index 6 uses the case
        // 1 key; applying the routine twice restores the input.
        char[] charArray = in.toCharArray();
        int dslen = charArray.length;
        int i = 0;
        while (i < dslen)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 95;
                    break;
                default:
                    key = 119;
                    break;
            }
            charArray[i] ^= key;
            i++;
        }
        return new String(charArray);
    }

}
