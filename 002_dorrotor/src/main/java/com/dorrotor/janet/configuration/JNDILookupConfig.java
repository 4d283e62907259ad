/*
 * A settings node pairing a class name with a JNDI name, both stored as strings in the inherited
 * children table and read back with a literal fallback. The node name and both keys are decoded by
 * this class's own key table.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class JNDILookupConfig extends SettingsNode {

    public JNDILookupConfig() {
        super(decryptString(""));
    }

    public String getClassName() {
        // Returns the literal fallback when no class name has been set.
        return getString(decryptString(""), "");
    }

    public void setClassName(String s) {
        // Overwrites any earlier class name stored under the same decoded key.
        children.put(decryptString(""), s);
    }

    public String getJNDIName() {
        // Returns the literal fallback when no JNDI name has been set.
        return getString(decryptString(""), "");
    }

    public void setJNDIName(String s) {
        children.put(decryptString(""), s);
    }
    
    // Decodes a string by XOR-ing each character with a repeating five-value key
    private static String decryptString(String name) {
        char[] chars = name.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // For example, index 3 uses key 10 and index 8 (8 % 5 = 3) uses key 10 as well.
            switch (index % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }

        return new String(chars);   
    }
}
