/*
 * A settings node holding three string values: a license string and two data strings. Each setter
 * writes straight into the inherited children table, and each getter reads back through getString
 * with a literal fallback. Every key and the node name pass through the class's own decryptString,
 * whose key table differs from those of the other configuration classes, so a key literal only
 * works with this class's decoder.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class InstalledProductsConfig extends SettingsNode {

    /**
     * *****************************************************
     * Data Members ******************************************************
     */
    private static final String keyName = "";
    private static final String valueName = "";
    private static final String defaultValue = "";

    public InstalledProductsConfig() {
        super(decryptString(""));
    }

    public void setLicense(String s) {
        // Replaces any earlier license value; getLicense finds it only through the same decoded
        // key.
        children.put(decryptString(""), s);
    }

    public String getLicense() {
        // Returns the literal fallback when no license has been stored.
        return getString(decryptString(""), "");
    }

    public void setData1(String s) {
        children.put(decryptString(""), s);
    }

    public String getData1() {
        return getString(decryptString(""), "");
    }

    public void setData2(String s) {
        children.put(decryptString(""), s);
    }

    public String getData2() {
        return getString(decryptString(""), "");
    }
    
    // Decodes a string by XOR-ing each character with a repeating five-value key
    private static String decryptString(String name) {
        char[] chars = name.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // For example, index 4 falls to the default branch and uses key 114.
            switch (index % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }

        return new String(chars);   
    }
}
