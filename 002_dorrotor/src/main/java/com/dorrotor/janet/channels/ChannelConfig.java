package com.dorrotor.janet.channels;

/**
 * The encryption setting of a channel: its protocol and its algorithm.
 */
public class ChannelConfig {
    private String protocol;
    private String algorithm;

    public ChannelConfig(String protocol, String algorithm) {
        this.protocol = protocol;
        this.algorithm = algorithm;
    }

    public String getScheme() {
        return protocol;
    }

    public String getParameters() {
        return algorithm;
    }
}
