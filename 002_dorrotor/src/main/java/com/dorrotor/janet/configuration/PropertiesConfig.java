/*
 * A free-form key/value node: unlike the other configuration classes here, the caller supplies the
 * keys, and the raw children table is exposed for enumeration.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

import java.util.Enumeration;
import java.util.Hashtable;

public class PropertiesConfig extends SettingsNode {
    
    private static final String defaultProperty = null;

    public PropertiesConfig () {
        super(unscramble(""));
    }

    public void setProperty(String ns, String p) {
        children.put(ns, p);
    }

    public String getProperty(String ns) {
        return getString(ns, defaultProperty);
    }

    public Enumeration getKeysEnum() {
        return children.keys();
    }

    public Hashtable getHashtable() {
        // Returns the live table rather than a copy, so a caller's puts or removes change what
        // this node saves.
        return children;
    }

    // XOR-decodes an obfuscated string with a repeating five-character key
    private static String unscramble (String p) {
        char [] a = p.toCharArray();
        int i = 0;
        while (i < a.length) {
            a[i] = (char)(a[i] ^ "UU\u001B!\u0015".charAt(i % 5));
            i++;
        }
        return new String(a);
    }
}
