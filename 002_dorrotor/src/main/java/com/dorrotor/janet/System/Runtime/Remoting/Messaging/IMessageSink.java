package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import java.io.Serializable;

/**
 * Empty serializable marker implemented by sinks such as EnvoyTerminatorSink.
 */
public interface IMessageSink extends Serializable
{
}
