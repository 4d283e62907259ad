/*
 * Declares an interface with no methods, so implementing it only tags a type.
 */
package com.dorrotor.janet;

public interface JanetProxy {
}
