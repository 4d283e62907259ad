/*
 * Finds the RemoteProxy handler behind a delegate holder's target and passes that target to the
 * cached type handler for the object's class. Both methods run the same steps: build a name from a
 * decoded prefix plus the remote object id, then invoke it on the object with the target as the
 * only argument.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.DelegateSerializationHolder;
import com.dorrotor.janet.serialization.TypeCache;

import java.lang.reflect.Proxy;

public class DelegateSerializer {

        public static void writeDelegate(final Object o, final DelegateSerializationHolder holder) throws Throwable {
        // Throws ClassCastException unless the target is a proxy whose handler is a RemoteProxy.
        RemoteProxy rproxy = (RemoteProxy) Proxy.getInvocationHandler(holder.m_delegateEntry.target);
        // hand the delegate target to the serializer of the holder's type
        TypeCache.load(o.getClass().
        getName()).invoke(o, decodeString("") + (rproxy.getObjRef().getObjectId()), null, 
        new Object[] {holder.m_delegateEntry.target});
    }

        public static void readDelegate(final Object o, final DelegateSerializationHolder holder) throws Throwable {
        RemoteProxy rproxy = (RemoteProxy) Proxy.getInvocationHandler(holder.m_delegateEntry.target);
        TypeCache.load(o.getClass().
        getName()).invoke(o, decodeString("") + (rproxy.getObjRef().getObjectId()), null, 
        new Object[] {holder.m_delegateEntry.target});
    }
    
     /**
      * XORs each character with one of five keys chosen by index mod 5; running it twice restores
      * the input.
      */
     private static String decodeString(String decrypt) {
    char[] dString=decrypt.toCharArray();
    for(int i = 0,len = dString.length;i < len; ++i) {
      switch(i % 5) {
        case 0x0:
          dString[i] ^= 0x1; break;
        case 0x1:
          dString[i] ^= 0x36; break;
        case 0x2:
          dString[i] ^= 0xC; break;
        case 0x3:
          dString[i] ^= 0x42; break;
          default:
            dString[i] ^= 0x17; break;
      }
    };
    return new String(dString);
  }

}
