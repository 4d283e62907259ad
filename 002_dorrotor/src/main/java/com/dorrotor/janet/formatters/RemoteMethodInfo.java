/*
 * Holds one remote call: its target, method name, arguments, parameter metadata and outcome. It
 * also finds the reflective Method lazily. getMethod triggers resolveMethod, which loads an
 * invoker from TypeCache by namespace, or by type name when no namespace is set. It then looks up
 * the method using getParameterTypes, which prefers cached types, then paramNames, then
 * paramTypeNames, then an already resolved method. The args and paramNames arrays keep the return
 * value in their last slot, which getInArgs and getInParamNames drop.
 */
package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.remoting.ObjRef;
import com.dorrotor.janet.serialization.RemoteInvoker;
import com.dorrotor.janet.serialization.TypeCache;
import com.dorrotor.util.logging.TraceLogger;

import java.lang.reflect.Method;

/**
 * <class>
 *   RemoteMethodInfo represents information about a remote method.
 * </class>
 *
 */ 

public class RemoteMethodInfo {
  String objectUri;
  String typeName;
  Object[] args;
  String key;
  String methodName;
  String returnTypeName;
  String[] paramNames;
  int[] argOrder;
  boolean isAsync;
  Object result;
  String error;
  ObjRef objRef;
  String namespace; //used instead of typeName to resolve the method
  Method method;
  String[][] paramTypeNames;
  /**
   * Filled by getParameterTypes or setParamTypes. Once set, it is returned before paramNames or
   * paramTypeNames are consulted.
   */
  Class[] paramTypes;  
  String extra = null; //extra text field

  public String getExtra() {
    return extra;
  }
  public void setExtra(String extra) {
     this.extra = extra;  
  }
    
  public RemoteMethodInfo(String objectUri, String typeName, String methodName, String key, String returnTypeName, int[] argOrder, String[] paramNames, boolean isAsync) {
    this.objectUri = objectUri;
    this.typeName = typeName;
    this.returnTypeName = returnTypeName;
    this.methodName = methodName;
    this.argOrder = argOrder;
    this.paramNames = paramNames;
    this.key = key;
    this.isAsync = isAsync;
  }
 
  /**
   * On RemoteException, method stays null. The failure is logged only when level-2 tracing is
   * enabled.
   */
  public void resolveMethod() {
    RemoteInvoker invoker = null;
    if (methodName != null) {
      try {
        if (namespace != null) {
          invoker = TypeCache.load(namespace);
        } else {
          invoker = TypeCache.load(typeName);
        }
        // While method is still null, getParameterTypes can return null here when neither
        // paramNames nor paramTypeNames is set.
        method = invoker.getMethod(methodName,getParameterTypes());
      } catch(RemoteException exx) {
        if (TraceLogger.isEnabled(2, 0x1111111L)) {
            TraceLogger.log(2, 0x1111111L, CONST_N+typeName+""+methodName+CONST_P);
        }        
      }
    }
  }

  public void setArgs(Object[] args) {
    this.args = args;
  }
  
  public RemoteMethodInfo(ObjRef objRef, String namespace, String methodName, String returnTypeName, int[] argOrder, String[] paramNames, boolean isAsync, String keyTypeName) {
    this.objectUri = objRef.getUri();
    this.namespace = namespace;
    this.typeName = objRef.getTypeName();
    this.returnTypeName = returnTypeName;
    this.methodName = methodName;
    this.argOrder = argOrder;
    this.paramNames = paramNames;

    this.objRef = objRef;
    this.isAsync = isAsync;
    // The key pairs the object URI with keyTypeName when given, otherwise with the ObjRef's own
    // type name.
    if (keyTypeName == null) 
      this.key = TypeFormatter.prefixedName(objectUri,typeName); 
    else
      this.key = TypeFormatter.prefixedName(objectUri,keyTypeName);
  }
  
