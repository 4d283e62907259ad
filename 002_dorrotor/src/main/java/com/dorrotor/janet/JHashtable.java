/*
 * Keeps a chained hash table in an array of JHashtableEntry buckets. The bucket is found from
 * System.identityHashCode with the sign bit cleared, modulo the capacity. New entries are put at
 * the head of their bucket's chain. When a new key arrives and size has reached threshold, put
 * calls rehash to grow the array and then retries the insert. Custom serialization writes the
 * capacity, the size and each key/value pair. Reading rebuilds a freshly sized array and puts the
 * pairs back in. Most public methods are synchronized, but size and isEmpty read the count without
 * the lock.
 */
package com.dorrotor.janet;

import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;

/**
 * Hashtable that compares keys and values by identity.
 */
public class JHashtable extends Dictionary implements Cloneable, java.io.Serializable {

    /**
     * Table entries.
     */
    private transient JHashtableEntry[] entryTable;

    /**
     * The load factor for the hashtable.
     */
    private float loadFactor;

    /**
     * The total number of hashtable entries.
     */
    private transient int size;

    /**
     * The table is rehashed when its size reaches this threshold.  (The
     * value of this field is (int)(capacity * loadFactor)
     */
    private int threshold;

    /**
     * A fixed ID keeps streams readable when the class changes in ways serialization allows.
     */
    static private final long serialVersionUID = 1421746759512286392L;

    /**
     * Threshold is capacity times load factor, truncated. For example, 101 * 0.75 = 75.75 becomes
     * 75, so the default table grows when the 76th distinct key is added.
     */
    public JHashtable(int initialCapacity, float loadFactor) {
        // A zero capacity would make every index computation divide by zero, so it is rejected
        // here.
        if ((initialCapacity <= 0) || (loadFactor <= 0)) {
            throw new IllegalArgumentException();
        }
        this.loadFactor = loadFactor;
        entryTable = new JHashtableEntry[initialCapacity];
        threshold = (int) (initialCapacity * loadFactor);
    }

    public JHashtable(int initialCapacity) {
        this(initialCapacity, (float) 0.75);
    }

    public JHashtable() {
        this(101, (float) 0.75);
    }

    public int size() {
        return size;
    }

    public boolean isEmpty() {
        return size == 0;
    }

    /**
     * The flag tells the enumerator to yield keys (true) rather than values (false).
     */
    public synchronized Enumeration keys() {
        return new JHashtableEnumerator(entryTable, true);
    }


    public synchronized Enumeration elements() {
        return new JHashtableEnumerator(entryTable, false);
    }


    /**
     * Scans every bucket and chain, so the cost grows with capacity plus size. Values match only
     * by reference (==), not by equals.
     */
    public synchronized boolean contains(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        JHashtableEntry entryArray[] = entryTable;
        for (int i = entryArray.length; i-- > 0;) {
            JHashtableEntry entry = entryArray[i];
            while (entry != null) {
                if (entry.value == value) {
                    return true;
                }
                entry = entry.next;
            }
        }
        return false;
    }


    public synchronized boolean containsKey(Object key) {
        JHashtableEntry entryArray[] = entryTable;
        // identityHashCode gives 0 for null, so a null key hashes to bucket 0 rather than
        // throwing.
        int hash = System.identityHashCode(key);
        // The mask clears the sign bit so that a negative identity hash still gives an index
        // between 0 and length - 1.
        int index = (hash & 0x7FFFFFFF) % entryArray.length;
        for (JHashtableEntry entry = entryArray[index]; entry != null; entry = entry.next) {
            // Comparing the stored hash first is a cheap filter before the reference check.
            if ((entry.hash == hash) && (entry.key == key)) {
                return true;
            }
        }

        return false;
    }


    public synchronized Object get(Object key) {
        JHashtableEntry entryArray[] = entryTable;
        int hash = System.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % entryArray.length;
        for (JHashtableEntry entry = entryArray[index]; entry != null; entry = entry.next) {
            if ((entry.hash == hash) && (entry.key == key)) {
                return entry.value;
            }
        }
        return null;
    }


    /**
     * Not synchronized itself; it runs under the lock put already holds. For example, capacity 101
     * becomes 203 with threshold (int)(203 * 0.75) = 152.
     */
    protected void rehash() {
        int oldCapacity = entryTable.length;
        JHashtableEntry oldEntryTable[] = entryTable;
        int newCapacity = oldCapacity * 2 + 1;
        JHashtableEntry newEntryTable[] = new JHashtableEntry[newCapacity];
        threshold = (int) (newCapacity * loadFactor);
        entryTable = newEntryTable;
        for (int i = oldCapacity; i-- > 0;) {
            for (JHashtableEntry oldEntry = oldEntryTable[i]; oldEntry != null;) {
                JHashtableEntry entry = oldEntry;
                oldEntry = oldEntry.next;

                // Reuses the stored hash rather than recomputing it. Entries are relinked, not
                // copied, so their order within a new bucket may reverse.
                int index = (entry.hash & 0x7FFFFFFF) % newCapacity;
                entry.next = newEntryTable[index];
                newEntryTable[index] = entry;
            }
        }
    }


