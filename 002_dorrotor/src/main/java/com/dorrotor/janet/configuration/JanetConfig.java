package com.dorrotor.janet.configuration;

import com.dorrotor.util.xml.XmlException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Object model to provide a simple API to Janet property values.
 * It centralizes validation logic for each property.
 */
public class JanetConfig
{
    // logging levels
    /** Do not generate any log messages */
    public static final int LOG_OFF = 0;
    /** Generate only error messages */
    public static final int LOG_ERROR = 1;
    /** Generate error and warning messages */
    public static final int LOG_WARNING = 2;
    /** Generate all available messages */
    public static final int LOG_VERBOSE = 3;

    // logging filter
    /** Log startup messages */
    public static final long LOG_STARTUP            = 0x00000001; // 1
    /** Log configuration messages */
    public static final long LOG_CONFIG             = 0x00000010; // 16
    /** Log security messages */
    public static final long LOG_SECURITY           = 0x00000100; // 256
    /** Log object lifetime messages */
    public static final long LOG_OBJECT_LIFETIME    = 0x00001000; // 4096
    /** Log object access messages */
    public static final long LOG_OBJECT_ACCESS      = 0x00010000; // 65536
    /** Log parameter details */
    public static final long LOG_PARAMETER_DETAIL   = 0x00100000; // 1048576
    /** Log connection details */
    public static final long LOG_CONNECTION         = 0x01000000; // 16777216
    /** Log all messages */
    public static final long LOG_ALL                = 0x01110111; // 17895697
    /** Filter out all messages */
    public static final long LOG_NONE               = 0x00000000; // 0

    // remoting versions
    /** Remoting version constant */
    public static final int REMOTING_VERSION_10 = 10;
    /** Remoting version constant */
    public static final int REMOTING_VERSION_11 = 11;

    // webservices and client
    /** Client activation mode */
	public static final int ACTIVATION_CLIENT = 0;
    /** Web service activation mode */
	public static final int ACTIVATION_WEB_SERVICE = 1;
    
    // server
    /** Server singleton activation mode */
	public static final int ACTIVATION_SERVER_SINGLETON = 2;
    
    /** Represents a network format setting */
	public static final String FORMAT_SOAP = "";
    /** Represents a network format setting */
	public static final String FORMAT_BINARY = "";
    
    /** No user authentication */
	public static final String AUTHENTICATION_NONE = "";
    /** Basic authentication */
	public static final String AUTHENTICATION_BASIC = "";
    /** Digest authentication */
	public static final String AUTHENTICATION_DIGEST = "";
    /** Best available authentication scheme */
	public static final String AUTHENTICATION_BEST = "";
	
    /** DES encryption algorithm */
	public static final String ALGORITHM_DES = "des";
    /** Triple DES encryption algorithm */
	public static final String ALGORITHM_3DES = "";
    /** RC2 encryption algorithm */
    public static final String ALGORITHM_RC2 = "";
    /** Rijndael encryption algorithm */
	public static final String ALGORITHM_RIJNDAEL = "";
    
    /** time in seconds */
	public static final int TIME_IN_SECONDS = 0;
    /** time in minutes */
	public static final int TIME_IN_MINUTES = 1;
    /** time in hours */
	public static final int TIME_IN_HOURS = 2;
    /** time in days */
	public static final int TIME_IN_DAYS = 3;
        
    /** WAR descriptor version identifier */
	public static final String WAR_DESCRIPTOR_VERSION_22 = "";
	/** WAR descriptor version identifier */
	public static final String WAR_DESCRIPTOR_VERSION_23 = "";

	public static final String EJB_REF_TYPE_SESSION = "";
	public static final String EJB_REF_TYPE_ENTITY = "";
		
	/** constant to represent an empty String */
	public static final String DEFAULT_STRING = "";

	// private data members
	private CommonConfig config = null;
	
	private String configFile = DEFAULT_STRING;
	
	/**
	 * True if data has been modified since the last file read or write.
	 * False otherwise.  
	 */
	private boolean dirty = false;
	
    /**
     * Constructs a JanetConfig object.
     */
    public JanetConfig()
    {
		init();
    }


    /**
     * Constructs a JanetConfig object and populates its settings from an existing configuration file
     * @param fileName the file name of an existing configuration file 
     */
    public JanetConfig(String fileName) throws java.io.IOException, XmlException
    {
		init();
		readConfigFromFile(fileName);
    }


    /**
     * Called by constructor to set default values for Janet configuration file
     */
    private void init()
    {
		this.config = CommonConfig.getConfig();
		
		//setup defaults
		this.config.setRemotingVersion(this.config.getRemotingVersion());
		this.config.setRunWebserver(this.config.getRunWebserver());
		this.config.setGenerateWrappers(this.config.getGenerateWrappers());
		this.config.setConnectionPooling(this.config.getConnectionPooling());
		this.config.setLeaseManagerPollTime(this.config.getLeaseManagerPollTime());

		this.config.setLoggingConfig(CommonConfig.DEFAULT_LOGGING_CONFIG);
		this.config.setTcpServerConfig(CommonConfig.DEFAULT_TCP_SERVER_CONFIG);
		this.config.setWebServerConfig(CommonConfig.DEFAULT_WEBSERVER_CONFIG);
		this.config.setClientConfigMap(CommonConfig.DEFAULT_CLIENT_CONFIG_MAP);
		this.config.setServerConfigMap(CommonConfig.DEFAULT_SERVER_CONFIG_MAP);
		this.config.setWarConfig(CommonConfig.DEFAULT_WAR_CONFIG);
		this.config.getWarConfig().setWarEjbRefConfigMap(WarConfig.DEFAULT_EJBREF_CONFIG_MAP);

		// this will initialize the client and server maps
		this.addClientClass(DEFAULT_STRING);
		this.addServerClass(DEFAULT_STRING);
	}


    /**
     * Reads the Janet configuration data from a file.
     * @param fileName name of the configuration file
     */
	public void readConfigFromFile(String fileName) throws IOException, XmlException
	{
		// delegate to the common method
		this.config.readFromFile(fileName);
		this.configFile = fileName;
		this.dirty = false;
	}


