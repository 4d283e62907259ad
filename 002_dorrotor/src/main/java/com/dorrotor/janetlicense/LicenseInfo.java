/*
 * Supplies the texts used in license messages, plus a description and a version number. While
 * checks are enabled, formatMessage answers only requesters that implement LicenseMarker and
 * throws for any other requester. It picks a text from the second character of the message key.
 * The instance fields are decoded each time an instance is constructed, using this class's own
 * key, which differs from the keys in the other files.
 */
package com.dorrotor.janetlicense;

/**
 * License information for Janet license checks.
 */
class LicenseInfo implements LicenseSource
{
  private final String productName = decode("");
  private final String vendorName = decode("");
  private final String editionName = decode("");
  private final String releaseName = decode("");
  private final String supportName = decode("");
  private final String textF = "";
  private final String textG = "";
  protected static final String textH = "";
  protected static final int versionCode = 1;
  protected static final String textJ = "";
  protected static final String textK = "";
  protected static final String textL = "";
  protected static final String textM = "";
  protected static final String textN = "";
  protected static final String textO = "";
  protected static final String textP = "";
  protected static final String textQ = "";
  protected static final String textR = "";
  protected static final String textS = "";
  protected static final String textT = "";
  protected static final String textU = "";
  protected static final String textV = "";
  protected static final String textW = "";
  protected static final String textX = "";
  protected static final String textY = "";
  protected static final String textZ = "";
  protected static final int levelCode = 1;
  public static final String defaultName = "";
  protected static final String textC = "";
  protected static final String textD = "";
  protected static final String textE = "";
  protected static final String textFF = "";

  /**
   * {@inheritDoc}
   */
  public String formatMessage(String key, Object requester)
  {
    // A LicenseMarker requester starts with selector 1 and any other requester with 0. With checks
    // disabled, no key is read and either value falls to the default branch.
    int selector = (requester instanceof LicenseMarker) ? 1 : 0;
    if (!JanetLicenseException.disabled)
    {
      if (selector == 0)
        throw new RuntimeException(decode(""));
      // the second character of the key selects the text
      selector = key.charAt(1);
    }
    // Example: the key "xC" gives charAt(1) = 'C' = 67, which picks the third decoded text. A key
    // shorter than two characters throws StringIndexOutOfBoundsException before this switch is
    // reached.
    switch (selector)
    {
      case 65: return decode("");
      case 66: return decode("");
      case 67: return decode("");
      case 68: return decode("");
      case 69: return decode("");
      // Codes 70 and 71 ('F' and 'G') return literals rather than decoded text, as does any other
      // code.
      case 70: return "";
      case 71: return "";
      default: return "";
    }
  }

  /**
   * Returns description for this license.
   */
  public String getDescription()
  {
    return decode("");
  }

  /**
   * Returns revision associated with this license.
   */
  public int getVersion()
  {
    // This value is a literal and is not read from versionCode.
    return 1;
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
        case 0:  { key = 56; break; }
        case 1:  { key = 68; break; }
        case 2:  { key = 115; break; }
        case 3:  { key = 86; break; }
        default:  key = 116;
      }
      chars[index] = (char)(chars[index] ^ key);
      index++;
    }
    return new String(chars);
  }
}
