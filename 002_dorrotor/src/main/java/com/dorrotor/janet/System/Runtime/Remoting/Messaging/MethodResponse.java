/*
 * Holds the parts of a reply message: return value, out arguments, an optional fault, the method's
 * identity and a LogicalCallContext. It also owns flowCounter, a static counter that
 * LogicalCallContext reads and increments. Loading the class registers it with TypeRegistry
 * through the same lookup-once pattern.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.Type;

import java.io.Serializable;

public class MethodResponse extends com.dorrotor.janet.System.Object implements Serializable, IMethodReturnMessage, IMethodMessage, IMessage, ISerializable, ISerializationRootObject
{

    public LogicalCallContext callContext;
    public Object[] outArgs;
    /**
     * Stored in its own field, separate from retVal, so a reply can carry an exception as well as
     * a return value.
     */
    public com.dorrotor.janet.System.Exception fault;
    public Object retVal;
    public String typeName;
    public String methodName;
    public String uri;
    public Type[] methodSignature;

    static Class typeHandle;
    /**
     * Starts at 0. LogicalCallContext increments it when SettingsNode.savedCount is nonzero, and
     * several static initializers skip the class lookup once it is nonzero.
     */
    public static int flowCounter;

    static
    {
        // Runs while flowCounter still holds its default of 0 unless other code has already
        // changed it, so the Class is normally looked up here.
        com.dorrotor.janet.serialization.TypeRegistry.register(decode(""), (flowCounter != 0 || MethodResponse.typeHandle != null) ? MethodResponse.typeHandle : (MethodResponse.typeHandle = MethodResponse.classForName(decode(""))), new String[][] {}, true);
    }

    /**
     * Converts the checked exception to NoClassDefFoundError so class loading fails loudly inside
     * the initializer.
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
                    key = 109;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 118;
                    break;
                default:
                    key = 96;
                    break;
            }
            // Each character is XORed with the key for its position, cycling 109, 43, 32, 118, 96;
            // position 6 uses 43.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
