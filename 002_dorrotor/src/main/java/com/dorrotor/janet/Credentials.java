/*
 * Serializable holder that carries a username and password as two public fields.
 */
package com.dorrotor.janet;

public class Credentials implements com.dorrotor.janet.System.Runtime.Remoting.Messaging.ILogicalThreadAffinative, java.io.Serializable
{
  public java.lang.String username;
  public java.lang.String password;
}
