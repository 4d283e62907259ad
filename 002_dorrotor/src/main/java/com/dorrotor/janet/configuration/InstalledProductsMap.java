/*
 * A KeyedSettingsGroup whose children are InstalledProductsConfig nodes keyed by a caller-supplied
 * string; JanetLicenseConfig uses the version as that key. The constructor passes three decoded
 * names to the group, and the two accessors only add typed casts around findChild and putChild.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.KeyedSettingsGroup;

public class InstalledProductsMap extends KeyedSettingsGroup {

    public InstalledProductsMap() {
        // All three names are decoded with this class's own five-value key table.
        super(decryptString(""), decryptString(""), decryptString(""));
    }

    public InstalledProductsConfig getInstalledProducts(String key) {
        // The cast throws ClassCastException if a child of another type is stored under the key.
        return (InstalledProductsConfig) super.findChild(key);
    }

    public void putInstalledProducts(String key, InstalledProductsConfig serverConfig) {
        super.putChild(key, serverConfig);
    }

    // Decodes a string by XOR-ing each character with a repeating five-value key
    private static String decryptString(String name) {
        char[] chars = name.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // For example, index 6 gives 6 % 5 = 1 and key 59.
            switch (index % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 59;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }

        return new String(chars); 
    }
}
