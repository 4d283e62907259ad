/*
 * Registers an Exception subclass with TypeRegistry from its static initializer. Because it
 * extends Exception, it is a checked exception for callers. Its key and class name are decoded by
 * decodeString20 before registration, and classForName resolves the name.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class SystemException extends Exception implements Serializable, ISerializable
{
	static Class ownClass;

	// registers this class with the type registry
	static {
		String key = decodeString20("");
		Class registeredClass = ownClass;
		// When the state is non-zero, the registry receives ownClass unchanged instead of a
		// freshly resolved class.
		if (Object.state == 0) {
			if (registeredClass == null) {
				registeredClass = classForName(decodeString20(""));
				ownClass = registeredClass;
			} else {
				registeredClass = ownClass;
			}
		}
		TypeRegistry.register(key, registeredClass, new String[][] {}, false);
	}
	
	/**
	 * The lookup failure becomes an Error, so it can leave a static initializer. The class is then
	 * unusable.
	 */
	static Class classForName(final String classname) {
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// XORs every character with a repeating five-value key
	private static String decodeString20(String s) {
		char chars[]=s.toCharArray();
		int i=0;
		while (i<chars.length) {
			// The key cycles every five characters, so characters 0, 5, 10 share one key value.
			chars[i]=(char) (chars[i]^(((i%5)==0)?121:(((i%5)==1)?51:(((i%5)==2)?2:(((i%5)==3)?18:108)))));
			i++;
		}
		return new String(chars);
	}
}
