/*
 * Static helpers for locating and loading license data. The static initializer reads system
 * properties into pathSeparator and separatorChar. The path searches then use those two fields to
 * split a path list and to join each directory with a file name. loadSerializedLicense
 * deserializes licenseData into JanetContainer. While checks are enabled, it does this only until
 * the first success, which needsLoad records. resourceClass and containerClass are looked up by
 * name once and then reused, and logError prints only when the debug property matched.
 */
package com.dorrotor.janetlicense;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.StringTokenizer;

/**
 * License helper methods.
 */
class LicenseUtil
{
  protected static final String sectionA = "";
  protected static final String sectionB = "";
  protected static final String sectionC = "";
  protected static String pathSeparator = "";
  protected static String separatorChar = "";
  protected static byte[] licenseData = null;
  private static boolean needsLoad = true;
  private static boolean debugEnabled = false;
  private static final String keyName = "";
  static Class resourceClass;
  static Class containerClass;

  /**
   * Both branches set pathSeparator and separatorChar from further properties; the first property
   * also switches debugging on when it equals a decoded value. With checks disabled, separatorChar
   * takes the first property's value and pathSeparator keeps its initial value. Any exception
   * leaves the remaining fields unchanged.
   */
  static
  {
    try
    {
      String value = System.getProperty(decode(""));
      if (!JanetLicenseException.disabled)
      {
        if (value != null)
        {
          if (value.equals(decode("")))
            debugEnabled = true;
          pathSeparator = System.getProperty(decode(""));
          value = System.getProperty(decode(""));
        }
        else
        {
          pathSeparator = System.getProperty(decode(""));
          value = System.getProperty(decode(""));
        }
      }
      separatorChar = value;
    }
    catch (Exception e) { }
  }

  protected static void doCheck(boolean passed)
  {
    // passed maps to tag 1, which returns; false falls through to the throw.
    int tag = passed ? 1 : 2;
    switch (tag)
    {
      case 1:  return;
      case 2: break;
    }
    throw new RuntimeException(decode(""));
  }

  protected static void doCheck(boolean passed, String message)
  {
    int tag = passed ? 1 : 2;
    switch (tag)
    {
      case 1:  return;
      case 2: break;
    }
    // The caller's message is appended to the fixed decoded prefix.
    throw new RuntimeException(decode("") + message);
  }

  protected static String readSystemProperty()
  {
    try
    {
      String pathString = System.getProperty(decode(""));
      // Returns null when checks are disabled or the property is unset or empty; otherwise it
      // returns the first matching file found on that path list.
      if (!JanetLicenseException.disabled && pathString != null && !pathString.equals(""))
        return findLicenseFile(pathString);
      return null;
    }
    catch (Exception e) { return null; }
  }

  protected static String getResourcePath()
  {
    Class clazz = resourceClass;
    if (!JanetLicenseException.disabled && clazz == null)
    {
      clazz = loadClass(decode(""));
      resourceClass = clazz;
    }
    // The caller relies on the resource existing: getResource returns null for a missing one, and
    // this method catches nothing.
    java.net.URL url = clazz.getResource(decode(""));
    return url.getPath();
  }

  protected static java.io.InputStream openResourceStream()
  {
    InputStream stream = null;
    try
    {
      Class clazz = resourceClass;
      if (!JanetLicenseException.disabled && clazz == null)
      {
        clazz = loadClass(decode(""));
        resourceClass = clazz;
      }
      java.net.URL url = clazz.getResource(decode(""));
      stream = url.openStream();
    }
    catch (Exception e) { }
    return stream;
  }

  protected static String findLicenseFile(String pathString)
  {
    String licensePath = null;
    StringTokenizer st = new StringTokenizer(pathString, pathSeparator);
    boolean checkNext = !JanetLicenseException.disabled;
    // While checks are disabled, the first pass skips hasMoreTokens; after that checkNext is true,
    // so later passes test it. When checks are enabled, an empty path list returns null at once.
    for (; checkNext ? st.hasMoreTokens() : true; checkNext = true)
    {
      String currentPath = stripSuffix(st.nextToken());
      String keyFile = currentPath + separatorChar + decode("");
      try
      {
        // Opening and closing the file is the existence test: a missing or unreadable file throws,
        // and the loop moves on to the next path entry.
        java.io.FileInputStream fis = new java.io.FileInputStream(keyFile);
        fis.close();
        licensePath = new String("" + keyFile);
        break;
      }
      catch (Exception e) { }
    }
    return licensePath;
  }

