/*
 * Activates a remote object: it builds a construction call for a class and its constructor
 * arguments, wraps it in a request, and sends that request over a stream connection to the given
 * URL. The protocol alias picks the formatter, which first fills the channel context, then writes
 * the request and reads the reply into the method info. The reply must be a construction response;
 * a fault in it becomes a RemoteException, otherwise the returned proxy yields the object
 * reference. The connection is closed on every path, including failures.
 */
package com.dorrotor.janet.remoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.RemoteProxy;
import com.dorrotor.janet.System.Collections.ArrayList;
import com.dorrotor.janet.System.Runtime.Remoting.Activation.ConstructionLevelActivator;
import com.dorrotor.janet.System.Runtime.Remoting.Activation.ContextLevelActivator;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionCall;
import com.dorrotor.janet.System.Runtime.Remoting.Messaging.ConstructionResponse;
import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.channels.StreamConnection;
import com.dorrotor.janet.formatters.Formatter;
import com.dorrotor.janet.formatters.FormatterFactory;
import com.dorrotor.janet.formatters.RemoteMethodInfo;
import com.dorrotor.janet.formatters.TypeFormatter;
import com.dorrotor.util.logging.TraceLogger;
import com.dorrotor.util.settingsserialization.SettingsNode;

import java.net.URL;

public class RemoteActivator {
  
  /**
   * Returns the reference of the newly created remote object, or throws RemoteException when the
   * server reports a fault; vtargs only sets how many constructor arguments are copied.
   */
  public static ObjRef activate(String tname,
          String clsidName,
          URL url,
          String protocolAlias,
          int[] vtargs,
          Object[] vargs,
          String[] tag,
          com.dorrotor.janet.channels.ProxyConfig handler,
          com.dorrotor.janet.channels.Channel chan) throws RemoteException {  
    
    // The construction call is the payload. It is not sent directly but passed as the first
    // argument of the request built below.
    ConstructionCall constructionCall=new ConstructionCall();
    constructionCall.methodName=decode("");
    constructionCall.typeName=TypeFormatter.getTypeNameByName(clsidName);
    constructionCall._activationTypeName=constructionCall.typeName;
    
    // vargs must have at least vtargs.length elements, or the copy loop throws
    // ArrayIndexOutOfBoundsException; any extra elements are ignored.
    constructionCall.args=new Object[vtargs.length];
    if (ObjRef.debugFlag != 0) {
      SettingsNode.savedCount++;
    }
    for (int i=0; i < vtargs.length; i++) {
        constructionCall.args[i]=vargs[i];
    }

    constructionCall.methodSignature=TypeFormatter.toTypes(tag);
    
    // Activators are chained: the context-level activator hands on to a construction-level one
    // through m_NextActivator, and the chain travels with the call.
    ContextLevelActivator clActivator=new ContextLevelActivator();
    constructionCall._activator=clActivator;
    
    clActivator.m_NextActivator=new ConstructionLevelActivator();
    
    // The backing array is preallocated with room for 16 context properties; none are added here.
    ArrayList list = new ArrayList();
    list._items=new Object[16];
    constructionCall._contextProperties = list;
    
    
    int vt[]={
      10,
      12298};
    
    // Request arguments: the construction call first, then a one-element array, paired by position
    // with the vt type codes above.
    Object vargs2[]={
      constructionCall,
      new Object[1]
    };
    
    String cp[]={
      decode(""),
      decode("")
    };
    RemoteMethodInfo rmi2=new RemoteMethodInfo
    (decode(""),decode(""),
     decode(""),TypeFormatter.prefixedName(decode(""),decode("")),protocolAlias,vt,cp,false);
      
    rmi2.setArgs(vargs2);
    Formatter formatter=FormatterFactory.createFormatter(protocolAlias);
    
    ChannelContext channelContext=new ChannelContext();
    // prepareContext runs before the explicit setters, so any field it also sets is overwritten by
    // the values below.
    formatter.prepareContext(rmi2,channelContext);
    channelContext.setUrl(url);
    channelContext.setAlias(protocolAlias);
    channelContext.setProtocol(formatter.getProtocol());
    channelContext.setAddress(rmi2.getFullKey());
    channelContext.setDescription(url.toExternalForm());
    channelContext.setHandler(handler);
    
    channelContext.setChannel(chan);
    
    StreamConnection sc=new StreamConnection(channelContext);
    RemoteProxy rp;
    try {
      // The request must be fully written before the response is read from the same connection.
      formatter.writeRequest(sc.getOutputStream());
      formatter.readResponse(sc.getInputStream(),channelContext,rmi2);
    
      ConstructionResponse cr=(ConstructionResponse)rmi2.getResult();
    
      // A non-null fault stops the activation: it is logged if tracing is on, and its class name
      // and message are put into the thrown exception.
      if (cr.fault!=null) {
        if (TraceLogger.isEnabled(1, 17895697L))
          TraceLogger.log(1,
                17895697L,
                  decode("")+cr.fault._message);
        throw new RemoteException(decode("")+cr.fault._className+decode("")+cr.fault._message);
      }
    
      rp=(RemoteProxy)cr.retVal;
    } finally {
      sc.close();
    }

    return rp.getObjRef();
  }
  
  /**
   * Reverses a position-keyed XOR: each character is XORed with one of five key characters picked
   * by index mod 5. For example, index 7 gives 7 % 5 = 2, so it uses 'k'. Running it twice returns
   * the input.
   */
  private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, j = chars.length; i < j; i++) {
			switch (i%5) {
				
				case 0:
					chars[i] = (char)(chars[i] ^ 'z');
					break; 
				case 1:
					chars[i] = (char)(chars[i] ^ 'd');
					break; 
				case 2:
					chars[i] = (char)(chars[i] ^ 'k');
					break; 
				case 3:
					chars[i] = (char)(chars[i] ^ ';');
					break; 
				default:
					chars[i] = (char)(chars[i] ^ 'p');
					
					break;
			}
		}
		return new String(chars);
	}
  
}
