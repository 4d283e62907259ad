/*
 * Serializable record of a process guid string plus domain and context ids, held in public fields.
 * The static initializer registers it with TypeRegistry and loads the Class through loadClass into
 * cachedClass unless loadSuppressed is already nonzero.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Channels;

/*
 * CrossAppDomainData holds a process guid with a domain id and a context id.
 */
public class CrossAppDomainData extends com.dorrotor.janet.System.Object implements java.io.Serializable {
    public int _ContextID;
    public int _DomainID;
    public java.lang.String _processGuid;

    static Class cachedClass;
    /**
     * ChannelDataStore's initializer also reads this field, so a nonzero value set before either
     * class initializes skips loading in both.
     */
    public static int loadSuppressed;

    static {
        // register the serialization properties of this class.
        com.dorrotor.janet.serialization.TypeRegistry.register(DECODEME(""), CrossAppDomainData.loadSuppressed != 0 ? cachedClass :  cachedClass != null ? cachedClass : (cachedClass = loadClass(DECODEME(""))), new java.lang.String[][]{}, false);
    }

     /**
      * A failed lookup surfaces as NoClassDefFoundError carrying the lookup message, which aborts
      * initialization of this class.
      */
     static Class loadClass(java.lang.String name) {
            try {
                 return Class.forName(name);
            }
            catch (ClassNotFoundException e) {
               throw new NoClassDefFoundError(e.getMessage());
            }
        }
        private static String DECODEME(String text) { char[] cc = text.toCharArray(); int s = cc.length; boolean l = s != 1; for (int i = 0;l ?i<s:!l; i++) {cc[i] ^= (char) (i % 5 == 0 ? 79 :i % 5 == 1 ? 77 :i % 5 == 2 ? 70 :i % 5 == 3 ?
    13 :127); l= s != 0;} return new String(cc);}

} // end of class.
