/*
 * Client-side proxy for a remote type: the public constructors call Janet.init, read client
 * settings from CommonConfig, and derive the object URL and the activation URL through setURIs.
 * When the proxy is server-activated, activateRemoteProxy asks RemoteActivator for an ObjRef and
 * registers this proxy under its object id; otherwise nothing remote happens at construction.
 * Later calls go through invokeMethod or invokeSuperClassMethod, which pick a ProxyConfig and then
 * route to RemoteInvoker by the ObjRef when one exists, or else by the object URL. Parameter
 * descriptors are ints combined from the type, array and direction constants below.
 */
package com.dorrotor.janet;

import com.dorrotor.janet.System.Runtime.Remoting.Lifetime.ILease;
import com.dorrotor.janet.channels.Channel;
import com.dorrotor.janet.channels.ProxyConfig;
import com.dorrotor.janet.channels.ChannelRegistry;
import com.dorrotor.janet.configuration.ClientConfig;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.control.Janet;
import com.dorrotor.janet.remoting.ObjRef;
import com.dorrotor.janet.remoting.GuidGenerator;
import com.dorrotor.janet.remoting.RemoteActivator;
import com.dorrotor.janet.remoting.RemoteInvoker;
import com.dorrotor.util.logging.TraceLogger;

import java.net.MalformedURLException;
import java.net.URL;

public class RemoteProxy implements JanetProxy{

	/**
	 * Type codes fill the low four bits of a descriptor; DECIMAL reuses the FLOAT code, so the two
	 * cannot be told apart from a descriptor.
	 */
	final public static int BYTE = 1;
	final public static int SHORT = 2;
	final public static int INT = 3;
	final public static int LONG = 4;
	final public static int FLOAT = 5;
	final public static int DECIMAL = FLOAT;
	final public static int DOUBLE = 6;
	final public static int BOOLEAN = 7;
	final public static int CHAR = 8;
	final public static int STRING = 9;
	final public static int DATE_TIME = 13;
	final public static int OBJECT_BY_VALUE = 10;
	final public static int OBJECT_BY_REF = 11;
	final public static int VOID = 12;
	/**
	 * ARRAY and JAGGED_ARRAY sit in bits 8 and 9, inside ARRAY_MASK (3840 = 0xF00), so they
	 * combine with a type code, e.g. ARRAY | INT = 259.
	 */
	final public static int ARRAY = 256;
	final public static int JAGGED_ARRAY = 512;
	/**
	 * Direction flags live in the nibble covered by IN_OUT_RETURN_MASK (61440 = 0xF000); RETURN
	 * (12288 = 0x3000) equals IN_OUT | OUT, so a bitwise test for OUT also matches RETURN.
	 */
	final public static int IN_OUT = 4096;
	final public static int OUT = 8192;
	final public static int RETURN = 12288;
	/**
	 * Decoding example: RETURN | OBJECT_BY_REF = 12299; 12299 & TYPE_MASK = 11 (OBJECT_BY_REF) and
	 * 12299 & IN_OUT_RETURN_MASK = 12288 (RETURN).
	 */
	final public static int TYPE_MASK = 15;
	final public static int ARRAY_MASK = 3840;
	final public static int IN_OUT_RETURN_MASK = 61440;

  /**
   * Creates a new proxy object using the client configuration of the type
   * and activates it.
   *
   * @param className The fully-qualified class name.
   * @param assemblyName The fully-qualified assembly name.
   * @param parameterTypes An array of ints describing each parameter.
   * @param parameters An array of parameter values.
   * @param parameterNames An array of parameter names.
   * @exception RemoteException Thrown if a remote error occurs.
   */
  public RemoteProxy(String className, String assemblyName,
                     int[] parameterTypes, Object[] parameters,
                     String[] parameterNames)
      throws RemoteException
  {
    // Janet.init is called before any configuration is read, as in every public constructor.
    Janet.init();
    ClientConfig config = CommonConfig.getConfig().getClientConfig(className);
    this.className = className;
    this.assemblyName = assemblyName;
    // Only activation mode 0 marks the proxy server-activated, which makes activateRemoteProxy
    // contact the server during construction.
    this.serverActivated = 
        new Boolean(config.getActivationMode() == 0);
    format = config.getFormat();
    authInfo = config.getAuthInfo();
    // The channel comes from one fixed client configuration entry rather than the entry for
    // className, so proxies built this way draw encryption settings from the same place.
    encryptInfo = Channel.createChannel(
        CommonConfig.getConfig().getClientConfig(
        decryptString("")).getEncryptInfo(), true);
    serviceUri = config.getURI();
	
    // setURIs also stores the object URL in the URI field as a side effect; only the activation
    // URL is returned.
    URL connectUri = setURIs(serviceUri, className);
    activateRemoteProxy(connectUri, parameterTypes, parameters, parameterNames);
  }

