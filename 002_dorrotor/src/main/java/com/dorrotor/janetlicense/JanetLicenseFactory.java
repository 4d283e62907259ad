/*
 * Hands out one license object per class, built through a LicenseProvider and cached by class
 * name. getLicense delegates to loadLicense and logs any failure, then rethrows it as a
 * JanetLicenseException. loadLicense holds the cache lock for the whole lookup and load, so two
 * first requests for the same class cannot both build a provider.
 */
package com.dorrotor.janetlicense;

import java.util.Hashtable;

/**
 * License factory for Janet license checks.
 */
public class JanetLicenseFactory
{
  /**
   * Maps class names to loaded ReflectiveCaller objects; every read and write happens inside
   * synchronized (cache).
   */
  protected static Hashtable cache = new Hashtable();
  protected static final String emptyKey = "";

  /**
   * Returns the license object.
   */
  public static LicenseCheckable getLicense(Class clazz)
  {
    try
    {
      return loadLicense(clazz);
    }
    catch (Throwable t)
    {
      LicenseUtil.logError(t);
      // A JanetLicenseException keeps its message; any other failure is replaced by a fixed
      // decoded message, so callers only ever see JanetLicenseException.
      if (t instanceof JanetLicenseException)
        throw new JanetLicenseException(t.getMessage());
      else
        throw new JanetLicenseException(decode(""));
    }
  }

  private static LicenseCheckable loadLicense(Class clazz)
  {
    synchronized (cache)
    {
      String targetKey = clazz.getName();
      ReflectiveCaller rc = (ReflectiveCaller)cache.get(targetKey);
      if (rc == null)
      {
        try
        {
          String key = targetKey;
          // With checks enabled, a class whose name lacks the decoded prefix gets null without a
          // cache entry, so every later call repeats this test; a matching class uses a fixed
          // decoded provider key instead of its own name.
          if (!JanetLicenseException.disabled)
          {
            if (!key.startsWith(decode("")))
              return null;
            key = decode("");
          }
          LicenseProvider lp = LicenseFactory.createProvider(key);
          // The provider is initialized before its target is loaded.
          lp.initialize();
          rc = lp.loadTarget();
          // Only a successful load is cached; after a failure the next call tries again.
          cache.put(targetKey, rc);
        }
        catch (Throwable t)
        {
          LicenseUtil.logError(t);
          if (t instanceof JanetLicenseException)
            throw new JanetLicenseException(t.getMessage());
          else
            throw new JanetLicenseException(decode(""));
        }
      }
      return rc;
    }
  }

  // XORs every character with a cyclic five-value key
  private static String decode(String input)
  {
    char[] chars = input.toCharArray();
    int length = chars.length;
    int index = 0;
    while (index < length)
    {
      int key;
      // The key repeats every five characters, so index 7 uses the same key as index 2.
      switch (index % 5)
      {
        case 0:  { key = 86; break; }
        case 1:  { key = 60; break; }
        case 2:  { key = 34; break; }
        case 3:  { key = 32; break; }
        default:  key = 51;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
