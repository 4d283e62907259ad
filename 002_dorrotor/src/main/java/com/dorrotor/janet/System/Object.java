/*
 * Registers itself in TypeRegistry as soon as it is initialized and owns the shared static state
 * that the other classes consult. That happens whenever they first read it, so this registration
 * precedes theirs.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Object implements Serializable
{
	static Class ownClass;
	/**
	 * Zero makes the static initializers resolve classes by name and lets TimeSpan choose its text
	 * format. TimeSpan.deserialize may raise it.
	 */
	public static int state=0;

	// registers this class with the type registry
	static {
		String key = decodeString("");
		Class registeredClass = ownClass;
		if (state == 0) {
			if (registeredClass == null) {
				registeredClass = classForName(decodeString(""));
				ownClass = registeredClass;
			} else {
				registeredClass = ownClass;
			}
		}
		// The empty two-dimensional array passes no further entries with the registration.
		TypeRegistry.register(key, registeredClass, new String[0][], false);
	}
	
	static Class classForName(final String classname) {
		try {
			return Class.forName(classname);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		
	}

	// XORs every character with a repeating five-value key
	private static String decodeString(String s) {
		char chars[]=s.toCharArray();
		int i=0;
		while (i<chars.length) {
			chars[i]=(char) (chars[i]^(((i%5)==0)?100:(((i%5)==1)?72:(((i%5)==2)?19:(((i%5)==3)?60:60)))));
			i++;
		}
		return new String(chars);
	}
}
