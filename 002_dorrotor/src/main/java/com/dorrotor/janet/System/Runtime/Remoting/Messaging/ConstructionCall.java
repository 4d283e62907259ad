/*
 * A MethodCall subtype that holds construction data: context properties, the activation type and
 * its name, call-site activation attributes and an activator. Its static initializer registers the
 * class with TypeRegistry, and unlike the other registrations shown it passes isTransient true.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.Collections.IList;
import com.dorrotor.janet.System.Runtime.Remoting.Activation.IActivator;
import com.dorrotor.janet.System.Runtime.Remoting.Activation.IConstructionCallMessage;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class ConstructionCall extends MethodCall   implements IConstructionCallMessage , IMethodMessage , IMessage , Serializable , ISerializable , ISerializationRootObject , IMethodCallMessage , IInternalMessage
{
    public IList _contextProperties;
    public Type _activationType;
    public String _activationTypeName;
    public Object[] _callSiteActivationAttributes;
    public IActivator _activator;




    static
    {
        String[][] cinfo = new String[][]{
        };
        // The class$ lookup runs only when MethodResponse.flowCounter is zero and classRef is
        // unset; its result is stored in classRef so later reads reuse it.
        TypeRegistry.register(
            decodeName(""),
            (MethodResponse.flowCounter != 0 || ConstructionCall.classRef != null) ? ConstructionCall.classRef : (classRef = class$(decodeName(""))),
            cinfo,
            true // isTransient
            );
    }

    static Class classRef;
    /**
     * Any ClassNotFoundException becomes NoClassDefFoundError, because a static initializer may
     * not throw checked exceptions.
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
     * The key for each character is picked by index modulo 5, so indexes 4 and 9 both take the
     * default key.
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
                case 0: key = 0x04; break;
                case 1: key = 0x59; break;
                case 2: key = 0x3E; break;
                case 3: key = 0x39; break;
                default: key = 0x3A; break;
            }
            s[i] = (char)(s[i] ^ key);
        }
        return new String(s);
    }

}
