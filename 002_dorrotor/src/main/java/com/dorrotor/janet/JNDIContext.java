/*
 * Wraps one EjbContext: Lookup turns a class name into a Class with Class.forName and passes it
 * with the second string to the context's lookup, while setProperty forwards both strings
 * unchanged.
 */
package com.dorrotor.janet;

import com.dorrotor.janet.control.EjbContext;

import javax.naming.NamingException;

public class JNDIContext {
    private EjbContext context = new EjbContext();

    public Object Lookup(String str, String str2) throws ClassNotFoundException, NamingException, RemoteException {
        // An unknown class name fails with ClassNotFoundException before the context is consulted.
        return this.context.lookup(Class.forName(str), str2);
    }

    public void setProperty(String str, String str2) {
        this.context.setProperty(str, str2);
    }
}
