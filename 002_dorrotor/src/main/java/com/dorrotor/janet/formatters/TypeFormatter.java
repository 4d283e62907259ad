/*
 * Translates between type names that arrive in remote calls and Java classes, converts incoming
 * argument values to the declared parameter types, and decides for each class whether its
 * instances travel by value or by reference. The static initializer seeds the lookup tables. The
 * resolve methods check classesByName first, fall back to Class.forName, and then store what they
 * find. The other Hashtables cache qualified names, modifier flags, inherited and interface member
 * names, and pass-by-value decisions; each entry is filled on first request and is never cleared
 * here. Type signatures and pass-by-value answers also depend on CommonConfig, through its
 * remoting version and its server config map.
 */
package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.Type;
import com.dorrotor.janet.System.UnitySerializationHolder;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.configuration.ServerConfigMap;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Every member is static, so all callers share the tables below for the life of the class.
 */
public class TypeFormatter {
	// Type name to class
	private static Hashtable classesByName = new Hashtable();
	// Primitive class name to array type name
	private static Hashtable primitiveNames = new Hashtable();
	// Type names that are custom formatted
	private static Hashtable remotableNames = new Hashtable();
	// Cache of assembly+type names
	private static Hashtable typeNameCache = new Hashtable();
	// Type name mappings
	private static Hashtable javaTypeNames  = new Hashtable();
	// Cache of type flags
	private static Hashtable modifierCache = new Hashtable();
	// Cache of inherited member names
	private static Hashtable inheritedMemberCache = new Hashtable();
	// Cache of interface member names
	private static Hashtable interfaceMemberCache = new Hashtable();
	// Cache of pass-by-value decisions
	private static Hashtable serializableCache = new Hashtable();
	
	/**
	 * Starting value of pfx in qualifyTypeName, kept when the assembly string has no dot.
	 */
	public static final String emptyPrefix = "";	
	public static final String emptySuffix = "";

  // Class types used for comparison in this class, loaded on first use
  static Class stringClass;
  /**
   * Each of these stays null until first needed. Every use goes through the same "field != null ?
   * field : (field = loadClass(...))" expression, so a missing class surfaces as
   * NoClassDefFoundError at that first comparison.
   */
  static Class objectClass;
  static Class collectionClass;
  static Class listClass;
  static Class arrayListClass;
  static Class linkedListClass;
  static Class hashtableClass;
  static Class hashtableInterfaceClass;
  static Class hashMapClass;
  static Class propertiesClass;
  static Class treeMapClass;
  static Class integerTypeClass;
  static Class floatClass;
  static Class doubleClass;
  static Class byteClass;
  static Class longClass;
  static Class shortClass;
  static Class characterClass;
  static Class booleanClass;
  static Class objectSuperclass;
  static Class rootInterfaceClass;
  static Class valueTypeClass;
  static Class remoteObjectClass;
  static Class remoteInterfaceClass;
  static Class registeredTypeClass;
  // Other types
  static Class objectArrayClass;
  static Class intArrayClass;
  // Exception types
  static Class exceptionClass;

  public static int checkFlag;

