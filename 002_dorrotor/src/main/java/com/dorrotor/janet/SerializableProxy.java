/*
 * Implements JanetProxy with no state and only a public no-argument constructor.
 */
package com.dorrotor.janet;

public class SerializableProxy implements JanetProxy{

  public SerializableProxy()
  {
  }
}
