/*
 * Builds a per-class table from field names to FieldDescriptor records (reflective field, integer
 * type code, array flag) so that values can later be written into objects by name, either parsed
 * from strings or assigned directly. One constructor takes explicit pairs of external name and
 * public field name. The other walks a class and its superclasses, collecting instance fields and
 * using the runtime class of each current value when an instance is given. computeTypeCode turns a
 * class into the code that parseAndSet switches on. Object-typed element classes the formatter
 * does not recognise are collected in unmappedTypes, and helper classes are loaded lazily into
 * static caches shared by every instance.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.logging.TraceLogger;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FieldMapper {

	/**
	 * Keys are the external names from the mapping constructor, or Java field names from the
	 * reflective one. All the name-based lookups below read this map.
	 */
	HashMap fieldMap = new HashMap();

	/**
	 * Gets one entry per qualifying descriptor created, with no duplicate check, so the same class
	 * name can appear more than once.
	 */
	Vector unmappedTypes = new Vector();

	/**
	 * Holds the discovery order; getDescriptors reads it backwards.
	 */
	String[] fieldNames;

	/**
	 * Filled on the first getDescriptors call and never rebuilt, so later changes to fieldMap are
	 * not reflected.
	 */
	FieldDescriptor[] descriptors;

	Class type;

	public int mode = 0;

	public boolean strict = false;

	public boolean includePrivate = false;

	public boolean hasSpecialField = false;
	
	String className;

	/**
	 * Only the reflective constructor fills this, and only for private fields found above the
	 * starting class.
	 */
	private Hashtable aliases = new Hashtable();
    
    /**
     * These Class caches start null and are filled by loadClass on first use; being static, one
     * load serves every instance.
     */
    static Class skippedBaseClass;
    
    static Class skippedRootClass;
    
    static Class intBoxClass;
    
    static Class stringCodeClass;
    
    static Class unparsedCodeClass;
    
    static Class floatCodeClass;
    
    static Class byteBoxClass;
    
    static Class doubleBoxClass;
    
    static Class charBoxClass;
    
    static Class floatBoxClass;
    
    static Class booleanBoxClass;
    
    static Class shortBoxClass;
    
    static Class longBoxClass;
    
    static Class ignoredObjectClass;

	/**
	 * Each mappings row gives the external name at index 0 and a public field name at index 1;
	 * getField also finds inherited public fields.
	 */
	public FieldMapper(Class type,
			String[][] mappings,
			boolean includePrivate, String className) throws RemoteException
	{
		this.type = type;
		this.includePrivate = includePrivate;
		this.className = className;

		fieldNames = new String[mappings.length];
		for (int i = 0; i < mappings.length; i++)
		{
			try
			{
				// The name is recorded before the lookup, so a missing field still occupies a slot
				// in fieldNames with no map entry, and getDescriptors returns null at that
				// position.
				fieldNames[i] = mappings[i][0];
				Field f = type.getField(mappings[i][1]);
				// A null instance makes createDescriptor use the field's declared type.
				fieldMap.put(mappings[i][0], createDescriptor(null, f,
						mappings[i][0]));
			}

			catch (NoSuchFieldException e)
			{
				if (TraceLogger.isEnabled(1, 17895697L))
					TraceLogger.log(
							1,
							17895697L,
							decryptString("") + mappings[i][0] + decryptString("")
									+ type.getName() + decryptString(""));
			}
		}
        // The static counter is bumped once per constructed mapper whenever the saved count is
        // non-zero.
        if (SettingsNode.savedCount != 0)
            TypeRegistry.mode++;
	}

	/**
	 * For a field name declared at several levels, the superclass is scanned later, so its
	 * descriptor replaces the subclass's in fieldMap while the name is listed twice in fieldNames.
	 */
	public FieldMapper(Object obj, Class type, boolean includePrivate, String className)
			throws RemoteException
	{
		this.type = type;
		this.includePrivate = includePrivate;
		this.className = className;

		Vector fields = new Vector();
		
		// False only while the starting class is scanned; from the first superclass on, private
		// fields get an alias.
		boolean isPrivateField = false;
		
		String enclosingClass = null;

		do
		{
			Field[] fs = type.getDeclaredFields();

			for (int i = 0; i < fs.length; i++)
			{
				// Skip fields declared by the two base classes, two reserved field names and static fields.
				if (!fs[i].getDeclaringClass().equals(
						skippedBaseClass = (skippedBaseClass == null) ? loadClass(decryptString("")) : skippedBaseClass)
                        && !(fs[i].getDeclaringClass().equals(
						skippedRootClass = (skippedRootClass == null) ? (loadClass(decryptString(""))) : (skippedRootClass)))
						&& !fs[i].getName().equals(decryptString(""))
			 			&& !fs[i].getName().equals(decryptString(""))
						&& !Modifier.isStatic(fs[i].getModifiers()))
				{

					String fieldName = fs[i].getName();
					
					boolean fieldPrivate = Modifier.isPrivate(fs[i].getModifiers());
					
					// Private fields of a superclass are aliased by that class's simple name.
					if (fieldPrivate && isPrivateField) {
						// The alias joins the last dot-separated part of the superclass name with
						// the field name. It is keyed by the bare field name, so a higher class
						// with a private field of the same name overwrites it.
						String alias = stripPackage(enclosingClass + "" + fieldName);
						this.aliases.put(fieldName, alias);
					}

					fields.add(fieldName);
					fieldMap.put(fieldName, createDescriptor(obj, fs[i],
							fieldName));
				}
			}
			
			// The name is taken after moving up, so it belongs to the level the next pass scans.
			type = type.getSuperclass();
			isPrivateField = true;
			enclosingClass = type.getName();
					
		} while (!type.toString().equals(
				decryptString("")) && 
				!type.toString().equals(decryptString("")) && 
				!type.toString().equals(decryptString("")));
		
		// Order is subclass fields first, then each superclass in turn.
		fieldNames = (String[]) fields.toArray(new String[] {});
	}
	
	/**
	 * For example, "a.b.C" has its last dot at index 3, giving "C"; text without a dot comes back
	 * unchanged.
	 */
	private String stripPackage(String className) {
	
		int index = className.lastIndexOf('.');
		if(index < 0) {
			return className;
		}
		
		return className.substring(index + 1, className.length());
	}
	
	public FieldDescriptor getDescriptor(String name)
	{
		return (FieldDescriptor) fieldMap.get(name);
	}

	public void setFieldByName(Object obj, String fieldName, String value)
			throws IllegalAccessException, NoSuchFieldException
	{

		// An unknown name yields null here, and the NullPointerException on fd.field becomes a
		// NoSuchFieldException.
		FieldDescriptor fd = (FieldDescriptor) fieldMap.get(fieldName);

		try
		{
			parseAndSet(obj, fd.field, fd.typeCode, value);
		}
		catch (NullPointerException e)
		{
			throw new NoSuchFieldException(decryptString("") + fieldName
					+ decryptString("") + obj.getClass().getName() + decryptString(""));
		}

	}
	
	public int getTypeCode(String fieldName) {
		// An unknown name throws NullPointerException, since the map lookup returns null.
		return ((FieldDescriptor)fieldMap.get(fieldName)).typeCode;
	}
	
	public void setFieldValue(Object obj, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException
	{
		// Final fields are skipped without error, the same as in parseAndSet.
		FieldDescriptor fd = (FieldDescriptor)fieldMap.get(fieldName);
		
		try {
			fd.field.setAccessible(true);
			if(!Modifier.isFinal(fd.field.getModifiers()))
				fd.field.set(obj, value);
		} catch (NullPointerException e) {
			throw new NoSuchFieldException(decryptString("") + fieldName
					+ decryptString("") + obj.getClass().getName() + decryptString(""));
		}
	}

	/**
	 * Array codes carry the 0x200 flag, so they reach the default branch. For example, an int
	 * array has code 3 | 0x200 = 515 and throws here, as does code 13.
	 */
	private void parseAndSet(Object obj, Field f, int tc, String value)
			throws IllegalAccessException, NoSuchFieldException
	{
		try {
			f.setAccessible(true);
		
			//if the field is final then do nothing. Final fields are not supported.
			if(Modifier.isFinal(f.getModifiers()))
				return;
	
			switch (tc)
			{
			case 3:
				f.setInt(obj, Integer.parseInt(value));
				break;
			case 7:
				// Any text other than "true", ignoring case, sets false.
				f.setBoolean(obj, Boolean.valueOf(value).booleanValue());
				break;
			case 6:
				f.setDouble(obj, Double.parseDouble(value));
				break;
			case 5:
				f.setFloat(obj, Float.parseFloat(value));
				break;
			case 8:
				// Only the first character is stored, and an empty value throws
				// StringIndexOutOfBoundsException.
				f.setChar(obj, value.charAt(0));
				break;
			case 4:
				f.setLong(obj, Long.parseLong(value));
				break;
			case 2:
				f.setShort(obj, Short.parseShort(value));
				break;
			case 1:
				f.setByte(obj, Byte.parseByte(value));
				break;
			case 9:
				f.set(obj, value);
				break;
			case 11:
				// The raw string is assigned as is, so Field.set throws IllegalArgumentException
				// when the field's type cannot hold a String.
				f.set(obj, value);
				break;
			default:
				throw new RuntimeException(
						decryptString("") + tc);
			}
		} catch (NullPointerException e) {
			throw new NoSuchFieldException(decryptString("") + f + decryptString("")
					+ obj.getClass().getName() + decryptString(""));
		}
	}

	public FieldDescriptor[] getDescriptors()
	{

		// Built once, in reverse field order.
		if (descriptors == null)
		{
			// For example, fieldNames [a, b, c] produce descriptors for c, b, a.
			descriptors = new FieldDescriptor[fieldNames.length];

			for (int i = 0; i < descriptors.length; i++)
			{
				descriptors[i] = (FieldDescriptor) fieldMap
						.get(fieldNames[fieldNames.length - i - 1]);
			}
		}

		return descriptors;
	}

	public String getAlias(String s)
	{
		// Names without an alias map to themselves.
		String st = (String) aliases.get(s);
		if(st == null)
			st = s; 
		return st;
	}

	/*
	 * Computes the type code of a class; arrays are classified by their
	 * innermost element type and, when array is set, get the array flag.
	 */
	public static int computeTypeCode(Class something, boolean array)
	{

		int tc;

        // This strips every array dimension, so the 0x200 flag depends only on the array argument;
        // for example, a two-dimensional int array passed with true gives 515.
        while (something.isArray())
        {
            something = something.getComponentType();
        }

		// The tests run in order and the first match wins; floatCodeClass and floatBoxClass both
		// map to 5, and anything unmatched gets 11.
		if (something == int.class
				|| something == (intBoxClass == null ? (intBoxClass = loadClass(decryptString(""))) : intBoxClass))
			tc = 3;
		else if (something == (stringCodeClass == null ? (stringCodeClass = loadClass(decryptString(""))) : stringCodeClass))
			tc = 9;
		else if (something == (unparsedCodeClass == null ? (unparsedCodeClass = loadClass(decryptString(""))) : unparsedCodeClass))
			tc = 13;
		else if (something == (floatCodeClass == null ? (floatCodeClass = loadClass(decryptString(""))) : floatCodeClass))
			tc = 5;
		else if (something == (byteBoxClass == null ? (byteBoxClass = loadClass(decryptString(""))) : byteBoxClass)
				|| something == byte.class)
			tc = 1;
		else if (something == (doubleBoxClass == null ? (doubleBoxClass = loadClass(decryptString(""))) : doubleBoxClass)
				|| something == double.class)
			tc = 6;
		else if (something == (charBoxClass == null ? (charBoxClass = loadClass(decryptString(""))) : charBoxClass)
				|| something == char.class)
			tc = 8;
		else if (something == (floatBoxClass == null ? (floatBoxClass = loadClass(decryptString(""))) : floatBoxClass)
				|| something == float.class)
			tc = 5;
		else if (something == (booleanBoxClass == null ? (booleanBoxClass = loadClass(decryptString(""))) : booleanBoxClass)
				|| something == boolean.class)
			tc = 7;
		else if (something == short.class
				|| something == (shortBoxClass == null ? (shortBoxClass = loadClass(decryptString(""))) : shortBoxClass))
			tc = 2;
		else if (something == long.class
				|| something == (longBoxClass == null ? (longBoxClass = loadClass(decryptString(""))) : longBoxClass))
			tc = 4;
		else
			tc = 11;

		if (array)
			tc |= 0x200;

		return tc;

	}

	FieldDescriptor createDescriptor(Object obj, Field f, String fieldName)
			throws RemoteException
	{
		
		//set this field to be available
		f.setAccessible(true);
		Class type = f.getType();

		// This test uses the declared type, even when the value's runtime class is used below.
		if (f.getType().getName().equals(decryptString("")))
			hasSpecialField = true;
		
		Object reflf;
		
		try 
		{
			// without an instance the declared type is used
			if (obj != null)
			{
				// A field declared with a general type but holding a subclass instance is
				// classified by that subclass. Access or argument failures are rethrown as
				// RemoteException carrying the field's name and type.
				reflf = f.get(obj);
				if(reflf!=null)
					type = reflf.getClass();
			}
		} 
		catch (IllegalArgumentException e) 
		{
			throw new RemoteException(decryptString("") + f.getName()
					+ decryptString("") + f.getType().getName());
		} 
		catch (IllegalAccessException e) {
			throw new RemoteException(decryptString("") + f.getName() +
					decryptString("") + f.getType().getName());
		}

		int tc;
		// The array flag also follows the runtime class when a non-null value was read.
		boolean array = type.isArray();

		if (array)
			tc = computeTypeCode(type.getComponentType(), true);
		else
			tc = computeTypeCode(type, false);

		// The innermost element class is the one checked and recorded in unmappedTypes.
		while (type.isArray())
		{
			type = type.getComponentType();
		}

		// object element types that are neither the ignored class nor known to the formatter are recorded
		if (tc == 11)
		{
			// The ignored class is excluded, and TypeFormatter.hasMarkerPrefix decides which of
			// the remaining names need no record.
			if (!type.equals(ignoredObjectClass==null?(ignoredObjectClass=loadClass(decryptString(""))):ignoredObjectClass))
			{
				if (!TypeFormatter.hasMarkerPrefix(type.getName()))
				{
					unmappedTypes.add(type.getName());
				}
			}
		}
		return new FieldDescriptor(f, fieldName, tc, array);
	}

	public Class getType()
	{
		return type;
	}

	public String getClassName()
	{
		return className;
	}

	public String[] getUnmappedTypes()
	{
		// Returns a new array on each call, so callers cannot change the list through it.
		return (String[]) unmappedTypes.toArray(new String[] {});
	}

	/**
	 * Repeats the constructor's hierarchy walk and filter, logging a header and then each field's
	 * name with its computed type code. Unlike createDescriptor, access failures are printed and
	 * the declared type is used instead.
	 */
	private static void logFields(Object obj, boolean incoming)
	{

			StringBuffer sb = new StringBuffer();

			sb.append(decryptString(""));
			
			sb.append(incoming ? decryptString("") : decryptString(""));
			
			Class type = obj.getClass();
			
			sb.append(decryptString("") + type.getName() + decryptString(""));
			
			// This logs without a TraceLogger.isEnabled check, unlike the mapping constructor.
			TraceLogger.log(3, 268435456L, sb.toString());
			
		do
		{
			Field[] fs = type.getDeclaredFields();

			for (int i = 0; i < fs.length; i++)
			{
				// Skip fields declared by the two base classes, two reserved field names and static fields.
				if (!fs[i].getDeclaringClass().equals(
						skippedBaseClass = (skippedBaseClass == null) ? loadClass(decryptString("")) : skippedBaseClass)
                        && !(fs[i].getDeclaringClass().equals(
						skippedRootClass = (skippedRootClass == null) ? (loadClass(decryptString(""))) : (skippedRootClass)))
						&& !fs[i].getName().equals(decryptString(""))
			 			&& !fs[i].getName().equals(decryptString(""))
						&& !Modifier.isStatic(fs[i].getModifiers()))
				{
					
					Class fType = fs[i].getType();
					try
					{
						fs[i].setAccessible(true);
						Object reflf = fs[i].get(obj);
						if (reflf != null)
							fType = reflf.getClass();
					}
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					}
					
					boolean array = fType.isArray();
					int type1=0;
					if (array)
						type1 = computeTypeCode(fType.getComponentType(), true);
					else
						type1 = computeTypeCode(fType, false);

					TraceLogger.log(3, 
							268435456L
							, decryptString("")
							+ fs[i].getName()
							+ decryptString("")
							+ type1);
				}
			}
			type = type.getSuperclass();
					
		} while (!type.toString().equals(
					decryptString("")) && 
					!type.toString().equals(decryptString("")) && 
					!type.toString().equals(decryptString("")));		
	}
	
	/**
	 * The calling object is logged first with the flag false, then the source object with the flag
	 * true.
	 */
	public static void logObjects(Object callingObject, Object objectToCopyFrom) {
		
		logFields(callingObject, false);
		logFields(objectToCopyFrom, true);
	
	}
    
    static Class loadClass(String className){
        try{return Class.forName(className);}
        catch(ClassNotFoundException cnfe){
            // Turning the checked exception into an Error lets the lazy-cache expressions call
            // this inline without a throws clause.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
    
    // XORs each character with a repeating five-value key
    private static String decryptString(String s){
        char[]charArray = s.toCharArray();
        int charArrayLength = charArray.length;
        boolean useInitialChar = charArrayLength == 1;

        int index = 0;
        while(useInitialChar
        ||index < charArrayLength){
            char c = charArray[index];

            int differentiator;
            // The key value depends on position modulo 5, so positions 0, 5, 10 share a value.
            // Since XOR undoes itself, applying this twice returns the input.
            switch(index % 5){
                case 0:
                    differentiator = 116; break;
                case 1:
                    differentiator = 59; break;
                case 2:
                    differentiator = 13; break;
                case 3:
                    differentiator = 93; break;
                default:
                    differentiator = 96;
            }
            charArray[index] = (char) (c ^ differentiator);

            index++;
            useInitialChar = false;
        }
        return new String(charArray);
    }
}
