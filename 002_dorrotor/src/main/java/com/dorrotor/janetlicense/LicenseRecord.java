/*
 * Plain holder for one parsed license, filled field by field by LicenseParser. isValid, isCurrent
 * and isGenuine each compare only key against a constant and never consult expiryMillis, daysLeft
 * or quantity.
 */
package com.dorrotor.janetlicense;

public class LicenseRecord {


    public String productName = "";
    public String key = "";
    public long expiryMillis = 0;
    public int daysLeft = 0;
    public int quantity = 0;
    public String data1 = "";
    public String data2 = "";


    /**
     * Case-sensitive, unlike loadLicenses, which matches the key with equalsIgnoreCase.
     */
    public boolean isValid() {
        return (key.equals(decodeString("")));
    }

    public boolean isCurrent() {
        return (key.equals(decodeString("")));
    }

    public boolean isGenuine() {
        return (key.equals(decodeString("")));
    }

    // Reverses the XOR applied to this class's string constants.
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
