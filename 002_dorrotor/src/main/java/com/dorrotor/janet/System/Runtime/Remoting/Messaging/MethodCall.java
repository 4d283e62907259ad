/*
 * Holds the parts of a call message: target type and method names, URI, parameter types, arguments
 * and an attached LogicalCallContext. All fields are public and set from outside, so instances are
 * plain data carriers. Loading the class registers it with TypeRegistry, using the same
 * lookup-once pattern as the other types here.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.Type;

import java.io.Serializable;

public class MethodCall extends com.dorrotor.janet.System.Object implements Serializable, IMethodCallMessage, IMethodMessage, IMessage, ISerializable, IInternalMessage, ISerializationRootObject    {

    /**
     * Typed as LogicalCallContext, so it can reference a per-thread context object, which this
     * class never binds or clears itself.
     */
    public LogicalCallContext callContext;
    public Object[] args;
    public String typeName;
    public String methodName;
    public String uri;
    public Type[] methodSignature;

    /**
     * Stays null until the static initializer stores the looked-up Class.
     */
    static Class typeHandle;

    static
    {
        // Reads MethodResponse.flowCounter, which triggers MethodResponse's initialization first
        // if it has not yet run. The flag passed here is true, unlike in LogicalCallContext.
        com.dorrotor.janet.serialization.TypeRegistry.register(decode(""), (MethodResponse.flowCounter != 0 || MethodCall.typeHandle != null) ? MethodCall.typeHandle : (MethodCall.typeHandle = MethodCall.classForName(decode(""))), new String[][] {}, true);
    }

    /**
     * Wraps the checked exception in an Error so the static initializer, which may not throw
     * checked exceptions, can call it inline.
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
                    key = 99;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 112;
                    break;
            }
            // Each position's key comes from i % 5. At position 4 the default branch gives key
            // 112, and position 5 starts the cycle again with 99.
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
