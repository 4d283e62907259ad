/*
 * Holds the shared configuration tree as a SettingsNode. Child nodes (logging, WAR, license, web
 * server, TCP server, client map, server map) and string-valued flags all live in the inherited
 * children table. Getters fall back to static defaults or default strings when a key is absent,
 * and the client and server maps are created lazily on first set. readFromFile and readFromStream
 * replace the whole table before loading XML, while writeToFile serializes through save into a
 * buffer and then writes it to disk. Each key this class uses in its own node comes from
 * decryptString, so a getter and its setter must pass identical literals.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An object from which the common configuration settings can be
 * read and written.
 */
public class CommonConfig extends SettingsNode {

    /**
     * *****************************************************
     * Data Members ******************************************************
     */
    public static final int REMOTING_VERSION_10 = 10;
    public static final int REMOTING_VERSION_11 = 11;
    /**
     * Not final, and computed during class initialization; getRemotingVersion parses it with
     * Integer.decode, so it must hold a decimal, 0x-hex or 0-octal integer literal.
     */
    public static String DEFAULT_REMOTING_VERSION = decryptString("");

    public static final String DEFAULT_WRAPPER_MAPPINGS = "";
    public static final String DEFAULT_CONNECTION_POOLING = "";
    public static final String DEFAULT_RUN_WEBSERVER = "";
    public static final String DEFAULT_EXCEPTION_MAPPING = "";
    public static final String DEFAULT_USE_JANET_HTTP_CLIENT = String.valueOf(true);
    public static final String DEFAULT_TCP_IP_THREAD_POOL_SIZE = String.valueOf(20);
    /**
     * These are shared static instances; getClientConfig and getServerConfig return them directly,
     * so mutating a returned default changes it for every caller and every CommonConfig.
     */
    public static final ClientConfig DEFAULT_CLIENT_CONFIG = new ClientConfig();
    public static final ServerConfig DEFAULT_SERVER_CONFIG = new ServerConfig();
    public static final LicenseConfig DEFAULT_LICENSE_CONFIG = new LicenseConfig();
    public static final WebServerConfig DEFAULT_WEBSERVER_CONFIG = new WebServerConfig();
    public static final ServerConfigMap DEFAULT_SERVER_CONFIG_MAP = new ServerConfigMap();
    public static final ClientConfigMap DEFAULT_CLIENT_CONFIG_MAP = new ClientConfigMap();
    public static final LoggingConfig DEFAULT_LOGGING_CONFIG = new LoggingConfig();
    public static final TcpServerConfig DEFAULT_TCP_SERVER_CONFIG = new TcpServerConfig();
    public static final WarConfig DEFAULT_WAR_CONFIG = new WarConfig();
    public static final String DEFAULT_STRING = "";
    public static final String DEFAULT_LEASE_MANAGER_POLL_TIME_SECONDS = Integer.toString(30);
    /**
     * Filled lazily by getConfig; the public constructor still allows separate, unshared
     * instances.
     */
    private static CommonConfig instance = null;
    public static int controlFlag;
    public static int guardFlag;

    public static CommonConfig getConfig() {
        // The first call creates the instance, and later calls return that same object.
        if (instance == null) { instance = new CommonConfig(); }
        return instance;
    }

    public CommonConfig() {
        super(decryptString(""));
    }

    
    public LoggingConfig getLoggingConfig() {
        // The shared static default is passed to getChild as the fallback for a missing child.
        return (LoggingConfig) getChild(decryptString(""), DEFAULT_LOGGING_CONFIG);
    }
    
    public void setWarConfig(WarConfig warConfig) {
        // Writes straight into the inherited children table and replaces any earlier entry under
        // the same key; getWarConfig reads the value back only if it decodes the same literal.
        children.put(decryptString(""), warConfig);
    }
    
    public WarConfig getWarConfig() {
        return (WarConfig) getChild(decryptString(""), DEFAULT_WAR_CONFIG);
    }
    
    public void setLicenseConfig(LicenseConfig licenseConfig) {
        children.put(decryptString(""), licenseConfig);
    }
    
    public LicenseConfig getLicenseConfig() {
        return (LicenseConfig) getChild(decryptString(""), DEFAULT_LICENSE_CONFIG);
    }        
    
    public void setLoggingConfig(LoggingConfig loggingConfig) {
        children.put(decryptString(""), loggingConfig);
    }

    public WebServerConfig getWebServerConfig() {
        return (WebServerConfig) getChild(decryptString(""), DEFAULT_WEBSERVER_CONFIG);
    }

    public void setWebServerConfig(WebServerConfig webServerConfig) {
        children.put(decryptString(""), webServerConfig);
    }
    
