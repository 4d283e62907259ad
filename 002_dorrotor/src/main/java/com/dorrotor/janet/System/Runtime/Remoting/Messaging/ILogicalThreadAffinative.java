package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

/**
 * Empty marker interface; it declares no methods and extends nothing.
 */
public interface ILogicalThreadAffinative
{
}
