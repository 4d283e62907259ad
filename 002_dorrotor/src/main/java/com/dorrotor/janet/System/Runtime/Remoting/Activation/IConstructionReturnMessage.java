package com.dorrotor.janet.System.Runtime.Remoting.Activation;

/**
 * Return message of a construction call.
 */
public interface IConstructionReturnMessage extends java.io.Serializable, com.dorrotor.janet.System.Runtime.Remoting.Messaging.IMethodReturnMessage, com.dorrotor.janet.System.Runtime.Remoting.Messaging.IMethodMessage, com.dorrotor.janet.System.Runtime.Remoting.Messaging.IMessage {
} // end of interface.
