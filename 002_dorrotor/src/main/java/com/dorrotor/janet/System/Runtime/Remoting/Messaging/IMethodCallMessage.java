package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import java.io.Serializable;

/**
 * Empty marker combining IMethodMessage and IMessage; ConstructionCall implements it.
 */
public interface IMethodCallMessage extends IMethodMessage , Serializable ,  IMessage
{
}