    /**
     * Reads the Janet configuration data from an InputStream.
     * @param stream input stream containing the contents of the configuration file
     */
	public void readConfigFromStream(InputStream stream) throws IOException, XmlException
	{
		// delegate to the common method
		this.config.readFromStream(stream);
	}


    /**
     * Write the Janet configuration data to a file.
     * @param fileName name of the configuration file
     */
	public File writeConfigToFile(String fileName) throws IOException, XmlException
	{
		// delegate to the common method
		this.config.writeToFile(fileName);
		this.configFile = fileName;
		this.dirty = false;
		File file = new File(fileName);
		return file;
	}


	// logging settings
	
    /**
     * Returns path and filename to use for the log file.
     * @return path and filename to use for the log file
     */
	public String getLogFile()
	{
		return this.config.getLoggingConfig().getLogFile();
	}


    /**
     * Sets path and filename to use for the log file.
     * @param logFile new path and filename to use for the log file
     */
	public void setLogFile(String logFile)
	{
		this.config.getLoggingConfig().setLogFile(logFile);
		this.dirty = true;
	}

	
	/**
     * Returns the current logging level.
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * @return the current logging level
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_OFF
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_ERROR
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_WARNING
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_VERBOSE
	 */
	public int getLogLevel()
	{
		return this.config.getLoggingConfig().getLogLevel();
	}


