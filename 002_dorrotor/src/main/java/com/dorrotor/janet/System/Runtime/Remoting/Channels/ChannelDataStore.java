/*
 * Serializable holder of channel URIs and extra key-value entries, both kept as public arrays with
 * no accessors. Its static initializer registers the class with TypeRegistry. Whether loadClass
 * runs depends on CrossAppDomainData.loadSuppressed, and a resolved Class is kept in cachedClass.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Channels;

/*
 * ChannelDataStore holds the channel URIs and any extra data.
 */
public class ChannelDataStore extends com.dorrotor.janet.System.Object implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Remoting.Channels.IChannelDataStore {
    public java.lang.String[] _channelURIs;

    public  com.dorrotor.janet.System.Collections.DictionaryEntry[] _extraData;

    static Class cachedClass;

    static {
        // register the serialization properties of this class.
        com.dorrotor.janet.serialization.TypeRegistry.register(DECODEME(""), CrossAppDomainData.loadSuppressed != 0 ? cachedClass :  cachedClass != null ? cachedClass : (cachedClass = loadClass(DECODEME(""))), new java.lang.String[][]{}, false);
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
         * Each character is XORed with the key at index mod 5, so characters 0 and 5 share the
         * first key. Empty input yields an empty string.
         */
        private static String DECODEME(String text) { char[] cc = text.toCharArray(); int s = cc.length; boolean l = s != 1; for (int i = 0;l ?i<s:!l; i++) {cc[i] ^= (char) (i % 5 == 0 ? 9 :i % 5 == 1 ? 111 :i % 5 == 2 ? 11 :i % 5 == 3 ?
    28 :43); l= s != 0;} return new String(cc);}

} // end of class.
