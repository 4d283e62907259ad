/*
 * Invokes methods by reflection on one wrapped Class and notifies the shared static listeners
 * before and after each call. getMethod resolves a Method either by name alone, through a lazily
 * built name cache of declared methods, or by parameter types through findMethod. invoke then
 * converts the arguments in place, runs the pre-listeners, makes the call, and always runs the
 * post-listeners with the outcome. Finally it maps reflection failures to RemoteException and
 * unwraps the target's own exception.
 */
package com.dorrotor.janet.serialization;

import com.dorrotor.janet.InvocationListener;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.LogicalCallContext;
import com.dorrotor.janet.formatters.TypeFormatter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RemoteInvoker {
	/**
	 * Stays null until the first name-only lookup, then maps each declared method name to a
	 * Method.
	 */
	Hashtable methodCache;
	Class type;

	protected RemoteInvoker(Class type) {
		this.type = type;
	}

	/**
	 * getDeclaredMethods excludes inherited methods, and when overloads share a name, the one put
	 * last replaces the others under that name.
	 */
	private void loadMethods() {
		Method[] methods = null;
		methodCache = new Hashtable();
		methods = type.getDeclaredMethods();
		for (int i = 0; i < methods.length; i++) {
			methodCache.put(methods[i].getName(), methods[i]);
		}
	}

	public Method getMethod(String name, Class[] types)
			throws RemoteException {
		// With mode 0 this path returns the cached Method straight away, so the later types
		// assignment has no effect.
		if (types == null) { // works only if there are no two methods
			// with same name (different types though)
			Method m = null;
			if (TypeRegistry.mode == 0) {
				if (methodCache == null) {
					loadMethods();
				}
				m = (Method) methodCache.get(name);
			}
			if (TypeRegistry.mode == 0) {
				if (m == null) {
					throw new RemoteException(
							decryptString("") + name + decryptString("") + type.getName() + decryptString(""));
				}
			}
			types = m.getParameterTypes();
			if (TypeRegistry.mode == 0) {
				return m;
			}

		}
		try {
			// Reached when parameter types were given; a null result or a SecurityException
			// becomes a RemoteException carrying the method and class names.
			Method m = findMethod(name, types);
			if (m == null) {
				throw new RemoteException(
						decryptString("") + name + decryptString("") + type.getName() + decryptString(""));
			}
			return m;
		} catch (SecurityException e) {
			throw new RemoteException(
					decryptString("") + name + decryptString("") + type.getName());
		}
	}

	/**
	 * Tries an exact public match first. On NoSuchMethodException it scans the public methods and
	 * takes the first whose parameter count equals types.length and whose every parameter passes
	 * TypeFormatter.isAssignable against the given type, in order.
	 */
	private Method findMethod(String name, Class[] types) {
		Method m = null;
		try {
			m = type.getMethod(name, types);
		} catch (NoSuchMethodException nsm) {
			Method[] methods = type.getMethods();
			if (methods != null) {
				for (int y = 0; y < methods.length; y++) {
					if ((methods[y].getParameterTypes() == null)
							&& (types == null)) {
						m = methods[y];
						break;
					} else {
						if (methods[y].getParameterTypes().length == types.length) {
							boolean parmExact = true;
							Class[] methodParms = methods[y].getParameterTypes();
							for (int z = 0; z < types.length; z++) {
								if (TypeFormatter.isAssignable(methodParms[z], types[z])) {
									continue;
								} else {
									parmExact = false;
									break;
								}
							}

							if (parmExact) {
								m = methods[y];
								break;
							}
						}
					}
				}
			}
		}
		return m;
	}


	public Object invoke(Object target, String method, Class[] types,
			Object[] data) throws Throwable {
		// If types is null, the method is looked up by its name alone.
		Method m = getMethod(method, types);
		return invoke(target, m, types, data);
	}


	public Object invoke(Object target, Method m, Class[] types, Object[] data)
			throws Throwable {
		Object ret = null;
		// Fetched once, so the pre and post listeners receive the same context table.
		Hashtable context = LogicalCallContext.getLogicalCallContext();

		try {
			// Converts data in place to the method's parameter types before the listeners see it.
			TypeFormatter.convertArguments(m.getParameterTypes(), data);

			Throwable catchedException = null;
			// tell all listeners that an invocation is about to occur
			try {

				for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
					InvocationListener next = (InvocationListener) en.nextElement();
					next.preInvocation(context, target, m, data);
				}
				// Any Throwable from a pre-listener or from the call itself is held rather than
				// thrown. A pre-listener failure therefore skips the call, yet the post-listeners
				// still run with that exception and a null result.
				ret = m.invoke(target, data);
			} catch (Throwable t) {
				catchedException = t;
			}
			// tell all listeners that an invocation has occurred and what the result was
			for (Enumeration en = listeners.elements(); en.hasMoreElements(); ) {
				InvocationListener next = (InvocationListener) en.nextElement();
				next.postInvocation(context, target, m, data, catchedException, ret);
			}

			// The three reflection types are rethrown so the catch clauses below can translate
			// them. Any other Throwable is printed and propagated unchanged.
			if (catchedException != null) {
				if (catchedException instanceof IllegalAccessException)
					throw (IllegalAccessException) catchedException;
				else if (catchedException instanceof IllegalArgumentException)
					throw (IllegalArgumentException) catchedException;
				else if (catchedException instanceof InvocationTargetException)
					throw (InvocationTargetException) catchedException;
				catchedException.printStackTrace();
				throw catchedException;
			}

			// A void method yields a SerializationMarker instead of null.
			if (m.getReturnType().equals(void.class)) {
				ret = new SerializationMarker();
			}
		} catch (IllegalAccessException iae) {
			throw new RemoteException(decryptString("") + m.getName() + decryptString("")
					+ type.getName());
		} catch (IllegalArgumentException iae) {
			throw new RemoteException(decryptString("") + m.getName() + decryptString("")
					+ type.getName());
		} catch (InvocationTargetException iat) {
			// Unwraps the exception thrown inside the invoked method so the caller sees it
			// directly.
			throw iat.getTargetException();
		}
		return ret;
	}


	public Class getType() {
		return type;
	}

	/**
	 * Static, so every RemoteInvoker notifies the same listeners. Listeners added or removed from
	 * another thread while a call is running can change the list being enumerated.
	 */
	private static Vector listeners = new Vector();

	public static void addListener(
			InvocationListener rtl) {
		listeners.add(rtl);
	}

	public static void removeListener(
			InvocationListener rtl) {
		listeners.remove(rtl);
	}

	/**
	 * XORs each character with one entry of a fixed five-character table, chosen by index modulo
	 * 5; the output has the same length as the input.
	 */
	private static String decryptString(String in) {
		char[] out = in.toCharArray();
		int index = 0;
		while (index < out.length) {
			out[index] ^= new char[]{0x4c, 0x62, 0x77, 0x7b, 0x77}[index % 5];
			index++;
		}
		return new String(out);
	}
}