  static {
  	// Several distinct decoded keys map to the same Class, so more than one spelling of a type
  	// resolves to one class. A later put with an equal key replaces the earlier value.
  	classesByName.put(decryptString(""), (objectClass != null ? objectClass : (objectClass = loadClass(decryptString("")))));
  	classesByName.put(decryptString(""), (stringClass != null ? stringClass : (stringClass = loadClass(decryptString("")))));
  	classesByName.put(decryptString(""), (stringClass != null ? stringClass : (stringClass = loadClass(decryptString("")))));
  	classesByName.put(decryptString(""), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass(decryptString("")))));
    // Primitive classes come straight from the wrapper TYPE constants and need no loading.
    classesByName.put(decryptString(""), Integer.TYPE);
    classesByName.put(decryptString(""), Integer.TYPE);
    classesByName.put(decryptString(""), (intArrayClass != null ? intArrayClass : (intArrayClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (intArrayClass != null ? intArrayClass : (intArrayClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), Short.TYPE);
    classesByName.put(decryptString(""), Short.TYPE);
    classesByName.put(decryptString(""), Long.TYPE);
    classesByName.put(decryptString(""), Long.TYPE);
    classesByName.put(decryptString(""), Double.TYPE);
    classesByName.put(decryptString(""), Float.TYPE);
    classesByName.put(decryptString(""), Boolean.TYPE);
    classesByName.put(decryptString(""), Byte.TYPE);
    classesByName.put(decryptString(""), Byte.TYPE);
    classesByName.put(decryptString(""), Character.TYPE);
    classesByName.put(decryptString(""), (objectClass != null ? objectClass : (objectClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (objectClass != null ? objectClass : (objectClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (stringClass != null ? stringClass : (stringClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), Integer.TYPE);
    classesByName.put(decryptString(""), Integer.TYPE);
    classesByName.put(decryptString(""), Short.TYPE);
    classesByName.put(decryptString(""), Short.TYPE);
    classesByName.put(decryptString(""), Long.TYPE);
    classesByName.put(decryptString(""), Long.TYPE);
    classesByName.put(decryptString(""), Double.TYPE);
    classesByName.put(decryptString(""), Float.TYPE);
    classesByName.put(decryptString(""), Boolean.TYPE);
    classesByName.put(decryptString(""), Byte.TYPE);
    classesByName.put(decryptString(""), Byte.TYPE);
    classesByName.put(decryptString(""), Integer.TYPE);
    classesByName.put(decryptString(""), Short.TYPE);
    classesByName.put(decryptString(""), Long.TYPE);
    classesByName.put(decryptString(""), Double.TYPE);
    classesByName.put(decryptString(""), Float.TYPE);
    classesByName.put(decryptString(""), Boolean.TYPE);
    classesByName.put(decryptString(""), Byte.TYPE);
    classesByName.put(decryptString(""), (stringClass != null ? stringClass : (stringClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (stringClass != null ? stringClass : (stringClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (objectClass != null ? objectClass : (objectClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (objectArrayClass != null ? objectArrayClass : (objectArrayClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), Character.TYPE);
    classesByName.put(decryptString(""), Integer.TYPE);
    classesByName.put(decryptString(""), Short.TYPE);
    classesByName.put(decryptString(""), Long.TYPE);
    classesByName.put(decryptString(""), Double.TYPE);
    classesByName.put(decryptString(""), Float.TYPE);
    classesByName.put(decryptString(""), Boolean.TYPE);
    classesByName.put(decryptString(""), Byte.TYPE);
    
    // These classes load while TypeFormatter itself is being initialized. A NoClassDefFoundError
    // from loadClass is an Error, so it propagates as is and the class fails to initialize.
    classesByName.put(decryptString(""), (remoteObjectClass != null ? remoteObjectClass : (remoteObjectClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (hashtableClass != null ? hashtableClass : (hashtableClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (registeredTypeClass != null ? registeredTypeClass : (registeredTypeClass = loadClass(decryptString("")))));
    classesByName.put(decryptString(""), (exceptionClass != null ? exceptionClass : (exceptionClass = loadClass(decryptString("")))));
    
    // resolveArrayType looks these keys up with a primitive class's getName() when it builds an
    // array name for a primitive component.
    primitiveNames.put(decryptString(""), "");
    primitiveNames.put(decryptString(""), "");
    primitiveNames.put(decryptString(""), "");
    primitiveNames.put(decryptString(""), "");
    primitiveNames.put(decryptString(""), "");
    primitiveNames.put(decryptString(""), "");
    primitiveNames.put(decryptString(""), "");
    primitiveNames.put(decryptString(""), "");
    
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    remotableNames.put(decryptString(""), "");
    
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put("", decryptString(""));
    javaTypeNames.put("", decryptString(""));
    javaTypeNames.put("", decryptString(""));
    javaTypeNames.put("", decryptString(""));
    javaTypeNames.put("", decryptString(""));
    javaTypeNames.put("", decryptString(""));
    javaTypeNames.put("", decryptString(""));
    javaTypeNames.put("", decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));
    javaTypeNames.put(decryptString(""), decryptString(""));

    // All seeded values fit in the low four bits and none equals 10 or 11. getModifiers returns a
    // cached entry untouched, so these names never gain the 0x200 array bit. hasAccessFlag
    // therefore returns true for each of them, for example 7 & 0xf = 7 and 7 & 0xF00 = 0.
    modifierCache.put(decryptString(""), new Integer(7));
    modifierCache.put(decryptString(""), new Integer(3));
    modifierCache.put(decryptString(""), new Integer(2));
    modifierCache.put(decryptString(""), new Integer(4));
    modifierCache.put(decryptString(""), new Integer(8));
    modifierCache.put(decryptString(""), new Integer(1));
    modifierCache.put(decryptString(""), new Integer(9));
    modifierCache.put(decryptString(""), new Integer(5));
    modifierCache.put(decryptString(""), new Integer(6));
    modifierCache.put(decryptString(""), new Integer(7));
    modifierCache.put(decryptString(""), new Integer(3));
    modifierCache.put(decryptString(""), new Integer(2));
    modifierCache.put(decryptString(""), new Integer(4));
    modifierCache.put(decryptString(""), new Integer(8));
    modifierCache.put(decryptString(""), new Integer(1));
    modifierCache.put(decryptString(""), new Integer(5));
    modifierCache.put(decryptString(""), new Integer(6));
    modifierCache.put("", new Integer(7));
    modifierCache.put("", new Integer(3));
    modifierCache.put("", new Integer(2));
    modifierCache.put("", new Integer(4));
    modifierCache.put("", new Integer(8));
    modifierCache.put("", new Integer(1));
    modifierCache.put("", new Integer(5));
    modifierCache.put("", new Integer(6));
    
    // These names are fixed as pass-by-reference. shouldPassByValue returns them without
    // inspecting the class unless a server config entry for the same name exists, since that is
    // checked first.
    serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  	serializableCache.put(decryptString(""), new Boolean(false));
  }
  
  /**
   * Tests s against two decoded prefixes; a null s throws NullPointerException. Many methods below
   * branch on this test to separate marked names from regular Java class names.
   */
  public static boolean hasMarkerPrefix(String s) {
  	return (s.startsWith(decryptString(""))) || s.startsWith(decryptString(""));	
  }
  
  /**
   * Builds a qualified name from the assembly's text before its last dot. The result depends on
   * which prefix the assembly starts with: only the last branch appends name.
   */
  public static String qualifyTypeName(String name, String assembly) {
  	String pfx = emptyPrefix;
  	
  	// For the assembly "a.b.c", apos is 3 and pfx becomes "a.b". With no dot, pfx stays
  	// emptyPrefix.
  	int apos = assembly.lastIndexOf('.');
  	if (apos >=0 )
  		pfx = assembly.substring(0,apos);
  	
  	// Checked before hasMarkerPrefix, so an assembly with this prefix takes this branch even if it
  	// also carries a marker prefix, and name is ignored.
  	if (assembly.startsWith(decryptString("")))
  		return decryptString("") + pfx;
  	
  	if (hasMarkerPrefix(assembly)) {
  		// Removes a head of the decoded prefix's length from pfx, not from assembly. If pfx is
  		// shorter than that head, substring throws StringIndexOutOfBoundsException.
  		return decryptString("") + (pfx.substring(decryptString("").length()));
  	} else
  		return decryptString("") + pfx + "" + name;
  }
  
  /**
   * Resolves a holder's m_data string to a Class in four steps: a cache hit on the full string,
   * then the element name before the first '[', then Class.forName, then an array class built from
   * the bracket suffix. Failure is reported as RemoteException.
   */
  public static Class resolveClass(UnitySerializationHolder name) throws RemoteException	{
    Class clss = (Class) classesByName.get(name.m_data);
    if (clss == null) {
      String rest = null;
      String type = name.m_data;
      // For "Foo[,]", type becomes "Foo" and rest becomes "[,]". A cache hit on the element name
      // skips Class.forName entirely.
      int i = type.indexOf('[');
      if (i >= 0) {
        rest = type.substring(i);
        type = type.substring(0,i);
        clss = (Class) classesByName.get(type);
      }

      if (clss == null) {
        try {
          // When m_data carries the decoded prefix, a prefixed name is tried first. Any
          // ClassNotFoundException falls back to the bare type, and only a second failure becomes
          // a RemoteException.
          try {
            if (name.m_data.startsWith(decryptString("")))
              clss = Class.forName(decryptString("")+type);
            else
              clss = Class.forName(type);
          }
          catch (ClassNotFoundException ex) {
            clss = Class.forName(type);
          }
        }
        catch (ClassNotFoundException ex) {
          throw new RemoteException(decryptString("") + type);
        }
      }

      // The array class is built from the resolved element class, so element lookup and suffix
      // parsing share one path.
      if (rest != null)
        clss = resolveArrayType(clss,rest);
      // Cached under the original m_data, suffix included, so the next call for the same string
      // returns at the first lookup.
      classesByName.put(name.m_data,clss);
    }

    return clss;
  }

  /**
   * Each Type must be a UnitySerializationHolder, otherwise the cast throws ClassCastException.
   * The output keeps the input order and length, and the first unresolvable type aborts the whole
   * call with RemoteException.
   */
  public static Class[] resolveClasses(Type[] types) throws RemoteException	{
    Class[] classes = new Class[types.length];
    for (int i = 0; i < classes.length; i++) {
      classes[i] = resolveClass((UnitySerializationHolder)types[i]);
    }
    return classes;
  }

  /**
   * Rewrites arguments in place so each element matches types at the same index. types must be at
   * least as long as arguments. Null arguments and values matching none of the branches are left
   * unchanged.
   */
  public static void convertArguments(Class[] types, Object[] arguments)	{
    for (int i = 0; i < arguments.length; i++) {
      if (arguments[i] == null)
        continue;
      // A String bound to a non-String parameter is parsed by parseValue. A String bound to a
      // String parameter stays as is.
      if (arguments[i] instanceof String &&
          !types[i].equals((stringClass != null ? stringClass : (stringClass = loadClass(decryptString("")))))) {
        arguments[i] = parseValue(types[i], (String)arguments[i]);
      } else if (arguments[i] instanceof ArrayList || arguments[i].toString().indexOf(decryptString("")) != -1)  {
        if (types[i].isArray())
          arguments[i] = convertArray(types[i], arguments[i]);
        else
          arguments[i] = convertList(types[i], (ArrayList)arguments[i]);
      } else if (arguments[i] instanceof com.dorrotor.janet.System.Collections.Hashtable || arguments[i].toString().indexOf(decryptString("")) != -1)  {
        if (types[i].isArray())
          arguments[i] = convertHashtableArray(types[i], arguments[i]);
        else	//convert Hashtable to other type
          arguments[i] = convertHashtable(types[i], (com.dorrotor.janet.System.Collections.Hashtable)arguments[i]);
      }
    }
  }

  /**
   * Builds a new array of t's component type with obj's length. Each element is cast to ArrayList
   * and converted with convertList, so elements convertList cannot place become null. A primitive
   * component type would make the Object[] cast fail.
   */
  static Object convertArray(Class t, Object obj) {
 		Class et = (t.isArray()) ? t.getComponentType() : (objectClass != null ? objectClass : (objectClass = loadClass(decryptString(""))));

 		Object[] o1 = (Object[]) java.lang.reflect.Array.newInstance(et,java.lang.reflect.Array.getLength(obj)) ;
 		for (int i = 0; i < java.lang.reflect.Array.getLength(obj) ; i++) {
 			Object o = java.lang.reflect.Array.get(obj,i);
 			o1[i] = convertList(et,(ArrayList)o);
 		}
		return (o1);
 	}
	
  /**
   * Picks the target collection in order. The exact ArrayList class gets a fresh
   * java.util.ArrayList copy. Other concrete classes are matched against listClass and LinkedList,
   * and every remaining concrete class gets a Vector whatever t is. Among interface, array and
   * primitive targets, only collectionClass returns al itself; all others return null.
   */
  static Object convertList(Class t,ArrayList al) {
  	if (t.equals((arrayListClass != null ? arrayListClass : (arrayListClass = loadClass(decryptString("")))))) {
  		return new java.util.ArrayList(al);
  	}
  	else if (!t.isInterface() && !t.isArray() && !t.isPrimitive()) {
  		if (t.equals((listClass != null ? listClass : (listClass = loadClass(decryptString("")))))) {
  			return new java.util.ArrayList(al);
  		}
  		else if (t.equals((linkedListClass != null ? linkedListClass : (linkedListClass = loadClass(decryptString("")))))) {
  			// For t = LinkedList, the elements of al are copied in order into a new LinkedList.
  			return new LinkedList(al);
  		}
  		else
  			return new Vector(al);
  	}
  	else if (t.equals((collectionClass != null ? collectionClass : (collectionClass = loadClass(decryptString(""))))))
  		return al;
  	else
            return null;
  }	
  
  /**
   * Same shape as convertArray, but each element must be the library Hashtable and is converted
   * with convertHashtable against the component type.
   */
  static Object convertHashtableArray(Class t, Object obj) {
 		Class et = (t.isArray()) ? t.getComponentType() : (objectClass != null ? objectClass : (objectClass = loadClass(decryptString(""))));

 		Object[] o1 = (Object[]) java.lang.reflect.Array.newInstance(et,java.lang.reflect.Array.getLength(obj)) ;
 		for (int i = 0; i < java.lang.reflect.Array.getLength(obj) ; i++) {
 			Object o = java.lang.reflect.Array.get(obj,i);
 			o1[i] = convertHashtable(et,(com.dorrotor.janet.System.Collections.Hashtable)o);
 		}
		return (o1);
  }	

	/**
	 * Mirrors convertList for maps. The exact hashtableClass and any unmatched concrete class both
	 * get a Java Hashtable. HashMap, Properties and TreeMap targets get their matching coercion.
	 * Among interface-like targets, only hashtableInterfaceClass returns the original object; any
	 * other gets null.
	 */
	static Object convertHashtable(Class t, com.dorrotor.janet.System.Collections.Hashtable hashtable) {
  	if (t.equals((hashtableClass != null ? hashtableClass : (hashtableClass = loadClass(decryptString("")))))) {
  		return (hashtable.coerceToJavaHashtable(hashtable));
  	}
  	else if (!t.isInterface() && !t.isArray() && !t.isPrimitive()) {
  		if (t.equals((hashMapClass != null ? hashMapClass : (hashMapClass = loadClass(decryptString("")))))) {
  			return (hashtable.coerceToJavaHashMap(hashtable));
  		}
  		else if (t.equals((propertiesClass != null ? propertiesClass : (propertiesClass = loadClass(decryptString("")))))) {	
  			return (hashtable.coerceToJavaProperties(hashtable));
  		}	
  		else if (t.equals((treeMapClass != null ? treeMapClass : (treeMapClass = loadClass(decryptString("")))))) {
  			return (hashtable.coerceToJavaTreemap(hashtable));
  		}
  		else {
  			return (hashtable.coerceToJavaHashtable(hashtable));
  		}
  	}
  	else if (t.equals((hashtableInterfaceClass != null ? hashtableInterfaceClass : (hashtableInterfaceClass = loadClass(decryptString(""))))))
  		return hashtable;
  		
  	else
  		return null;
  }  

  /**
   * Parses s for a wrapper type or its primitive; for example, "42" with Integer.TYPE gives
   * Integer 42. Malformed numbers throw NumberFormatException, and an empty s for a Character
   * target throws StringIndexOutOfBoundsException. Boolean(String) yields true only for "true" in
   * any case. Targets matching no branch get s back unchanged.
   */
  public static Object parseValue(Class t, String s) {
    if (t.equals((integerTypeClass != null ? integerTypeClass : (integerTypeClass = loadClass(decryptString(""))))) || t.equals(Integer.TYPE))
      return new Integer(s);
    else if (t.equals((floatClass != null ? floatClass : (floatClass = loadClass(decryptString(""))))) || t.equals(Float.TYPE))
    return new Float(s);
    else if (t.equals((doubleClass != null ? doubleClass : (doubleClass = loadClass(decryptString(""))))) || t.equals(Double.TYPE))
    return new Double(s);
    else if (t.equals((byteClass != null ? byteClass : (byteClass = loadClass(decryptString(""))))) || t.equals(Byte.TYPE))
    return new Byte(s);
    else if (t.equals((longClass != null ? longClass : (longClass = loadClass(decryptString(""))))) || t.equals(Long.TYPE))
    return new Long(s);
    else if (t.equals((shortClass != null ? shortClass : (shortClass = loadClass(decryptString(""))))) || t.equals(Short.TYPE))
    return new Short(s);
    else if (t.equals((characterClass != null ? characterClass : (characterClass = loadClass(decryptString(""))))) || t.equals(Character.TYPE))
    return new Character(s.charAt(0));
    else if (t.equals((booleanClass != null ? booleanClass : (booleanClass = loadClass(decryptString(""))))) || t.equals(Boolean.TYPE))
    return new Boolean(s);
    return s;
  }

  /**
   * Returns the text before the first comma, so "A.B, Asm" gives "A.B". Without a comma, the input
   * is rejected with RemoteException.
   */
  public static String firstField(String s) throws RemoteException	{
    int p1 = s.indexOf(',');

    if (p1 >= 0) {
      return s.substring(0, p1);
    }
    throw new RemoteException(decryptString("") + s);
  }

	/**
	 * Removes the decoded prefix when present; otherwise s comes back unchanged. Nothing here
	 * actually throws.
	 */
	public static String stripPrefix(String s) throws RemoteException	 {
    if (s.startsWith(decryptString("")))
      return s.substring(decryptString("").length());
    return s;
  }

  /**
   * Returns the text between the first and second commas, skipping one character after the first
   * comma. For "T, Asm, Version=1", p1 is 1 and p2 is 6, giving substring(3, 6) = "Asm". Fewer
   * than two commas throws RemoteException.
   */
  public static String secondField(String s) throws RemoteException	{
    int p1 = s.indexOf(',');
    int p2 = s.indexOf(',', p1 + 1);

    if (p1 >= 0 && p2 >= 0) {
      return s.substring(p1 + 2, p2);
    }
    throw new RemoteException(decryptString("") + s);
  }

  /**
   * A marked value is returned with a decoded prefix and without name. Any other value is combined
   * with name.
   */
  public static String prefixedName(String name, String value) {
  	if (hasMarkerPrefix(value))
  		return decryptString("") + value;
  	
  	return decryptString("") + value + "" + name;
  }
  

  /**
   * Lists the qualified names of type's superclasses, nearest first. The walk stops at null or at
   * either root class, so those roots are never included. Each name comes from getQualifiedName
   * with the member part of memberName as its default assembly.
   */
  public static String[] getInheritedMemberNames(Class type, String memberName)
      throws RemoteException	{
    String[] names = (String[]) inheritedMemberCache.get(type);
    if (names != null)
      return names;
    Vector v = new Vector();
    Class element = type.getSuperclass();
    while (element != null && !(element.equals((objectSuperclass != null ? objectSuperclass : (objectSuperclass = loadClass(decryptString("")))))) &&
           !(element.equals((objectClass != null ? objectClass : (objectClass = loadClass(decryptString(""))))))) {
      v.add(getQualifiedName(element, getMemberName(memberName)));
      element = element.getSuperclass();
    }

    names = (String[]) v.toArray(new String[0]);

    inheritedMemberCache.put(type, names);
    return names;
  }

  /**
   * Walks the same chain as getInheritedMemberNames but returns the Class objects themselves, with
   * no caching.
   */
  public static Class[] getSuperclasses(Class type) throws RemoteException	{
    Vector v = new Vector();
    Class element = type.getSuperclass();
    while (element != null && !(element.equals((objectSuperclass != null ? objectSuperclass : (objectSuperclass = loadClass(decryptString("")))))) &&
           !(element.equals((objectClass != null ? objectClass : (objectClass = loadClass(decryptString(""))))))) {
      v.add(element);
      element = element.getSuperclass();
    }
    return (Class[]) v.toArray(new Class[0]);
  }

  public static String getMemberName(String arg) {
  	// A null argument gives null rather than an exception, which lets getQualifiedName receive a
  	// null default and take its name-only path.
  	if (arg == null)
  		return null;
  	
  	return arg.substring(arg.indexOf("")+2,arg.length());
  }
  
  /**
   * Collects the interfaces of type and of its superclasses, each with its inherited interfaces,
   * as qualified names without duplicates. The inner loop only controls how many times
   * collectInterfaceNames runs per superclass. Repeated runs add nothing new because of the
   * contains check, and a superclass with no interfaces is skipped.
   */
  public static String[] getInterfaceMemberNames(Class type,
      String memberName) throws
      RemoteException	{
    String[] names = (String[]) interfaceMemberCache.get(type);
    if (names != null)
      return names;
    Class[] ignore = type.getInterfaces();
    Vector v = new Vector();
    collectInterfaceNames(type, v, memberName);
    Class[] superclasses = getSuperclasses(type);
    for (int i = 0; i < superclasses.length; i++) {
      ignore = superclasses[i].getInterfaces();
      for (int j = 0; j < ignore.length; j++) {
        collectInterfaceNames(superclasses[i], v, memberName);
      }
    }
    names = (String[]) v.toArray(new String[0]);
    interfaceMemberCache.put(type, names);
    return names;
  }

  /**
   * Depth-first over directly declared interfaces, skipping rootInterfaceClass.
   */
  private static void collectInterfaceNames(Class type, Vector collectTo,
      String memberName)
      throws RemoteException	{
    Class[] ifaces = type.getInterfaces();
    for (int i = 0; i < ifaces.length; i++) {
      if (ifaces[i].equals((rootInterfaceClass != null ? rootInterfaceClass : (rootInterfaceClass = loadClass(decryptString(""))))))
        continue;

      String qualifiedMember = getMemberName(memberName);

      String qualifiedName = getQualifiedName(ifaces[i],
                                              qualifiedMember);

      // Recursion only continues into an interface whose name was newly added. This stops repeated
      // descent when several types share an interface.
      if (!collectTo.contains(qualifiedName)) {
        collectTo.add(qualifiedName);
        collectInterfaceNames(ifaces[i], collectTo, memberName);
      }
    }
  }

  /**
   * Classes assignable to rootInterfaceClass must expose a static field, read reflectively with
   * get(null). Any failure, such as a missing field or a non-String value, is rethrown as
   * RemoteException carrying the exception text. Other classes are looked up by name through
   * Janet.getAssembly.
   */
  public static String getAssemblyName(Class type) throws RemoteException	{
    if ((rootInterfaceClass != null ? rootInterfaceClass : (rootInterfaceClass = loadClass(decryptString("")))).isAssignableFrom(type)) {
      try {
        return (String) type.getField(decryptString("")).get(null);
      }
      catch (Exception ex) {
        throw new RemoteException(decryptString("") + ex.toString());
      }
    }
    return com.dorrotor.janet.control.Janet.getAssembly(type.getName());
  }

  /**
   * Turns a JVM class name, possibly an array descriptor, into a mapped element name. Array
   * dimensions are re-added only when isType is true.
   */
  public static String mapTypeName(String invokedType, boolean isEvent,
                                   boolean isType) {
    String qualifiedType = invokedType;
    int start,
                                        end;
    int arrayDimensions = 0;

    if ((start = qualifiedType.indexOf('[')) != -1) {
      end = qualifiedType.lastIndexOf('[');
      // Counts the leading brackets: in "[[Ljava.lang.String;" the first and last '[' are at 0 and
      // 1, giving 2 dimensions.
      arrayDimensions = (end - start) + 1;
      // An object descriptor's element name starts after 'L'. A primitive descriptor such as "[I"
      // has no 'L', so the name starts after the last '[' and runs to the end, giving "I".
      start = qualifiedType.indexOf('L');
      if (start == -1) {
        start = qualifiedType.lastIndexOf('[');
      }
      end = qualifiedType.indexOf(';');
      if (end == -1) {
        end = qualifiedType.length();
      }
      qualifiedType = qualifiedType.substring(start + 1, end);

    }

    // Names found in javaTypeNames are replaced. Other names only lose the decoded prefix if they
    // start with it.
    String mapped = (String) javaTypeNames.get(qualifiedType);
    if (mapped == null) {
      mapped = qualifiedType;
      if (!mapped.startsWith(decryptString(""))) {
        mapped = qualifiedType;
      }
      else {
        mapped = qualifiedType.substring(decryptString("").length());
      }

    }
    qualifiedType = mapped;

    // When isType is false, the dimension count is dropped and only the element name is returned.
    if (isType) {
      if (isEvent) {
        qualifiedType += "";
        for (int i = 0; i < arrayDimensions - 1; i++) {
          qualifiedType += "";
        }
        return qualifiedType + "";
      }
      for (int i = 0; i < arrayDimensions; i++) {
        qualifiedType += decryptString("");
      }
    }

    return qualifiedType;
  }

  /**
   * Returns cached flags for the class name, or computes them once. The 0x200 bit marks array
   * classes. The low nibble is 0xa when shouldPassByValue says by value and 0xb otherwise, so an
   * array passed by value gets 0x20a.
   */
  public static int getModifiers(Class type) {
    String className = type.getName();

    Integer modifiers = (Integer) modifierCache.get(className);
    if (modifiers == null) {
      int modVal = 0;

      if (className.indexOf('[') != -1) {
        modVal |= 0x200;
      }
      modifiers = (Integer) modifierCache.get(className);

      if (modifiers == null) {
        // The by-value decision is frozen into the cache here. Later server config changes alter
        // shouldPassByValue, but not the modifiers already stored for that class.
        if (shouldPassByValue(type)) {
          modVal |= 0xa;
        }
        else {
          modVal |= 0xb;
        }
      }
      else {
        modVal |= modifiers.intValue();
      }

      modifierCache.put(className, new Integer(modVal));
      return modVal;
    }
    else {
      return modifiers.intValue();
    }
  }

  /**
   * Marked names get a fixed decoded assembly without loading any class. Other names must load
   * through Class.forName, and a missing class becomes a RemoteException.
   */
  public static String getAssemblyNameByName(String className) throws RemoteException	{
    if (hasMarkerPrefix(className))
      return decryptString("");
    try {
      return getAssemblyName(Class.forName(className));
    }
    catch (ClassNotFoundException ex) {
      throw new RemoteException(decryptString("") + className);
    }
  }

  /**
   * Returns the text after the last comma without trimming, so "T, Asm" gives " Asm" with the
   * leading space. A string without a comma gives "", and one with the decoded prefix gives a
   * fixed decoded value.
   */
  public static String lastField(String s) throws RemoteException	{
    if (s.startsWith(decryptString("")))
      return decryptString("");
    int p = s.lastIndexOf(',');
    if (p >= 0) {
      return s.substring(p + 1);
    }
    return "";
  }

  /**
   * A prefixed string returns its remainder. Otherwise the text runs from the decoded prefix's
   * length up to the last '/', and a string with no '/' gives "".
   */
  public static String getAssemblyPath(String s) throws RemoteException	{
    if (s.startsWith(decryptString("")))
      return s.substring(decryptString("").length());
    int p = s.lastIndexOf('/');
    if (p >= 0) {
      return s.substring(decryptString("").length(), p);
    }
    return "";
  }

  /**
   * Wraps each name in a new UnitySerializationHolder whose m_assemName is looked up with no
   * default assembly. A null array gives null, and the first name whose class cannot be found
   * aborts with RemoteException.
   */
  public static Type[] toTypes(String[] names) throws RemoteException	{
    if (names == null)
      return null;
    Type[] types = new Type[names.length];
    for (int i = 0; i < names.length; i++) {
      UnitySerializationHolder holder = new UnitySerializationHolder();
      holder.m_assemName = getTypeSignatureByName(names[i], null);
      holder.m_unityType = 4;
      holder.m_data = names[i];
      types[i] = holder;
    }
    return types;
  }

  public static String getTypeSignatureByName(String className, String defaultAssemblyName)
      throws RemoteException	{
    // Regular type
    if (!hasMarkerPrefix(className)) {
      try {
        StringBuffer sb = new StringBuffer();
        // Only the part before the first '[' is loaded, so "Foo[]" resolves the assembly of Foo.
        int arrayPosn = className.indexOf('[');
        if (arrayPosn >= 0) {
          className = className.substring(0, arrayPosn);
        }
        Class type = Class.forName(className);
        sb.append(getAssemblyName(type));

        String assembly = sb.toString();
        int commaPosn = assembly.indexOf(',');

        // An assembly name that contains a comma is kept as complete. Without one, a non-null
        // default replaces it entirely, while a null default appends a decoded suffix instead.
        if (commaPosn < 0) {
          if (defaultAssemblyName != null) {
            sb.delete(0, sb.length());
            sb.append(defaultAssemblyName);
          }
          else {
            sb.append(decryptString(""));
          }
        }

        return sb.toString();
      }
      catch (ClassNotFoundException ex) {
        throw new RemoteException(decryptString("") + className);
      }
    }
    else {
      // Marked names have a signature only under remoting versions 10 and 11; any other version
      // throws RemoteException.
      if (CommonConfig.getConfig().getRemotingVersion() == 10)
      	return decryptString("");
      	
      if (CommonConfig.getConfig().getRemotingVersion() == 11)
      	return decryptString("");
      	
      throw new RemoteException(decryptString(""));
    }
  }
  
  /**
   * Same rules as getTypeSignatureByName, but the Class is already loaded. For an array class, the
   * array Class itself is what getAssemblyName receives.
   */
  public static String getTypeSignature(Class type,
                                        String defaultAssemblyName)
      throws
      RemoteException	{
    // Regular type
    String className = type.getName();
    if (!hasMarkerPrefix(className)) {
      StringBuffer sb = new StringBuffer();
      int arrayPosn = className.indexOf('[');
      if (arrayPosn >= 0) {
        className = className.substring(0, arrayPosn);
      }
      sb.append(getAssemblyName(type));

      String assembly = sb.toString();
      int commaPosn = assembly.indexOf(',');

      if (commaPosn < 0) {
        if (defaultAssemblyName != null) {
          sb.delete(0, sb.length());
          sb.append(defaultAssemblyName);
        }
        else {
          sb.append(decryptString(""));
        }
      }

      return sb.toString();
    }
    else {
      if (CommonConfig.getConfig().getRemotingVersion() == 10)
      	return decryptString("");
      	
      if (CommonConfig.getConfig().getRemotingVersion() == 11)
      	return decryptString("");
      	
      throw new RemoteException(decryptString(""));
    }
  }

  /**
   * With a null default this delegates to getTypeNameByName. Otherwise the result is the mapped
   * name with array suffixes, a decoded separator, and the type signature. A cache hit by class
   * name returns the stored string unchanged, so defaultAssemblyName then has no effect.
   */
  public static String getQualifiedName(Class type, String defaultAssemblyName)
      throws RemoteException	{
    String className = type.getName();
    if (defaultAssemblyName == null)
      return getTypeNameByName(className);
    String qualifiedName = (String) typeNameCache.get(className);
    if (qualifiedName == null) {
      StringBuffer sb = new StringBuffer();
      sb.append(mapTypeName(className, false, true));
      sb.append(decryptString(""));
      sb.append(getTypeSignature(type, defaultAssemblyName));
      qualifiedName = sb.toString();
      typeNameCache.put(type, qualifiedName);
    }
    return qualifiedName;
  }

  /**
   * Cached by class name. The signature is always built with no default assembly, so an assembly
   * without a comma gets the decoded suffix.
   */
  public static String getTypeNameByName(String className) throws RemoteException	{
    String qualifiedName = (String) typeNameCache.get(className);
    if (qualifiedName == null) {
      StringBuffer sb = new StringBuffer();
      sb.append(mapTypeName(className, false, true));
      sb.append(decryptString(""));
      sb.append(getTypeSignatureByName(className, null));
      qualifiedName = sb.toString();
      typeNameCache.put(className, qualifiedName);
    }
    return qualifiedName;
  }

  /**
   * Accepts names that start with one of three decoded prefixes and rejects any other with
   * RemoteException. The second form returns the text between the prefix and the last '/'. If that
   * form has no '/', substring throws StringIndexOutOfBoundsException.
   */
  public static String getAssemblyPart(String name) throws RemoteException	{
    int endPosn = 0;
    if (name.startsWith(decryptString(""))) {
      return name.substring(decryptString("").length());
    }
    if (name.startsWith(decryptString(""))) {
      endPosn = name.lastIndexOf('/');
      return
          name.substring(decryptString("").length(), endPosn);
    }
    else if (!name.startsWith(decryptString(""))) {
      throw new RemoteException(decryptString("") + name);
    }
    return "";
  }

  /**
   * Returns the text after the last '/', so "a/b/c" gives "c"; without a slash the result is "".
   */
  public static String getNamespacePart(String name) {
    int p = name.lastIndexOf('/');
    if (p >= 0)
      return name.substring(p + 1);
    return "";
  }

  public static boolean isPrimitiveType(Class type) {
    // Null-tolerant, unlike most methods here: a null type gives false.
    return type != null && type.isPrimitive();
  }

  /**
   * Keeps the text after the last dot, so "java.lang.String" gives "String". An inner class name
   * keeps its '$' part.
   */
  public static String getSimpleName(String s) {
    int dotPosn = s.lastIndexOf('.');
    if (dotPosn >= 0)
      s = s.substring(dotPosn + 1);
    return s;
  }

  /**
   * Return true if the object should be transferred by value, false
   * if by reference.
   */
  public static boolean shouldPassByValue(Object obj) {
    // A null obj throws NullPointerException.
    return shouldPassByValue(obj.getClass());
  }

  /** Return true if instances of the type are transferred by value. */
  public static boolean shouldPassByValue(Class type) {
    // Checks in order: a server config entry for the class name, then the cache, then a computed
    // rule. The config branch runs on every call and overwrites the cache, so config always wins
    // over earlier results.
    String clname = type.getName();

    CommonConfig config = CommonConfig.getConfig();
    ServerConfigMap scm;
    ServerConfig sc;

    if (config != null && (scm = config.getServerConfigMap()) != null && (sc = scm.getServerConfig(clname)) != null) {
      boolean result = !sc.getPassByReference();
      serializableCache.put(clname,new Boolean(result));
      return result;
    }
    
    Boolean val = (Boolean) serializableCache.get(clname);
    if (val != null)
      return val.booleanValue();

    // The class must be Serializable and pass the name tests, and must not extend
    // AbstractCollection or AbstractMap or implement Enumeration. For example, HashMap is
    // Serializable but extends AbstractMap, so it is passed by reference whatever its name tests
    // give.
    boolean result = Serializable.class.isAssignableFrom(type) &&
    	!clname.startsWith("") && !clname.endsWith(decryptString("")) &&
    	!clname.endsWith(decryptString("")) && !AbstractCollection.class.isAssignableFrom(type)&&
    	!AbstractMap.class.isAssignableFrom(type) && !Enumeration.class.isAssignableFrom(type);
    
    // RMI stubs are excluded even when Serializable, so remote references stay by reference.
    result = result && !java.rmi.server.RemoteStub.class.isAssignableFrom(type);
    
    serializableCache.put(clname,new Boolean(result));
    return result;
  }

  /**
   *  Return true if the object's class name is in the custom format table
   */
  public static boolean isCustomFormatted(Object obj) {
    // Matches the exact runtime class name only, so a subclass of a listed class is not custom
    // formatted. A null obj throws NullPointerException.
    return remotableNames.containsKey(obj.getClass().getName());
  }
  
  /**
   *  Return true if the class name is in the custom format table
   */
  public static boolean isCustomFormattedClass(Class clazz) {
    return remotableNames.containsKey(clazz.getName());
  }  

  /**
   * Low nibbles 10 and 11 are the two values getModifiers computes, so any computed value yields
   * false. Otherwise the result is true only when bits 0x100 to 0x800 are clear. Among values from
   * getModifiers, only the seeded entries return true.
   */
  public static boolean hasAccessFlag(int modifiers) {
    if ((modifiers & 0xf) == 11) {
      return false;
    }

    if ((modifiers & 0xf) == 10) {
      return false;
    }

    int bits = modifiers & 0xF00;

    return bits == 0;
  }

  /**
   * Counts nested array levels of the runtime class: an int[][] gives 2, a non-array gives 0, and
   * a null o throws NullPointerException.
   */
  public static int getArrayDimensions(Object o) {
    int dim = 0;
    Class type = o.getClass();

    while (type.isArray()) {
      type = type.getComponentType();
      dim++;
    }
    return dim;
  }

  /**
   * Returns each dimension's length, outermost first. Any input that is null, a non-array or an
   * empty outer array gives an empty result.
   */
  public static Integer[] getArrayDimensionSizes(Object o) throws RemoteException	{
    Vector dimensions = new Vector();
    collectArrayDimensions(o, dimensions);
    return (Integer[]) dimensions.toArray(new Integer[0]);
  }

  @SuppressWarnings("unchecked")
  public static void collectArrayDimensions(Object o, Vector dimensions) {
    if (o == null)
      return;

    if (!o.getClass().isArray())
      return;

    // A zero-length level stops the walk before its length is recorded, so new int[0][5] gives an
    // empty result.
    if (java.lang.reflect.Array.getLength(o) == 0)
      return;

    dimensions.addElement(new Integer(java.lang.reflect.Array.getLength(o)));

    // Descends through element 0 only, so a jagged array reports its first row's sizes. A null
    // first element ends the list.
    Object element = java.lang.reflect.Array.get(o, 0);
    collectArrayDimensions(element, dimensions);
  }

  /**
   * Runs getArrayDimensionSizes on a 2 by 4 int array, which yields [2, 4]. Printing
   * result.toString() shows the array's identity string, not those numbers.
   */
  public static void main(String[] args) throws Exception {
    Object o = new int[][] {
        {
        1, 2, 3, 4},
        {1, 2, 3, 4}
    };
    Integer[] result = TypeFormatter.getArrayDimensionSizes(o);

    String s = getMemberName(decryptString(""));
    s = decryptString("") + s;
    System.out.println(result.toString());
  }

  /**
   * Here the assembly argument carries the type name and any bracket suffix, while name selects
   * how the package part is found. The cache key is the plain concatenation assembly + name.
   */
  public static Class resolveClassName(String assembly, String name) throws
      RemoteException	{
    Class clss = (Class) classesByName.get(assembly + name);
    if (clss == null) {
      String rest = null;
      String type = assembly;
      // For assembly "Foo[]", type becomes "Foo" and rest becomes "[]", and the cache is probed
      // with "Foo" + name.
      int i = type.indexOf('[');
      if (i >= 0) {
        rest = type.substring(i);
        type = type.substring(0, i);
        clss = (Class) classesByName.get(type + name);
      }

      if (clss == null) {
        if (name.startsWith(decryptString(""))) {
          String prefix = name.substring(decryptString("").length());
          try {
          	String s = type;
          	
          	// One decoded type name short-circuits to the root object class without calling
          	// Class.forName.
          	if (s.equals(decryptString(""))) {
          		clss = (objectClass != null ? objectClass : (objectClass = loadClass(decryptString(""))));
          	}
          	else {
          		s = decryptString("") + prefix + "" + type;
          		clss = Class.forName(s);
          	}
          }
          catch (ClassNotFoundException ex) {
            throw new RemoteException(ex.toString());
          }
        }
        else if (name.startsWith(decryptString(""))) {
          // Only the path segment before the first '/' is joined with the type to build the class
          // name.
          String path = name.substring(decryptString("").length());
          int slash = path.indexOf('/');
          if (slash >= 0) {
            path = path.substring(0, slash);
          }

          try {
            clss = Class.forName(path + "" + type);
          }
          catch (ClassNotFoundException ex) {
            throw new RemoteException(ex.toString());
          }

        }
        else if (name.equals("")) {
          try {
            clss = Class.forName(type);
          }
          catch (ClassNotFoundException ex) {
            try {
              clss = Class.forName(decryptString("") + type);
            }
            catch (ClassNotFoundException ex2) {
              throw new RemoteException(ex2.toString());
            }
          }
        }
        else {
        throw new RemoteException(decryptString("") + name + "" +
                                  type);
        }
      }

      if (rest != null) {
        clss = resolveArrayType(clss, rest);
      }
      // Stored under the original assembly + name, suffix included, so a repeat call returns at
      // the first lookup.
      classesByName.put(assembly + name, clss);
    }

    return clss;
  }

  /**
   * Builds a JVM array class name from the element class: primitives take their base from
   * primitiveNames, and other classes are wrapped with literals around getName(). Then one
   * dimension marker is prepended per level.
   */
  private static Class resolveArrayType(Class clss, String rest) throws
      RemoteException	{
    String arrayName = clss.isPrimitive() ?
                       (String)primitiveNames.get(clss.getName()) : "" +
        clss.getName() + "";
    // A comma suffix counts commas plus one, so "[,]" gives rank 2. Otherwise each '[' adds one
    // level, so "[][]" gives rank 2 as well.
    int i = rest.indexOf(',');
    if (i >= 0) {
      for (; i >= 0;) {
        arrayName = "" +
            arrayName;
        rest = rest.substring(i + 1);
        i = rest.indexOf(',');
      }
      arrayName = "" +
          arrayName;
    }
    else {
      i = rest.indexOf('[');
      for (; i >= 0;) {
        arrayName = "" +
            arrayName;
        rest = rest.substring(i + 1);
        i = rest.indexOf('[');
      }
    }

    try {
      // Class.forName accepts array descriptors; if the built name does not resolve, the failure
      // becomes RemoteException.
      return Class.forName(arrayName);
    }
    catch (ClassNotFoundException ex) {
      throw new RemoteException(ex.toString());
    }
  }

  /**
   * Searches only the public constructors. A null parmTypes returns the first no-arg constructor.
   * Otherwise the first constructor with the same count and isAssignable at every position wins;
   * getConstructors has no fixed order, so with several matches the winner is not fixed. No match
   * gives null, and a missing class propagates ClassNotFoundException.
   */
  public static Constructor findConstructor(String s, Class[] parmTypes)
      throws ClassNotFoundException {
    Class c = Class.forName(s);
    Constructor[] cons = c.getConstructors();

    Constructor result = null;
    if (cons != null) {
      for (int i = 0; i < cons.length; i++) {
        Class[] consparms = cons[i].getParameterTypes();
        //Try to find empty parameters
        if (consparms.length == 0 && parmTypes == null) {
        	if (parmTypes == null) {
        		return cons[i];
        	}
        	continue;
        }        

        //Make sure all parmTypes are not null
        if (consparms == null || parmTypes == null)
        	continue;        

		// An empty non-null parmTypes reaches this check and matches a no-arg constructor by
		// length.
		if (consparms.length != parmTypes.length)
			continue;        	

        boolean found = true;
        for (int j = 0; j < consparms.length; j++) {
        	if (!isAssignable(consparms[j], parmTypes[j])) {
        		found = false;
        		break;
        	}
        }
        if (found) return cons[i];
      }
    }
    return result;
  }


  /**
   * This is not Java assignability: subclasses do not match. Besides exact equality, only
   * symmetric pairs count. hashtableClass pairs with valueTypeClass, HashMap, TreeMap and
   * Properties; remoteObjectClass pairs with remoteInterfaceClass, listClass and LinkedList. Each
   * class is loaded on first comparison.
   */
  public static boolean isAssignable(Class type1, Class type2) {
    if (type1.equals(type2))
      return true;
    if (type1.equals((hashtableClass != null ? hashtableClass : (hashtableClass = loadClass(decryptString(""))))))
      return type2.equals((valueTypeClass != null ? valueTypeClass : (valueTypeClass = loadClass(decryptString(""))))) ||
          type2.equals((hashMapClass != null ? hashMapClass : (hashMapClass = loadClass(decryptString(""))))) ||
          type2.equals((treeMapClass != null ? treeMapClass : (treeMapClass = loadClass(decryptString(""))))) ||
          type2.equals((propertiesClass != null ? propertiesClass : (propertiesClass = loadClass(decryptString("")))));
    if (type2.equals((hashtableClass != null ? hashtableClass : (hashtableClass = loadClass(decryptString(""))))))
      return type1.equals((valueTypeClass != null ? valueTypeClass : (valueTypeClass = loadClass(decryptString(""))))) ||
          type1.equals((hashMapClass != null ? hashMapClass : (hashMapClass = loadClass(decryptString(""))))) ||
          type1.equals((treeMapClass != null ? treeMapClass : (treeMapClass = loadClass(decryptString(""))))) ||
          type1.equals((propertiesClass != null ? propertiesClass : (propertiesClass = loadClass(decryptString("")))));
    if (type1.equals((remoteObjectClass != null ? remoteObjectClass : (remoteObjectClass = loadClass(decryptString(""))))))
      return type2.equals((remoteInterfaceClass != null ? remoteInterfaceClass : (remoteInterfaceClass = loadClass(decryptString(""))))) ||
          type2.equals((listClass != null ? listClass : (listClass = loadClass(decryptString(""))))) ||
          type2.equals((linkedListClass != null ? linkedListClass : (linkedListClass = loadClass(decryptString("")))));
    if (type2.equals((remoteObjectClass != null ? remoteObjectClass : (remoteObjectClass = loadClass(decryptString(""))))))
      return type1.equals((remoteInterfaceClass != null ? remoteInterfaceClass : (remoteInterfaceClass = loadClass(decryptString(""))))) ||
          type1.equals((listClass != null ? listClass : (listClass = loadClass(decryptString(""))))) ||
          type1.equals((linkedListClass != null ? linkedListClass : (linkedListClass = loadClass(decryptString("")))));
    return false;
  }

  public static void checkSameLength(Class[] c1, Class[] c2) {
    if (c1 == null || c2 == null) return;
    if (c1.length != c2.length) return;
    for (int i = 0; i < c1.length; i++) {
    	;
    }
  }
  
  /**
   * Return a loaded class, rethrowing a missing class as NoClassDefFoundError
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  // Decodes an obfuscated string literal with a five-character XOR key
  private static String decryptString(String s) {
  	// Position i uses key slot i % 5, so characters 0, 5, 10 and so on share one key character.
  	// The output always has the input's length, and because XOR is its own inverse, running the
  	// routine twice restores the input.
  	char[] temp = s.toCharArray();
  	int size = temp.length;
  	
  	int i = 0;
  	while (i < size) {
  		int t;
  		switch (i % 5) {
  			case 0 :
  				t = '#';
  				break;
  				
  			case 1 :
  				t = 'P';
  				break;
  				
  			case 2 :
  				t = '\u001c';
  				break;
  				
  			case 3 :
  				t = 'T';
  				break;
  				
  			default :
  				t = ']';
  		}
  		temp[i] = (char) (temp[i] ^ (char) t);
  		i++;
  	}
  		
  	return new String(temp);
  }
}
