/*
 * A SettingsGroup of JNDILookupConfig children keyed by caller-supplied strings. The constructor
 * passes two decoded names to the group, and the accessors add typed casts around findChild and
 * putChild.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsGroup;

public class JNDILookupConfigMap extends SettingsGroup {

    public JNDILookupConfigMap() {
        super(decryptString(""), decryptString(""));
    }

    public JNDILookupConfig getJNDILookupConfig(String key) {
        // The cast throws ClassCastException if a child of another type was stored under the key.
        return (JNDILookupConfig) super.findChild(key);
    }

    public void putJNDILookupConfig(String key, JNDILookupConfig serverConfig) {
        // Delegates to putChild; whatever that does with an existing key applies here too.
        super.putChild(key, serverConfig);
    }
    
    // Decodes a string by XOR-ing each character with a repeating five-value key
    private static String decryptString(String name) {
        char[] chars = name.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // For example, index 5 gives 5 % 5 = 0 and key 83, so the table repeats every five
            // characters.
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }

        return new String(chars);
    }
}
