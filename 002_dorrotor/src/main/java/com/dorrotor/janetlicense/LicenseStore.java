package com.dorrotor.janetlicense;

/**
 *  Base class to extend for licensable classes; it passes itself as the marker
 *  when the license is loaded.
 */
public class LicenseStore implements LicenseMarker
{
  protected LicenseStore()
  {
  }

  protected void storeLicense(Object target)
  {
    try
    {
      java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
      java.io.ObjectOutputStream oos = new java.io.ObjectOutputStream(bos);
      oos.writeObject(target);
      LicenseUtil.digest(com.dorrotor.janetlicense.JanetAcme.Crypto.a.c(bos.toByteArray()));
      ProviderEntry pe = (ProviderEntry)JanetContainer.getValue(decode(""));
      LicenseUtil.loadSerializedLicense(this);
    }
    catch (Exception ex)
    {
      LicenseUtil.logError(ex);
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
      switch (index % 5)
      {
        case 0:  { key = 103; break; }
        case 1:  { key = 59; break; }
        case 2:  { key = 100; break; }
        case 3:  { key = 42; break; }
        default:  key = 58;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
