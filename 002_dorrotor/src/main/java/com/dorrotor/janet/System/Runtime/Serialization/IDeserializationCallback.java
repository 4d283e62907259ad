/*
 * Serializable marker interface for deserialization-callback types, declaring no methods.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import java.io.Serializable;

public interface IDeserializationCallback extends Serializable {}
