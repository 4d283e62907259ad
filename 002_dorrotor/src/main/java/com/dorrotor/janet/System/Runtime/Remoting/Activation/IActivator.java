package com.dorrotor.janet.System.Runtime.Remoting.Activation;

/**
 * Interface implemented by activators.
 */
public interface IActivator extends java.io.Serializable {
} // end of interface.
