/*
 * A callable remote target that has a name and a target type, and is invoked with an object and an
 * argument array.
 */
package com.dorrotor.janet.serialization;

public interface RemoteTarget
{
  public Object invoke(Object targetObject, Object[] arguments);

  public Class getTargetType();

  public String getName();
}
