package com.dorrotor.janetlicense;

/**
 *  Marker interface for Janet licensable classes.
 */
public interface LicenseMarker
{
}
