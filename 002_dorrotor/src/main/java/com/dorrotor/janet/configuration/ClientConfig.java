/*
 * Holds one client's activation, address, format, authentication and encryption settings as string
 * entries in the children map inherited from SettingsNode. Getters read an entry through getString
 * with a fallback default, and setters put it directly into children. getAuthInfo and
 * getEncryptInfo bundle related entries into ProxyConfig and ChannelConfig objects for callers.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.janet.channels.ChannelConfig;
import com.dorrotor.janet.channels.ProxyConfig;
import com.dorrotor.util.settingsserialization.SettingsNode;

public class ClientConfig extends SettingsNode
{
  public static final int CLIENT_ACTIVATION = 0;
  public static final int WEB_SERVICE_ACTIVATION = 1;
  /**
   * Stored as text "0", which equals CLIENT_ACTIVATION, because all entries are strings.
   */
  public static final String DEFAULT_ACTIVATION_MODE = Integer.toString(0);
  public static final String DEFAULT_URI = ""; 
  public static final String DEFAULT_FORMAT = "";
  public static final String DEFAULT_AUTHMETHOD = ""; 
  public static final String DEFAULT_AUTHDOMAIN = "";
  public static final String DEFAULT_AUTHUSERID = "";
  public static final String DEFAULT_AUTHPASSWORD = "";
  public static final String DEFAULT_ENCRYPT_PROTOCOL = ""; 
  public static final String DEFAULT_ENCRYPT_ALGORITHM = ""; 

  public ClientConfig()
  {
    super(decode(""));
  }

  public int getActivationMode() {
    String paramStr = getString(decode(""), DEFAULT_ACTIVATION_MODE);

    // parseInt throws NumberFormatException when the stored entry is not a decimal integer.
    return Integer.parseInt(paramStr);
  }

  public void setActivationMode(int dbType) {
    // Stored as decimal text, so for example 1 is put as "1" and getActivationMode parses it back
    // to 1.
    this.children.put(decode(""), Integer.toString(dbType));
  }

  public String getURI()
  {
    return getString(decode(""), "");
  }

  public void setURI(String uri) {
    this.children.put(decode(""), uri);
  }

  public String getFormat()
  {
    return getString(decode(""), 
      decode(""));
  }

  public void setFormat(String format) {
    this.children.put(decode(""), format);
  }

  public String getAuthMethod()
  {
    return getString(decode(""), 
      decode(""));
  }

  public void setAuthMethod(String method) {
    this.children.put(decode(""), method);
  }

  public String getAuthDomain()
  {
    return getString(decode(""), "");
  }

  public void setAuthDomain(String domain) {
    this.children.put(decode(""), domain);
  }

  public String getAuthUserid()
  {
    return getString(decode(""), "");
  }

  public void setAuthUserid(String userid) {
    this.children.put(decode(""), userid);
  }

  public String getAuthPassword()
  {
    return getString(decode(""), "");
  }

  public void setAuthPassword(String password) {
    this.children.put(decode(""), password);
  }

  /**
   * Reads all four authentication entries, but a ProxyConfig is built only when the user id is
   * non-empty; otherwise the result is null, and callers must handle that.
   */
  public ProxyConfig getAuthInfo()
  {
    String authMethod = getAuthMethod();

    String authDomain = getAuthDomain();
    String authUserid = getAuthUserid();
    String authPassword = getAuthPassword();

    ProxyConfig authInfo = null;

    if ((CommonConfig.guardFlag != 0 || authUserid != null) && authUserid.length() > 0) {
      authInfo = new ProxyConfig(authMethod, authDomain, authUserid, authPassword);
    }

    return authInfo;
  }

  public String getEncryptProtocol() {
    return getString(decode(""), 
      decode(""));
  }

  public void setEncryptProtocol(String protocol) {
    this.children.put(decode(""), protocol);
  }

  public String getEncryptAlgorithm() {
    return getString(decode(""), "");
  }

  public void setEncryptAlgorithm(String algorithm) {
    this.children.put(decode(""), algorithm);
  }

  /**
   * Unlike getAuthInfo, this always returns a new ChannelConfig, even when protocol and algorithm
   * hold their defaults.
   */
  public ChannelConfig getEncryptInfo()
  {
    String protocol = getEncryptProtocol();
    String algorithm = getEncryptAlgorithm();

    ChannelConfig encryptInfo = new ChannelConfig(protocol, algorithm);

    return encryptInfo;
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String s)
  {
    // Same per-char XOR with a key that repeats every five positions, using this class's own five
    // keys.
    char[] chars = s.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
      case 0:
        key = 27;
        break;
      case 1:
        key = 121;
        break;
      case 2:
        key = 126;
        break;
      case 3:
        key = 64;
        break;
      default:
        key = 64;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    return new String(chars);
  }
}
