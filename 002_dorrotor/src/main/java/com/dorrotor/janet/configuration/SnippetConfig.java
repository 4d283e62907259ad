/*
 * Holds a licensee string and an optional InstalledProductsMap child, and reads or writes the
 * whole tree as XML in the same way as LicenseConfig. Here, however, finally blocks close the
 * reader, stream or file even when parsing or writing throws. The per-product accessors go through
 * the map. While CommonConfig.controlFlag is 0, the setter creates and attaches a map on first
 * use, and the getter returns null when there is no map.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public class SnippetConfig extends SettingsNode {
        
    public static final JanetLicenseConfig DEFAULT_JANET_LICENSE_CONFIG = new JanetLicenseConfig();
    private static final String defaultLicensee = "";

    public SnippetConfig () {
        super(unscramble(""));
    }
    
    public void setLicensee(String p) {
        children.put(unscramble(""), p);
    }

    public String getLicensee() {
        return getString(unscramble(""), defaultLicensee);
    }

    public InstalledProductsMap getInstalledProductsMap() {
        return (InstalledProductsMap)getChild(unscramble(""),(InstalledProductsMap)null);
    }

    public void setInstalledProductsMap(InstalledProductsMap p) {
        children.put(unscramble(""), p);
    }

    public void setInstalledProducts(String key, InstalledProductsConfig p) {
        InstalledProductsMap map = getInstalledProductsMap();
        // The new map is stored in children before the put, so the first setInstalledProducts call
        // on an empty config adds the map that later getInstalledProducts calls find.
        if (CommonConfig.controlFlag == 0 && map == null) {
            map = new InstalledProductsMap();
            setInstalledProductsMap(map);
        }
        map.putInstalledProducts(key, p);
    }

    public InstalledProductsConfig getInstalledProducts(String key) {
        InstalledProductsMap map = getInstalledProductsMap();
        // When controlFlag is 0 and no map exists, null is returned without any lookup.
        if (CommonConfig.controlFlag == 0 && map == null) {
            return null;
        }
        return map.getInstalledProducts(key);
    }

    public void readFromFile(String file) throws java.io.IOException, com.dorrotor.util.xml.XmlException {
        // The table is replaced before the file is opened, so even a read that fails leaves this
        // node emptied of its earlier values.
        children = new java.util.Hashtable();
        FileReader fr = new FileReader(file);
        try {
            XmlReader er = new XmlReader(new BufferedReader(fr));
            er.readHeader();
            load(er);
        } finally {
            fr.close();
        }
    }

    public void readFromStream(InputStream inputStream) throws java.io.IOException, com.dorrotor.util.xml.XmlException {
        children = new java.util.Hashtable();
        try {
            InputStreamReader streamReader = new InputStreamReader(inputStream);
            XmlReader er = new XmlReader(new BufferedReader(streamReader));
            er.readHeader();
            load(er);
        } finally {
            inputStream.close();
        }
    }

    public void writeToFile(String file) throws java.io.IOException, com.dorrotor.util.xml.XmlException {
        XmlWriter ew = new XmlWriter(new Hashtable());
        // save fills the in-memory writer before the file is opened, so an exception from save
        // leaves any existing file untouched.
        save(ew);
        FileOutputStream fos = new FileOutputStream(file);
        try {
            ew.writeTo(new DataOutputStream(fos));
        } finally {
            fos.close();
        }
    }

    // XOR-decodes an obfuscated string with a repeating five-character key
    private static String unscramble (String p) {
        char [] a = p.toCharArray();
        int i = 0;
        while (i < a.length) {
            a[i] = (char)(a[i] ^ "\"b@q\u0010".charAt(i % 5));
            i++;
        }
        return new String(a);
    }
}
