package com.dorrotor.janet.genjava;

/**
 * Holds flag options and builds a label from them
 */
class GenJavaFlagOptions {

  /** Selects the default text */
  public boolean useDefault;

  /** Selects the alternate text */
  public boolean useAlternate;

  /** Includes a prefix before the label */
  public boolean withPrefix;

  /** The prefix text */
  public String prefixText;

 /** The name */
  public String name;
  /** The type name */
  public String typeName;
 /** The first text value */
  public String firstText;

  /** The second text value */
  public String secondText;

  /**
   * Builds the label based on the selected options
   * @return The built label
   */
  public String buildLabel() {
    StringBuffer buffer = new StringBuffer();

    // Append the prefix text
    buffer.append((withPrefix)? decodeString("") : "");

    // Append the appropriate text
    buffer.append((useAlternate)? decodeString("") :
      ((useDefault)? decodeString("") : decodeString("")));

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
          key = 0x7f;
          break;
        case 1:
          key = 0x76;
          break;
        case 2:
          key = 0x45;
          break;
        case 3:
          key = 0x6e;
          break;
        default:
          key = 0x7;
      }
      data[loop] = (char) (data[loop] ^ key);
      loop++;
    }
    return new String(data);
  }
}
