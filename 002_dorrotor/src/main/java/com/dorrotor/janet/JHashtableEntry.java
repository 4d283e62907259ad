package com.dorrotor.janet;

class JHashtableEntry
{
    int hash;
    Object key;
    Object value;
    JHashtableEntry next;

    protected Object clone() {
	JHashtableEntry entry = new JHashtableEntry();
	entry.hash = hash;
	entry.key =  key; // No need to clone key
	entry.value = value; // No need to clone value
	entry.next = (next != null) ?
	    (JHashtableEntry) next.clone() : null;
	return entry;
    }
}
