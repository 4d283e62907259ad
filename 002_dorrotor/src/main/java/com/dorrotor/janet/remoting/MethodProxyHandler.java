package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.channels.ProxyConfig;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.logging.TraceLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

public class MethodProxyHandler extends RemoteProxy implements InvocationHandler {

	String methodName;
	String objectUri;

 /**
 * Constructs a MethodProxyHandler from an ObjRef.
 * @param objRef a instance of ObjRef.
 * @param methodName the name of the method that is invoked remotely.
 * @param objectUri the target passed to invokeMethod.
 */

	private MethodProxyHandler(ObjRef objRef, String methodName, String objectUri) throws RemoteException {
		super(objRef);
		this.methodName = methodName;
		this.objectUri = objectUri;
	}

	private MethodProxyHandler(RemoteProxy remoteProxy, String methodName, String objectUri)
		throws RemoteException {
		super(remoteProxy);
		this.methodName = methodName;
		this.objectUri = objectUri;
	}

	
	public static Object createProxy(String interfaceName, ObjRef objRef, String methodName, String objectUri)
			throws RemoteException {
		Object object = null;
		try {
			Class proxyClass = Class.forName(interfaceName);
			ClassLoader loader = proxyClass.getClassLoader();
			
			object = Proxy.newProxyInstance(loader,
				new Class[] { proxyClass },
				new MethodProxyHandler(objRef, methodName, objectUri));
		}
		catch (Exception e) {
			throw new RemoteException(decodeString("") + interfaceName + "" + e);
			
		}
		return object;
	}

	
	public static Object createProxy(
			String interfaceName,
			RemoteProxy remoteProxy,
			String methodName,
			String objectUri)
		throws RemoteException {
		Object object = null;
		try {
			Class proxyClass = Class.forName(interfaceName);
			ClassLoader loader = proxyClass.getClassLoader();
			object =
				Proxy.newProxyInstance(
					loader,
					new Class[] { proxyClass },
					new MethodProxyHandler(remoteProxy, methodName, objectUri));
		}
		catch (Exception exception) {
			throw new RemoteException(decodeString("") + interfaceName + "" + exception);
			
		}
		return object;
	} 

	/**
	 * Called when a method is invoked on the proxy.
	 */

	public Object invoke(Object object, Method method, Object[] objectParams) throws Throwable {
		Object returnValue = null;
		try {
			if (method.getName().equals(methodName)) {
				if (TraceLogger.isEnabled(3, 65536L)) {
					TraceLogger.log(3, 65536L, decodeString("") + objRef.getObjectId() + "" + method.getName() + 
					decodeString("") + objRef.getUrl().toExternalForm() + 
					decodeString("") + format + 
					decodeString(""));
				}

				ProxyConfig.lookup(className);

				// the last slot receives the return value
				Object[] newParams = new Object[(objectParams == null ? 0 : objectParams.length) + 1];
				for (int i = 0; i < (newParams.length - 1); i++) {
					newParams[i] = objectParams[i];
				}
				Object[] ret = new Object[1];
				newParams[newParams.length - 1] = ret;

				int[] paramModifiers = new int[newParams.length];
				for (int i = 0; i < (paramModifiers.length - 1); i++) {
					paramModifiers[i] =
						TypeFormatter.getModifiers(method.getParameterTypes()[i]);
				}
				paramModifiers[paramModifiers.length - 1] =
					0x3000 | TypeFormatter.getModifiers(method.getReturnType());

				invokeMethod(objectUri, paramModifiers, newParams, null);

				returnValue = ret[0];
			}
			else if (method.getName().equals(decodeString(""))
					|| method.getName().equals(decodeString(""))
					|| method.getName().equals(decodeString(""))) {
				returnValue = method.invoke(this, objectParams);
			}
			else {
				// any other method is only logged and answered with a default value
				if (TraceLogger.isEnabled(3, 65536L)) {
					TraceLogger.log(3, 65536L, decodeString("") + objRef.getObjectId() + "" + method.getName() + 
					decodeString("") + objRef.getUrl().toExternalForm() + 
					decodeString("") + format + 
					decodeString(""));
				}
				returnValue = defaultValue(method.getReturnType());
			}
		}
		catch (RemoteException ex) {
			// wrap the remote failure in an unchecked exception
			throw new RuntimeException(decodeString("") + ex.getMessage());
		}
		return returnValue;
	}

   static Hashtable defaultValues = new Hashtable();
   static {
      defaultValues.put(decodeString(""), new Integer(0));
      defaultValues.put(decodeString(""), new Boolean(false));
      defaultValues.put(decodeString(""), new Long(0L));
      defaultValues.put(decodeString(""), new Short((short)0));
      defaultValues.put(decodeString(""), new Byte((byte)0));
      defaultValues.put(decodeString(""), new Double(0));
      defaultValues.put(decodeString(""), new Float(0));
      defaultValues.put(decodeString(""), new Character(' '));
      }

/**
 * Returns the default value registered for a primitive return type, or null.
 */

	private Object defaultValue(Class returnType) {
		if (!returnType.isPrimitive()) {
			return null;
		}
		return defaultValues.get(returnType.getName());
	}
   
/**
 * Compares the remote objects behind two proxies.
 */

	public boolean equals(Object object) {
		boolean returnValue = false;

		//will be the invocation handler on proxy "A" with proxy "B" in method args
		InvocationHandler handler = object != null && Proxy.isProxyClass(object.getClass()) ? Proxy.getInvocationHandler(object) : null;
	 
		if (null != handler) {
			if (handler instanceof MethodProxyHandler) {
				//"this" is the invocation handler on "A".
				returnValue =
					this.getObjRef().getKey().equals(
						((MethodProxyHandler) handler).getObjRef().getKey());
			}
		}
		return returnValue;
	}

/**
 * Used to get a hash code value for the object.
 */

	public int hashCode() {
		return this.getObjRef().getKey().hashCode();
	}

     /**
   * Used to decode a string.
   */

    private static String decodeString(String decrypt) {
    char[] dString=decrypt.toCharArray();
    for(int i = 0,len = dString.length;i < len; ++i) {
      switch(i % 5) {
        case 0x0:
          dString[i] ^= 0x62; break;
        case 0x1:
          dString[i] ^= 0x4D; break;
        case 0x2:
          dString[i] ^= 0x6E; break;
        case 0x3:
          dString[i] ^= 0x5C; break;
          default:
            dString[i] ^= 0x2; break;
      }
    };
    return new String(dString);
  }
}
