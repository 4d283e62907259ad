/*
 * Holds Runnables in a Vector as a first-in, first-out queue whose offer and take methods are
 * synchronized on the queue. offer appends unless a positive maxSize has been reached, and take
 * removes from the head, waiting until offer notifies it. When an instanceClass is given, take
 * never waits: an empty queue yields a new instance of that class, so offer skips the notify. The
 * five-argument constructor checks instanceClass against a base class that is looked up once and
 * cached in runnableClass.
 */
package com.dorrotor.janet.channels.tcp;

import java.util.Vector;

public class TaskQueue {
    private Vector items;
    /**
     * A value of zero or less leaves the queue unbounded.
     */
    private int maxSize = 0;
    private Class instanceClass;
    private String name;

    public TaskQueue(final String name, final int initialCapacity, final int maxSize, final int capacityIncrement) {
        super();
        this.name = name;
        this.maxSize = maxSize;
        this.items = new Vector(initialCapacity, capacityIncrement);
    }

    public TaskQueue(final String name, final int initialCapacity, final int maxSize, final int capacityIncrement, final Class instanceClass)
        
        throws ClassCastException 
    {
        this.name = name;
        this.maxSize = maxSize;
        this.items = new Vector(initialCapacity, capacityIncrement);
        final boolean debug = ThreadPool.debugEnabled;
        if(!debug)
        {   
            // The base class is looked up only once and cached in the static field for every later
            // queue.
            if(TaskQueue.runnableClass==null)
            {   
                Class runnClazz=TaskQueue.loadClass(decodeString(""));
                TaskQueue.runnableClass=runnClazz;
            }
        }
        Class baseClass=TaskQueue.runnableClass; 
        // Rejects an instanceClass that is neither the base class nor a subtype of it, so the cast
        // in take succeeds.
        if(baseClass != null && !baseClass.isAssignableFrom(instanceClass)) {
            {
            throw new ClassCastException("" + instanceClass + decodeString(""));
            }
        }
        this.instanceClass = instanceClass;
    }

    public synchronized boolean offer(final Runnable runnable) {
        boolean accepted = true;
        // Example: with maxSize 2 and two items already queued, the call returns false and the
        // runnable is not added.
        if(!ThreadPool.debugEnabled && this.maxSize > 0 && this.items.size() >= this.maxSize) {
            return false;
        }
        else {
            if(ThreadPool.debugEnabled || (this.items.add(runnable)) && !ThreadPool.debugEnabled) {
                if(this.instanceClass == null) {
                    // Wakes one thread blocked in take. When instanceClass is set no notify is
                    // needed, because take never waits in that mode.
                    this.notify();
                }
            }
            else {
                accepted = false;
            }
        }
        return accepted;
    }

    public synchronized Runnable take() throws IllegalAccessException, InstantiationException {
        // with an instance class an empty queue hands out a new instance instead of waiting
        if(this.items.isEmpty() && this.instanceClass != null) {
            // newInstance needs an accessible no-argument constructor; if it fails, its exceptions
            // propagate to the caller.
            return ((Runnable)this.instanceClass.newInstance());
        }
        // Rechecked after each wake-up, because another taker may have emptied the queue first or
        // the wake-up may be spurious.
        while(this.items.isEmpty()) {
            try {
                this.wait();
            }
            catch(InterruptedException ex) {
                // An interrupt is printed and waiting resumes, so take returns only once an item
                // arrives.
                System.out.println(decodeString(""));
                ex.printStackTrace(System.out);
            }
        }
        // Removing index 0 gives first-in, first-out order; the Vector shifts the remaining items
        // down by one.
        return ((Runnable)this.items.remove(0));
    }
    /**
     * Throws a NoClassDefFoundError in place of the ClassNotFoundException
     * that <code>Class.forName()</code> throws.
     * @param className Class to load
     * @return Class object
     */
    static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return clazz;
    }
    private static String decodeString(String s)
    {   char[] ch=s.toCharArray(); 
        int len=ch.length;
        int i=0;
        // XOR with a repeating five-value key
        while (i<len)
        {   int mod=i%5;
            char key=(char) ((mod==0)?0x74: ((mod==1) ? 0x5a :( (mod==2) ? 0x0a : ((mod==3) ? 0x28 : 0x1f))));
            ch[i] ^= key;
            i++;
        }
        return new String(ch);
    }
    static Class runnableClass;
}
