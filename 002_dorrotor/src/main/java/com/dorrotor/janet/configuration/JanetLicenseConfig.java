/*
 * A license settings node holding provider and parser strings plus an optional
 * InstalledProductsMap of InstalledProductsConfig entries keyed by version. setInstalledProducts
 * creates and registers the map on first use. getInstalledProducts returns null both when no map
 * exists and when findChild yields null for the version. All keys are decoded with this class's
 * own key table.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class JanetLicenseConfig extends SettingsNode {

    /**
     * *****************************************************
     * Data Members ******************************************************
     */
    private static final String versionKey = "";
    private static final String typeKey = "";
    /**
     * Static initialization builds these objects before DEFAULT_JANET_LICENSE_CONFIG, and each
     * constructor runs its own class's decryptString.
     */
    private static final InstalledProductsConfig productsConfigDefault = new InstalledProductsConfig();
    private static final InstalledProductsMap productsMapDefault = new InstalledProductsMap();

    /**
     * *****************************************************
     * Constructor ******************************************************
     */
    public JanetLicenseConfig() {
        super(decryptString(""));
    }

    /**
     * *****************************************************
     * LicenseConfiguration public methods
     * ******************************************************
     */
    public void setProvider(String s) {
        // Written directly into the children table, replacing any earlier provider.
        children.put(decryptString(""), s);
    }

    public String getProvider() {
        // Returns the literal fallback when no provider is set.
        return getString(decryptString(""), "");
    }

    public void setParser(String s) {
        children.put(decryptString(""), s);
    }

    public String getParser() {
        // Returns the literal fallback when no parser is set.
        return getString(decryptString(""), "");
    }

    public InstalledProductsMap getInstalledProductsMap() {
        // A null default is passed, so this yields null until a map is set or created by
        // setInstalledProducts.
        return (InstalledProductsMap) getChild(decryptString(""), (InstalledProductsMap) null);
    }

    public void setInstalledProductsMap(InstalledProductsMap ipm) {
        children.put(decryptString(""), ipm);
    }

    public void setInstalledProducts(String version, InstalledProductsConfig ipc) {
        // Creating and registering the map before the put means the first call for any version
        // also makes the map visible to getInstalledProductsMap.
        InstalledProductsMap ipm = getInstalledProductsMap();

        if (ipm == null) {
            ipm = new InstalledProductsMap();
            setInstalledProductsMap(ipm);
        }

        ipm.putInstalledProducts(version, ipc);
    }

    public InstalledProductsConfig getInstalledProducts(String version) {
        InstalledProductsMap ipm = getInstalledProductsMap();

        // Callers must handle null here; no default products config is returned.
        if (ipm == null) {
            return null;
        } else {
            return ipm.getInstalledProducts(version);
        }
    }

    /**
     * Declared after the methods, but the default instance is still created during class
     * initialization.
     */
    public static final JanetLicenseConfig DEFAULT_JANET_LICENSE_CONFIG = new JanetLicenseConfig();
    
    // Decodes a string by XOR-ing each character with a repeating five-value key
    private static String decryptString(String name) {
        char[] chars = name.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // For example, index 2 uses key 90 and index 9 (9 % 5 = 4) uses key 38.
            switch (index % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 119;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }

        return new String(chars);   
    }
}
