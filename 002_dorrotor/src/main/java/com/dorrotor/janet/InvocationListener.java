package com.dorrotor.janet;

/**
 * Implement this interface if you want to listen to invoktion.
 */
public interface InvocationListener{
 /**
  * Is called before a real method-invokation will be done.
  */
 public void preInvocation(
   java.util.Hashtable contextParameters,
   Object reference, java.lang.reflect.Method method, Object[] methodPars);
  
 public void postInvocation(
   java.util.Hashtable contextParameters,
   Object reference, java.lang.reflect.Method method, Object[] methodPars,
   Throwable failure, Object result);
}