  public Method getMethod() {
    // Resolution is attempted again on every call for as long as it keeps failing.
    if (method == null) resolveMethod();
    return method;
  }  
  public String getKey() {return key;}
  public String getFullKey() {return getKey() + "" + methodName;}
  public String getTypeName() {return typeName;}
  public String getMethodName() {return methodName;}
  public int[] getArgOrder() {return argOrder;}  
  
  public Class getVarArgType() { 
      // args must be non-null and non-empty. getComponentType gives null when the last argument is
      // not an array.
      if (args[args.length-1] == null) return null;
      return args[args.length-1].getClass().getComponentType();
  }
      
  public Object[] getArgs() {
    return args;
  }   
  
  /**
  * The inargs for reflection do not include retval
  */
  
  public Object[] getInArgs() {
    // Copies every element except the last (return-value) slot. For example, three args give two
    // in-args. An empty args array makes the size negative and throws NegativeArraySizeException.
    Object[] inArgs = new Object[args.length-1];
    
    for (int i=0;i < inArgs.length;i++) {
        inArgs[i] = args[i];
    }
    
    return inArgs;
  }  
  
  public String[] getParamNames() {
    return paramNames;
  }    
  
  /**
  * The innames for reflection do not include retval
  */
  public String[] getInParamNames() {
    String[] strs = null;
    if (paramNames == null) return null;
    // Trimmed the same way as getInArgs, but a null paramNames gives null.
    strs = new String[paramNames.length-1];
    for (int i = 0;i < strs.length;i++) {
        strs[i] = paramNames[i];
    }
    
    return strs;
  }  
    
  public String getReturnTypeName() {
      return returnTypeName;
  }
  
  public Class[] getParameterTypes() throws RemoteException {
    if (paramTypes != null) {
        return paramTypes;  
    }

    // The array is only sized to the names. Its entries stay null, and it is cached as is.
    if (paramNames != null) {
        paramTypes = new Class[paramNames.length];
        return paramTypes;      
    }

    if (paramTypeNames != null) {
        paramTypes = new Class[paramTypeNames.length];
        for (int i = 0; i < paramTypes.length;i++)  {
            // Each pair is passed with element 1 first and element 0 second. The resolved array is
            // cached for later calls.
            paramTypes[i] = TypeFormatter.resolveClassName(paramTypeNames[i][1],paramTypeNames[i][0]);
        }
        return paramTypes;
    }
    
    if (method == null) return null;
    // This result is not cached, so later calls read it from method again.
    return method.getParameterTypes();
    
  }
    
  public Class getReturnType() throws RemoteException {
    if (method == null) return null;  
    return method.getReturnType();
  }
  public String[][] getParamTypeNames() { 
    return paramTypeNames;
  }
  
  public void setParamTypeNames(String[][] paramTypeNames) { 
      this.paramTypeNames = paramTypeNames; 
  }
   
   public void setParamTypes(Class[] paramTypes) {
       this.paramTypes = paramTypes;
  }
  
  public String getObjectUri() {return objectUri;}

  public boolean isAsync() {
    return isAsync;
  }
  
  public void setFault(Object fault) {
    // Each call appends the suffix again, and getFullKey then includes the changed method name.
    isAsync = true;
    methodName += CONST_U;
    result = fault;
  }
    
  public ObjRef getObjRef() {
    return objRef;
  }
  
  public Object getResult() {return result;}
  public void setResult(Object result) {this.result = result;}
  public String getError() {return error;}
  public void setError(String error) {this.error = error;}

  final static String CONST_N = unscramble("");
  final static String CONST_P = unscramble("");
  final static String CONST_U = unscramble("");

    private static String unscramble(String value) {
		char[] b = value.toCharArray();

		for (int i = 0; i < b.length; i++)
			b[i] = (char) (((int) b[i]) ^ (i % 5 == 0 ? 99 : (i % 5 == 1 ? 116 : (i % 5 == 2 ? 113 : (i % 5 == 3 ? 51 : 113)))));
		return new String(b);
    }   
}