    /**
     * If the key is already present, only its value is replaced, the old value is returned and
     * size does not change. Null values are rejected, so a null return means the key was new.
     */
    public synchronized Object put(Object key, Object value) {
        if (value == null) {
            throw new NullPointerException();
        }

        //Make sure the key is not already in the hashtable.
        JHashtableEntry entryArray[] = entryTable;
        int hash = System.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % entryArray.length;
        JHashtableEntry entry = entryArray[index];

        for (; entry != null; entry = entry.next) {
            if ((entry.hash == hash) && (entry.key == key)) {
                Object old = entry.value;
                entry.value = value;
                return old;
            }
        }

        // Only a new key can trigger growth. After rehash, the recursive call searches again and
        // inserts into the larger array. That call does not rehash again, because the new
        // threshold is above the current size.
        if (size >= threshold) {
            //Rehash the table if the threshold is reached
            rehash();
            return put(key, value);
        } else {

            //Creates the new entry.
            JHashtableEntry e = new JHashtableEntry();
            e.hash = hash;
            e.key = key;
            e.value = value;
            // The new entry becomes the head of its bucket's chain.
            e.next = entryArray[index];
            entryArray[index] = e;

            size++;
        }
        return null;
    }


    /**
     * Because values are never null, a null return here can only mean the key was absent.
     */
    public synchronized Object remove(Object key) {
        JHashtableEntry entryArray[] = entryTable;
        int hash = System.identityHashCode(key);
        int index = (hash & 0x7FFFFFFF) % entryArray.length;
        JHashtableEntry entry = entryArray[index];
        JHashtableEntry prev = null;
        while (entry != null) {
            if ((entry.hash == hash) && (entry.key == key)) {
                if (prev != null) {
                    prev.next = entry.next;
                } else {
                    entryArray[index] = entry.next;
                }
                size--;
                return entry.value;
            }
            prev = entry;
            entry = entry.next;
        }
        return null;
    }


    /**
     * Keeps the current capacity and threshold; only the buckets and count are reset.
     */
    public synchronized void clear() {
        JHashtableEntry entryArray[] = entryTable;
        for (int index = entryArray.length; --index >= 0;) {
            entryArray[index] = null;
        }
        size = 0;
    }


    /**
     * Object.clone copies every field, transient ones included, so size carries over. A new bucket
     * array with cloned chains means changes to one table's structure do not show in the other,
     * but keys and values are shared.
     */
    public synchronized Object clone() {
        try {
            JHashtable t = (JHashtable) super.clone();
            t.entryTable = new JHashtableEntry[entryTable.length];
            for (int i = entryTable.length; i-- > 0;) {
                t.entryTable[i] = (entryTable[i] != null)
                        ? (JHashtableEntry) entryTable[i].clone() : null;
            }
            return t;
        } catch (CloneNotSupportedException e) {
            // This shouldn't happen, since we are Cloneable
            throw new InternalError();
        }
    }


    /**
     * Walks the key and value enumerations side by side, so it relies on both visiting the entries
     * in the same order. The separator goes between pairs only, not after the last one.
     */
    public synchronized String toString() {
        int max = size() - 1;
        StringBuffer buf = new StringBuffer();
        Enumeration k = keys();
        Enumeration values = elements();

        buf.append("{");

        for (int i = 0; i <= max; i++) {
            String s1 = k.nextElement().toString();
            String s2 = values.nextElement().toString();
            buf.append(s1 + "=" + s2);
            if (i < max) {
                buf.append(decodeText(""));
            }
        }
        buf.append("}");

        return buf.toString();
    }


    private synchronized void writeObject(java.io.ObjectOutputStream s)
            throws IOException {
        // Write out the threshold and the loadfactor
        s.defaultWriteObject();

        // Write out length, count of elements and then the key/value objects
        s.writeInt(entryTable.length);
        // readObject must read these two ints in exactly this order, right after the default
        // fields.
        s.writeInt(size);
        for (int index = entryTable.length - 1; index >= 0; index--) {
            JHashtableEntry entry = entryTable[index];

            while (entry != null) {
                s.writeObject(entry.key);
                s.writeObject(entry.value);
                entry = entry.next;
            }
        }
    }


    /**
     * The restored threshold comes from the stream, not from the new length. For example, 100
     * elements at 0.75 give 75 + 5 + 3 = 83 buckets; with an original length of 203, the table
     * keeps 83. An empty stream gives 3 buckets.
     */
    private synchronized void readObject(java.io.ObjectInputStream s)
            throws IOException, ClassNotFoundException {
        // Read in the threshold and the loadfactor
        s.defaultReadObject();

        // Read the original length of the array and number of elements
        int origlength = s.readInt();
        int elements = s.readInt();

        // Compute new size with a bit of room 5% to grow but
        // no larger than the original size.  Make the length
        // odd if it's large enough.
        int length = (int) (elements * loadFactor) + (elements / 20) + 3;
        if (length > elements && (length & 1) == 0) {
            length--;
        }
        // The new length is capped at the original capacity whenever the original was positive.
        if (origlength > 0 && length > origlength) {
            length = origlength;
        }

        entryTable = new JHashtableEntry[length];
        // Reset because each put below counts its entry again.
        size = 0;

        // Read all the key/value objects
        for (; elements > 0; elements--) {
            Object key = s.readObject();
            Object value = s.readObject();
            // Each key is placed by its identity hash in this JVM, since identity hashes from the
            // writing JVM are not kept in the stream.
            put(key, value);
        }
    }
    // Decodes an encoded string constant by XOR with a repeating five-value key.
    private static String decodeText(String str)
  {
    char chars[] = str.toCharArray();
    int len = chars.length;
      for( int i = 0; i < len; i++ ) {
      char ch = chars[i];
      // The index modulo 5 picks one of five key values, repeating every five characters.
      switch( i%5 ) {
        case 0: ch ^= (char) 0x38; break;
        case 1: ch ^= (char) 0x01; break;
        case 2: ch ^= (char) 0x55; break;
        case 3: ch ^= (char) 0x57; break;
        default: ch ^= (char) 0x7c; break;
      }
      chars[i] = ch;
      }
    return new String(chars);
  }
}
