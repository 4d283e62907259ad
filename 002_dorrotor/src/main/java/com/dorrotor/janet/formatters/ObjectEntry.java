package com.dorrotor.janet.formatters;

/**
 * One object of an ObjectTable.
 */
public class ObjectEntry {
  public int id;
  public String typeName;
  public Object value;
}
