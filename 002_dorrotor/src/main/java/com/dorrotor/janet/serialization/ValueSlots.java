/*
 * Keeps a list of locations (object fields, Object[] elements or Vector elements) that share one
 * value, so a single setValue writes each of them while getValue and the metadata getters read
 * only the first entry. Either constructor creates that first entry with its name and type;
 * bindField and bindElement append further locations. bindField copies the current value into its
 * new field at once, whereas bindElement leaves its element untouched until the next setValue.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.logging.TraceLogger;

import java.lang.reflect.Field;
import java.util.Vector;

public class ValueSlots {
    /**
     * Insertion order matters: index 0 is the entry every getter reports on.
     */
    Vector<SlotEntry> slots = new Vector<>();
    /**
     * Binds a field of target as the first slot; the type argument is kept in the entry's count
     * and is what getCount returns.
     */
    public ValueSlots(final Object target, final Field field, final int type, final String name) {
        final SlotEntry entry = new SlotEntry(this);
        entry.field = field;
        entry.target = target;
        entry.indexed = false;
        entry.count = type;
        entry.name = name;
        slots.add(entry);
    }
    /**
     * Binds position index of target, which must be a Vector or an Object[] for setValue and
     * getValue to work, as the first slot.
     */
    public ValueSlots(final Object target, final int index, final int type, final String name) {
        final SlotEntry entry = new SlotEntry(this);
        entry.target = target;
        entry.index = index;
        entry.indexed = true;
        entry.count = type;
        entry.name = name;
        slots.add(entry);
    }
    public void bindField(final Object target, final Field field) throws IllegalAccessException {
        final SlotEntry entry = new SlotEntry(this);
        entry.field = field;
        entry.target = target;
        entry.indexed = false;
        slots.add(entry);
        // setAccessible lets non-public fields be written; the value copied in is read from the
        // first slot.
        entry.field.setAccessible(true);
        entry.field.set(target, getValue());
    }
    public void bindElement(final Object target, final int index) throws IllegalAccessException {
        final SlotEntry entry = new SlotEntry(this);
        entry.target = target;
        entry.index = index;
        entry.indexed = true;
        slots.add(entry);
    }
    // Stores the value into every bound slot (vector element, field or array element).
    public void setValue(final Object value) throws IllegalAccessException {

        for (int i = 0; i<slots.size(); i++) {
            final SlotEntry entry = slots.get(i);
                if (TraceLogger.isEnabled(3, 268435456L)) {
                    TraceLogger.log(3, 268435456L, decode("")+value+decode("")+entry.field);
                }
                // The Vector test comes before the indexed flag, so a Vector target always uses
                // the entry's index.
                if (entry.target instanceof Vector) {
                    Vector v = (Vector)entry.target;
                    // A Vector shorter than the index is padded with nulls first; with size 3 and
                    // index 5, setSize(6) fills positions 3 and 4 with null and set then writes 5.
                    if (entry.index>=v.size()) {
                        v.setSize(entry.index+1);
                    }
                        v.set(entry.index, value);
                }
                else
                if (!entry.indexed) {
                    entry.field.setAccessible(true);
                                   // Wrapping the field type and value in one-element arrays lets
                                   // TypeFormatter.convertArguments adapt the value to the field's
                                   // type, and the converted value is read back from args[0].
                                   final Class[] classes = new Class[] { entry.field.getType() };
                                   final Object[] args = new Object[] { value };
                                   TypeFormatter.convertArguments(classes, args);
                                   entry.field.set(entry.target, args[0]);
                }
                else {
                     (((Object[]) entry.target))[entry.index] = value;
                }
            }
        }

    /**
     * Reads the first slot only and returns null when there is none; for a Vector target, an index
     * at or beyond its size throws instead of padding as setValue does.
     */
    public Object getValue() throws IllegalAccessException {
               if (slots.size() <= 0) {
                   return null;
               }
        	   final SlotEntry entry = slots.get(0);
               if (entry.target instanceof Vector) {
                  Vector v = (Vector)entry.target;
                  return v.get(entry.index);
               }
               else
               if (!entry.indexed) {
                   return entry.field.get(entry.target);
               }
               return (((Object[]) entry.target))[entry.index];
    }
    /**
     * Like the getters below, reports the first slot and falls back to 0 or null when the list is
     * empty; slots added by bindField or bindElement leave count and name unset.
     */
    public int getCount() {
        	if (slots.size()>0) {
        		return slots.get(0).count;
        	}
            return 0;
    }
    public Field getField() {
        	  if (slots.size()>0) {
        		  return slots.get(0).field;
        	  }
        	  return null;
    }
    public String getName() {
     	  if (slots.size()>0) {
     		  return slots.get(0).name;
     	  }
     	  return null;
    }    
    public Object getTarget() {
     	  if (slots.size()>0) {
     		  return slots.get(0).target;
     	  }
     	  return null;
    }    
    
    public int getIndex() {
    	   if (slots.size()>0) {
       		  return slots.get(0).index;
       	  }
       	  return 0;
    }    
    
    // Decodes an obfuscated string literal with a repeating five-value XOR key.
    private static String decode(String keyable) {
            // Each char is XORed with a key chosen by its position mod 5, so applying decode twice
            // returns the input; an empty input yields an empty string.
            char[] arrayOfChar = keyable.toCharArray();
            for (int i = 0; i < arrayOfChar.length; i++) {
            	int key;
            	switch (i % 5) {
            		case 0:
            			key = 116;
            			break;
            		case 1:
            			key = 10;
            			break;
            		case 2:
            			key = 16;
            			break;
            		case 3:
            			key = 68;
            			break;
            		default:
            			key = 109;
            			break;
            	}
            	arrayOfChar[i] = (char)(arrayOfChar[i] ^ key);
            }

            return new String(arrayOfChar); }
}
