/*
 * Builds a static Hashtable, during class initialization, that maps Class objects to strings. The
 * keys include the primitive int, float, double and void classes, plus classes loaded by name
 * through classForName. Five more entries are added only when CommonConfig reports that wrappers
 * are generated. addCustomExceptionMapping registers a caller-supplied string with TypeRegistry
 * against one further class, which is loaded by name on first use and then kept in typeClassO.
 */
package com.dorrotor.janet;

public class CustomException extends com.dorrotor.janet.System.Exception implements java.io.Serializable, com.dorrotor.janet.System.Runtime.Serialization.ISerializable
{
  /**
   * Cached Class objects. The ternary-and-assign pattern loads each one only while its field is
   * still null and then stores it for reuse.
   */
  static java.lang.Class typeClassD2;
  static java.lang.Class typeClassE;
  static java.lang.Class typeClassF;
  static java.lang.Class typeClassG;
  static java.lang.Class typeClassH;
  static java.lang.Class typeClassI;
  static java.lang.Class typeClassJ;
  static java.lang.Class typeClassK;
  static java.lang.Class typeClassL;
  static java.lang.Class typeClassM;
  static java.lang.Class typeClassN;
  /**
   * Public and mutable, so other code can add entries. Hashtable rejects null keys and values, but
   * classForName either returns a class or throws.
   */
  public static java.util.Hashtable typesMapping = null;
  
  static 
  {
    typesMapping  = new java.util.Hashtable();
     typesMapping.put(typeClassD2 != null ? typeClassD2 : (typeClassD2 = classForName(decodeText(""))) , decodeText(""));
     typesMapping.put(int.class , decodeText(""));
     typesMapping.put(typeClassE != null ? typeClassE : (typeClassE = classForName(decodeText(""))) , decodeText(""));
     typesMapping.put(float.class , decodeText(""));
     typesMapping.put(typeClassF != null ? typeClassF : (typeClassF = classForName(decodeText(""))) , decodeText(""));
     typesMapping.put(double.class , decodeText(""));
     typesMapping.put(typeClassG != null ? typeClassG : (typeClassG = classForName(decodeText(""))) , decodeText(""));
     typesMapping.put(void.class , decodeText(""));
     typesMapping.put(typeClassH != null ? typeClassH : (typeClassH = classForName(decodeText(""))) , decodeText(""));
     typesMapping.put(typeClassI != null ? typeClassI : (typeClassI = classForName(decodeText(""))) , decodeText(""));
    // The configuration is read once, during class initialization. A later change to the setting
    // does not add or remove these five entries.
    if (com.dorrotor.janet.configuration.CommonConfig.getConfig().getGenerateWrappers())
    {
       typesMapping.put(typeClassJ != null ? typeClassJ : (typeClassJ = classForName(decodeText(""))) , decodeText(""));
       typesMapping.put(typeClassK != null ? typeClassK : (typeClassK = classForName(decodeText(""))) , decodeText(""));
       typesMapping.put(typeClassL != null ? typeClassL : (typeClassL = classForName(decodeText(""))) , decodeText(""));
       typesMapping.put(typeClassM != null ? typeClassM : (typeClassM = classForName(decodeText(""))) , decodeText(""));
       typesMapping.put(typeClassN != null ? typeClassN : (typeClassN = classForName(decodeText(""))) , decodeText(""));
    }
  }
  
  public static void addCustomExceptionMapping(java.lang.String customTranslation)
  {
    // typeClassO is declared below but is still null before its first use, so the first call loads
    // the class and later calls reuse it.
    com.dorrotor.janet.serialization.TypeRegistry.register(customTranslation,typeClassO != null ? typeClassO : (typeClassO = classForName(decodeText(""))),new java.lang.String[][]{},true);
  }
  static java.lang.Class classForName(String str)
  {
    try {
      // Class.forName uses the caller's class loader and initializes the class it loads.
      return java.lang.Class.forName(str);
    } catch( ClassNotFoundException exp ) {
      // Wraps the checked exception in an unchecked Error so the static initializer can call this
      // method without a try block. Only the message is kept, not the cause. If this is thrown
      // during initialization, the class fails to initialize.
      throw new java.lang.NoClassDefFoundError(exp.getMessage());
    }
  }
  static java.lang.Class typeClassO;
  // Decodes an encoded string constant by XOR with a repeating five-value key.
  private static String decodeText(String str)
  {
    char chars[] = str.toCharArray();
    int len = chars.length;
      for( int i = 0; i < len; i++ ) {
      char ch = chars[i];
      // The character's index modulo 5 picks the key position, so indices 0, 5 and 10 share the
      // same case.
      switch( i%5 ) {
        case 0: ch ^= (char) 0x05; break;
        case 1: ch ^= (char) 0x56; break;
        case 2: ch ^= (char) 0x25; break;
        case 3: ch ^= (char) 0x1e; break;
        default: ch ^= (char) 0x1a; break;
      }
      chars[i] = ch;
      }
    return new String(chars);
  }

}