    public TcpServerConfig getTcpServerConfig() {
        return (TcpServerConfig) getChild(decryptString(""), DEFAULT_TCP_SERVER_CONFIG);
    }

    public void setTcpServerConfig(TcpServerConfig webServerConfig) {
        children.put(decryptString(""), webServerConfig);
    }        

    public void setGenerateWrappers(boolean generateWrappers) {
        // The flag is stored as one of two decoded tokens rather than as a boolean.
        putString(decryptString(""), generateWrappers ? decryptString("") : decryptString(""));
    }

    public boolean getGenerateWrappers() {
        // Compares case-insensitively against the "true" token, so any other stored text reads as
        // false; a missing key uses the decoded default.
        return getString(decryptString(""), decryptString("")).equalsIgnoreCase(decryptString(""));
    }

    public void setRemotingVersion(int version) {
        putString(decryptString(""), String.valueOf(version));
    }

    public int getRemotingVersion() {
        // Integer.decode throws NumberFormatException on non-integer text. "11" and "0xB" both
        // yield 11, which equals REMOTING_VERSION_11.
        return Integer.decode(getString(decryptString(""), DEFAULT_REMOTING_VERSION)).intValue();
    }

    public boolean getConnectionPooling() {
        // Same token scheme as getGenerateWrappers: only a case-insensitive match with the "true"
        // token gives true.
        return getString(decryptString(""), decryptString("")).equalsIgnoreCase(decryptString(""));
    }

    public void setConnectionPooling(boolean connectionPooling) {
        putString(decryptString(""), connectionPooling ? decryptString("") : decryptString(""));
    }

    public boolean getRunWebserver() {
        return getString(decryptString(""), decryptString("")).equalsIgnoreCase(decryptString(""));
    }

    public void setRunWebserver(boolean runWebserver) {
        putString(decryptString(""), runWebserver ? decryptString("") : decryptString(""));
    }

    public void setUseJanetHttpClient(boolean useJanet) {
        // Stored as "true" or "false" through String.valueOf, which getUseJanetHttpClient reads
        // back.
        putString(decryptString(""), String.valueOf(useJanet));
    }

    public boolean getUseJanetHttpClient() {
        // Boolean.valueOf is true only for "true" in any case, so text such as "yes" gives false;
        // a missing key uses DEFAULT_USE_JANET_HTTP_CLIENT and so gives true.
        return Boolean.valueOf(getString(decryptString(""), DEFAULT_USE_JANET_HTTP_CLIENT)).booleanValue();
    }

    public int getLeaseManagerPollTime() {
        // A missing key yields "30", so the method returns 30.
        String time = getString(decryptString(""), DEFAULT_LEASE_MANAGER_POLL_TIME_SECONDS);

        //throws a NumberFormatException if time is not convertible to an integer
        return Integer.parseInt(time);
    }

    public void setLeaseManagerPollTime(int seconds) {
        // The value is stored as decimal text, so 45 is stored as "45" and parsed back to 45 by
        // getLeaseManagerPollTime.
        children.put(decryptString(""), Integer.toString(seconds));
    }

    /**
     * Returns a vector of the exception mapping strings stored in the
     * configuration.
     */
    public Vector getExceptionMappings() {
        // A fresh Vector is built on each call, so editing it does not change the stored setting
        // until setExceptionMappings is called.
        Vector exceptions = new Vector();
        String exceptionString = getString(decryptString(""), "");

        StringTokenizer tokenizer = new StringTokenizer(exceptionString, "");

        // Tokens are appended in the order they appear in the stored text; StringTokenizer never
        // returns empty tokens.
        while (tokenizer.hasMoreTokens()) {
            exceptions.add(tokenizer.nextToken());
        }

        return exceptions;
    }

    /**
     * Allows users to manually set the exception mappings from code.  See
     * getExceptionMappings() for details
     */
    public void setExceptionMappings(Vector exceptionMappings) {
        // Elements are cast to String, so a non-String element throws ClassCastException; each
        // element is appended after the separator literal.
        String exceptionString = "";
        Enumeration e = exceptionMappings.elements();

        while (e.hasMoreElements()) {
            String s = (String) e.nextElement();

            exceptionString += "" + s;
        }

        // The check keeps substring(1) from running on an empty string, where it would throw
        // StringIndexOutOfBoundsException.
        if (exceptionString.length() > 0) {
            exceptionString = exceptionString.substring(1);
        }

        putString(decryptString(""), exceptionString);
    }

    /**
     * Returns the client config map containing client configurations
     */
    public ClientConfigMap getClientConfigMap() {
        // A null default is passed, so this returns null when no map is stored; setClientConfig
        // and getClientConfig handle that case.
        return (ClientConfigMap) getChild(decryptString(""), (ClientConfigMap) null);
    }

