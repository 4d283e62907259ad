/*
 * Caches one RemoteInvoker per class name, loading the class on first request. If the plain name
 * cannot be loaded, load retries with a prefix prepended. Entries are never removed, and each
 * shares the same static table.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;

import java.util.Hashtable;


public class TypeCache {
	static Hashtable classCache = new Hashtable();

	public static final String PREFIX = "";

	/**
	 * On a hit the cached invoker is returned. On a miss with mode 0, a directly loaded class is
	 * cached under type.getName(), while a prefixed fallback is cached under the name as given. If
	 * both lookups fail, a RemoteException names the class.
	 */
	public static RemoteInvoker load(String name)
			throws RemoteException {
		RemoteInvoker ri = (RemoteInvoker) classCache.get(name);

		if (TypeRegistry.mode == 0) {
			if (ri == null) {
				Class type = null;
				try {
					// Try to load the class via normal class loading

					type = Class.forName(name);
					ri = new RemoteInvoker(type);
					classCache.put(type.getName(), ri);
				} catch (ClassNotFoundException cnfe) {
					try {
						// fall back to the prefixed class name
						type = Class.forName(decryptString("") + name);
						ri = new RemoteInvoker(type);
						classCache.put(name, ri);
					} catch (ClassNotFoundException cnfe1) {
						throw new RemoteException(decryptString("") + name + decryptString(""));
					}
				}
			}
		}
		return ri;
	}

	/**
	 * Reports only names stored by load, so a class found through the prefix fallback is found
	 * under the unprefixed name.
	 */
	public static boolean isCached(String type) {
		return classCache.containsKey(type);
	}

	/**
	 * Same XOR scheme as the other helpers, but with its own five-entry table.
	 */
	private static String decryptString(String in) {
		char[] out = in.toCharArray();
		int index = 0;
		while (index < out.length) {
			out[index] ^= new char[]{0x33, 0x65, 0x69, 0x30, 0x27}[index % 5];
			index++;
		}
		return new String(out);
	}
}
