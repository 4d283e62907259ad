/*
 * Builds GUID-style ids from the current time in milliseconds, a process-wide counter and a
 * six-byte node id taken once from the local host address or from random bytes. The constructor
 * packs these into fields, and toString lays them out as a cached 36-character hyphenated hex
 * string. hashCode and equals both rest on that string.
 */
package com.dorrotor.janet.remoting;

import java.net.InetAddress;
import java.util.Random;

/**
 * A GUID generator.
 */
public class GuidGenerator {
        private long timeLow;
        private int timeMid;
        private int timeHiVersion;
        private int clockSeqHi;
        private int clockSeqLow;
        private int nodeId[] = null;
        private int cachedHash;

        /**
         * Filled once by the static initializer; every instance shares this array and its
         * precomputed 12-character hex form.
         */
        private static int nodeId_global[] = new int[6];
        private static String nodeId_global_hex = null;
        private static Object lock = new Object();
        /**
         * Read and advanced only under lock; its value becomes an instance's clock sequence, from
         * 0 to 16383.
         */
        private static int counter = 0;

        private String cachedString = null;

        static {
                //get this machines ip address or a random node id.
                Object o = null;
                byte[] addr = null;
		try {
		InetAddress i = InetAddress.getLocalHost();
		addr = i.getAddress();
		}
		catch (Throwable se) {
                        //just random, then.
                        addr = new byte[6];
                        Random ran = new Random();
                        ran.nextBytes(addr);
		}

                // An IPv4 address yields four bytes, so the last two entries stay zero, and longer
                // addresses are cut to six. Masking with 0xff turns signed bytes into 0 to 255.
                for (int i=0; i < addr.length && i < 6; i++) {
                        nodeId_global[i] = (int) addr[i] & 0xff;
                }
                StringBuffer buf = new StringBuffer();
                for (int i = 0; i < nodeId_global.length; i++){
                        // Left-pads values below 0x10 so that every byte takes exactly two hex
                        // digits.
                        buf.append((nodeId_global[i] < 0x10) ? "0" : "");
                        buf.append(Integer.toHexString(nodeId_global[i] & 0xff));
                }
                nodeId_global_hex = buf.toString();
        }

        //Create a GUID
        public GuidGenerator() {
                long currentTimeMillis = System.currentTimeMillis();
                int clockSequence  = 0;
                //guard the shared counter
                synchronized(lock) {
                        //wrap the counter every 2^14 ids
                        if (counter >= 0x4000) counter = 1; 
                        // Once the counter reaches 0x4000 it restarts at 1, so only the first
                        // instance gets sequence 0.
                        clockSequence = counter;
                        counter++;
                }
                timeLow =  currentTimeMillis & 0xffffffffL;
                // Bits 32 to 47 of the time. Bits 48 to 59 go into timeHiVersion, and the OR below
                // forces its top nibble to 1.
                timeMid = (int) ((currentTimeMillis >>> 32) & 0xffff);
                timeHiVersion = (int) ((currentTimeMillis >>> 48) & 0x0fff);
                timeHiVersion |= 0x1000;
                clockSeqLow = clockSequence & 0xff;
                // Bits 8 to 13 of the sequence, ORed with 0x50. For example, sequence 300 (0x12C)
                // gives clockSeqLow 0x2C and clockSeqHi 0x51.
                clockSeqHi = ((clockSequence >>> 8) & 0x3f);
                clockSeqHi |= 0x50;

                // either the local address or random bytes
                this.nodeId = nodeId_global;  

                // Building the string here fills cachedString, which equals reads directly.
                cachedHash = this.toString().hashCode();
        }

        /*
         * Formats the GUID as a hyphenated hex string.
         */
        public String toString() {
                if (cachedString == null) {
                        // The template's zeros supply leading padding. Each field's hex is copied
                        // right-aligned to end at that field's end index, so a timeMid of 0x5
                        // lands at index 12 and indices 9 to 11 stay zero.
                        char guid_char[] = "00000000-0000-0000-0000-000000000000".toCharArray();

                        char[] temp = Long.toHexString(timeLow).toCharArray();
                        /* pad appropriately */
                        System.arraycopy(temp, 0, guid_char, 8 - temp.length, temp.length);

                        temp = Integer.toHexString(timeMid).toCharArray();
                        /* pad appropriately */
                        System.arraycopy(temp, 0, guid_char, 13 - temp.length, temp.length);

                        temp = Integer.toHexString(timeHiVersion).toCharArray();
                        /* pad appropriately */
                        System.arraycopy(temp, 0, guid_char, 18 - temp.length, temp.length);

                        // The two clock-sequence fields share the group at indices 19 to 22, with
                        // no hyphen between them.
                        temp = Integer.toHexString(clockSeqHi).toCharArray();
                        /* pad appropriately */
                        System.arraycopy(temp, 0, guid_char, 21 - temp.length, temp.length);

                        temp = Integer.toHexString(clockSeqLow).toCharArray();
                        /* pad appropriately */
                        System.arraycopy(temp, 0, guid_char, 23 - temp.length, temp.length);

                        //use the cached hex for the shared node id
                        if (nodeId == nodeId_global) {
                           temp = nodeId_global_hex.toCharArray();
                        System.arraycopy(temp, 0, guid_char, 24, temp.length);
                        }
                        else {
                          // Uses the static initializer's two-digits-per-byte encoding on this
                          // instance's array.
                          StringBuffer buf = new StringBuffer();
                          for (int i = 0; i < nodeId.length; i++){
                                  buf.append((nodeId[i] < 0x10) ? "0" : "");
                                  buf.append(Integer.toHexString(nodeId[i] & 0xff));
                          }
                          temp = buf.toString().toCharArray();
                          System.arraycopy(temp, 0, guid_char, 24, temp.length);
                        }

                        cachedString = new String(guid_char);
                }

                return cachedString;
        }
/** Returns a hash code for the GUID. */
        public int hashCode() {
                // Set once in the constructor from the string form, so it agrees with equals.
                return cachedHash;
        }

/** Compares the string forms of two GUIDs. */
        public boolean equals(Object o) {
                return o instanceof GuidGenerator && ((GuidGenerator) o).cachedString.equals(cachedString);
        }

}
