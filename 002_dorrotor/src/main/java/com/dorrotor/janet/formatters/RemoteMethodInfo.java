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
  Class[] paramTypes;  
  String extra = null; //extra text field

  public String getExtra() {
    return extra;
  }
  public void setExtra(String paramString) {
     extra = paramString;  
  }
    
  public RemoteMethodInfo(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, int[] paramArrayOfInt, String[] paramArrayOfString, boolean paramBoolean) {
    this.objectUri = paramString1;
    this.typeName = paramString2;
    this.returnTypeName = paramString5;
    this.methodName = paramString3;
    this.argOrder = paramArrayOfInt;
    this.paramNames = paramArrayOfString;
    this.key = paramString4;
    this.isAsync = paramBoolean;
  }
 
  public void resolveMethod() {
    RemoteInvoker invoker = null;
    if (methodName != null) {
      try {
        if (namespace != null) {
          invoker = TypeCache.load(namespace);
        } else {
          invoker = TypeCache.load(typeName);
        }
        method = invoker.getMethod(methodName,getParameterTypes());
      } catch(RemoteException exx) {
        if (TraceLogger.isEnabled(2, 0x1111111L)) {
            TraceLogger.log(2, 0x1111111L, CONST_N+typeName+""+methodName+CONST_P);
        }        
      }
    }
  }

  public void setArgs(Object[] paramArrayOfObject) {
    args = paramArrayOfObject;
  }
  
  public RemoteMethodInfo(ObjRef paramObjRef, String paramString1, String paramString2, String paramString3, int[] paramArrayOfInt, String[] paramArrayOfString, boolean paramBoolean, String paramString4) {
    this.objectUri = paramObjRef.getUri();
    this.namespace = paramString1;
    this.typeName = paramObjRef.getTypeName();
    this.returnTypeName = paramString3;
    this.methodName = paramString2;
    this.argOrder = paramArrayOfInt;
    this.paramNames = paramArrayOfString;

    objRef = paramObjRef;
    this.isAsync = paramBoolean;
    if (paramString4 == null) 
      this.key = TypeFormatter.prefixedName(objectUri,typeName); 
    else
      this.key = TypeFormatter.prefixedName(objectUri,paramString4);
  }
  
  public Method getMethod() {
    if (method == null) resolveMethod();
    return method;
  }  
  public String getKey() {return key;}
  public String getFullKey() {return getKey() + "" + methodName;}
  public String getTypeName() {return typeName;}
  public String getMethodName() {return methodName;}
  public int[] getArgOrder() {return argOrder;}  
  
  public Class getVarArgType() { 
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

    if (paramNames != null) {
        paramTypes = new Class[paramNames.length];
        return paramTypes;      
    }

    if (paramTypeNames != null) {
        paramTypes = new Class[paramTypeNames.length];
        for (int i = 0; i < paramTypes.length;i++)  {
            paramTypes[i] = TypeFormatter.resolveClassName(paramTypeNames[i][1],paramTypeNames[i][0]);
        }
        return paramTypes;
    }
    
    if (method == null) return null;
    return method.getParameterTypes();
    
  }
    
  public Class getReturnType() throws RemoteException {
    if (method == null) return null;  
    return method.getReturnType();
  }
  public String[][] getParamTypeNames() { 
    return paramTypeNames;
  }
  
  public void setParamTypeNames(String[][] paramArrayOfString) { 
      paramTypeNames = paramArrayOfString; 
  }
   
   public void setParamTypes(Class[] paramArrayOfClass) {
       paramTypes = paramArrayOfClass;
  }
  
  public String getObjectUri() {return objectUri;}

  public boolean isAsync() {
    return isAsync;
  }
  
  public void setFault(Object paramObject) {
    isAsync = true;
    methodName += CONST_U;
    result = paramObject;
  }
    
  public ObjRef getObjRef() {
    return objRef;
  }
  
  public Object getResult() {return result;}
  public void setResult(Object paramObject) {result = paramObject;}
  public String getError() {return error;}
  public void setError(String paramString) {error = paramString;}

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
