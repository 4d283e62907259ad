/*
 * Sends remote method calls through a formatter chosen by protocol alias over a stream connection,
 * in the same order RemoteActivator uses. One entry point targets an existing object reference and
 * the other a bare URL. The formatter fills the channel context and writes the request, then reads
 * the reply into the method info. When the last argument slot is a non-null array, the result is
 * written into its element 0. The connection is closed whether or not the exchange succeeds.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.channels.ChannelRegistry;
import com.dorrotor.janet.channels.StreamConnection;
import com.dorrotor.janet.formatters.Formatter;
import com.dorrotor.janet.formatters.FormatterFactory;
import com.dorrotor.janet.formatters.RemoteMethodInfo;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;

public class RemoteInvoker {

  /**
   * Calls methodName on the object behind caller and returns nothing directly. A result reaches
   * the caller only through the last element of vargs, which must be non-empty or indexing it
   * throws.
   */
  public static void invoke(com.dorrotor.janet.remoting.ObjRef caller,
          String methodName,
          String protocolAlias,
          String signature,
          int[] vtargs,
          Object[] vargs,
          String[] tag,
          com.dorrotor.janet.channels.ProxyConfig handler,
          com.dorrotor.janet.channels.Channel chan,
          String tname) throws RemoteException {
      
    // The method info is keyed by the caller reference, so the address comes from rmi.getFullKey()
    // rather than from a name built here.
    RemoteMethodInfo rmi=new RemoteMethodInfo(caller,methodName,signature,protocolAlias,vtargs,tag,false,tname);

    rmi.setArgs(vargs);
    
    Formatter formatter = FormatterFactory.createFormatter(protocolAlias);
    ChannelContext context = new ChannelContext();
    formatter.prepareContext(rmi, context);

    context.setUrl(caller.getUrl());
    // Only for URLs whose scheme matches one particular protocol is the caller's URI appended to
    // the base URL, and the result re-parsed through ChannelRegistry. A parse failure becomes a
    // RemoteException that carries the URL.
    if (context.getUrl().getProtocol().equalsIgnoreCase(decode(""))) {
      try {
        String sURL = context.getUrl().toExternalForm();
        context.setUrl(ChannelRegistry.parseUrl(sURL + caller.getUri()));
      } catch (MalformedURLException mue) {
        throw new RemoteException (decode("")+context.getUrl());
      }
    }
    context.setAlias(protocolAlias);
    context.setProtocol(formatter.getProtocol());
    context.setAddress(rmi.getFullKey());
    context.setDescription(caller.getUri());
    context.setHandler(handler);
    ChannelContext channelContext=context;
    channelContext.setChannel(chan);

    // The connection is opened from the fully set-up context, so every setter above must run
    // before this line.
    StreamConnection sc=new StreamConnection(context);

    try {
      formatter.writeRequest(sc.getOutputStream());
      formatter.readResponse(sc.getInputStream(), context, rmi);
    } finally {
      sc.close();
    }

    // The last argument, when present, receives the result
    Object retObj=vargs[vargs.length-1];
    if (retObj!=null) {
      // Array.set needs retObj to be an array with an element type that accepts the result;
      // otherwise it throws IllegalArgumentException.
      Array.set(retObj,0,rmi.getResult());
    }

		if(SettingsNode.savedCount!=0){ObjRef.debugFlag++;};
  }

  /**
   * Same exchange as invoke, but the target is given as a URL plus type name rather than an object
   * reference.
   */
  public static void invokeUrl(URL url,
          String tname,
          String methodName,
          String signature,
          String protocolAlias,
          int[] vtargs,
          Object[] targs,
          String[] tag,
          com.dorrotor.janet.channels.ProxyConfig handler,
          com.dorrotor.janet.channels.Channel chan) throws RemoteException {  

    // The method key is built from the type and method names through prefixedName, since no object
    // reference is available to supply one.
    RemoteMethodInfo rmi=new RemoteMethodInfo(
        tname,methodName,signature,
        TypeFormatter.prefixedName(tname,methodName),
        protocolAlias,vtargs,tag,false);
    
    rmi.setArgs(targs);
    Formatter formatter=FormatterFactory.createFormatter(protocolAlias);
    ChannelContext channelContext=new ChannelContext();
    formatter.prepareContext(rmi,channelContext);
    channelContext.setUrl(url);
    channelContext.setAlias(protocolAlias);
    channelContext.setProtocol(formatter.getProtocol());
    channelContext.setAddress(rmi.getFullKey());
    channelContext.setDescription(url.toExternalForm());
    channelContext.setHandler(handler);
    
    channelContext.setChannel(chan);

    StreamConnection sc=new StreamConnection(channelContext);

    try {
      formatter.writeRequest(sc.getOutputStream());
      formatter.readResponse(sc.getInputStream(),channelContext,rmi);
    
      // The result is stored inside the try, so if readResponse throws, the out slot is left
      // untouched.
      Object retObj=targs[targs.length-1];
      if (retObj!=null) {
        Array.set(retObj,0,rmi.getResult());
      }
    } finally {
      sc.close();
    }
  }
  
  public static void setField(ObjRef caller,
          String name,
          Object value,
          int index) {
  }
  
  public static Object getElement(ObjRef caller,
          String name,
          int index) {
    return null;
  }
  
  public static void setElement(ObjRef caller,
          String name,
          Object value,
          int index) { 
  }
  
  public static Object getField(ObjRef caller,
          String name) { 
          return null;			
  }
  
  /**
   * Same position-keyed XOR as in the other classes, with its own five-value key; for example,
   * index 0 is XORed with 24.
   */
  private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, j = chars.length; i < j; i++) {
			switch (i%5) {
				
				case 0:
					chars[i] = (char)(chars[i] ^ 24);
					break; 
				case 1:
					chars[i] = (char)(chars[i] ^ 'z');
					break; 
				case 2:
					chars[i] = (char)(chars[i] ^ 'G');
					break; 
				case 3:
					chars[i] = (char)(chars[i] ^ '/');
					break; 
				default:
					chars[i] = (char)(chars[i] ^ '~');
					
					break;
			}
		}
		return new String(chars);
	}
  
}
