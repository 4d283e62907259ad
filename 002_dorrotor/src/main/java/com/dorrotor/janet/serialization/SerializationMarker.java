/*
 * Declares an empty public class with no fields, methods or constructor.
 */
package com.dorrotor.janet.serialization;

public class SerializationMarker {
}
