/*
 * Hands out a LicenseProvider for a licensee name: a LicenseLoader when the name equals a fixed
 * constant, and null otherwise. The private constructor leaves createProvider as the only way in.
 */
package com.dorrotor.janetlicense;

public class LicenseFactory {


    private LicenseFactory() {
    }


    public static LicenseProvider createProvider(String licenseeName) {

        try {
            // A null name throws NullPointerException here, which the catch rewraps as
            // JanetLicenseException with that exception's message.
            if (licenseeName.equals(decodeString("")))
                return new LicenseLoader();
            return null;
        }
        catch (Exception ex) {
            throw new JanetLicenseException(ex.getMessage());
        }
    }

    // Reverses the XOR applied to this class's string constants.
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 79;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
