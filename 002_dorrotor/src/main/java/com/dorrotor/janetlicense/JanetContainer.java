/*
 * Holds one process-wide Hashtable of keys to values. put replaces an existing entry, and getValue
 * returns null when the key is absent.
 */
package com.dorrotor.janetlicense;

import java.util.Hashtable;

public class JanetContainer {
   protected static Hashtable values = new Hashtable();

   public static void put(Object propertyName, Object value) {
      values.put(propertyName, value);
   }

   public static Object getValue(Object propertyName) {
      return values.get(propertyName);
   }

}
