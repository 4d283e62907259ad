package com.dorrotor.janet.System.Runtime.Remoting.Activation;

/**
 * Call message of a construction call.
 */
public interface IConstructionCallMessage extends java.io.Serializable, com.dorrotor.janet.System.Runtime.Remoting.Messaging.IMethodCallMessage, com.dorrotor.janet.System.Runtime.Remoting.Messaging.IMethodMessage, com.dorrotor.janet.System.Runtime.Remoting.Messaging.IMessage {
} // end of interface.
