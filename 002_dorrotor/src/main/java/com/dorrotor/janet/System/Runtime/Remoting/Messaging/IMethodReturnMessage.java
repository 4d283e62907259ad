package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import java.io.Serializable;

/**
 * Empty marker for return messages; ConstructionResponse implements it and it adds no members.
 */
public interface IMethodReturnMessage extends Serializable , IMethodMessage ,  IMessage
{
}
