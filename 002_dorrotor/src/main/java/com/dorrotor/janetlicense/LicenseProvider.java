package com.dorrotor.janetlicense;

/**
 * Loads the licences and gives the checker that the licence names.
 */
public interface LicenseProvider {
    void initialize();

    ReflectiveCaller loadTarget();
}
