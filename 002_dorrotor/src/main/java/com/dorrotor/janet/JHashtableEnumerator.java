/*
 * Walks an array of hash-table buckets from the last slot down to the first, following each
 * bucket's chain through next and handing out either keys or values. hasMoreElements and
 * nextElement share index and current: hasMoreElements may move to the next non-empty bucket, and
 * nextElement then hands out that entry. When RemoteException.state is non-zero, the pending-entry
 * and empty checks are skipped and nextElement returns the enumerator itself instead of an
 * element.
 */
package com.dorrotor.janet;

import java.util.Enumeration;
import java.util.NoSuchElementException;

class JHashtableEnumerator implements Enumeration {
    /**
     * When true nextElement yields each entry's key, otherwise its value.
     */
    boolean keys;
    int index;
    JHashtableEntry[] table;
    JHashtableEntry current;

    JHashtableEnumerator(JHashtableEntry[] jHashtableEntryArr, boolean z) {
        this.table = jHashtableEntryArr;
        this.keys = z;
        // Scanning starts one past the last bucket; the post-decrement in both loops moves to
        // length - 1 before the first read.
        this.index = jHashtableEntryArr.length;
    }

    @Override
    public boolean hasMoreElements() {
        // An entry still pending in the current chain is reported before another bucket is
        // searched.
        if (RemoteException.state == 0 && this.current != null) {
            return true;
        }
        // Empty buckets are skipped; once index has passed zero the test stays false, so every
        // later call returns false.
        while (this.index-- > 0) {
            if ((this.current = this.table[this.index]) != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object nextElement() {
        int flowState = RemoteException.state;
        if (flowState == 0 && this.current == null) {
            while (this.index-- > 0 && (this.current = this.table[this.index]) == null) {
            }
        }
        if (flowState == 0 && this.current == null) {
            throw new NoSuchElementException(decrypt(""));
        }
        JHashtableEntry jHashtableEntry = this.current;
        // Advancing along the chain here hands each entry out once; a null next sends the
        // following call back to the bucket scan.
        this.current = jHashtableEntry.next;
        return flowState != 0 ? this : this.keys ? jHashtableEntry.key : jHashtableEntry.value;
    }

    // Each character is XORed with one of five keys in turn
    private static String decrypt(String str) {
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        int i = 0;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 124;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 59;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
