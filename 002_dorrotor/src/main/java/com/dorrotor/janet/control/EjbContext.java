package com.dorrotor.janet.control;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;
import com.dorrotor.janet.configuration.ServerConfigMap;
import com.dorrotor.util.logging.TraceLogger;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * EjbContext contains information about the EJB context
 *
 */
public class EjbContext {
	private InitialContext initialContext;
	private java.util.Properties properties = new java.util.Properties();

	/**
	 * Allows the client to set properties that are used to create an
	 * InitialContext.
	 * @param key 		The name to identify the value
	 * @param value 	The value associated with the key
	 */
	public void setProperty(java.lang.String key, java.lang.String value) {
		if (TraceLogger.isEnabled(3, 17895697L))
			TraceLogger.log(3, 17895697L, decryptString("") + key + decryptString("") + value + decryptString("") + this);
		properties.setProperty(key, value);
	}

	/**
	 * Load the initial context for the ejb context.  The RemoteException will
	 * contain information about the exception that occurred.
	 * @throws RemoteException
	 */
	public synchronized void loadInitialContext() throws RemoteException {
		if (initialContext != null) {
			return;
		}
		if (TraceLogger.isEnabled(3, 17895697L))
			TraceLogger.log(3, 17895697L, decryptString("") + this);

		ServerConfig serverConfig = CommonConfig.getConfig().getServerConfig(decryptString(""));
		String url = serverConfig.getProviderURL();
		String initialContextFactory = serverConfig.getInitialContextFactory();
		try {
			if (initialContext == null) {
				/* get context settings */
				java.util.Hashtable hashtable =
						CommonConfig.getConfig().getServerConfig(decryptString("")).
						getPropertiesConfig().getHashtable();
				// set only those that are not set already
				for (java.util.Enumeration e = hashtable.keys();
						e.hasMoreElements(); ) {
					String key = (String) e.nextElement();
					if (!properties.containsKey(key)) {
						String value = (String) hashtable.get(key);
						properties.put(key, value);
					}
				}

				if (!properties.containsKey(decryptString(""))) {
					if (!"".equals(initialContextFactory)) {
						properties.put(decryptString(""), initialContextFactory);
					}
				}

				if (!properties.containsKey(decryptString(""))) {
					// check provider url
					if (!"".equals(url)) {
						properties.put(decryptString(""), url);
					}
				}

				if (properties.size() > 0) {
					// try get context first with properties
					if (TraceLogger.isEnabled(3, 1L)) {
						TraceLogger.log(3, 1L,
								decryptString("") +
								initialContextFactory + decryptString("") + url);
						TraceLogger.log(3, 1L,
								decryptString("") + properties);
					}

					initialContext = new InitialContext(properties);
				} else {
					if (TraceLogger.isEnabled(3, 1L))
						TraceLogger.log(3, 1L, decryptString(""));
					initialContext = new InitialContext();
				}

				if (initialContext != null) {
					if (TraceLogger.isEnabled(3, 1L))
						TraceLogger.log(3, 1L,
								decryptString("") + initialContextFactory + decryptString("") + url);
				} else {
					throw new RemoteException(decryptString("") + initialContextFactory + decryptString("") + url);
				}
			}
		}
		catch (NamingException ne) {
			throw new RemoteException(decryptString("") +
									  initialContextFactory +
									  decryptString("") + url + " " +
									  ne.getExplanation());
		}
	}

	/**
	 * Lookup an object (usually EJBHome) in the EJBContext.  A remote exception with
	 * the message of the underlying exception is thrown if an exception occurs.
	 * @param homeClass The class of the object expected to be found at given location
	 * @param location The JNDI location to lookup name in.
	 * @throws RemoteException If an error occurred.
	 * @return The object that was looked up
	 */
	public Object lookup(Class homeClass, String location) throws
			RemoteException {
		if (TraceLogger.isEnabled(3, 17895697L))
			TraceLogger.log(3, 17895697L, decryptString("") + homeClass + decryptString("") + location + decryptString("") + this);

		/* Use the JNDI InitialContext to obtain the home interface to the bean */
		try {
			// check if initial context is already retrieved
			if (initialContext == null) {
				loadInitialContext();
			}

			if (TraceLogger.isEnabled(3, 4096L))
				TraceLogger.log(3, 1L, decryptString("") + homeClass);
			// lookup the ejbhome for this bean
			Object ejbHome = initialContext.lookup(location);
			if (ejbHome == null) {
				throw new RemoteException(decryptString("") + homeClass + decryptString(""));
			}
			ejbHome = PortableRemoteObject.narrow(ejbHome, homeClass);
			if (ejbHome == null) {
				throw new RemoteException(decryptString("") + homeClass + decryptString(""));
			}

			String target = ejbHome.getClass().getName();
			//see if we need to add a manual config
			ServerConfigMap serverConfigMap = CommonConfig.getConfig().
					getServerConfigMap();
			ServerConfig customConfig = serverConfigMap.getServerConfig(target);
			// if we do not have this type, we create it from the default section
			if (customConfig == null) {
				ServerConfig defaultConfig = serverConfigMap.getServerConfig(
						decryptString(""));
				customConfig = new ServerConfig();
				customConfig.setActivationMode(defaultConfig.
											   getActivationMode());
				customConfig.setAssemblyName(defaultConfig.getAssemblyName());
				customConfig.setEncryptAlgorithm(defaultConfig.getEncryptAlgorithm());
				customConfig.setEncryptProtocol(defaultConfig.getEncryptProtocol());
				customConfig.setInitialContextFactory(defaultConfig.getInitialContextFactory());
				customConfig.setLeaseTime(defaultConfig.getLeaseTime());
				customConfig.setLeaseUnit(defaultConfig.getLeaseUnit());
				customConfig.setPassByReference(true);
				customConfig.setPropertiesConfig(defaultConfig.getPropertiesConfig());
				customConfig.setProviderURL(defaultConfig.getProviderURL());
				customConfig.setRenewOnCallTime(defaultConfig.getRenewOnCallTime());
				customConfig.setRenewOnCallUnit(defaultConfig.getRenewOnCallUnit());
				customConfig.setURI(defaultConfig.getURI());
				serverConfigMap.putServerConfig(target, customConfig);
				if (TraceLogger.isEnabled(3, 65536L))
					TraceLogger.log(3, 1L, decryptString("") + target);

			}
			return ejbHome;

		}
		catch (NamingException remoteEx) {
			throw new RemoteException(
					decryptString("") + homeClass + decryptString("") + remoteEx.getMessage());
		} catch (ClassCastException cce) {
			throw new RemoteException(
					decryptString("") + homeClass + decryptString("") + cce.getMessage());
		}
	}

	private static String decryptString(String encryptedString) {
		char[] inputChars = encryptedString.toCharArray();
		int keyChar = 0;
		int length = inputChars.length;
		int i = 0;
		while (i < length) {
			switch (i%5)
			{
			case 0:
				keyChar ='C';
				break;
			case 1:
				keyChar ='%';
				break;
			case 2:
				keyChar ='"';
				break;
			case 3:
				keyChar ='Z';
				break;
			default:
				keyChar ='a';
			}
			inputChars[i]= (char)(inputChars[i] ^ keyChar);
			i++;
		}
		return new String(inputChars);
	}
}
