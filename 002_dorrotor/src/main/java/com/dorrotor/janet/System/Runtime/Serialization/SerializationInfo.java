/*
 * Holds the serialized form of one object: its full type name, an assembly name, member names with
 * their data and types, a converter and a member cursor. Loading the class registers it with
 * TypeRegistry. Its static compatFlag also controls SerializationException's registration.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import com.dorrotor.janet.System.Type;

import java.io.Serializable;

public class SerializationInfo extends com.dorrotor.janet.System.Object implements Serializable
{
    public String m_fullTypeName;
    public String m_assemName;

    /**
     * Sits beside m_data and m_types and can describe members one by one, though nothing here
     * enforces equal lengths.
     */
    public String[] m_members;
    public Object[] m_data;
    public Type[] m_types;

    public IFormatterConverter m_converter;
    /**
     * A public int defaulting to 0, which no code in this class reads or advances.
     */
    public int m_currMember;

    static Class typeHandle;
    /**
     * Defaults to false. While false and typeHandle is null, this class and SerializationException
     * look up their Class by name.
     */
    public static boolean compatFlag;
    static
    {
        // The registration passes an empty member array and the flag false, as LogicalCallContext
        // does.
        com.dorrotor.janet.serialization.TypeRegistry.register(decode(""), (compatFlag || SerializationInfo.typeHandle != null) ? SerializationInfo.typeHandle : (SerializationInfo.typeHandle = SerializationInfo.classForName(decode(""))), new String[][] { }, false);
    }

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
                    key = 126;
                    break;
                case 1:
                    key = 104;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 77;
                    break;
            }
            // Keys cycle through 126, 104, 66, 111, 77 by position; position 10 wraps to 10 % 5 =
            // 0, using 126.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
