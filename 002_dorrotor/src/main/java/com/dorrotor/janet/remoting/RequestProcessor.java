package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionCall;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionResponse;
import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.formatters.RemoteMethodInfo;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.janet.serialization.RemoteInvoker;
import com.dorrotor.janet.serialization.TypeCache;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

/**
 * Runs a call that a server channel received: finds the target object, invokes the
 * method and turns the message into its reply.
 */
public class RequestProcessor {
  /** Activation mode of a server singleton. */
  static final int SERVER_SINGLETON = 2;

  // class name -> the one instance of a server singleton
  private static Hashtable singletons = new Hashtable();

  public static void processInbound(RemoteMethodInfo msg, ChannelContext ctx) throws Throwable {
    Object[] args = msg.getInArgs();
    if (args != null && args.length == 1 && args[0] instanceof ConstructionCall) {
      ConstructionCall call = (ConstructionCall) args[0];
      ConstructionResponse response = new ConstructionResponse();
      Object created = create(TypeCache.load(call._activationTypeName).getType(), call.args);
      response.retVal = ObjRef.marshal(created, null, true).getSystemObjRef();
      msg.setFault(response);
      return;
    }

    RemoteInvoker invoker = TypeCache.load(msg.getTypeName());
    Object target = ObjRef.lookup(msg.getObjectUri());
    if (target == null) {
      target = getTarget(invoker.getType());
    }
    msg.setFault(invoker.invoke(target, msg.getMethod(), null, args));
  }

  /** The object a call without an exported target goes to, as the server configuration says. */
  static Object getTarget(Class type) throws Throwable {
    if (CommonConfig.getConfig().getServerConfig(type.getName()).getActivationMode() != SERVER_SINGLETON) {
      return create(type, new Object[0]);
    }
    synchronized (singletons) {
      Object target = singletons.get(type.getName());
      if (target == null) {
        target = create(type, new Object[0]);
        singletons.put(type.getName(), target);
      }
      return target;
    }
  }

  static Object create(Class type, Object[] args) throws Throwable {
    if (args == null) {
      args = new Object[0];
    }
    Class[] types = new Class[args.length];
    for (int i = 0; i < args.length; i++) {
      types[i] = args[i] == null ? null : args[i].getClass();
    }
    Constructor constructor = TypeFormatter.findConstructor(type.getName(), types);
    if (constructor == null) {
      throw new RemoteException("No constructor of " + type.getName() + " for " + args.length + " arguments");
    }
    TypeFormatter.convertArguments(constructor.getParameterTypes(), args);
    return constructor.newInstance(args);
  }
}
