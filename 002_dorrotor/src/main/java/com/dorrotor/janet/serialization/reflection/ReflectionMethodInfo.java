/*
 * Both constructors discard their arguments, so name and target type are null whatever is passed.
 * invoke ignores the target and arguments and returns null, and the public static invokeCount is
 * not updated anywhere in this class.
 */
package com.dorrotor.janet.serialization.reflection;

import com.dorrotor.janet.serialization.ClassInfo;
import com.dorrotor.janet.serialization.RemoteTarget;

/**
 * A stub RemoteTarget implementation; every method returns null.
 */
public class ReflectionMethodInfo  implements RemoteTarget {
    
    public ReflectionMethodInfo() {
        
    }
    public ReflectionMethodInfo (String name, ClassInfo 
                declaringClass, Class[] argumentTypes) { 
        
    }
    
    public static int invokeCount;
	public Object invoke (Object targetObject, Object[] arguments) {
        return null;
    }


	public String getName() {
        return null; 
    }
    
    public Class getTargetType() {
        return null; 
    }
}
