package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.channels.ProxyConfig;
import com.dorrotor.janet.formatters.TypeFormatter;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyHandler extends RemoteProxy implements InvocationHandler {

/**
 * Constructor for ProxyHandler.
 * @param objRef a instance of ObjRef.
 * @param className a instance of String
 */

  private ProxyHandler(ObjRef objRef, String className) throws RemoteException {
    super(objRef);
    objectName = className;
  }

/**
 * Constructor for ProxyHandler.
 * @param proxy a instance of RemoteProxy.
 * @param className a instance of String
 */

  private ProxyHandler(RemoteProxy proxy, String className) throws RemoteException {
    super(proxy);
    objectName = className;
  }

/**
 * Creates a proxy.
 * @param className a instance of String.
 * @param objRef a instance of ObjRef.
 */

  public static Object createProxy(String className, ObjRef objRef) throws RemoteException {
    Object result = null;

    try {
      Class c = Class.forName(className);
      ClassLoader cl = c.getClassLoader();
      result = Proxy.newProxyInstance(cl, new Class[]{c}, new ProxyHandler(objRef, className));
    }
    catch (Exception ex) {
      throw new RemoteException(decodeString("") + className + "" + ex);
    }

    return result;
  }

/**
 * Creates a proxy.
 * @param className a instance of String.
 * @param proxy a instance of RemoteProxy.
 */

  public static Object createProxy(String className, RemoteProxy proxy) throws RemoteException {
    Object result = null;

    try {
      Class c = Class.forName(className);
      ClassLoader cl = c.getClassLoader();
      result = Proxy.newProxyInstance(cl, new Class[]{c}, new ProxyHandler(proxy, className));
    }
    catch (Exception ex) {
      throw new RemoteException(decodeString("") + className + "" + ex);
    }

    return result;
  }

  /**
   * Called when a method is invoked via the proxy.
   */

  public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
    Object result = null;

    if (method.getName().equals(decodeString("")) || method.getName().equals(decodeString(""))) {
      result = method.invoke(this, args);
    }
    else {

      try {
        ProxyConfig.lookup(className);

        // the last slot receives the return value
        Object[] newParams = new Object[(args == null? 0 : args.length) + 1];
        for (int i = 0; i < newParams.length - 1; i++)
          newParams[i] = args[i];
        Object[] ret = new Object[1];
        newParams[newParams.length - 1] = ret;

        int[] paramModifiers = new int[newParams.length];
        String[] paramTypes = new String[newParams.length];
        for (int i = 0; i < paramModifiers.length - 1; i++) {
          paramModifiers[i] = TypeFormatter.getModifiers(method.getParameterTypes()[
            i]);
          paramTypes[i] = TypeFormatter.mapTypeName(method.
                                                    getParameterTypes()[i].getName(), false,
                                                    true);
        }
        paramModifiers[paramModifiers.length - 1] = 0x3000 | TypeFormatter.
            getModifiers(method.getReturnType());
        paramTypes[paramTypes.length - 1] = TypeFormatter.mapTypeName(
            method.
            getReturnType().
            getName(),
            false, true);

        invokeSuperClassMethod(method.getName(), paramModifiers, newParams,
                               paramTypes, null);

        result = ret[0];

      }
      catch (RemoteException ex) {
        throw new RuntimeException(decodeString("") + ex.getMessage());
      }
    }
    return result;
  }

/**
 * Used to decode a string.
 * @param decrypt a instance of String.
 */

  private static String decodeString(String decrypt) {
    char[] dString=decrypt.toCharArray();
    for(int i = 0,len = dString.length;i < len; ++i) {
      switch(i % 5) {
      case 0x0:
        dString[i] ^= 0x2; break;
      case 0x1:
        dString[i] ^= 0x3C; break;
      case 0x2:
        dString[i] ^= 0x57; break;
      case 0x3:
        dString[i] ^= 0x63; break;
       default:
        dString[i] ^= 0x59; break;
     }
   };
   return new String(dString);
 }
}
