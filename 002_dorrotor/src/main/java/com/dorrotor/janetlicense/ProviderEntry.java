package com.dorrotor.janetlicense;

/**
 * The licence checker that the configuration names: its class, its configuration and an option.
 */
public class ProviderEntry {
    public String className;
    public String config;
    public String option;
}