  /**
   * Both URLs come from one base: the base first gets a fixed suffix if it lacks it, then the
   * object URL is base + className + a fixed ending and the activation URL is base + another fixed
   * ending. Either parse failure is rethrown as a RemoteException whose message carries the base,
   * the class name and the parser message.
   */
  private URL setURIs(String uri, String className)
		throws RemoteException{
	URL connectUri;
    // Make sure the base URI carries the expected suffix
    if( !uri.endsWith("")){
      uri = new StringBuffer().append(uri).append(
							 "").toString();
    }
    // Create an URL object from the object URI string
    try{
      URI = ChannelRegistry.parseUrl(new StringBuffer().append(uri)
											 .append(className).append(decryptString("")).toString());
			
    }catch(MalformedURLException ex){
      // The string-message constructor of RemoteException records the stack trace at this point,
      // so the report shows where parsing failed.
      throw new RemoteException(new StringBuffer()
									.append(decryptString("")).append(uri)
									.append(decryptString("")).append(className)
									.append(ex.getMessage()).toString());
    }

    // Create an URL object from the activation URI string
    try{
      connectUri = 
				ChannelRegistry.parseUrl(new StringBuffer()
										 .append(uri).append(decryptString("")).toString());
    }catch (MalformedURLException ex){
      throw new RemoteException(new StringBuffer()
								.append(decryptString(""))
								.append(uri).append(decryptString(""))
								.append(className).append(ex.getMessage())
								.toString());
    }
	return connectUri;
  }

  /**
   * Takes URI, format and activation choice from the caller instead of the type's client
   * configuration; authentication data and the channel are still read from configuration.
   */
  public RemoteProxy(String className, String assemblyName, 
										String uri, String format, 
										boolean singletonActivation, int[] parameterTypes, 
										Object[] parameters, String[] parameterNames) 
    	throws RemoteException{
		Janet.init();
		this.className = className;
    	this.assemblyName = assemblyName;
    	// singletonActivation maps straight to serverActivated, so true activates the remote
    	// object during construction.
    	this.serverActivated = new Boolean(singletonActivation);
    	this.format = format;
	    serviceUri = uri;
	    authInfo = CommonConfig.getConfig().getClientConfig(className).getAuthInfo();
	    encryptInfo = Channel.createChannel(
	    		CommonConfig.getConfig().getClientConfig(
				decryptString("")).getEncryptInfo(), true);
	    
	    URL connectUri = setURIs(uri, className);
		activateRemoteProxy(connectUri, parameterTypes, parameters, parameterNames);
  }
  
  /**
   * Basic constructor for use by subclasses
   * 
   */
  protected RemoteProxy(RemoteProxy type)
  {
	// Copies the resolved state of an existing proxy without activating again; serviceUri and
	// objectName are not copied and stay null in the new instance.
	this.assemblyName = type.assemblyName;
	this.className = type.className;
	this.format = type.format;
	this.serverActivated = type.serverActivated;
	this.objRef = type.objRef;	
	this.URI = type.URI;	
	this.authInfo = type.authInfo;	
	this.encryptInfo = type.encryptInfo;	
  }

  /**
   * Creates a proxy for an existing remote object reference.
   *
   */
  public RemoteProxy(ObjRef objRef) throws RemoteException
  {
    // Wraps an already known remote object: no activation happens and no URLs are built, so
    // className, assemblyName and URI stay null and every invocation takes the ObjRef path.
    Janet.init();
    this.serverActivated = Boolean.TRUE;
    // Format and authentication come from the configuration for the remote type name carried by
    // the ObjRef.
    ClientConfig config = CommonConfig.getConfig().getClientConfig(objRef.getTypeName());
    format = config.getFormat();
    authInfo = config.getAuthInfo();
	 encryptInfo = Channel.createChannel(
    CommonConfig.getConfig().getClientConfig(
		decryptString("")).getEncryptInfo(), true);
    this.objRef = objRef;
  }
	
