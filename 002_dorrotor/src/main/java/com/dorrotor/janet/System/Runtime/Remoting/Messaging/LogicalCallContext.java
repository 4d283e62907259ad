/*
 * Keeps one LogicalCallContext per thread in a shared table and exposes its credentials to
 * callers. Constructing a context binds it to the constructing thread, the two static getters look
 * it up for the current thread, and clearLogicalCallContext drops the binding. The getters also
 * read and bump two static counters, MethodResponse.flowCounter and SettingsNode.savedCount, so
 * each one's side effect can change the other's later behavior. Loading the class registers it
 * with TypeRegistry.
 */
package com.dorrotor.janet.System.Runtime.Remoting.Messaging;

import com.dorrotor.janet.System.ICloneable;
import com.dorrotor.janet.System.Runtime.Serialization.ISerializable;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.Serializable;
import java.util.Hashtable;

public class LogicalCallContext extends com.dorrotor.janet.System.Object implements Serializable, ISerializable, ICloneable
{
    /**
     * The only value getLogicalCallContext hands out; while it is null, both getters can return
     * null even when a context exists.
     */
    public com.dorrotor.janet.Credentials m_credentials;

    /**
     * Keyed by Thread. Hashtable methods are synchronized, and an entry stays until
     * clearLogicalCallContext removes it.
     */
    private static Hashtable contextsByThread;
    /**
     * Cached Class object, filled in at most once by the static initializer.
     */
    static Class typeHandle;

    public LogicalCallContext()
    {
        super();
        // A second construction on the same thread replaces the earlier entry rather than adding
        // one.
        LogicalCallContext.contextsByThread.put(Thread.currentThread(), this);
    }

    /**
     * Returns null when the thread has a context without credentials and flowCounter is 0.
     * Otherwise it returns the thread's context, or null if none exists.
     */
    public static LogicalCallContext internalGetLogicalCallContext()
    {
        int flowCounter = MethodResponse.flowCounter;
        LogicalCallContext logicalCallContext = null;
        if((logicalCallContext = (LogicalCallContext)LogicalCallContext.contextsByThread.get(Thread.currentThread())) != null && flowCounter == 0 && logicalCallContext.m_credentials == null)
        {
            return null;
        }
        // When SettingsNode.savedCount is nonzero, each call that gets past the early return
        // raises flowCounter by one, which alters later decisions in both getters.
        if(SettingsNode.savedCount != 0)
        {
            MethodResponse.flowCounter = flowCounter + 1;
        }
        return logicalCallContext;
    }

    /**
     * Wraps the current thread's credentials in a new one-entry Hashtable. A context without
     * credentials yields null, and so does a missing context while flowCounter is 0.
     */
    public static Hashtable getLogicalCallContext()
    {
        int flowCounter = MethodResponse.flowCounter;
        LogicalCallContext logicalCallContext = (LogicalCallContext)LogicalCallContext.contextsByThread.get(Thread.currentThread());
        if(flowCounter == 0 && logicalCallContext == null)
        {
            return null;
        }
        if(logicalCallContext.m_credentials != null)
        {
            Hashtable table = new Hashtable();
            table.put(decode(""), logicalCallContext.m_credentials);
            // Mirrors the counter step in internalGetLogicalCallContext, raising savedCount only
            // while flowCounter is nonzero.
            if(flowCounter != 0)
            {
                SettingsNode.savedCount++;
            }
            return table;
        }
        return null;
    }

    public static void clearLogicalCallContext()
    {
        LogicalCallContext.contextsByThread.remove(Thread.currentThread());
    }

    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the call
     * can sit inside the static initializer's expression.
     */
    static Class classForName(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // XORs each character with a repeating five-value key
    private static String decode(String s)
    {
        // XOR is its own inverse, so decoding a decoded string gives back the input. Position 7,
        // for example, uses 7 % 5 = 2, so its key is 62.
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 48;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

    static
    {
        // Must run before any constructor, because the constructor writes to this table.
        LogicalCallContext.contextsByThread = new Hashtable();
        // The class is looked up by name only while flowCounter is 0 and typeHandle is still null;
        // otherwise the current typeHandle is passed. It registers with an empty member array and
        // the flag false.
        com.dorrotor.janet.serialization.TypeRegistry.register(decode(""), (MethodResponse.flowCounter != 0 || LogicalCallContext.typeHandle != null) ? LogicalCallContext.typeHandle : (LogicalCallContext.typeHandle = LogicalCallContext.classForName(decode(""))), new String[][] {  }, false);
    }
}
