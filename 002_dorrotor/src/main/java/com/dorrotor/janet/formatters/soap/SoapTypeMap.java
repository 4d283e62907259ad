/*
 * Builds a table from Java classes to SOAP type-name strings, once at class load. typeNameOf looks
 * up a value's exact runtime class in that table. Each class is loaded by a decoded name through
 * classForName, cached in a static field, and stored with its decoded SOAP name. A class that
 * cannot be loaded aborts initialization.
 */
package com.dorrotor.janet.formatters.soap;

import java.util.Hashtable;

/**
 * <class>
 *   Maps Java classes to their SOAP type names.
 * </class>
 *
 */ 
public class SoapTypeMap {
    public static final String SOAP_STRING_1 = "";
    public static final String SOAP_STRING_2 = "";
    public static final String SOAP_STRING_3 = "";
    public static final String SOAP_STRING_4 = "";
    public static final String SOAP_STRING_5 = "";
    public static final String SOAP_STRING_6 = "";
    public static final String SOAP_STRING_7 = "";
    public static final String SOAP_STRING_8 = "";
    public static final String SOAP_STRING_9 = "";
    public static final String SOAP_STRING_10 = "";
    public static final String SOAP_STRING_11 = "";
    public static final String SOAP_STRING_12 = "";
    public static final String SOAP_STRING_13 = "";
    public static final String SOAP_STRING_14 = "";
    public static final String SOAP_STRING_15 = "";
    public static final String SOAP_STRING_16 = "";
    public static final String SOAP_STRING_17 = "";
    public static final String SOAP_STRING_18 = "";
    public static final String SOAP_STRING_19 = "";
    public static final String SOAP_STRING_20 = "";
	/**
	 * Public and mutable. Hashtable synchronizes each call and rejects null keys and values.
	 */
	static public Hashtable typeMap = new Hashtable();
        static Class cachedClass_1 = null;
        static Class cachedClass_2 = null;
        static Class cachedClass_3 = null;
        static Class cachedClass_4 = null;
        static Class cachedClass_5 = null;
        static Class cachedClass_6 = null;
        static Class cachedClass_7 = null;
        static Class cachedClass_8 = null;
        
        /**
         * Set to zero before the static block runs, and no other code can change it first, so
         * every checkFlag test in the block passes.
         */
        public static int checkFlag = 0;

    /**
     * These are initialized in textual order before the static block below. Moving the block above
     * them would hand null names to classForName.
     */
    final static String CONST_A = unscramble("");
    final static String CONST_B = unscramble("");
    final static String CONST_C = unscramble("");
    final static String CONST_D = unscramble("");
    final static String CONST_E = unscramble("");
    final static String CONST_F = unscramble("");
    final static String CONST_G = unscramble("");
    final static String CONST_H = unscramble("");
    final static String CONST_I = unscramble("");
    final static String CONST_J = unscramble("");
    final static String CONST_K = unscramble("");
    final static String CONST_L = unscramble("");
    final static String CONST_M = unscramble("");
    final static String CONST_N = unscramble("");

	static {

                if (checkFlag == 0) {
                    if (cachedClass_1 == null) {
                        cachedClass_1 = classForName(CONST_A);                
                    }          
                }
        
		// Hashtable.put throws on a null value, so each decoded SOAP name must be non-null.
		// classForName never returns null.
		typeMap.put(cachedClass_1, CONST_B);
                
                if (checkFlag == 0) {
                    if (cachedClass_2 == null) {
                        cachedClass_2 = classForName(CONST_C);                
                    }          
                }

		typeMap.put(cachedClass_2, CONST_D);
                
                if (checkFlag == 0) {
                    if (cachedClass_3 == null) {
                        cachedClass_3 = classForName(CONST_E);                
                    }          
                }

		typeMap.put(cachedClass_3, CONST_F);
                
                if (checkFlag == 0) {
                    if (cachedClass_4 == null) {
                        cachedClass_4 = classForName(CONST_G);                
                    }          
                }

		typeMap.put(cachedClass_4, CONST_H);
                
                if (checkFlag == 0) {
                    if (cachedClass_5 == null) {
                        cachedClass_5 = classForName(CONST_I);                
                    }          
                }

		typeMap.put(cachedClass_5, CONST_J);
                
                if (checkFlag == 0) {
                    if (cachedClass_6 == null) {
                        cachedClass_6 = classForName(CONST_K);                
                    }          
                }

		typeMap.put(cachedClass_6, CONST_L);
                
                if (checkFlag == 0) {
                    if (cachedClass_7 == null) {
                        cachedClass_7 = classForName(CONST_M);                
                    }          
                }

		typeMap.put(cachedClass_7, CONST_N);
                
                if (checkFlag == 0) {
                    if (cachedClass_8 == null) {
                        // Loaded from the same name as cachedClass_7, so both fields hold the same
                        // Class. The put below replaces that key's value instead of adding an
                        // entry.
                        cachedClass_8 = classForName(CONST_M);                
                    }          
                }

		typeMap.put(cachedClass_8, CONST_N);                               

                if (checkFlag == 0) {
                    // cachedClass_8 is already set here, so no load happens. The following put
                    // only repeats an existing key and leaves the map's size unchanged.
                    if (cachedClass_8 == null) {
                        cachedClass_8 = classForName(CONST_M);                
                    }          
                }

		typeMap.put(cachedClass_8, CONST_N);

	}

	static String typeNameOf(Object value) {
		// Matches only the exact runtime class, so a subclass of a mapped class gets null, as does
		// any unmapped class. A null value throws NullPointerException.
		return (String) typeMap.get(value.getClass());
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ex) {
			// Turns the checked exception into an Error. Thrown during static initialization, it
			// surfaces as ExceptionInInitializerError, and the class then fails on every later
			// use.
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}

    private static String unscramble(String value) {
		char[] b = value.toCharArray();

		// Uses the same position-keyed XOR with a different five-value key. For example, index 4
		// uses 31 and index 5 wraps back to 109.
		for (int i = 0; i < b.length; i++)
			b[i] = (char) (((int) b[i]) ^ (i % 5 == 0 ? 109 : (i % 5 == 1 ? 20 : (i % 5 == 2 ? 18 : (i % 5 == 3 ? 96 : 31)))));
		return new String(b);
    }       
}