  /**
   * Same search as findLicenseFile, but it returns the directory that holds fileName instead of
   * the full path.
   */
  protected static String findLicenseDir(String fileName)
  {
    String pathString = System.getProperty(decode(""));
    StringTokenizer st = new StringTokenizer(pathString, pathSeparator);
    String currentPath = null;
    boolean checkNext = !JanetLicenseException.disabled;
    for (; checkNext ? st.hasMoreTokens() : true; checkNext = true)
    {
      currentPath = stripSuffix(st.nextToken());
      String keyFile = currentPath + separatorChar + fileName;
      try
      {
        java.io.FileInputStream fis = new java.io.FileInputStream(keyFile);
        fis.close();
        return currentPath;
      }
      catch (Exception e) { }
    }
    return null;
  }

  protected static String findLicensePath(String fileName)
  {
    String licensePath = null;
    String pathString = System.getProperty(decode(""));
    StringTokenizer st = new StringTokenizer(pathString, pathSeparator);
    String currentPath = null;
    boolean checkNext = !JanetLicenseException.disabled;
    for (; checkNext ? st.hasMoreTokens() : true; checkNext = true)
    {
      currentPath = stripSuffix(st.nextToken());
      // Returns the full path of the first directory containing fileName, or null if none does.
      licensePath = currentPath + separatorChar + fileName;
      try
      {
        java.io.FileInputStream fis = new java.io.FileInputStream(licensePath);
        fis.close();
        return licensePath;
      }
      catch (Exception e) { }
    }
    return null;
  }

  protected static String digest(String s)
  {
    com.dorrotor.janetlicense.JanetAcme.Crypto.e hash = new com.dorrotor.janetlicense.JanetAcme.Crypto.f();
    hash.d(s);
    return hash.toString();
  }

  protected static void loadSerializedLicense(Object target)
  {
    // With checks enabled, a target that is not a LicenseMarker throws, and a marker loads only
    // while needsLoad is set; with checks disabled, every marker triggers a load.
    boolean load = target instanceof LicenseMarker;
    if (!JanetLicenseException.disabled)
    {
      if (!load) throw new JanetLicenseException(decode(""));
      load = needsLoad;
    }
    try
    {
      if (load)
      {
        // A null licenseData makes this constructor throw NullPointerException, which the catch
        // below ignores.
        ByteArrayInputStream bais = new ByteArrayInputStream(licenseData);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object license = ois.readObject();
        Class clazz = containerClass;
        if (!JanetLicenseException.disabled && clazz == null)
        {
          clazz = loadClass(decode(""));
          containerClass = clazz;
        }
        JanetContainer.put(clazz.getName(), license);
        // needsLoad is cleared only after the put succeeds, so a failed attempt is retried on the
        // next call.
        needsLoad = false;
        ois.close();
      }
    }
    catch (Throwable t)
    {
      // only a missing class is reported, other failures are ignored
      if (t instanceof NoClassDefFoundError)
        throw new JanetLicenseException();
    }
  }

  protected static void logError(Throwable t)
  {
    // Prints nothing unless the static initializer enabled debugging.
    if (!debugEnabled)
      return;
    System.err.println(decode(""));
    System.err.println(t.getMessage());
    t.printStackTrace();
    System.err.println(decode(""));
  }

  private static String stripSuffix(String filename)
  {
    // Names of four characters or fewer, and names whose last four characters do not match the
    // decoded suffix, come back unchanged. Example: a 12-character name with the suffix keeps 8
    // characters, and the scan checks indices 7 down to 2, so a separator at index 0 or 1 is not
    // found.
    if (!JanetLicenseException.disabled && filename.length() > 4)
    {
      String suffix = filename.substring(filename.length() - 4, filename.length());
      if (suffix.equals(decode("")))
      {
        filename = filename.substring(0, filename.length() - 4);
        String lastchar;
        int index = filename.length() - 1;
        // cut at the last separator; without one the name minus its suffix is kept
        while (index > 1)
        {
          lastchar = "" + filename.charAt(index);
          if (lastchar.equals(separatorChar))
            return filename.substring(0, index);
          index--;
        }
      }
    }
    return filename;
  }

  static Class loadClass(String location)
  {
    try
    {
      return Class.forName(location);
    }
    catch (ClassNotFoundException e)
    {
      // Rethrown as NoClassDefFoundError, which loadSerializedLicense turns into a
      // JanetLicenseException.
      throw new NoClassDefFoundError(e.getMessage());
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
      // XOR is its own inverse, so running a result through this method again restores the input;
      // the output always has the input's length.
      switch (index % 5)
      {
        case 0:  { key = 6; break; }
        case 1:  { key = 1; break; }
        case 2:  { key = 22; break; }
        case 3:  { key = 42; break; }
        default:  key = 3;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
