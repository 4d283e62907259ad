/*
 * Declares an empty interface that gives implementers no methods to provide.
 */
package com.dorrotor.janetlicense;

public interface JanetLicenseMarker {
}
