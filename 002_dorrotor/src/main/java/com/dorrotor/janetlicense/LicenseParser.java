/*
 * Turns a decrypted license string into a LicenseRecord by reading tokens in order. The first
 * token is a signature that must equal LicenseUtil.digest of productName and licensee, followed by
 * the key (optionally carrying a quantity), the expiry in milliseconds and two data fields.
 * Callers set productName and licensee before parseLicense and read license afterwards. The
 * parser's own data1 and data2 are filled by callers, not by parsing.
 */
package com.dorrotor.janetlicense;

import java.util.Date;
import java.util.StringTokenizer;

class LicenseParser {


    protected String productName = "";
    protected String licensee = "";
    protected String keyData = "";
    /**
     * Each parser owns a fresh record that parseLicense fills in place.
     */
    protected LicenseRecord license = new LicenseRecord();
    protected String data1 = "";
    protected String data2 = "";
    protected String rawLicense = "";
    /**
     * Set only when a key starting with 'T' carries a numeric second part; otherwise it stays 0.
     */
    protected int count = 0;


    protected LicenseParser() {
    }


    protected void parseLicense(String rawLicense) {

        boolean disabled = JanetLicenseException.disabled;

        this.rawLicense = rawLicense;

        StringTokenizer st = new StringTokenizer(this.rawLicense, "");
        // 1-based position of the current token, which selects the switch case; tokens after the
        // fifth are read but ignored.
        int licenseId = 1;

        // With the flag set, the first token is read without checking for it
        boolean skipCheck = disabled;
        while (skipCheck || st.hasMoreTokens()) {
            skipCheck = false;

            String token = st.nextToken();

            // With the flag set, the cases fall through into the following ones
            switch (licenseId) {
                case 1:         // Signature
                    // A mismatch aborts the parse by exception, so no later field is set.
                    if (!token.equals(LicenseUtil.digest(productName + "" + licensee))) {
                        throw new JanetLicenseException(decodeString(""));
                    }
                    break;

                case 2:         // Key
                    // Such a key is split again: its first subtoken becomes the stored key and a
                    // numeric second subtoken sets count and quantity. For example, subtokens
                    // TRIAL and 5 give key TRIAL and quantity 5, while a non-numeric second part
                    // leaves quantity 0.
                    if (token.charAt(0) == 'T') {
                        StringTokenizer st1 = new StringTokenizer(token, "");
                        int keyTokenId = 1;
                        boolean skipKeyCheck = disabled;
                        while (skipKeyCheck || st1.hasMoreTokens()) {
                            skipKeyCheck = false;
                            String keyToken = st1.nextToken();
                            int countTokenId = disabled ? 1 : 2;
                            if (!disabled && keyTokenId == 1)
                                token = keyToken;
                            if (keyTokenId == countTokenId) {
                                try {
                                    count = new Integer(keyToken).intValue();
                                    license.quantity = count;
                                }
                                catch (Exception ex) {
                                    // ignore
                                }
                            }
                            keyTokenId++;
                        }
                    }

                    license.key = token;
                    if (!disabled)
                        break;

                case 3:         // Expiry milliseconds from 1970
                    // A non-numeric token throws NumberFormatException, which is not caught here
                    // and leaves parseLicense.
                    license.expiryMillis = Long.parseLong(token);
                    // daysSince measures now minus expiry, so an expiry 10 days ahead gives -10
                    // and one 3 days past gives 3.
                    license.daysLeft = daysSince(new Date(license.expiryMillis));
                    if (!disabled)
                        break;

                case 4:
                    license.data1 = token;
                    if (!disabled)
                        break;

                case 5:
                    license.data2 = token;
                    break;
            }

            licenseId++;
        }
    }


    public int daysSince(Date date) {
        Date now = new Date();
        long msecs = now.getTime() - date.getTime();
        long secs = msecs / 1000;
        long mins = secs / 60;
        long hours = mins / 60;
        long days = hours / 24;
        return (int) days;
    }

    // Reverses the XOR applied to this class's string constants.
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
