package com.dorrotor.janet.genjava;

import java.util.List;

/**
 * Holds source options and builds a header from them
 */
class GenJavaSourceOptions {

  /** Includes the header prefix text */
  public boolean withHeaderPrefix;

  /** Selects the suffix text of the header */
  public boolean withSuffix;

  /** The header text */
  public String headerText;

  /** The filename */
  public String fileName;

  /** Include comments */
  public boolean withComments;

  /** Include the package name */
  public boolean withPackage;

  /** The package name */
  public String packageName;

  /** The classname */
  public String className;

  /** Overwrite flag */
  public boolean overwrite;

  /** Include the footer */
  public boolean withFooter;

  /** Include the imports */
  public boolean withImports;

  /** Selects the constant text */
  public boolean useConstant;
  /** The list of imports */
  public List importList;

  /**
   * Builds the header based on the selected options
   * @return The built header
   */
  public String buildHeader() {
    StringBuffer buffer = new StringBuffer();

    // Append the prefix text
    buffer.append((withHeaderPrefix)? decodeString("") : "");

// Append the appropriate text
    buffer.append((withSuffix)? decodeString("") : decodeString(""));

    return buffer.toString();
  }

  // Decodes a string by XOR-ing each character with a repeating five value key
  private static String decodeString(String string) {
    int key;
    char data[] = string.toCharArray();
    int dataLength = data.length;
    int loop = 0;
    while (loop < dataLength) {
      switch (loop % 5) {
        case 0:
          key = 0x4d;
          break;
        case 1:
          key = 0x36;
          break;
        case 2:
          key = 0x28;
          break;
        case 3:
          key = 0x36;
          break;
        default:
          key = 0x54;
      }
      data[loop] = (char) (data[loop] ^ key);
      loop++;
    }
    return new String(data);
  }
}
