package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.TimeSpan;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;

import java.lang.reflect.Proxy;

/**
 * Renews the lease of a remote object for the lease time that the configuration gives.
 */
public class LeaseRenewer {
  private static final long[] SECONDS_PER_UNIT = {1, 60, 3600, 86400};

  /** Renews the lease of a proxy; argName names the argument in an error. */
  public static void renew(Object proxy, String argName) {
    Object target = Proxy.isProxyClass(proxy.getClass()) ? Proxy.getInvocationHandler(proxy) : proxy;
    if (!(target instanceof RemoteProxy)) {
      throw new IllegalArgumentException("Not a remote object: " + argName);
    }
    ServerConfig config = CommonConfig.getConfig().getServerConfig(target.getClass().getName());
    long seconds = config.getLeaseTime() * SECONDS_PER_UNIT[config.getLeaseUnit()];
    try {
      ((RemoteProxy) target).getLifetimeService().Renew(TimeSpan.fromSeconds(seconds));
    } catch (RemoteException e) {
      throw new IllegalStateException(argName + ": " + e.getMessage());
    }
  }
}
