/*
 * Holds one set of proxy credentials (scheme, host, token and secret) and keeps a process-wide
 * registry of such sets keyed by handler name. Callers add entries with register and fetch them
 * with lookup, which falls back to a default entry when the name is null or unknown.
 */
package com.dorrotor.janet.channels;

import java.util.Hashtable;

public class ProxyConfig {

    public static final String DEFAULT_SCHEME = "";

    public static final String DEFAULT_HOST = "";

    public static final String DEFAULT_TOKEN = "";

    public static final String DEFAULT_SECRET = "";

    public static final String DEFAULT_REALM = "";

    public static final String DEFAULT_DOMAIN = "";

    /**
     * Shared by every caller in the JVM; Hashtable synchronizes each put and get, and a second
     * register under the same name replaces the first entry.
     */
    private static Hashtable registry = new Hashtable();

    private String token;

    private String secret;

    private String scheme;

    private String extra;

    private String host;

    public static void register(
            String handler,
            String scheme,
            String host,
            String token,
            String secret) {

        // Hashtable rejects null keys and values, so a null handler throws NullPointerException
        // here.
        registry.put(handler, new ProxyConfig(scheme, host, token, secret));
    }

    public static ProxyConfig lookup(
            String name) {

        ProxyConfig config;

        // The null check is required because Hashtable.get(null) throws instead of returning null.
        config = (ProxyConfig) ((null != name) ? registry.get(name) : null);

        // fall back to the default entry
        if (null == config) {
            config = (ProxyConfig) registry.get(decrypt(""));
        }

        // Null when neither the name nor the default entry has been registered, so callers must
        // handle a missing config.
        return config;

    }

    public ProxyConfig(
            String scheme,
            String host,
            String user,
            String password) {

        this.scheme = scheme;

        this.host = host;

        this.token = user;

        this.secret = password;

    }

    public String getScheme() {
        return scheme;
    }

    public String getHost() {
        return host;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }

    private static String decrypt(
            String s) {

        char[] chars = s.toCharArray();

        // XOR each character with a position-dependent key
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 40;

                break;

            case 1:
                chars[i] ^= 2;

                break;

            case 2:
                chars[i] ^= 123;

                break;

            case 3:
                chars[i] ^= 118;

                break;

            default:
                chars[i] ^= 64;

                break;

            }

        }

        return new String(chars);

    }

}
