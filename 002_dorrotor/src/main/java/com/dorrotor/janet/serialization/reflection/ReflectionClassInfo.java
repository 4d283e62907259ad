/*
 * Callers get no metadata from this class: the constructor discards the name, so getName is null,
 * and getFields and getMethods return null rather than empty arrays, so any loop over them must
 * check for null first.
 */
package com.dorrotor.janet.serialization.reflection;

import com.dorrotor.janet.serialization.ClassInfo;
import com.dorrotor.janet.serialization.FieldInfo;
import com.dorrotor.janet.serialization.RemoteTarget;

/**
 * A stub ClassInfo implementation; every lookup returns null.
 */
public class ReflectionClassInfo implements ClassInfo {

    public ReflectionClassInfo (String name) { 
        
    }

    public FieldInfo getField (String name) {
        return null; 
    }
    
    public FieldInfo[] getFields() {
        return null;
    }
    
    public RemoteTarget getMethod (String name) {
        return null; 
    }
    
    public RemoteTarget[] getMethods() {
        return null; 
    }
    
    public String getName() {
        return null; 
    }
}
