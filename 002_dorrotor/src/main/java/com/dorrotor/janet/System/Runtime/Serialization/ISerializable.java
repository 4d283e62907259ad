/*
 * Empty marker interface that extends java.io.Serializable, with no methods.
 */
package com.dorrotor.janet.System.Runtime.Serialization;

import java.io.Serializable;

public interface ISerializable extends Serializable
{
}
