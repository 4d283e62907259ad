/*
 * Invokes a license check method on a target object by reflection. configure stores the target and
 * the method name. invokeCheck then looks up a public method of that name whose two parameters are
 * of a class loaded by name and cached in bufferClass, and calls it with the name and version
 * buffers. Failures are logged and surfaced as JanetLicenseException, keeping the target's own
 * message when it threw one.
 */
package com.dorrotor.janetlicense;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectiveCaller
        implements LicenseCheckable {


    protected Object target = null;
    /**
     * Held as Object but cast to String at lookup; a non-String value fails inside the try and is
     * rethrown as JanetLicenseException.
     */
    protected Object methodName = null;
    /**
     * Static cache shared by all instances; the first non-null load fills it, and both parameter
     * slots then use the same class.
     */
    static Class bufferClass;


    protected void configure(Object targetObject, Object objectMethodName) {
        target = targetObject;
        methodName = objectMethodName;
    }

    public boolean invokeCheck(boolean doCheck, StringBuffer name, StringBuffer version) {

        boolean disabled = JanetLicenseException.disabled;

        // A false argument throws before the target is touched, so a normal return always means
        // the method ran without throwing.
        if (!doCheck) {
            throw new JanetLicenseException(decodeString(""));
        }

        try {
            Class targetClass = target.getClass();
            // With the flag set, the cached parameter class is used without loading it
            Class[] paramClasses = disabled
                    ? new Class[]{bufferClass, bufferClass}
                    : new Class[]{(bufferClass == null) ? (bufferClass = ReflectiveCaller.loadClass(decodeString(""))) : bufferClass, (bufferClass == null) ? (bufferClass = ReflectiveCaller.loadClass(decodeString(""))) : bufferClass};
            // getMethod finds only public methods, inherited ones included, whose parameter types
            // match exactly.
            Method method = targetClass.getMethod((String) methodName, paramClasses);
            Object[] args = new Object[]{name, version};
            // The return value is ignored; the target signals failure only by throwing.
            method.invoke(target, args);
        }
        catch (Throwable t) {

            LicenseUtil.logError(t);

            boolean fromTarget;
            if (!disabled) {
                if (t instanceof JanetLicenseException) {
                    throw new JanetLicenseException(t.getMessage());
                }
                fromTarget = t instanceof InvocationTargetException;
            } else {
                fromTarget = t instanceof JanetLicenseException;
            }
            if (fromTarget) {
                // InvocationTargetException wraps whatever the target method threw; unwrapping it
                // keeps the target's message when that was a JanetLicenseException, and other
                // causes fall through to the generic exception below.
                InvocationTargetException exception = (InvocationTargetException) t;

                LicenseUtil.logError(exception.getTargetException());

                if (exception.getTargetException() instanceof JanetLicenseException)
                    throw new JanetLicenseException(exception.getTargetException().getMessage());
            }
            throw new JanetLicenseException(decodeString(""));
        }

        if (disabled) {
            com.dorrotor.util.settingsserialization.SettingsNode.savedCount++;
        }

        return doCheck;
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, which invokeCheck's
     * catch of Throwable still handles.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    // Reverses the XOR applied to this class's string constants.
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 8;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
