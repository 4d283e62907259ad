/*
 * Holds the string constants used by XmlWriter, which passes each one it uses through its private
 * decode method before writing it.
 */
package com.dorrotor.util.xml;

public class XmlConstants {

  
  public static final String ID_PREFIX = "";
  
  public static final String TERTIARY_NAMESPACE = "";
  
  public static final String NAMESPACE_ATTRIBUTE = "";
  
  public static final String TERTIARY_PREFIX = "";
  
  public static final String SECONDARY_NAMESPACE = "";

  public static final String SECONDARY_PREFIX = "";

  public static final String PRIMARY_NAMESPACE = "";

  public static final String PRIMARY_PREFIX = "";
  
  public static final String ATTRIBUTE_VALUE_START = "";
  
}
