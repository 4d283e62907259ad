package com.dorrotor.janet.formatters;

import java.util.Vector;

/**
 * The objects a formatter meets while reading a message, in the order they were read,
 * each with its id and type name, so that references can be resolved at the end.
 */
public class ObjectTable {
  private Vector entries = new Vector();

  public void add(int id, String typeName, Object value) {
    ObjectEntry entry = new ObjectEntry();
    entry.id = id;
    entry.typeName = typeName;
    entry.value = value;
    entries.addElement(entry);
  }

  public ObjectEntry get(int index) {
    return (ObjectEntry) entries.elementAt(index);
  }

  public int size() {
    return entries.size();
  }
}
