/*
 * Describes one server entry: activation mode, URI, assembly name, a pass-by-reference flag, lease
 * and renew-on-call durations with their units, naming-context settings, a nested PropertiesConfig
 * node, and the encryption protocol and algorithm. Every scalar is stored as a string in the
 * inherited children table. Int and boolean accessors therefore convert with toString or valueOf
 * on write and parse on read, and the DEFAULT_ constants serve as fallbacks. getEncryptInfo
 * combines the two encryption strings into a ChannelConfig.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.util.settingsserialization.SettingsNode;

public class ServerConfig extends SettingsNode {

    /**
     * These are the activation modes stored by setActivationMode. That setter stores any int
     * unchecked, so values outside 0 to 2 are kept and returned as given.
     */
    public static final int CLIENT_ACTIVATION    = 0;
    public static final int WEB_SERVICE_ACTIVATION    = 1;
    public static final int SERVER_SINGLETON_ACTIVATION    = 2;

    /**
     * Unit codes for the lease and renew-on-call durations. A time and its unit are stored under
     * separate keys, so a time of 10 with TIME_IN_MINUTES means ten minutes.
     */
    public static final int TIME_IN_SECONDS = 0;
    public static final int TIME_IN_MINUTES = 1;
    public static final int TIME_IN_HOURS = 2;
    public static final int TIME_IN_DAYS = 3;

    /**
     * Defaults are kept as strings because getString takes a string fallback, which the numeric
     * getters then parse. For example, DEFAULT_LEASE_TIME "10" and DEFAULT_LEASE_UNIT "1" read
     * back as 10 minutes.
     */
    public static final String DEFAULT_ACTIVATION_MODE = Integer.toString(CLIENT_ACTIVATION);
    public static final String DEFAULT_URI = "";
    public static final String DEFAULT_ASSEMBLY_NAME = "";
    public static final String DEFAULT_PASS_BY_REF = String.valueOf(true);
    public static final String DEFAULT_LEASE_TIME = Integer.toString(10);
    public static final String DEFAULT_LEASE_UNIT = Integer.toString(TIME_IN_MINUTES);
    public static final String DEFAULT_RENEW_ON_CALL_TIME = Integer.toString(10);
    public static final String DEFAULT_RENEW_ON_CALL_UNIT = Integer.toString(TIME_IN_MINUTES);
    public static final String DEFAULT_INITIAL_CONTEXT_FACTORY = "";
    public static final String DEFAULT_PROVIDER_URL = "";
    /**
     * One PropertiesConfig shared by all ServerConfig instances as the getChild fallback.
     */
    public static final PropertiesConfig DEFAULT_PROPERTIES_CONFIG = new PropertiesConfig();
    public static final String DEFAULT_ENCRYPT_PROTOCOL = "";
    public static final String DEFAULT_ENCRYPT_ALGORITHM = "";

    public ServerConfig () {
        super(unscramble(""));
    }

    /**
     *0 Client activation<br>
     *1 Web service activation<br>
     *2 Server Singleton<br>
     *
     */
    public int getActivationMode() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_ACTIVATION_MODE));
    }

    /**
     *0 Client activation<br>
     *1 Web service activation<br>
     *2 Server<br>
     *
     */
    public void setActivationMode(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    public void setURI(String p) {
        children.put(unscramble(""), p);
    }

    public String getURI() {
        return getString(unscramble(""), DEFAULT_URI);
    }

    public void setAssemblyName(String p) {
        children.put(unscramble(""), p);
    }

    public String getAssemblyName() {
        return getString(unscramble(""), DEFAULT_ASSEMBLY_NAME);
    }

    public boolean getPassByReference() {
        // Boolean.valueOf yields true only for the text "true" in any letter case, so any other
        // stored text reads as false.
        return Boolean.valueOf(getString(unscramble(""), DEFAULT_PASS_BY_REF)).booleanValue();
    }

    public void setPassByReference(boolean p) {
        children.put(unscramble(""), String.valueOf(p));
    }

    public int getLeaseTime() {
        // Non-numeric stored text makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(unscramble(""), DEFAULT_LEASE_TIME));
    }

    public void setLeaseTime(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    /**
     *Seconds = 0<br>
     *Minutes = 1<br>
     *Hours = 2<br>
     *Days = 3<br>
     *
     */
    public int getLeaseUnit() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_LEASE_UNIT));
    }

    /**
     *Seconds = 0<br>
     *Minutes = 1<br>
     *Hours = 2<br>
     *Days = 3<br>
     *
     */
    public void setLeaseUnit(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    public int getRenewOnCallTime() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_RENEW_ON_CALL_TIME));
    }

    public void setRenewOnCallTime(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    /**
     *Seconds = 0<br>
     *Minutes = 1<br>
     *Hours = 2<br>
     *Days = 3<br>
     *
     */
    public int getRenewOnCallUnit() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_RENEW_ON_CALL_UNIT));
    }

    /**
     *Seconds = 0<br>
     *Minutes = 1<br>
     *Hours = 2<br>
     *Days = 3<br>
     *
     */
    public void setRenewOnCallUnit(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    public String getInitialContextFactory() {
        return getString(unscramble(""), DEFAULT_INITIAL_CONTEXT_FACTORY);
    }

    public void setInitialContextFactory(String p) {
        children.put(unscramble(""), p);
    }

    public String getProviderURL() {
        return getString(unscramble(""), DEFAULT_PROVIDER_URL);
    }

    public void setProviderURL(String p) {
        children.put(unscramble(""), p);
    }

    public void setPropertiesConfig(PropertiesConfig p) {
        children.put(unscramble(""), p);
    }

    public PropertiesConfig getPropertiesConfig() {
        // The cast assumes the child stored under this key is a PropertiesConfig; anything else
        // throws ClassCastException.
        return (PropertiesConfig)getChild(unscramble(""), DEFAULT_PROPERTIES_CONFIG);
    }
    public String getEncryptProtocol() {
        return getString(unscramble(""), unscramble(""));
    }

    public void setEncryptProtocol(String p) {
        children.put(unscramble(""), p);
    }

    public String getEncryptAlgorithm() {
        return getString(unscramble(""), DEFAULT_ENCRYPT_ALGORITHM);
    }

    public void setEncryptAlgorithm(String p) {
        children.put(unscramble(""), p);
    }

    public ChannelConfig getEncryptInfo() {
        // Both values are read at call time, so the returned ChannelConfig holds the strings
        // current at this moment, and later setter calls do not alter it.
        String protocol = getEncryptProtocol();
        String algorithm = getEncryptAlgorithm();
        return new ChannelConfig(protocol, algorithm);
    }

    // XOR-decodes an obfuscated string with a repeating five-character key
    private static String unscramble (String p) {
        char [] a = p.toCharArray();
        int i = 0;
        while (i < a.length) {
            // i % 5 picks the key character, so index 6 uses key character 1. The XOR is its own
            // inverse, so the same loop both encodes and decodes.
            a[i] = (char)(a[i] ^ "BA'z;".charAt(i % 5));
            i++;
        }
        return new String(a);
    }
}
