/*
 * Keeps a WeakHashMap of registered objects and asks LeaseRenewer to renew leases on one object,
 * an array of them, or every registered key. Only the keys matter, since registration stores a
 * placeholder value. Because the keys are weak, an object no longer referenced elsewhere can drop
 * out of the map and is then no longer renewed. Each loop reads RemoteException.state, and only a
 * zero state puts the bounds or hasNext check before every element.
 */
package com.dorrotor.janet;

import com.dorrotor.janet.remoting.LeaseRenewer;

import java.util.Iterator;
import java.util.WeakHashMap;

public class Lifetime {
    /**
     * Weak keys keep registration from holding objects in memory.
     */
    WeakHashMap leases = new WeakHashMap();

    public void renewLease(Object obj) {
        LeaseRenewer.renew(obj, decrypt(""));
    }

    // With a non-zero flow state the first element is handled before any bounds check
    public void renewLeases(Object[] objArr) {
        int i = 0;
        boolean checkBounds = RemoteException.state == 0;
        while (!checkBounds || i < objArr.length) {
            // Each renewal's label is a decrypted prefix followed by the element's index, so the
            // third element gets 2.
            LeaseRenewer.renew(objArr[i], new StringBuffer().append(decrypt("")).append(i).append("").toString());
            i++;
            checkBounds = true;
        }
    }

    public void registerLease(Object obj) {
        // Registering the same object again only replaces its value, so it is still renewed once.
        this.leases.put(obj, "");
    }

    public void registerLeases(Object[] objArr) {
        int i = 0;
        boolean checkBounds = RemoteException.state == 0;
        // With a non-zero state the first element is read before any bounds check, so an empty
        // array throws ArrayIndexOutOfBoundsException.
        while (!checkBounds || i < objArr.length) {
            this.leases.put(objArr[i], "");
            i++;
            checkBounds = true;
        }
    }

    public void unregisterLease(Object obj) {
        // Removing an object that was never registered leaves the map unchanged.
        this.leases.remove(obj);
    }

    public void unregisterLeases(Object[] objArr) {
        int i = 0;
        boolean checkBounds = RemoteException.state == 0;
        // As with registration, a non-zero state reads element zero unchecked, so an empty array
        // throws.
        while (!checkBounds || i < objArr.length) {
            this.leases.remove(objArr[i]);
            i++;
            checkBounds = true;
        }
    }

    public void renewAllRegisteredLeases() {
        Iterator it = this.leases.keySet().iterator();
        boolean checkNext = RemoteException.state == 0;
        // With a non-zero state next() runs before the first hasNext(), so an empty map throws
        // NoSuchElementException.
        while (!checkNext || it.hasNext()) {
            LeaseRenewer.renew(it.next(), decrypt(""));
            checkNext = true;
        }
    }

    // Each character is XORed with one of five keys in turn
    private static String decrypt(String str) {
        // XOR is its own inverse, so the same five keys applied again give back the input.
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        int i = 0;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 118;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
