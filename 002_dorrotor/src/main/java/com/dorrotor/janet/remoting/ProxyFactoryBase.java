/*
 * Offers resolve hooks keyed by name, or by method name and ObjRef, and each of them returns null
 * here.
 */
package com.dorrotor.janet.remoting;

public class ProxyFactoryBase {
/**
 * Constructor for ProxyFactoryBase.
 */ 
  public ProxyFactoryBase() {
  }

  public Object resolveProxy(String name) {
    return null;
  }

  public Object resolveObject(String name) {
    return null;
  }

  public Object resolveProxy(String methodName, ObjRef ref) {
    return null;
  }
}
