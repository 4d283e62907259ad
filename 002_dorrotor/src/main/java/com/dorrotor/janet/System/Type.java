/*
 * Registers this reflection type in TypeRegistry from its static initializer. The decoded key is
 * paired with a Class found by its decoded name. When Object.state is non-zero, whatever ownClass
 * holds is paired instead. The class name lookup runs through classForName, and decodeString
 * supplies both strings.
 */
package com.dorrotor.janet.System;

import com.dorrotor.janet.System.Reflection.ICustomAttributeProvider;
import com.dorrotor.janet.System.Reflection.IReflect;
import com.dorrotor.janet.System.Reflection.MemberInfo;
import com.dorrotor.janet.serialization.TypeRegistry;

import java.io.Serializable;

public class Type extends MemberInfo
													implements Serializable, ICustomAttributeProvider
													,IReflect
												   {
	static Class ownClass;

	// registers this class with the type registry
	static {
		String key = decodeString("");
		Class registeredClass = ownClass;
		// Referring to Object.state runs Object's initializer, including its registration, before
		// this one continues.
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
	 * Class.forName here also initializes the named class, so a name that reaches this class's own
	 * initializer finds it already in progress.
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
			// Characters keep their position, and each is combined only with the key value for its
			// index modulo five.
			chars[i]=(char) (chars[i]^(((i%5)==0)?68:(((i%5)==1)?82:(((i%5)==2)?76:(((i%5)==3)?30:73)))));
			i++;
		}
		return new String(chars);
	}
}
