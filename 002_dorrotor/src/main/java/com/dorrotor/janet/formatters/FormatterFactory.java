/*
 * Creates a fresh SOAP or binary formatter for a formatter name compared without regard to case,
 * and rejects any other name with a RemoteException. The names it matches and the error prefix are
 * static strings decoded once when the class loads.
 */
package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.formatters.binary.BinaryMessageFormatter;
import com.dorrotor.janet.formatters.soap.SoapFormatter;

/**
 * <class>
 *   Creates the formatter for a given formatter name. Janet comes with standard SOAP and Janet Binary formatters.
 * </class>
 *
 */ 
 public class FormatterFactory {
    public static final String FORMATTER_NAME_1 = "";
    public static final String FORMATTER_NAME_2 = "";
     
    /**
     * The name must be non-null, since compareToIgnoreCase is called on it. Each call returns a
     * new instance.
     */
    public static Formatter createFormatter(String name) throws RemoteException {
        if (name.compareToIgnoreCase(CONST_A) == 0) {            
            return new SoapFormatter();
        }else if (name.compareToIgnoreCase(CONST_B) == 0) {
            return new BinaryMessageFormatter();        
        }
        // The rejected name is appended to the message prefix.
        throw new RemoteException(CONST_C+name);
    }
        
    public static boolean supportsName(String name) {
        // Returns true regardless of the name given.
        return true;
    }
       
    public static boolean canHandle(String name) {
        return true;
    }
    
    final static String CONST_A = unscramble("");
    final static String CONST_B = unscramble("");
    final static String CONST_C = unscramble("");

    private static String unscramble(String value) {
		char[] b = value.toCharArray();

		// XORs each char with a key picked by position modulo 5. For example, index 7 gives 7 % 5
		// = 2, so key 89. Running the same pass twice restores the input.
		for (int i = 0; i < b.length; i++)
			b[i] = (char) (((int) b[i]) ^ (i % 5 == 0 ? 78 : (i % 5 == 1 ? 90 : (i % 5 == 2 ? 89 : (i % 5 == 3 ? 50 : 110)))));
		return new String(b);
    }   
}
