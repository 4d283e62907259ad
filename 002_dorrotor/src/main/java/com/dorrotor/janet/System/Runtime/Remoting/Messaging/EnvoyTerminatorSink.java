/*
 * An InternalSink subtype marked as an IMessageSink that adds no members. On initialization it
 * registers itself with TypeRegistry, caching its Class in classRef7 and taking its name from
 * decodeName2.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class EnvoyTerminatorSink extends InternalSink   implements IMessageSink , Serializable
{
    static
    {
        String[][] cinfo = new String[][]{
        };
        // InternalSink's static block has already run by this point, because superclass
        // initialization comes first, so its registration precedes this one.
        TypeRegistry.register(
            decodeName2(""),
            (MethodResponse.flowCounter != 0 || EnvoyTerminatorSink.classRef7 != null) ? EnvoyTerminatorSink.classRef7 : (classRef7 = class$(decodeName2(""))),
            cinfo,
            false // isTransient
            );
    }
    
    
    static Class classRef7;
    /**
     * Rethrows a lookup failure as NoClassDefFoundError.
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
     * Applies a position-cycled XOR over five keys, so index 3 uses the case 3 key.
     */
    private static String decodeName2(String sin)
    {
        int   len = sin.length();
        char[] s  = sin.toCharArray();
        
        int   key;
        
        for (int i=0; i<len; i++)
        {
            switch (i%5)
            {
                case 0: key = 0x36; break;
                case 1: key = 0x28; break;
                case 2: key = 0x61; break;
                case 3: key = 0x0B; break;
                default: key = 0x31; break;
            }
            s[i] = (char)(s[i] ^ key);
        }
        return new String(s);
    }
    
}