  /**
   * Contacts the server only for server-activated proxies; the returned ObjRef is registered
   * against its object id so this proxy can be found from that id.
   */
  private void activateRemoteProxy(URL connectUri, 
					int[] parameterTypes, Object[] parameters, String[] parameterNames )
	    	throws RemoteException{
	if (serverActivated.booleanValue())
	{
	  if (TraceLogger.isEnabled(3, 4096L)){
	    TraceLogger.log(3, 4096L,
				decryptString("") + className + decryptString("") + URI + decryptString("") + format);
	  }
		
	  // A ProxyConfig registered for this class wins and the configured authInfo is only a
	  // fallback, the same rule invokeMethod applies.
	  ProxyConfig proxyConfig = ProxyConfig.lookup(className);

	  if (proxyConfig == null)
	  {
		proxyConfig = authInfo;
	  }
	  // Activate the remote type
	  objRef = RemoteActivator.activate(assemblyName,
										className, connectUri, format, 
										parameterTypes,
										parameters, parameterNames,
										proxyConfig, encryptInfo);
		
	  ObjRef.registerProxy(this, objRef.getObjectId());
	  return;
	}
	
	// Without server activation nothing is created remotely, so constructor arguments cannot be
	// delivered; a non-empty parameterTypes array is rejected, while an empty one leaves the proxy
	// invoking by URL.
	if (parameterTypes.length != 0)
	{
	  throw new RemoteException(decryptString(""));
	}
  }

  /**
   * Traces the call at level 3 before and after it, describing either the ObjRef or the class and
   * URI depending on the path used. Results come back through the parameters array, as
   * getLifetimeService shows by reading element 0 after the call.
   */
  public void invokeMethod(String methodName, int[] parameterTypes, 
						   Object[] parameters, String[] parameterNames)
      throws RemoteException
  {
    if (objRef != null)
    {
      if (TraceLogger.isEnabled(3, 65536L))
      {
        TraceLogger.log(3, 65536L,
                        decryptString("") + objRef.getTypeName() +
                        "" + methodName + decryptString("") +
                        objRef.getUrl().toExternalForm() + decryptString("") + format);
      }
    }
    else
    {
      if (TraceLogger.isEnabled(3, 65536L))
      {
        TraceLogger.log(3, 65536L,
                        decryptString("") + className + "" +
                        methodName + decryptString("") + URI + decryptString("") + format);
      }
    }

    // Credentials are resolved on every call rather than once at construction.
    ProxyConfig proxyConfig = ProxyConfig.lookup(className);

    if (proxyConfig == null)
    {
      proxyConfig = authInfo;
    }
    if (this.objRef != null)
    {
      // The trailing null is the superclass-name argument; invokeSuperClassMethod passes a name in
      // that position.
      RemoteInvoker.invoke(objRef, objectName, format, methodName,
                           parameterTypes, parameters, parameterNames,
                           proxyConfig, encryptInfo, null);
    }
    else{
      RemoteInvoker.invokeUrl(URI, assemblyName,
                              className, methodName, format,
                              parameterTypes, parameters, parameterNames,
                              proxyConfig, encryptInfo);
    }

    // The closing trace entry is written only when the invocation returned normally; a
    // RemoteException skips it.
    if (objRef != null)
    {
      if (TraceLogger.isEnabled(3, 65536L))
      {
        TraceLogger.log(3, 65536L,
                        decryptString("") + objRef.getTypeName() +
                        "" + methodName + decryptString("") +
                        objRef.getUrl().toExternalForm() + decryptString("") + format);
      }
    }
    else
    {
      if (TraceLogger.isEnabled(3, 65536L))
      {
        TraceLogger.log(3, 65536L,
                        decryptString("") + className + "" +
                        methodName + decryptString("") + URI + decryptString("") + format);
      }
    }
  }


  /**
   * Same routing as invokeMethod but names a superclass whose method should run. The superclass
   * name reaches RemoteInvoker only on the ObjRef path; the URL path passes the proxy's own
   * className, and ProxyConfig is still looked up by className.
   */
  protected void invokeSuperClassMethod(String methodName, int[] parameterTypes,
                             Object[] parameters, String[] parameterNames,
                             String superClassName)
  throws RemoteException
  {
    if (TraceLogger.isEnabled(3, 65536L))
    {
      TraceLogger.log(3, 65536L,
                        decryptString("") + superClassName + "" + methodName +
                        decryptString("") + URI + decryptString("") + format);
    }


    ProxyConfig proxyConfig = ProxyConfig.lookup(className);

    if (proxyConfig == null)
    {
      proxyConfig = authInfo;
    }
    if (this.objRef != null)
    {
      RemoteInvoker.invoke(objRef, objectName, format, methodName,
                           parameterTypes, parameters, parameterNames,
                           proxyConfig, encryptInfo, superClassName);
    }
    else{
      RemoteInvoker.invokeUrl(URI, assemblyName,
                              className, methodName, format,
                              parameterTypes, parameters, parameterNames,
                              proxyConfig, encryptInfo);
    }


    if (TraceLogger.isEnabled(3, 65536L))
    {
      TraceLogger.log(3, 65536L,
                        decryptString("") + superClassName + "" +
                        methodName + decryptString("") +
                        URI + decryptString("") + format);

    }
  }

