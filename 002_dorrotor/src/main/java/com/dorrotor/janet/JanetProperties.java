/*
 * Reads settings from JVM system properties whose names come from decrypt. The string accessor
 * returns the property's value, or null when it is not set. The boolean accessors treat a property
 * as on whenever it is set at all, whatever its text, so a value of false still counts as true.
 */
package com.dorrotor.janet;

public final class JanetProperties {
    public static final String CONFIG_FILE = "";

    public static String getConfigFromFile() {
        return getStringProperty(decrypt(""));
    }

    public static boolean isInternalLogging() {
        return getBooleanProperty(decrypt(""));
    }

    public static boolean use13IO() {
        return getBooleanProperty(decrypt(""));
    }

    private static String getStringProperty(String str) {
        return System.getProperty(str);
    }

    private static boolean getBooleanProperty(String str) {
        return System.getProperty(str) != null;
    }

    // Each character is XORed with one of five keys in turn
    private static String decrypt(String str) {
        // XOR is its own inverse, so running the result through the same keys gives back the
        // input; the output always has the input's length.
        char[] charArray = str.toCharArray();
        int length = charArray.length;
        int i = 0;
        while (i < length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 58;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 94;
                    break;
            }
            charArray[i] = (char) (charArray[i] ^ key);
            i++;
        }
        return new String(charArray);
    }
}
