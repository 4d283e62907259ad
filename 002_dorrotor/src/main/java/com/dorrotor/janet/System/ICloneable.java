/*
 * Marker interface with no methods; implementers only gain java.io.Serializable.
 */
package com.dorrotor.janet.System;

import java.io.Serializable;

public interface ICloneable extends Serializable
{
}
