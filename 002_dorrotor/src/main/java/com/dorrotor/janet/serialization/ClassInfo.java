package com.dorrotor.janet.serialization;

/**
 * Marker for the reflection classes of the serialization layer.
 */
public interface ClassInfo {
}
