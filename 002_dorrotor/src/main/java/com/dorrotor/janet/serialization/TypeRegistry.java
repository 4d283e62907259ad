/*
 * Maps type names to FieldMapper instances and wrapper names to prototype ISerializer objects.
 * register fills typeCache directly, while resolve looks names up and fills misses by loading
 * classes, either through special prefix or suffix rules or by building a new FieldMapper. The
 * static initializer fills wrapperCache from CommonConfig. Reading the public mode field from
 * another class triggers that initialization.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.DateTime;
import com.dorrotor.janet.System.Decimal;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.configuration.CommonConfig;

import java.util.Hashtable;

public class TypeRegistry {
	public static final String WRAPPER_PREFIX = "";

	public static final String SYSTEM_PREFIX = "";


	/**
	 * Name to FieldMapper; filled both by register and by resolve.
	 */
	static Hashtable typeCache = new Hashtable();
	/**
	 * Name to a prototype wrapper instance; getWrapper returns the stored object itself.
	 */
	static Hashtable wrapperCache = new Hashtable();


	/**
	 * If the FieldMapper constructor throws, the stack trace is printed and the name stays
	 * unregistered.
	 */
	public static void register(String name, Class type, String[][] info,
			boolean collection) {
		try {
			FieldMapper fm = new FieldMapper(type, info, collection, name);
			typeCache.put(name, fm);
		} catch (RemoteException re) {
			re.printStackTrace();
		}
	}


	public static void register(String name, Class custom, boolean splitName) {
		try {
			FieldMapper fm = new FieldMapper(null, custom, splitName, name);
			typeCache.put(name, fm);
		} catch (RemoteException re) {
			re.printStackTrace();
		}
	}

	public static FieldMapper get(String name)
			throws ClassNotFoundException, RemoteException {
		return resolve(null, name);
	}


	/**
	 * On a miss, a name with the first prefix is looked up without it and its class is loaded if
	 * needed. A name with the second prefix or a matching suffix is replaced by a fixed name and a
	 * prefixed class is loaded. Any other name gets a new FieldMapper for target, which is cached.
	 */
	public static FieldMapper resolve(Object target, String name)
			throws ClassNotFoundException, RemoteException {
		FieldMapper fm = (FieldMapper) typeCache.get(name);


		if (fm == null) {
			boolean temp = false;
			if (TypeRegistry.mode == 0) {
				if (name.startsWith(decryptString(""))) {
					String split = name.substring(decryptString("").length());
					fm = (FieldMapper) typeCache.get(split);
					if ((TypeRegistry.mode == 0)) {
						if (fm == null) {
							// The returned Class is discarded; fm stays null if loading the class
							// did not register split.
							Class.forName(split);
							fm = (FieldMapper) typeCache.get(split);
						}
						return fm;

					}
				}
			}
			if (TypeRegistry.mode == 0) {
				if ((temp = name.startsWith(decryptString("")))) {
					if ((TypeRegistry.mode == 0)) {
						if (name.endsWith(decryptString(""))) {
							name = decryptString("");
						}
						Class.forName(decryptString("") + name);
						fm = (FieldMapper) typeCache.get(name);
					}

					return fm;

				} else {
					temp = name.endsWith(decryptString(""));
				}
			}
			if (temp) {
				name = decryptString("");
				// loading the class is expected to register its mapper
				Class.forName(decryptString("") + name);
				fm = (FieldMapper) typeCache.get(name);
			} else {
				Class type;
				if (name.startsWith(decryptString(""))) {
					type = Class.forName(name);
					fm = new FieldMapper(target, type, false, name);
					typeCache.put(name, fm);

				} else {
					type = Class.forName(name);
					fm = new FieldMapper(target, type, false, name);
					typeCache.put(name, fm);

				}
			}

		} else {
			boolean temp = name.startsWith(decryptString(""));
			if (TypeRegistry.mode == 0) {
				if (!temp) {
					temp = name.startsWith(decryptString(""));
				}
			}
			// Unless the name has one of the two prefixes, a cached mapper with hasSpecialField is
			// rebuilt for this target on every call, and the rebuilt copy is not cached.
			if (!temp) {
				if (fm.hasSpecialField) {
					fm = new FieldMapper(target, fm.type, false, name);
				}
			}

		}
		return fm;
	}


	/**
	 * Returns null for a name the static initializer did not store.
	 */
	public static ISerializer getWrapper(String name) {
		return (ISerializer) wrapperCache.get(name);
	}


	public static boolean isRegistered(String key) {
		return typeCache.containsKey(key);
	}

	/**
	 * Read by MessageRouter, RemoteInvoker, TypeCache and this class; the paths described in these
	 * comments are the ones taken with this initial value of 0.
	 */
	public static int mode = 0;


	static {

		// Collection wrappers are stored only when getGenerateWrappers() is true; TimeSpan,
		// DateTime and Decimal prototypes are stored under two keys each in every case.
		CommonConfig config = CommonConfig.getConfig();
		if ((mode == 0)) {
			if (config.getGenerateWrappers()) {
				wrapperCache.put(decryptString(""), new ArrayList());
				wrapperCache.put(decryptString(""), new ArrayList());
				wrapperCache.put(decryptString(""), new ArrayList());
				wrapperCache.put(decryptString(""), new com.dorrotor.janet.System.Collections.Hashtable());
				wrapperCache.put(decryptString(""), new com.dorrotor.janet.System.Collections.Hashtable());
				wrapperCache.put(decryptString(""), new com.dorrotor.janet.System.Collections.Hashtable());
				wrapperCache.put(decryptString(""), new com.dorrotor.janet.System.Collections.Hashtable());
			}

			wrapperCache.put(decryptString(""), new TimeSpan(0L));
			wrapperCache.put(decryptString(""), new TimeSpan(0L));

			wrapperCache.put(decryptString(""), new DateTime(0L));
			wrapperCache.put(decryptString(""), new DateTime(0L));

			wrapperCache.put(decryptString(""), new Decimal());
			wrapperCache.put(decryptString(""), new Decimal());
		}
	}


	/**
	 * Same five-entry XOR scheme as the other classes, with a different table.
	 */
	private static String decryptString(String in) {
		char[] out = in.toCharArray();
		int index = 0;
		while (index < out.length) {
			out[index] ^= new char[]{0x20, 0x02, 0x50, 0x71, 0x5e}[index % 5];
			index++;
		}
		return new String(out);
	}
}
