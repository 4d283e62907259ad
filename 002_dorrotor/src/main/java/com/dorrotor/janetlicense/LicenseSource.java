package com.dorrotor.janetlicense;

/**
 * The text of a product's licence messages.
 */
public interface LicenseSource {
    String formatMessage(String key, Object requester);

    String getDescription();

    int getVersion();
}
