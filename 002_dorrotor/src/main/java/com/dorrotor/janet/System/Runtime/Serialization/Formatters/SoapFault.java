/*
 * Holds a SOAP fault's detail object, fault code and fault string as public fields, and also
 * implements ISerializable. Static initialization resolves the class through classForName and
 * caches it in soapFaultClass. It then registers it with TypeRegistry along with two names from
 * decode and an empty String[][]. Unlike ServerFault, it passes true as the final flag.
 */
package com.dorrotor.janet.System.Runtime.Serialization.Formatters;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

/**
 * SoapFault
 * 
 */
public class SoapFault extends com.dorrotor.janet.System.Object implements Serializable, ISerializable {

    public SoapFault() {
    }

    public java.lang.Object detail; 
    public java.lang.String faultCode; 
    public java.lang.String faultString; 

    static Class soapFaultClass;

    static { 
        TypeRegistry.register(decode(""),soapFaultClass == null ? (soapFaultClass = classForName(decode(""))) : soapFaultClass,new String[][] {
            
        },true);
    }

    /**
     * Converts ClassNotFoundException to NoClassDefFoundError, so a failed lookup in the static
     * block aborts class initialization without a checked exception.
     */
    static Class classForName(String class1) {
        try {
            return Class.forName(class1);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            int key;
            // The key is picked by position modulo five: index 9 gives 9 % 5 = 4 and falls to the
            // default key 77. XORing twice with the same key yields the original character.
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 94;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

}