    /**
     * Sets the logging level to LOG_OFF, LOG_ERROR, LOG_WARNING or LOG_VERBOSE.
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * @param logLevel logging level constant specifying new logging level
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_OFF
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_ERROR
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_WARNING
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_VERBOSE
     * @exception IllegalArgumentException when supplied logging level is not one of the defined constants.
	 */
	public void setLogLevel(int logLevel)
		throws IllegalArgumentException
	{
		if ((logLevel < LOG_OFF) || (logLevel > LOG_VERBOSE))
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getLoggingConfig().setLogLevel(logLevel);
			this.dirty = true;
		}
	}


	/**
     * Returns the filter for the log messages.
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * @return the filter for the log messages
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_STARTUP LOG_STARTUP
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_CONFIG LOG_CONFIG
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_SECURITY LOG_SECURITY
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_OBJECT_LIFETIME LOG_OBJECT_LIFETIME
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_OBJECT_ACCESS LOG_OBJECT_ACCESS
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_PARAMETER_DETAIL LOG_PARAMETER_DETAIL
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_CONNECTION LOG_CONNECTION
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_ALL LOG_ALL
	 */
	public long getLogFilter()
	{
		return this.config.getLoggingConfig().getLogFilter();
	}


    /**
     * Sets the filter for the log messages.
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * @param logFilter filter value constant
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_STARTUP LOG_STARTUP
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_CONFIG LOG_CONFIG
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_SECURITY LOG_SECURITY
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_OBJECT_LIFETIME LOG_OBJECT_LIFETIME
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_OBJECT_ACCESS LOG_OBJECT_ACCESS
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_PARAMETER_DETAIL LOG_PARAMETER_DETAIL
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_CONNECTION LOG_CONNECTION
     * @see com.dorrotor.janet.configuration.JanetConfig#LOG_ALL LOG_ALL
     * @exception IllegalArgumentException when supplied filter is outside the range LOG_NONE to LOG_ALL.
	 */
	public void setLogFilter(long logFilter)
		throws IllegalArgumentException
	{
		if ((logFilter < LOG_NONE) || (logFilter > LOG_ALL))
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getLoggingConfig().setLogFilter(logFilter);
			this.dirty = true;
		}
	}


	/**
	 * Returns whether or not Janet will generate mapping wrappers.
	 */
	public boolean getGenerateMappingWrappers()
	{
		return config.getGenerateWrappers();
	}


    /**
     * Sets whether or not Janet will generate mapping wrappers.
     * @param generateMappingWrappers true to generate mapping wrappers, false otherwise
	 */
	public void setGenerateMappingWrappers(boolean generateMappingWrappers)
	{
		this.config.setGenerateWrappers(generateMappingWrappers);
		this.dirty = true;
	}
	
	
	/**
     * Returns Janet's current remoting version
     * @return the current remoting version constant
     * @see com.dorrotor.janet.configuration.JanetConfig#REMOTING_VERSION_10 REMOTING_VERSION_10
     * @see com.dorrotor.janet.configuration.JanetConfig#REMOTING_VERSION_11 REMOTING_VERSION_11
     */
	public int getRemotingVersion()
	{
		return config.getRemotingVersion();
	}


    /**
     * Sets Janet's remoting version constant
     * @param remotingVersion new remoting version constant
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * <ul>
     * <li> {@link com.dorrotor.janet.configuration.JanetConfig#REMOTING_VERSION_10 REMOTING_VERSION_10}
     * <li> {@link com.dorrotor.janet.configuration.JanetConfig#REMOTING_VERSION_11 REMOTING_VERSION_11}
     * </ul>
     * @exception IllegalArgumentException when the supplied remoting version does not match one of the defined constants.
     * @see com.dorrotor.janet.configuration.JanetConfig#REMOTING_VERSION_10 REMOTING_VERSION_10
     * @see com.dorrotor.janet.configuration.JanetConfig#REMOTING_VERSION_11 REMOTING_VERSION_11
     */
	public void setRemotingVersion(int remotingVersion)
		throws IllegalArgumentException
	{
		if ((remotingVersion < REMOTING_VERSION_10) || (remotingVersion > REMOTING_VERSION_11))
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.setRemotingVersion(remotingVersion);
			this.dirty = true;
		}
	}
	
	
	/**
	 * @return true if connection pooling is enabled, otherwise false
	 */
	public boolean getConnectionPooling()
	{
		return this.config.getConnectionPooling();
	}


    /**
     * Set to true if connection pooling will be used.
     * @param connectionPooling true if connection pooling will be enabled, false otherwise
     */
	public void setConnectionPooling(boolean connectionPooling)
	{
		this.config.setConnectionPooling(connectionPooling);
		this.dirty = true;
	}


    /**
     * Returns the time between polling for leases that have expired.
     * @return the time between polling for leases that have expired.
     */
	public int getLeaseManagerPollTime()
	{
		return this.config.getLeaseManagerPollTime();
	}


    /**
     * Sets the time between polling for leases that have expired.
     * @param leaseManagerPollTime time between polling for leases that have expired.
     * @exception IllegalArgumentException when the supplied lease manager poll time is less than or equal to zero.
     */
	public void setLeaseManagerPollTime(int leaseManagerPollTime)
		throws IllegalArgumentException
	{
		if (leaseManagerPollTime <= 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.setLeaseManagerPollTime(leaseManagerPollTime);
			this.dirty = true;
		}
	}


	// TCP server settings

    /**
     * Returns the maximum length that the operating system queue of incoming TCP connection should allow
     * @return the maximum length that the operating system queue of incoming TCP connection should allow
     */
	public int getTcpBacklog()
	{
		return this.config.getTcpServerConfig().getTcpBacklog();
	}


    /**
     * Sets the maximum length that the operating system queue of incoming TCP connection should allow
     * @param tcpBacklog the maximum length that the operating system queue of incoming TCP connection should allow
     * @exception IllegalArgumentException when the supplied tcp backlog value is less than zero.
     */
	public void setTcpBacklog(int tcpBacklog)
		throws IllegalArgumentException
	{
		if (tcpBacklog < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getTcpServerConfig().setTcpBacklog(tcpBacklog);
			this.dirty = true;
		}
	}


    /**
     * Returns the minimum threads to keep for incoming connection handling
     * @return the minimum threads to keep for incoming connection handling
     */
	public int getMinThreadPoolSize()
	{
		return this.config.getTcpServerConfig().getMinThreadPoolSize();
	}


    /**
     * Sets the minimum threads to keep for incoming connection handling
     * @param minThreadPoolSize the minimum threads to keep for incoming connection handling
     * @exception IllegalArgumentException when the supplied minimum thread pool size value is less than zero.
     */
	public void setMinThreadPoolSize(int minThreadPoolSize)
		throws IllegalArgumentException
	{
		if (minThreadPoolSize < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getTcpServerConfig().setMinThreadPoolSize(minThreadPoolSize);
			this.dirty = true;
		}
	}


    /**
     * Returns the maximum number of threads allowed in thread pool for incoming connection handling
     * @return the maximum number of threads allowed in thread pool for incoming connection handling
     */
	public int getMaxThreadPoolSize()
	{
		return this.config.getTcpServerConfig().getMaxThreadPoolSize();
	}


    /**
     * Sets the maximum number of threads allowed in thread pool for incoming connection handling
     * @param maxThreadPoolSize the maximum number of threads allowed in thread pool for incoming connection handling
     * @exception IllegalArgumentException when the supplied maximum thread pool size value is less than zero.
     */
	public void setMaxThreadPoolSize(int maxThreadPoolSize)
		throws IllegalArgumentException
	{
		if (maxThreadPoolSize < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getTcpServerConfig().setMaxThreadPoolSize(maxThreadPoolSize);
			this.dirty = true;
		}
	}


    /**
     * Returns the minimum number of available threads that should remain in the pool
     * @return the minimum number of available threads that should remain in the pool
     */
	public int getMinTPThreadsAvailable()
	{
		return this.config.getTcpServerConfig().getMinTPThreadsAvailable();
	}


    /**
     * Sets the minimum number of available threads that should remain in the pool
     * @param minTPThreadsAvailable the minimum number of available threads that should remain in the pool
     * @exception IllegalArgumentException when the supplied minimum threads available value is less than zero.
     */
	public void setMinTPThreadsAvailable(int minTPThreadsAvailable)
		throws IllegalArgumentException
	{
		if (minTPThreadsAvailable < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getTcpServerConfig().setMinTPThreadsAvailable(minTPThreadsAvailable);
			this.dirty = true;
		}
	}


    /**
     * Returns the idle interval in seconds of the thread pool
     * @return the idle interval in seconds of the thread pool
     */
	public int getTPIdleIntervalSeconds()
	{
		return this.config.getTcpServerConfig().getTPIdleIntervalSeconds();
	}


    /**
     * Sets the idle interval in seconds of the thread pool
     * @param tpIdleIntervalSeconds the idle interval in seconds of the thread pool
     * @exception IllegalArgumentException when the supplied thread pool idle interval value is less than zero.
     */
	public void setTPIdleIntervalSeconds(int tpIdleIntervalSeconds)
		throws IllegalArgumentException
	{
		if (tpIdleIntervalSeconds < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getTcpServerConfig().setTPIdleIntervalSeconds(tpIdleIntervalSeconds);
			this.dirty = true;
		}
	}


    /**
     * Returns the initial size of the queue available for incoming connection handling
     * @return the initial size of the queue available for incoming connection handling
     */
	public int getTcpRequestQueueInitialSize()
	{
		return this.config.getTcpServerConfig().getTcpRequestQueueInitialSize();
	}


    /**
     * Sets the initial size of the queue available for incoming connection handling
     * @param tcpRequestQueueInitialSize the initial size of the queue available for incoming connection handling
     * @exception IllegalArgumentException when the supplied initial queue size value is less than zero.
     */
	public void setTcpRequestQueueInitialSize(int tcpRequestQueueInitialSize)
		throws IllegalArgumentException
	{
		if (tcpRequestQueueInitialSize < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getTcpServerConfig().setTcpRequestQueueInitialSize(tcpRequestQueueInitialSize);
			this.dirty = true;
		}
	}


    /**
     * Returns the maximum number of connections that should be queued while waiting for an available thread.
     * @return the maximum number of connections that should be queued while waiting for an available thread.
     */
	public int getTcpRequestQueueMaxSize()
	{
		return this.config.getTcpServerConfig().getTcpRequestQueueMaxSize();
	}


    /**
     * Sets maximum number of connections that should be queued while waiting for an available thread.
     * @param tcpRequestQueueMaxSize maximum number of connections that should be queued while waiting for an available thread.
     * @exception IllegalArgumentException when the supplied maximum queue size value number is less than zero.
     */
	public void setTcpRequestQueueMaxSize(int tcpRequestQueueMaxSize)
		throws IllegalArgumentException
	{
		if( tcpRequestQueueMaxSize < 0 )
		{
			throw new IllegalArgumentException( decode("") );
		}
		this.config.getTcpServerConfig().setTcpRequestQueueMaxSize(tcpRequestQueueMaxSize);
		this.dirty = true;
	}


    // web server settings

    /**
     * Returns whether or not Janet will run a webserver.
     * @return true if Janet will run a webserver, false otherwise
     */
	public boolean getRunWebserver()
	{
		return this.config.getRunWebserver();
	}

	
    /**
     * Sets whether or not Janet will run a webserver.
     * @param runWebserver true will run a webserver, false will do nothing
     */
	public void setRunWebserver(boolean runWebserver)
	{
		this.config.setRunWebserver(runWebserver);
		this.dirty = true;
	}
	
	
	/**
     * @return the port number of the internal webserver.
	 */
	public int getWebserverPort()
	{
		return this.config.getWebServerConfig().getWebserverPort();
	}


	/**
     * Set the port number of the internal webserver.
     * @param webserverPort port number for the internal webserver
     * @exception IllegalArgumentException when the supplied port is less than zero.
	 */
	public void setWebserverPort(int webserverPort)
		throws IllegalArgumentException
	{
		if (webserverPort < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else
		{
			this.config.getWebServerConfig().setWebserverPort(webserverPort);
			this.dirty = true;
		}
	}


    /**
     * Returns the webserver name.
     * @return the webserver name.
     */
	public String getWebserverName()
	{
		return this.config.getWebServerConfig().getServerName();
	}


    /**
     * Sets the webserver name.
     * @param webserverName the webserver name.
     */
	public void setWebserverName(String webserverName)
	{
		this.config.getWebServerConfig().setServerName(webserverName);
		this.dirty = true;
	}
	
	
    /**
     * Retrieve the servlet path
     * @return the servlet path
     */
	public String getServletPath()
	{
		return this.config.getWebServerConfig().getServletPath();
	}


	/**
     * set the servlet path
     * @param servletPath the servlet path
     */
	public void setServletPath(String servletPath)
	{
		this.config.getWebServerConfig().setServletPath(servletPath);
		this.dirty = true;
	}

    /**
     * Returns the maximum idle time for a webserver connection.
     * @return maximum idle time for a connection
     */
	public int getWebserverMaxIdleTime()
	{
		return this.config.getWebServerConfig().getMaxIdleTime();
	}


    /**
     * Sets the maximum idle time for a webserver connection.
     * @param maxIdleTime maximum idle time for a connection
     * @exception IllegalArgumentException when the supplied maximum idle time value is less than zero.
     */
	public void setWebserverMaxIdleTime(int maxIdleTime)
		throws IllegalArgumentException
	{
		if( maxIdleTime < 0 )
		{
			throw new IllegalArgumentException(
			  decode("") );
		}

		this.config.getWebServerConfig().setMaxIdleTime(maxIdleTime);
		this.dirty = true;
	}


    /**
     * Returns the maximum threads that will service requests.
     * @return the maximum threads that will service requests.
     */
	public int getWebserverMaxThreads()
	{
		return this.config.getWebServerConfig().getMaxThreads();
	}


    /**
     * Sets the maximum threads that will service requests.
     * @param webserverMaxThreads the maximum threads that will service requests
     * @exception IllegalArgumentException when the supplied web server maximum thread value is less than zero.
     */
	public void setWebserverMaxThreads(int webserverMaxThreads)
		throws IllegalArgumentException
	{
		if( webserverMaxThreads < 0 )
		{
			throw new IllegalArgumentException(
			  decode("") );
		}

		this.config.getWebServerConfig().setMaxThreads(webserverMaxThreads);
		this.dirty = true;
	}


    /**
     * Returns the minimum threads that will service requests.
     * @return the minimum threads that will service requests.
     */
	public int getWebserverMinThreads()
	{
		return this.config.getWebServerConfig().getMinThreads();
	}


    /**
     * Sets the minimum threads that will service requests.
     * @param webserverMinThreads the minimum threads that will service requests.
     * @exception IllegalArgumentException when the supplied web server minimum thread value is less than zero.
     */
	public void setWebserverMinThreads(int webserverMinThreads)
		throws IllegalArgumentException
	{
		if( webserverMinThreads < 0 )
		{
			throw new IllegalArgumentException(
			  decode("") );
		}
		this.config.getWebServerConfig().setMinThreads(webserverMinThreads);
		this.dirty = true;
	}


	// client settings
	
    /**
     * Returns the list of client classes.
     * @return the list of client classes
     */
	public String[] getClientClasses()
	{
		return this.config.getClientConfigMap().getChildNames();
	}


    /**
     * Adds a client class to the list of client classes.
     * The new client entry will consist of default values as specified by the method
     * {@link com.dorrotor.janet.configuration.JanetConfig#addClientClass(String,int,String,String,String,String,String) addClientClass(..)}.
     * @param className name of the client class to be added
     */
	public void addClientClass(String className)
	{
		this.addClientClass(className, ACTIVATION_CLIENT, DEFAULT_STRING, DEFAULT_STRING, DEFAULT_STRING, DEFAULT_STRING, DEFAULT_STRING);
	}


    /**
     * Adds a client class with the supplied settings to be added
     * @param className name of the client class to be added
     * @param activationMode See {@link com.dorrotor.janet.configuration.JanetConfig#getClientActivationMode(String) activationMode}
     * @param uri See {@link com.dorrotor.janet.configuration.JanetConfig#getClientURI(String) Uri}
     * @param format See {@link com.dorrotor.janet.configuration.JanetConfig#getFormat(String) format}
     * @param authMethod See {@link com.dorrotor.janet.configuration.JanetConfig#getAuthMethod(String) authMethod}
     * @param authUserid See {@link com.dorrotor.janet.configuration.JanetConfig#getAuthUserid(String) authUserid}
     * @param authPassword See {@link com.dorrotor.janet.configuration.JanetConfig#getAuthPassword(String) authPassword}
	 * @exception IllegalArgumentException when the activation mode, format or authentication method is not valid.
     */
	public void addClientClass(String className, int activationMode, String uri, 
							   String format, String authMethod, String authUserid, String authPassword)
        throws IllegalArgumentException
	{
		if ((activationMode == ACTIVATION_CLIENT) || (activationMode == ACTIVATION_WEB_SERVICE))
		{
			if ((!format.equals(FORMAT_SOAP)) && (!format.equals(FORMAT_BINARY)))
			{
				throw new IllegalArgumentException(decode(""));
			}
			else if ((!authMethod.equals(AUTHENTICATION_NONE)) &&
					 (!authMethod.equals(AUTHENTICATION_BASIC)) &&
					 (!authMethod.equals(AUTHENTICATION_DIGEST)) &&
					 (!authMethod.equals(AUTHENTICATION_BEST)))
			{
				throw new IllegalArgumentException(decode(""));
			}
		}
		else
		{
			throw new IllegalArgumentException(decode(""));
		}

		this.config.getClientConfigMap().putClientConfig(className, new ClientConfig());
				
		this.setClientActivationMode(className, activationMode);
		this.setClientURI(className, uri);
		this.setFormat(className, format);
		this.setAuthMethod(className, authMethod);
		this.setAuthUserid(className, authUserid);
		this.setAuthPassword(className, authPassword);
	}
	
	
    /**
     * Removes a client class with the specified name.
     * @param className name of client class to remove
     */
	public void removeClientClass(String className)
	{
		this.config.getClientConfigMap().removeChild(className);
		this.dirty = true;
	}


    /**
     * Returns the activation mode of the specified client class.
     * @param className name of client class for which to return the activation mode
     * @return the activation mode of the specified client class
     * @exception IllegalArgumentException when client not found in the configuration file
     */
	public int getClientActivationMode(String className)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		return clientConfig.getActivationMode();        
	}

	
    /**
     * Sets the activation mode of the specified client class,
     * either ACTIVATION_CLIENT or ACTIVATION_WEB_SERVICE.
     * @param className name of client class for which to set the activation mode
     * @param activationMode See {@link com.dorrotor.janet.configuration.JanetConfig#getClientActivationMode(String) activationMode}
     * @exception IllegalArgumentException when client not found in the configuration file or activation mode unknown
     */
	public void setClientActivationMode(String className, int activationMode)
        throws IllegalArgumentException
	{
		if ((activationMode != ACTIVATION_CLIENT) && (activationMode != ACTIVATION_WEB_SERVICE))
		{
			throw new IllegalArgumentException(decode(""));
		}

		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		clientConfig.setActivationMode(activationMode);
		this.dirty = true;
	}


    /**
     * Returns the URI for the specified client class
     * @param className name of client class for which to return the URI
     * @return the URI of the specified client class
     * @exception IllegalArgumentException when client not found in the configuration file.
     */
	public String getClientURI(String className)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		return clientConfig.getURI();
	}


    /**
     * Sets the URI for the specified client class.
     * @param className name of client class for which to set the URI
     * @param uri See {@link com.dorrotor.janet.configuration.JanetConfig#getClientURI(String) Uri}
     * @exception IllegalArgumentException when client not found in the configuration file.
     */
	public void setClientURI(String className, String uri)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		clientConfig.setURI(uri);
		this.dirty = true;
	}


    /**
     * Returns the network format of the specified client class.
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * @param className name of client class for which to return the network format
     * @return the network format of the specified client class
     * @exception IllegalArgumentException when client not found in the configuration file.
     * @see com.dorrotor.janet.configuration.JanetConfig#FORMAT_SOAP FORMAT_SOAP
     * @see com.dorrotor.janet.configuration.JanetConfig#FORMAT_BINARY FORMAT_BINARY
     */
	public String getFormat(String className)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		return clientConfig.getFormat();
	}


    /**
     * Sets the network format of the specified client class
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * @param className name of client class for which to set the network format
     * @param format See {@link com.dorrotor.janet.configuration.JanetConfig#getFormat(String) format}
     * @exception IllegalArgumentException when format is not valid or client not found in the configuration file.
     */
	public void setFormat(String className, String format)
        throws IllegalArgumentException
	{
		if ((!format.equals(FORMAT_SOAP)) && (!format.equals(FORMAT_BINARY)))
		{
			throw new IllegalArgumentException(decode(""));
		}

		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		clientConfig.setFormat(format);
		this.dirty = true;
	}


    /**
     * Returns the authentication method of the specified client class
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * @param className name of client class for which to return the authentication method
     * @return the authentication method of the specified client class
     * @exception IllegalArgumentException when client not found in the configuration file.
     * @see com.dorrotor.janet.configuration.JanetConfig#AUTHENTICATION_NONE AUTHENTICATION_NONE
     * @see com.dorrotor.janet.configuration.JanetConfig#AUTHENTICATION_BASIC AUTHENTICATION_BASIC
     * @see com.dorrotor.janet.configuration.JanetConfig#AUTHENTICATION_DIGEST AUTHENTICATION_DIGEST
     * @see com.dorrotor.janet.configuration.JanetConfig#AUTHENTICATION_BEST AUTHENTICATION_BEST
     */
	public String getAuthMethod(String className)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		return clientConfig.getAuthMethod();
	}


    /**
     * Sets the authentication method of the specified client class
     * See the available constants in {@link com.dorrotor.janet.configuration.JanetConfig JanetConfig}
     * @param className name of client class for which to set the authentication method
     * @param authMethod See {@link com.dorrotor.janet.configuration.JanetConfig#getAuthMethod(String) authMethod}
     * @exception IllegalArgumentException when authMethod method is not valid or client not found in the configuration file.
     */
	public void setAuthMethod(String className, String authMethod)
        throws IllegalArgumentException
	{
		if ((!authMethod.equals(AUTHENTICATION_NONE)) &&
			(!authMethod.equals(AUTHENTICATION_BASIC)) &&
			(!authMethod.equals(AUTHENTICATION_DIGEST)) &&
			(!authMethod.equals(AUTHENTICATION_BEST)))
		{
			throw new IllegalArgumentException(decode(""));
		}

		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		clientConfig.setAuthMethod(authMethod);
		this.dirty = true;
	}


    /**
     * Returns the user name of the specified client class.
     * @param className name of client class for which to return the user name
     * @return the user name of the specified client class
     * @exception IllegalArgumentException when client not found in the configuration file.
    */
	public String getAuthUserid(String className)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));	 
		}

		return clientConfig.getAuthUserid();
	}


    /**
     * Sets the user name of the specified client class
     * @param className name of client class for which to set the user name
     * @param authUserid See {@link com.dorrotor.janet.configuration.JanetConfig#getAuthUserid(String) authUserid}
     * @exception IllegalArgumentException when client not found in the configuration file.
    */
	public void setAuthUserid(String className, String authUserid)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		clientConfig.setAuthUserid(authUserid);
		this.dirty = true;
	}


    /**
     * Returns the user password of the specified client class.
     * @param className name of client class for which to return the user password
     * @return the user password of the specified client class
     * @exception IllegalArgumentException when client not found in the configuration file.
    */
	public String getAuthPassword(String className)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		return clientConfig.getAuthPassword();
	}


    /**
     * Sets the user password of the specified client class
     * @param className name of client class for which to set the user password
     * @param authPassword See {@link com.dorrotor.janet.configuration.JanetConfig#getAuthPassword(String) authPassword}
     * @exception IllegalArgumentException when client not found in the configuration file.
    */
	public void setAuthPassword(String className, String authPassword)
        throws IllegalArgumentException
	{
		ClientConfig clientConfig = this.config.getClientConfigMap().getClientConfig(className);

		if (clientConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("") ));
		}

		clientConfig.setAuthPassword(authPassword);
		this.dirty = true;
	}


	// server settings
	
    public String[] getServerClasses()
	{
		return this.config.getServerConfigMap().getChildNames();
	}


	public void addServerClass(String className)
	{
		this.addServerClass(className, ACTIVATION_CLIENT, DEFAULT_STRING, DEFAULT_STRING, true, 10, 1, 10, 1, DEFAULT_STRING, DEFAULT_STRING);
	}


	public void addServerClass(String className, int activationMode, String uri, 
							   String assemblyName, boolean passByReference,
							   int leaseTime, int leaseUnit, int renewOnCallTime,
							   int renewOnCallUnit, String ejbInitialContextFactory, String ejbProviderUrl)
        throws IllegalArgumentException
	{
		if ((activationMode != ACTIVATION_CLIENT) &&
			(activationMode != ACTIVATION_WEB_SERVICE) &&
			(activationMode != ACTIVATION_SERVER_SINGLETON)          )
		{
			throw new IllegalArgumentException(decode(""));
		}
		else if (leaseTime < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else if ((leaseUnit < 0) || (leaseUnit > 3))
		{
			throw new IllegalArgumentException(decode(""));
		}
		else if (renewOnCallTime < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}
		else if ((renewOnCallUnit < 0) || (renewOnCallUnit > 3))
		{
			throw new IllegalArgumentException(decode(""));
		}

		this.config.getServerConfigMap().putServerConfig(className, new ServerConfig());
		this.config.getServerConfigMap().getServerConfig(className).setPropertiesConfig(new PropertiesConfig());

		this.setServerActivationMode(className, activationMode);
		this.setServerURI(className, uri);
		this.setAssemblyName(className, assemblyName);
		this.setPassByReference(className, passByReference);
		this.setLeaseTime(className, leaseTime);
		this.setLeaseUnit(className, leaseUnit);
		this.setRenewOnCallTime(className, renewOnCallTime);
		this.setRenewOnCallUnit(className, renewOnCallUnit);
		this.setEjbInitialContextFactory(className, ejbInitialContextFactory);
		this.setEjbProviderURL(className, ejbProviderUrl);
	}
	
	
	public void removeServerClass(String className)
	{
		this.config.getServerConfigMap().removeChild(className);
		this.dirty = true;
	}


	/**
	 * Returns the activation mode for the server class.
	 */
	public int getServerActivationMode(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}
		return serverConfig.getActivationMode();
	}

	
	/**
	 * Sets the activation mode for the server class:
	 * ACTIVATION_CLIENT, ACTIVATION_WEB_SERVICE or ACTIVATION_SERVER_SINGLETON.
	 */
	public void setServerActivationMode(String className, int activationMode)
        throws IllegalArgumentException
	{
		if ((activationMode != ACTIVATION_CLIENT) && (activationMode != ACTIVATION_WEB_SERVICE) && (activationMode != ACTIVATION_SERVER_SINGLETON))
		{
			throw new IllegalArgumentException(decode(""));
		}

		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setActivationMode(activationMode);
		this.dirty = true;
	}

		
	/**
	 * Returns the URI of the server class
	 */
	public String getServerURI(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getURI();
	}

	
	/**
	 * Sets the URI of the server class
	 */
	public void setServerURI(String className, String uri)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setURI(uri);
		this.dirty = true;
	}
	
	
	/**
	 * Returns the assembly name of the server class.
	 */
	public String getAssemblyName(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getAssemblyName();
	}

	
	/**
	 * Sets the assembly name of the server class.
	 */
	public void setAssemblyName(String className, String assembly)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setAssemblyName(assembly);
		this.dirty = true;
	}
	
	
    /**
     * Returns whether or not arguments for the specified class will go by reference or by value.
     */
	public boolean getPassByReference(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getPassByReference();
	}

	
    /**
     * Set to true if arguments for the specified class will go by reference, set to false if they will go by value.
     */
	public void setPassByReference(String className, boolean passByReference)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setPassByReference(passByReference);
		this.dirty = true;
	}

	
	/**
	 * Per-object lease time
	 */
	public int getLeaseTime(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getLeaseTime();
	}


	/**	 
	 * Set the per-object lease time
	 */
	public void setLeaseTime(String className, int leaseTime)
        throws IllegalArgumentException
	{
		if (leaseTime < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}

		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setLeaseTime(leaseTime);
		this.dirty = true;
	}
		

	/**
	 * Per-object unit of the lease time (TIME_IN_SECONDS to TIME_IN_DAYS)
	 */
	public int getLeaseUnit(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getLeaseUnit();
	}
	
	
	/**
	 * Per-object unit of the lease time (TIME_IN_SECONDS to TIME_IN_DAYS)
	 */
	public void setLeaseUnit(String className, int leaseUnit)
        throws IllegalArgumentException
	{
		if ((leaseUnit < 0) || (leaseUnit > 3))
		{
			throw new IllegalArgumentException(decode(""));
		}

		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setLeaseUnit(leaseUnit);
		this.dirty = true;
	}


    /**
     * Returns length of time that the object's lease is renewed by when the object is called.
     */
	public int getRenewOnCallTime(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getRenewOnCallTime();
	}


    /**
     * Sets length of time that the object's lease is renewed by when the object is called.
     * @param className name of server class for which to set the renew on call time
     * @param renewOnCallTime renew on call time value
     * @exception IllegalArgumentException when the renew on call time is less than zero
     */
	public void setRenewOnCallTime(String className, int renewOnCallTime)
        throws IllegalArgumentException
	{
		if (renewOnCallTime < 0)
		{
			throw new IllegalArgumentException(decode(""));
		}

		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setRenewOnCallTime(renewOnCallTime);
		this.dirty = true;
	}


	/**
	 * Per-object unit of the renew on call time
	 */
	public int getRenewOnCallUnit(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getRenewOnCallUnit();
	}


	/**
	 * Per-object unit of the renew on call time
	 */
	public void setRenewOnCallUnit(String className, int renewOnCallUnit)
        throws IllegalArgumentException
	{
		if ((renewOnCallUnit < 0) || (renewOnCallUnit > 3))
		{
			throw new IllegalArgumentException(decode(""));
		}

		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setRenewOnCallUnit(renewOnCallUnit);
		this.dirty = true;
	}


	/**
	 * Returns the encryption protocol of the server class
	 */
	public String getEncryptProtocol(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getEncryptProtocol();
	}


	/**
	 * Sets the encryption protocol of the server class
 	 */
	public void setEncryptProtocol(String className, String encryptProtocol)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setEncryptProtocol(encryptProtocol);
		this.dirty = true;
	}


	/**
	 * Returns the encryption algorithm of the server class
	 */
	public String getEncryptAlgorithm(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getEncryptAlgorithm();
	}


	/**
	 * Sets the encryption algorithm of the server class; must be one of the ALGORITHM constants
	 */
	public void setEncryptAlgorithm(String className, String encryptAlgorithm)
        throws IllegalArgumentException
	{

		if ((!encryptAlgorithm.equals(ALGORITHM_DES)) &&
			(!encryptAlgorithm.equals(ALGORITHM_3DES)) &&
			(!encryptAlgorithm.equals(ALGORITHM_RC2)) &&
			(!encryptAlgorithm.equals(ALGORITHM_RIJNDAEL)))
		{
			throw new IllegalArgumentException(decode(""));
		}

		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setEncryptAlgorithm(encryptAlgorithm);
		this.dirty = true;
	}


	/**
	 * Returns the initial context factory used to connect to an EJB
	 */
	public String getEjbInitialContextFactory(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getInitialContextFactory();
	}


	/**
	 * Sets the initial context factory used to connect to an EJB
	 */
	public void setEjbInitialContextFactory(String className, String initialContextFactory)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setInitialContextFactory(initialContextFactory);
		this.dirty = true;
	}


	/**
	 * Returns the EJB provider URL.
	 */
	public String getEjbProviderURL(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getProviderURL();
	}


	/**
	 * Sets the EJB provider URL.
	 */
	public void setEjbProviderURL(String className, String providerUrl)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.setProviderURL(providerUrl);
		this.dirty = true;
	}


	// ejb properties

	public Enumeration getEjbPropertyNames(String className)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getPropertiesConfig().getKeysEnum();
	}

	public String getEjbProperty(String className, String propertyName)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		return serverConfig.getPropertiesConfig().getProperty(propertyName);
	}

	public void setEjbProperty(String className, String propertyName, String propertyValue)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.getPropertiesConfig().setProperty(propertyName, propertyValue);
		this.dirty = true;
	}

	public void removeEjbProperty(String className, String propertyName)
        throws IllegalArgumentException
	{
		ServerConfig serverConfig = this.config.getServerConfigMap().getServerConfig(className);

		if (serverConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+className+
				decode("" )));
		}

		serverConfig.getPropertiesConfig().getHashtable().remove(propertyName);
		this.dirty = true;
	}


	// servlet/jsp (web app) settings
	
	/**
	 * Display name of the web application
	 */
	public String getWarDisplayName()
	{
		return this.config.getWarConfig().getDisplayName();
	}


	/**
	 * Display name of the web application
	 */
	public void setWarDisplayName(String warDisplayName)
	{
		this.config.getWarConfig().setDisplayName(warDisplayName);
		this.dirty = true;
	}	


	/**
	 * The name of the Janet archive file
	 */
	public String getWarJanetArchiveFileName()
	{
		return this.config.getWarConfig().getJanetArchiveFileName();
	}


	/**
	 * The name of the Janet archive file
	 */
	public void setWarJanetArchiveFileName(String warJanetArchiveFileName)
	{
		this.config.getWarConfig().setJanetArchiveFileName(warJanetArchiveFileName);
		this.dirty = true;
	}	


	/**
	 * The name of the user archive file
	 */
	public String getWarUserArchiveFileName()
	{
		return this.config.getWarConfig().getUserArchiveFileName();
	}


	/**
	 * The name of the user archive file
	 */
	public void setWarUserArchiveFileName(String warUserArchiveFileName)
	{
		this.config.getWarConfig().setUserArchiveFileName(warUserArchiveFileName);
		this.dirty = true;
	}	


	/**
	 * The name of the WAR file
	 */
	public String getWarFileName()
	{
		return this.config.getWarConfig().getWarFileName();
	}


	/**
	 * The name of the WAR file
	 */
	public void setWarFileName(String warFileName)
	{
		this.config.getWarConfig().setWarFileName(warFileName);
		this.dirty = true;
	}	


	/**
	 * WAR descriptor version
	 */
	public String getWarDescriptorVersion()
	{
		return this.config.getWarConfig().getDescriptorVersion();
	}

	
	/**
	 * WAR descriptor version; must be one of the WAR_DESCRIPTOR_VERSION constants
	 */
	public void setWarDescriptorVersion(String descriptorVersion)
	{
        if( (WAR_DESCRIPTOR_VERSION_22.compareTo(descriptorVersion) == 0) ||
                (WAR_DESCRIPTOR_VERSION_23.compareTo(descriptorVersion) == 0) )
		{
			this.config.getWarConfig().setDescriptorVersion(descriptorVersion);
		}
		else
		{
			throw new IllegalArgumentException(decode(""));
		}

		this.dirty = true;
	}


	// EJB Reference configuration settings

	public String[] getWarEjbReferenceNames()
        throws IllegalArgumentException
	{
		return this.config.getWarConfig().getWarEjbRefConfigMap().getChildNames();
	}


	public void addWarEjbReference(String name)
	{
		this.addWarEjbReference(name, DEFAULT_STRING, DEFAULT_STRING, DEFAULT_STRING);
	}

	
	public void addWarEjbReference(String name, String type, String home, String remote)
        throws IllegalArgumentException
	{
		if ((EJB_REF_TYPE_SESSION.compareTo(type) != 0) &&
			(EJB_REF_TYPE_ENTITY.compareTo(type) != 0))
		{
			throw new IllegalArgumentException(decode(""));
		}
		
		WarEjbRefConfig warEjbRefConfig = new WarEjbRefConfig();
		warEjbRefConfig.setName(name);
		warEjbRefConfig.setType(type);
		warEjbRefConfig.setHome(home);
		warEjbRefConfig.setRemote(remote);

		this.config.getWarConfig().getWarEjbRefConfigMap().putWarEjbRefConfig(name, warEjbRefConfig);
		this.dirty = true;
	}


	public void removeWarEjbReference(String name)
	{
		this.config.getWarConfig().getWarEjbRefConfigMap().removeChild(name);
		this.dirty = true;
	}
	

	public String getWarEjbReferenceType(String name)
        throws IllegalArgumentException
	{
		WarEjbRefConfig warEjbRefConfig = this.config.getWarConfig().getWarEjbRefConfigMap().getWarEjbRefConfig(name);
		
		if (warEjbRefConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+name+
				decode("" )));
		}

		return warEjbRefConfig.getType();
	}
	

	public void setWarEjbReferenceType(String name, String type)
        throws IllegalArgumentException
	{
		if ((EJB_REF_TYPE_SESSION.compareTo(type) != 0) &&
			(EJB_REF_TYPE_ENTITY.compareTo(type) != 0))
		{
			throw new IllegalArgumentException(decode(""));
		}
		
		WarEjbRefConfig warEjbRefConfig = this.config.getWarConfig().getWarEjbRefConfigMap().getWarEjbRefConfig(name);
		
		if (warEjbRefConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+name+
				decode("" )));
		}

		warEjbRefConfig.setType(type);
		this.dirty = true;
	}


	public String getWarEjbReferenceHome(String name)
        throws IllegalArgumentException
	{
		WarEjbRefConfig warEjbRefConfig = this.config.getWarConfig().getWarEjbRefConfigMap().getWarEjbRefConfig(name);
		
		if (warEjbRefConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+name+
				decode("" )));
		}
		
		return warEjbRefConfig.getHome();
	}
	

	public void setWarEjbReferenceHome(String name, String home)
        throws IllegalArgumentException
	{
		WarEjbRefConfig warEjbRefConfig = this.config.getWarConfig().getWarEjbRefConfigMap().getWarEjbRefConfig(name);
		
		if (warEjbRefConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+name+
				decode("" )));
		}

		warEjbRefConfig.setHome(home);
		this.dirty = true;
	}
	

	public String getWarEjbReferenceRemote(String name)
        throws IllegalArgumentException
	{
		WarEjbRefConfig warEjbRefConfig = this.config.getWarConfig().getWarEjbRefConfigMap().getWarEjbRefConfig(name);
		
		if (warEjbRefConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+name+
				decode("" )));
		}
		
		return warEjbRefConfig.getRemote();
	}
	

	public void setWarEjbReferenceRemote(String name, String remote)
        throws IllegalArgumentException
	{
		WarEjbRefConfig warEjbRefConfig = this.config.getWarConfig().getWarEjbRefConfigMap().getWarEjbRefConfig(name);
		
		if (warEjbRefConfig == null)
		{
			throw new IllegalArgumentException(new String(
				decode("")+name+
				decode("" )));
		}

		warEjbRefConfig.setRemote(remote);
		this.dirty = true;
	}


	/** 
	 * exception mappings
	 */
	public Vector getExceptionMappings()
	{
		return this.config.getExceptionMappings();
	}
	
	
	/**
	 * exception mappings
	 */
	public void setExceptionMappings(Vector newExceptionMappings)
	{
		this.config.setExceptionMappings(newExceptionMappings);
		
		this.dirty = true;

	}
    
    // XOR-decodes an obfuscated string literal with a five-character repeating key
    private static String decode(String value)
    {
        char[] c = value.toCharArray();

        int i = 0;
        while (i < c.length)
        {
            char mask;
            switch (i % 5)
            {
            case 0:
                mask = 'D';
                break;
            case 1:
                mask = 's';
                break;
            case 2:
                mask = 'I';
                break;
            case 3:
                mask = '\\';
                break;
            default:
                mask = '~';
            }

            c[i] = (char)(c[i] ^ mask);
            i++;
        }

        return new String(c);
    }
}
