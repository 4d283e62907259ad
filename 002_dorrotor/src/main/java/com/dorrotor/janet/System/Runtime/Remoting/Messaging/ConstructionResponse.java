/*
 * A MethodResponse subtype that adds no fields or methods of its own; its static initializer
 * registers the class with TypeRegistry using an empty field table and isTransient false.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.Runtime.Remoting.Activation.IConstructionReturnMessage;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class ConstructionResponse extends MethodResponse   implements IConstructionReturnMessage , IMethodReturnMessage , IMethodMessage , IMessage , Serializable , ISerializable , ISerializationRootObject
{
    static
    {
        String[][] cinfo = new String[][]{
        };
        // Because this class extends MethodResponse, the JVM initializes MethodResponse before
        // this block runs, so flowCounter is read after the superclass's own static setup.
        TypeRegistry.register(
            decodeName(""),
            (MethodResponse.flowCounter != 0 || ConstructionResponse.classRef != null) ? ConstructionResponse.classRef : (classRef = class$(decodeName(""))),
            cinfo,
            false // isTransient
            );
    }


    static Class classRef;
    /**
     * Wraps the checked lookup failure in NoClassDefFoundError.
     */
    static Class class$(String cname)
    {
        try
        {
            return Class.forName(cname);
        }
        catch(ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    /**
     * XORs with five keys that cycle by position; index 5 wraps back to the case 0 key.
     */
    private static String decodeName(String sin)
    {
        int   len = sin.length();
        char[] s  = sin.toCharArray();

        int   key;

        for (int i=0; i<len; i++)
        {
            switch (i%5)
            {
                case 0: key = 0x53; break;
                case 1: key = 0x4A; break;
                case 2: key = 0x25; break;
                case 3: key = 0x70; break;
                default: key = 0x1E; break;
            }
            s[i] = (char)(s[i] ^ key);
        }
        return new String(s);
    }

}