    /**
     * Allows users to manually set the client config map from code.
     */
    public void setClientConfigMap(ClientConfigMap clientConfigMap) {
        children.put(decryptString(""), clientConfigMap);
    }

    /**
     * Sets a client configuration with a specified label
     */
    public void setClientConfig(String label, ClientConfig config) {
        // The first call creates and registers the map before inserting, so a later
        // getClientConfigMap finds it.
        ClientConfigMap clientConfigMap = getClientConfigMap();

        if (clientConfigMap == null) {
            clientConfigMap = new ClientConfigMap();
            setClientConfigMap(clientConfigMap);
        }

        clientConfigMap.putClientConfig(label, config);
    }

    /**
     * Gets a client configuration with a specified label
     */
    public ClientConfig getClientConfig(String label) {
        // Lookup order is the exact label, then an entry under a fixed decoded fallback label,
        // then DEFAULT_CLIENT_CONFIG, so the result is never null.
        ClientConfigMap clientConfigMap = getClientConfigMap();

        if (clientConfigMap == null) {
            return DEFAULT_CLIENT_CONFIG;
        }

        ClientConfig config = clientConfigMap.getClientConfig(label);

        if (config != null) {
            return config;
        }

        // Reached only when the label has no entry of its own.
        config = clientConfigMap.getClientConfig(decryptString(""));

        if (config == null) {
            return DEFAULT_CLIENT_CONFIG;
        }

        return config;
    }

    /**
     * Returns the server config map containing server configurations
     */
    public ServerConfigMap getServerConfigMap() {
        return (ServerConfigMap) getChild(decryptString(""), (ServerConfigMap) null);
    }

    /**
     * Allows users to manually set the server config map from code.
     */
    public void setServerConfigMap(ServerConfigMap serverConfigMap) {
        children.put(decryptString(""), serverConfigMap);
    }

    /**
     * Sets a server configuration with a specified label
     */
    public void setServerConfig(String label, ServerConfig config) {
        // Mirrors setClientConfig: the server map is created and registered on first use.
        ServerConfigMap serverConfigMap = getServerConfigMap();

        if (serverConfigMap == null) {
            serverConfigMap = new ServerConfigMap();
            setServerConfigMap(serverConfigMap);
        }

        serverConfigMap.putServerConfig(label, config);
    }

    /**
     * Gets a server configuration with a specified label
     */
    public ServerConfig getServerConfig(String label) {
        // Same three-step fallback as getClientConfig: label, then the decoded fallback label,
        // then DEFAULT_SERVER_CONFIG.
        ServerConfigMap serverConfigMap = getServerConfigMap();

        if (serverConfigMap == null) {
            return DEFAULT_SERVER_CONFIG;
        }

        ServerConfig config = serverConfigMap.getServerConfig(label);

        if (config != null) {
            return config;
        }

        config = serverConfigMap.getServerConfig(decryptString(""));

        if (config == null) {
            return DEFAULT_SERVER_CONFIG;
        }

        return config;
    }

    public void readFromFile(String filename) throws IOException, XmlException {
        // Resetting the table first means settings missing from the file do not survive from an
        // earlier load or set call.
        children = new Hashtable();

        FileReader reader = new FileReader(filename);
        try {
            XmlReader in = new XmlReader(new BufferedReader(reader));

            // The header must be consumed before load walks the settings elements.
            in.readHeader();
            load(in);
        } finally {
            // The reader is closed even when parsing throws.
            reader.close();
        }
    }

    public void readFromStream(InputStream is) throws IOException, XmlException {
        // Same reset as readFromFile. The finally block closes the caller's stream, so the stream
        // cannot be reused afterwards.
        children = new Hashtable();

        try {
            XmlReader in = new XmlReader(new BufferedReader(new InputStreamReader(is)));

            in.readHeader();
            load(in);
        } finally {
            is.close();
        }
    }    

    public void writeToFile(String filename) throws IOException, XmlException {
        Hashtable xmlData = new Hashtable();
        XmlWriter out = new XmlWriter(xmlData);

        // Serialization fills the in-memory buffer first, so the file is opened only after save
        // succeeds.
        save(out);

        // FileOutputStream creates the file or truncates an existing one.
        FileOutputStream fis = new FileOutputStream(filename);

        try {
            out.writeTo(new DataOutputStream(fis));
        } finally {
            fis.close();
        }
    }
    
    // Decodes a string by XOR-ing each character with a repeating five-value key
    private static String decryptString(String name) {
        char[] chars = name.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // The key is chosen by index modulo 5; for example index 7 gives 7 % 5 = 2 and key 14.
            // XOR with the same key reverses itself, so running the method twice restores the
            // input.
            switch (index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }

        return new String(chars);   
    }
  
}
