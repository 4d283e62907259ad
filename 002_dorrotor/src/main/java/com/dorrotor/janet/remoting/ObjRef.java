package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.channels.ChannelRegistry;
import com.dorrotor.janet.configuration.CommonConfig;

import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * The runtime's handle on a remote object reference. It exports local objects
 * by reference (marshal) and turns received references back into objects (unmarshal).
 */
public class ObjRef {
  public static int debugFlag;

  // object URI -> local object exported by marshal
  private static Hashtable exported = new Hashtable();
  // object id -> RemoteProxy made for it
  private static Hashtable proxies = new Hashtable();

  private com.dorrotor.janet.System.Runtime.Remoting.ObjRef systemObjRef;

  public ObjRef(com.dorrotor.janet.System.Runtime.Remoting.ObjRef systemObjRef) {
    this.systemObjRef = systemObjRef;
  }

  public com.dorrotor.janet.System.Runtime.Remoting.ObjRef getSystemObjRef() {
    return systemObjRef;
  }

  /** The object URI. */
  public String getUri() {
    return systemObjRef.uri;
  }

  public String getTypeName() {
    return systemObjRef.typeInfo;
  }

  public String getObjectId() {
    return systemObjRef.uri;
  }

  /** The URL of the first channel that reaches the object. */
  public URL getUrl() throws RemoteException {
    String channel = getChannel();
    if (channel == null) {
      throw new RemoteException("No channel for " + systemObjRef.uri);
    }
    try {
      return ChannelRegistry.parseUrl(channel);
    } catch (MalformedURLException e) {
      throw new RemoteException(e.toString());
    }
  }

  /** The first channel URI and the object URI, which together name the object. */
  public String getKey() {
    String channel = getChannel();
    return (channel == null ? "" : channel) + getUri();
  }

  /** The URI of the first channel that reaches the object, or null. */
  private String getChannel() {
    String[] channels = systemObjRef.channelURIs;
    return channels == null || channels.length == 0 ? null : channels[0];
  }

  /** Exports a local object by reference under the given URI, or a new one. */
  public static ObjRef marshal(Object value, String uri, boolean register) throws RemoteException {
    if (uri == null) {
      uri = "/" + new GuidGenerator().toString() + "/" + value.getClass().getName();
    }
    com.dorrotor.janet.System.Runtime.Remoting.ObjRef ref = new com.dorrotor.janet.System.Runtime.Remoting.ObjRef();
    ref.uri = uri;
    ref.typeInfo = value.getClass().getName();
    ref.channelURIs = new String[] {
        CommonConfig.getConfig().getServerConfig(value.getClass().getName()).getURI()};
    if (register) {
      exported.put(uri, value);
    }
    return new ObjRef(ref);
  }

  /** The local object that was exported under a URI, or null. */
  public static Object lookup(String uri) {
    return uri == null ? null : exported.get(uri);
  }

  public static void registerProxy(RemoteProxy proxy, String objectId) {
    proxies.put(objectId, proxy);
  }

  /** Turns a received reference into the local object, a known proxy, or a new proxy. */
  public static Object unmarshal(com.dorrotor.janet.System.Runtime.Remoting.ObjRef ref, String typeName)
      throws RemoteException {
    Object local = lookup(ref.uri);
    if (local != null) {
      return local;
    }
    Object proxy = proxies.get(ref.uri);
    if (proxy != null) {
      return proxy;
    }
    ObjRef objRef = new ObjRef(ref);
    Class type = null;
    try {
      type = Class.forName(typeName);
    } catch (Exception e) {
      type = null;
    }
    if (type != null && type.isInterface()) {
      return ProxyHandler.createProxy(typeName, objRef);
    }
    RemoteProxy result = null;
    if (type != null) {
      try {
        Constructor constructor = type.getConstructor(new Class[] {objRef.getClass()});
        result = (RemoteProxy) constructor.newInstance(new Object[] {objRef});
      } catch (NoSuchMethodException e) {
        result = null;
      } catch (Exception e) {
        throw new RemoteException(e.toString());
      }
    }
    if (result == null) {
      result = new RemoteProxy(objRef);
    }
    registerProxy(result, objRef.getObjectId());
    return result;
  }
}
