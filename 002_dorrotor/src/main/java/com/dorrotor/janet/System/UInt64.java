/*
 * Registers the class in TypeRegistry during class initialization, under a key produced by
 * decodeString. The Class object comes from classForName with a decoded name while Object.state is
 * zero, and from ownClass otherwise.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class UInt64 extends ValueType implements Serializable, IComparable, IFormattable, IConvertible
{
	public UInt64 m_value;
	static Class ownClass;

	// registers this class with the type registry
	static {
		String key = decodeString("");
		Class registeredClass = ownClass;
		// Object is initialized by this read, so its own registration is done before this class
		// registers.
		if (Object.state == 0) {
			if (registeredClass == null) {
				registeredClass = classForName(decodeString(""));
				ownClass = registeredClass;
			} else {
				registeredClass = ownClass;
			}
		}
		TypeRegistry.register(key, registeredClass, new String[][] {}, false);
	}

	/**
	 * A lookup failure surfaces as NoClassDefFoundError and leaves this class uninitialized.
	 */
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
			// Decoding is length-preserving, and running it twice restores the original string.
			chars[i]=(char) (chars[i]^(((i%5)==0)?88:(((i%5)==1)?10:(((i%5)==2)?92:(((i%5)==3)?58:73)))));
			i++;
		}
		return new String(chars);
	}
}