  /**
   * Unlike invokeMethod, passes only the ObjRef: no ProxyConfig, channel, URL fallback or tracing.
   */
  public void setProperty(String field, Object value, int valueFormat){
    RemoteInvoker.setField(objRef, field, value, valueFormat);
  }
  
  /**
   * Reads through the ObjRef alone, with the same limits as setProperty.
   */
  public Object getProperty(String property, int valueFormat)
  {
     return RemoteInvoker.getElement(objRef, property, valueFormat);
  }
  
  
  public void setField(String field, Object value, int valueFormat){
  }
  
  public Object getField(String field)
  {
     return null;
  }

  /**
   * Creates a fresh GuidGenerator on each call and returns its string form.
   */
  public static String getGuid(){
    // Create a new GUID
    GuidGenerator uuid = new GuidGenerator();
    return uuid.toString();
  }
	
  public ObjRef getObjRef(){
  	return this.objRef;
  }
	

  /**
   * Registers authentication information for proxies.
   *
   * @param  domain The authentication domain.
   * @param  username The user name.
   * @param  password The password.
   * @param  realm The authentication realm.
   * @param  authType The authentication type.
   */
  public static void setAuthentication(String domain, String username,
                                       String password, String realm,
                                       String authType){
    // Entries stored here are what ProxyConfig.lookup may return during activation and invocation,
    // ahead of a proxy's configured authInfo.
    ProxyConfig.register(domain, username, password, realm, authType);
  }
	
  /**
   * Requests the lifetime lease of the remote object.
   */
  public ILease getLifetimeService() throws RemoteException{
    // A proxy without an ObjRef gets a RemoteException; otherwise the lease comes back through a
    // one-element array marked RETURN | OBJECT_BY_REF (12299) and is read from index 0.
    if (this.objRef != null){
      ILease[] lifetime = new ILease[1];
      invokeSuperClassMethod(decryptString(""),
                             new int[]{RETURN | OBJECT_BY_REF}, new Object[]{lifetime},
                             new String[]{decryptString("")}, decryptString(""));
      return lifetime[0];
    }
    throw new RemoteException(decryptString(""));
  }

  /**
   * Decodes an obfuscated string constant.
   */
  private static String decryptString(String input)
  {
    // Each char is XOR-ed in place with one of five keys chosen by its index mod 5; index 7, for
    // example, uses the key of case 2.
    char[] encryptedChars = input.toCharArray();
    int size = encryptedChars.length;
    char key;
    int i = 0;
    // The check flag alternates between a bounds test and one transformed char, so each index is
    // handled once; empty input returns an empty string, and a length-1 input skips the first
    // test, which index 0 would pass anyway.
    boolean check = size != 1;
    while (true)
    {
      if (check)
      {
        if (i >= size)
          break;
        check = false;
      }
      else
      {
        char  chars[] = encryptedChars;
        // The do-while body runs once per pass because size is never 0 here; empty input has
        // already left the outer loop.
        do
        {
          key = encryptedChars[i];
          switch (i % 5)
          {
            case 0:
              key ^= 0x51;
              break;
            case 1:
              key ^= 0x70;
              break;
            case 2:
              key ^= 0x0f;
              break;
            case 3:
              key ^= 0x7c;
              break;
            default:
              key ^= 0x75;
              break;
          }
          chars[i] = key;
          i++;
        }
        while (size == 0);
          check = true;
      }
    }
    return new String(encryptedChars);
  }

  protected String objectName;
  /**
   * Null until server activation or the ObjRef constructor sets it; its presence chooses between
   * ObjRef and URL invocation and gates getLifetimeService.
   */
  protected ObjRef objRef;
  //The class name
  public String className;
  //assembly Name
  public String assemblyName;
  /**
   * Format string passed unchanged to RemoteActivator and RemoteInvoker.
   */
  public String format;
  //whether the type is activated when the proxy is created
  Boolean serverActivated;
  //The object URL
  public URL URI;
  /**
   * Base URI as given or configured, before setURIs adds any suffix.
   */
  String serviceUri;
  //authentication parameters
  ProxyConfig authInfo;
  /**
   * Channel built from the shared client configuration entry and passed to every activation and
   * invocation.
   */
  Channel encryptInfo;
}
