/*
 * Carries an IPrincipal for a call context, and when the class is first initialized it registers
 * itself with TypeRegistry using an empty field table and isTransient false.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.System.Security.Principal.IPrincipal;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class CallContextSecurityData extends com.dorrotor.janet.System.Object   implements ICloneable , Serializable
{
    public IPrincipal _principal;

    static
    {
        String[][] cinfo = new String[][]{
        };
        // A nonzero MethodResponse.flowCounter or an already set classRef skips the class$ lookup
        // and passes classRef as it stands.
        TypeRegistry.register(
            decodeName(""),
            (MethodResponse.flowCounter != 0 || CallContextSecurityData.classRef != null) ? CallContextSecurityData.classRef : (classRef = class$(decodeName(""))),
            cinfo,
            false // isTransient
            );
    }

    
    static Class classRef;
    /**
     * Converts ClassNotFoundException into NoClassDefFoundError and keeps the message.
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
     * Uses the same position-cycled XOR as the sibling classes but with its own five keys;
     * applying the transform twice gives back the input.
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
                case 0: key = 0x4E; break;
                case 1: key = 0x18; break;
                case 2: key = 0x62; break;
                case 3: key = 0x2A; break;
                default: key = 0x11; break;
            }
            s[i] = (char)(s[i] ^ key);
        }
        return new String(s);
    }
    
}
