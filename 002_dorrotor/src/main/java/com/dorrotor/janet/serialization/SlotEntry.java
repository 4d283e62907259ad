/*
 * Holds one location bound by ValueSlots: a field of target, or position index of a Vector or
 * Object[].
 */
package com.dorrotor.janet.serialization;

import java.lang.reflect.Field;

class SlotEntry {
    Object target;
    boolean indexed;
    int index;
    int count;
    Field field;
    String name;
	private final ValueSlots owner;
    SlotEntry(final ValueSlots vs) {
	this.owner=vs;
    }
    
}
