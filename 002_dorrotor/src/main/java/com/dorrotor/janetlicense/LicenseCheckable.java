package com.dorrotor.janetlicense;

/**
 * A licence that can be checked; the check fills in the product name and version.
 */
public interface LicenseCheckable {
    boolean invokeCheck(boolean doCheck, StringBuffer name, StringBuffer version);
}
