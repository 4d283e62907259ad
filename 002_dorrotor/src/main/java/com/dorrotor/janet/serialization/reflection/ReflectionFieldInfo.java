/*
 * Both constructors discard their arguments, so an instance carries no name, type or declaring
 * class. getValue yields null for any target and setValue leaves the target unchanged, so callers
 * must check each getter result for null before use.
 */
package com.dorrotor.janet.serialization.reflection;

import com.dorrotor.janet.serialization.ClassInfo;
import com.dorrotor.janet.serialization.FieldInfo;

/**
 * A stub FieldInfo implementation; setting does nothing and every getter returns null.
 */
public class ReflectionFieldInfo implements FieldInfo {

    public ReflectionFieldInfo (String name, ClassInfo declaringClass) { 
        
    }
    
    public ReflectionFieldInfo (ClassInfo declaringClass, String name) { 
        
    }
    
      public void setValue 
        (Object targetObject, Object fieldValue) {
          
      }
    
    public Object getValue (Object targetObject) {
        return null; 
    }
    
    public String getName() {
        return null; 
    }
    
    public Class getType() {
        return null; 
    }
}
