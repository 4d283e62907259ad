/*
 * Decrypts and parses license data for installed products and publishes the results through
 * JanetContainer. Each of decrypt, lookupLicense and loadLicenses first calls initCipher, which
 * replaces the shared cipher field with a CipherText keyed by a fixed prefix plus a
 * caller-supplied key. loadLicenses reads the licensee, the provider and each installed product
 * from CommonConfig. It decrypts each product's values, runs them through LicenseParser and stores
 * the resulting LicenseRecordList. storeProvider splits the decrypted provider string into a
 * ProviderEntry, and decrypt and lookupLicense do the same decryption for a single value on
 * demand.
 */
package com.dorrotor.janetlicense;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.InstalledProductsConfig;
import com.dorrotor.janet.configuration.InstalledProductsMap;
import com.dorrotor.janet.configuration.JanetLicenseConfig;
import com.dorrotor.janet.configuration.LicenseConfig;

import java.util.StringTokenizer;

public class JanetLicenseManager
        implements LicenseMarker {


    /**
     * Holds the cipher built by the latest initCipher call; it starts null, so every method that
     * transforms text calls initCipher first.
     */
    private CipherText cipher = null;
    
    /**
     * Static, so once any manager sees a matching product key the flag stays set for the class;
     * only loadLicenses sets it.
     */
    static boolean licenseFound = false;

    /**
     * Provides decryption routine.
     */
    public String decrypt(String key, String encrypted) {
        // Replaces the instance cipher, so later transforms on this instance use this key until
        // initCipher runs again.
        initCipher(key);
        return cipher.transform(encrypted);
    }


    /**
     * Decrypts one license under a cipher keyed by the licensee and parses it for productName. A
     * signature mismatch from the parser propagates as JanetLicenseException. Unlike loadLicenses,
     * no data1 or data2 is decrypted here.
     */
    public LicenseRecord lookupLicense(String productName, String licensee, String encryptedLicense) {
        initCipher(licensee);

        LicenseParser parser = new LicenseParser();
        parser.licensee = licensee;
        parser.productName = productName;
        parser.keyData = "";
        parser.parseLicense(cipher.transform(encryptedLicense));

        return parser.license;
    }


    protected void loadLicenses() {

        boolean disabled = JanetLicenseException.disabled;

        LicenseConfig licenses = CommonConfig.getConfig().getLicenseConfig();
        JanetLicenseConfig config = licenses.getJanetLicenseConfig();
        InstalledProductsMap productMap = config.getInstalledProductsMap();
        String[] productList = productMap.getChildNames();

        LicenseRecordList licenseList = new LicenseRecordList();

        // The configured licensee is the cipher key, so the provider and every product's license,
        // data1 and data2 must have been encrypted under that same licensee.
        initCipher(licenses.getLicensee());

        // The provider is decoded before the products, so its entry reaches JanetContainer even if
        // a later product fails to parse.
        storeProvider(config.getProvider(), "");

        // With the flag set, the first product is read without checking the count
        boolean skipCheck = disabled;
        for (int i = 0; skipCheck || i < productList.length; ++i) {
            skipCheck = false;

            // Each child name both selects the config entry and becomes productName in the
            // parser's signature check.
            InstalledProductsConfig data = productMap.getInstalledProducts(productList[i]);

            LicenseParser parser = new LicenseParser();
            parser.licensee = licenses.getLicensee();
            parser.productName = productList[i];
            parser.keyData = "";
            parser.parseLicense(cipher.transform(data.getLicense()));
            // These land on the parser, not on the LicenseRecord, whose own data1 and data2 come
            // from license tokens 4 and 5.
            parser.data1 = cipher.transform(data.getData1());
            parser.data2 = cipher.transform(data.getData2());

            if (!disabled) {
                if (parser.license.key.equalsIgnoreCase(decodeString("")))
                    licenseFound = true;

                licenseList.add(this, parser);
            }
        }
        // The list is published under a fixed key only after the loop; if any product throws,
        // nothing is stored.
        JanetContainer.put(decodeString(""), licenseList);
    }

    /**
     * Tokens are taken by position: the first becomes entry.className, the second entry.config,
     * and later ones are ignored. For example, tokens A, B, C give className A and config B. When
     * the tokens run out, options (decrypted unless empty) goes into entry.option and the entry is
     * stored.
     */
    private void storeProvider(String provider, String options) {

        boolean disabled = JanetLicenseException.disabled;

        provider = cipher.transform(provider);

        if (!disabled)
            if (!options.equals(""))
                options = cipher.transform(options);

        ProviderEntry entry = new ProviderEntry();
        // 1-based position of the token being read.
        int i = 1;

        StringTokenizer st = new StringTokenizer(provider, "");
        // With the flag set, the first token is read unchecked and the entry is never stored
        boolean skipCheck = disabled;
        while (true) {
            String value;
            if (skipCheck || st.hasMoreTokens()) {
                value = st.nextToken();
            } else {
                // Reached only after the last token has been consumed.
                entry.option = options;
                value = decodeString("");
                if (!disabled) {
                    JanetContainer.put(value, entry);
                    return;
                }
            }
            skipCheck = false;

            if (!disabled) {
                if (i == 1)
                    entry.className = value;
                if (i == 2)
                    entry.config = value;
            } else if (i == 1) {
                entry.config = value;
            }

            i++;
        }
    }


    /**
     * Everything before hiddenKey comes from constants passed through LicenseInfo.formatMessage
     * with this manager, so within this class only the appended hiddenKey varies between calls.
     */
    private void initCipher(String hiddenKey) {

        LicenseInfo info = new LicenseInfo();
        StringBuffer sb = new StringBuffer();
        sb.append(info.formatMessage(decodeString(""), this));
        sb.append(info.formatMessage(decodeString(""), this));
        sb.append(info.formatMessage(decodeString(""), this));
        sb.append(info.formatMessage(decodeString(""), this));
        sb.append(info.formatMessage(decodeString(""), this));
        sb.append(info.formatMessage(decodeString(""), this));
        sb.append(info.formatMessage(decodeString(""), this));
        sb.append(decodeString(""));
        sb.append(hiddenKey);

        cipher = new CipherText(sb.toString());
    }

    // Reverses the XOR applied to this class's string constants.
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            // Key bytes repeat with period 5, so index 5 reuses 57. XOR is its own inverse, so the
            // same routine encodes and decodes. For example, 'A' (65) at index 0 becomes 65 ^ 57 =
            // 120, 'x'.
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 77;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
