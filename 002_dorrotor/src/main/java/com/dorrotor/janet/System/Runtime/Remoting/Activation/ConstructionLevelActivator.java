/*
 * Serializable activator whose static initializer registers it with TypeRegistry under a name from
 * DECODEME, with an empty String[][] and false. The Class it passes is cachedClass, loaded once
 * through loadClass, or passed unchanged, possibly null, when ContextLevelActivator.loadSuppressed
 * is nonzero.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Activation;

public class ConstructionLevelActivator extends com.dorrotor.janet.System.Object implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Remoting.Activation.IActivator {
    static Class cachedClass;

    static {
        // register the serialization properties of this class.
        com.dorrotor.janet.serialization.TypeRegistry.register(DECODEME(""), ContextLevelActivator.loadSuppressed != 0 ? cachedClass :  cachedClass != null ? cachedClass : (cachedClass = loadClass(DECODEME(""))), new java.lang.String[][]{}, false);
    }

     static Class loadClass(java.lang.String name) {
            try {
                 return Class.forName(name);
            }
            catch (ClassNotFoundException e) {
               throw new NoClassDefFoundError(e.getMessage());
            }
        }
        /**
         * XORs each character with one of five keys picked by index mod 5, so index 7 uses 7 % 5 =
         * 2, the third key.
         */
        private static String DECODEME(String text) { char[] cc = text.toCharArray(); int s = cc.length; boolean l = s != 1; for (int i = 0;l ?i<s:!l; i++) {cc[i] ^= (char) (i % 5 == 0 ? 95 :i % 5 == 1 ? 97 :i % 5 == 2 ? 6 :i % 5 == 3 ?
    37 :103); l= s != 0;} return new String(cc);}

    /**
    * Public Default Constructor.
     */
    public ConstructionLevelActivator() {
    }

} // end of class.
