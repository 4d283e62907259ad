/*
 * A keyed collection of ServerConfig entries built on SettingsGroup, with typed wrappers around
 * findChild and putChild.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsGroup;

public class ServerConfigMap extends SettingsGroup {

    public ServerConfigMap () {
        super(unscramble(""), unscramble(""));
    }

    public ServerConfig getServerConfig(String k) {
        // The cast throws ClassCastException if the child stored under k is not a ServerConfig.
        return (ServerConfig)super.findChild(k);
    }

    public void putServerConfig(String k, ServerConfig p) {
        super.putChild(k, p);
    }

    // XOR-decodes an obfuscated string with a repeating five-character key
    private static String unscramble (String p) {
        char [] a = p.toCharArray();
        int i = 0;
        while (i < a.length) {
            a[i] = (char)(a[i] ^ "gp9\u001EV".charAt(i % 5));
            i++;
        }
        return new String(a);
    }
}
