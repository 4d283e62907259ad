/*
 * Stores ClientConfig entries under caller-supplied names by delegating to SettingsGroup's child
 * storage and lookup.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsGroup;

public class ClientConfigMap extends SettingsGroup
{
  public ClientConfigMap()
  {
    super(decode(""), 
      decode(""));
  }

  public ClientConfig getClientConfig(String cnName) {
    // The cast throws ClassCastException if the child stored under cnName is not a ClientConfig.
    return (ClientConfig)super.findChild(cnName);
  }

  public void putClientConfig(String cnName, ClientConfig cc) {
    super.putChild(cnName, cc);
  }

  // XOR-decodes an obfuscated string constant
  private static String decode(String s)
  {
    // XORs each char with one of five keys, chosen by index mod 5.
    char[] chars = s.toCharArray();
    int i = 0;
    while (i < chars.length) {
      int key;
      switch (i % 5) {
      case 0:
        key = 23;
        break;
      case 1:
        key = 25;
        break;
      case 2:
        key = 112;
        break;
      case 3:
        key = 41;
        break;
      default:
        key = 47;
        break;
      }
      chars[i] = (char) (chars[i] ^ key);
      i++;
    }
    return new String(chars);
  }
}
