/*
 * A Dictionary of String names to String values kept in two parallel Vectors, so entries stay in
 * insertion order and can be reached by position as well as by name. Name lookups go through
 * indexOfKey, a linear scan that ignores case and stops at the first match. The Dictionary methods
 * put, get and remove and the named putValue, findValue and removeKey all rely on that scan, while
 * appendEntry skips it so repeated names can be stored. Each mutation touches both vectors at the
 * same index so they stay aligned.
 */
package com.dorrotor.util.http;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Vector;

public class NameValueMap extends Dictionary {
    /**
     * keys and values always have equal size, and position i in one pairs with position i in the
     * other.
     */
    Vector keys = new Vector();
    Vector values = new Vector();

    public int size() {
        return keys.size();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    public Enumeration keys() {
        return keys.elements();
    }

    public Enumeration elements() {
        return values.elements();
    }

    /**
     * Throws when index is outside 0..size()-1.
     */
    public String keyAt(int index) throws IndexOutOfBoundsException {
        return (String) keys.elementAt(index);
    }

    public String valueAt(int index) throws IndexOutOfBoundsException {
        return (String) values.elementAt(index);
    }

    /**
     * Returns the value of the first case-insensitive match, or null when there is none.
     */
    public String findValue(String key) {
        int index = indexOfKey(key);
        if (index >= 0) {
            return (String) values.elementAt(index);
        }
        return null;
    }

    public Object get(Object key) {
        // A key that is not a String fails with ClassCastException.
        return findValue((String) key);
    }

    public void setValueAt(int index, String value) {
        // Changes only the value; the name at that position is kept.
        values.setElementAt(value, index);
    }

    public void putValue(String key, String value) {
        int index = indexOfKey(key);
        // An existing name keeps its position and only its value changes, so insertion order is
        // preserved.
        if (index >= 0) {
            values.setElementAt(value, index);
            return;
        }
        keys.addElement(key);
        values.addElement(value);
    }

    public Object put(Object newKey, Object newVal) {
        String key = (String) newKey;
        String value = (String) newVal;
        int index = indexOfKey(key);
        // Same as putValue except that it returns the replaced value, or null for a new entry.
        if (index >= 0) {
            Object old = values.elementAt(index);
            values.setElementAt(value, index);
            return old;
        }
        keys.addElement(key);
        values.addElement(value);
        return null;
    }

    /**
     * No lookup is done, so a duplicate name may be added; findValue will still return the earlier
     * entry.
     */
    public void appendEntry(String key, String value) {
        keys.addElement(key);
        values.addElement(value);
    }

    public void removeKey(String key) {
        // Only the first match is removed; later entries with the same name remain.
        int index = indexOfKey(key);
        if (index >= 0) {
            removeAt(index);
        }
    }

    public void removeAt(int index) {
        keys.removeElementAt(index);
        values.removeElementAt(index);
    }

    public Object remove(Object oldKey) {
        int index = indexOfKey((String) oldKey);
        if (index >= 0) {
            Object old = values.elementAt(index);
            removeAt(index);
            return old;
        }
        return null;
    }

    public void clear() {
        // Shrinking both vectors to zero empties the map while keeping the two in step.
        keys.setSize(0);
        values.setSize(0);
    }

    private int indexOfKey(String key) {
        int n = keys.size();
        for (int i = 0; i < n; i++) {
            if (key.equalsIgnoreCase((String) keys.elementAt(i))) {
                return i;
            }
        }
        return -1;
    }

    public String toString() {
        StringBuffer out = new StringBuffer();
        out.append('{');
        int n = this.keys.size();
        for (int i = 0; i < n; i++) {
            out.append(keyAt(i));
            out.append('=');
            out.append(valueAt(i));
            out.append(decodeString(""));
        }
        // When at least one pair was written, the last two characters are cut before '}' is added;
        // an empty map prints "{}".
        if (out.length() > 1) {
            out.setLength(out.length() - 2);
        }
        out.append('}');
        return out.toString();
    }

    // Undoes the XOR masking applied to the string constants of this class.
    private static String decodeString(String s) {
        char[] ca = s.toCharArray();
        int length = ca.length;
        int i = 0;

        while (i < length) {
        	int z=0;
            // Each character is XORed with one of five fixed values picked by its index modulo 5.
            switch (i % 5) {
                case 0:
                    z = 30 + 57;
                    break;
                case 1:
                    z = 69 + -7;
                    break;
                case 2:
                    z = 85 - 46;
                    break;
                case 3:
                    z = 20 + 41;
                    break;
                default:
                    z = 62 + -18;
                    break;
            }
            char c = ca[i];
            ca[i] = (char) (c ^ z);
            int i2 = i;
            i = i2 + 1;
        }
        return new String(ca);
    }
}
