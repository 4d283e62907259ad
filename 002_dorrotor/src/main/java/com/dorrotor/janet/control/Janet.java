package com.dorrotor.janet.control;

import com.dorrotor.janet.CustomException;
import com.dorrotor.janet.JanetProperties;
import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelRegistry;
import com.dorrotor.janet.channels.tcp.SocketPool;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.LoggingConfig;
import com.dorrotor.janet.configuration.ServerConfigMap;
import com.dorrotor.janet.remoting.RemotingChannelSink;
import com.dorrotor.janet.webserver.WebServerManager;
import com.dorrotor.janetlicense.JanetLicenseFactory;
import com.dorrotor.util.logging.TraceLogger;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.Vector;

/**
 * The runtime's static entry: loads the configuration, checks the licence,
 * opens the trace log and starts the server channels and the web server.
 */
public class Janet {

    public static final String VERSION = "1.0";

    private static boolean initialized = false;
    private static boolean configLoaded = false;
    private static boolean servletMode = false;

    private Janet() {
    }

    /** Starts the runtime from the configuration file; runs once. */
    public static synchronized void init() throws RemoteException {
        if (initialized) {
            return;
        }
        try {
            String file = JanetProperties.getConfigFromFile();
            if (file == null) {
                file = JanetProperties.CONFIG_FILE;
            }
            if (new File(file).isFile()) {
                CommonConfig.getConfig().readFromFile(file);
                configLoaded = true;
            }
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
        start();
    }

    /** Starts the runtime inside a servlet container, from the given configuration stream (may be null). */
    public static synchronized void init(Object servlet, InputStream stream) throws RemoteException {
        if (initialized) {
            return;
        }
        servletMode = true;
        if (stream != null) {
            try {
                CommonConfig.getConfig().readFromStream(stream);
                configLoaded = true;
            } catch (Exception e) {
                throw new RemoteException(e.toString());
            }
        }
        start();
    }

    private static void start() throws RemoteException {
        CommonConfig config = CommonConfig.getConfig();
        LoggingConfig logging = config.getLoggingConfig();
        if (logging.getLogLevel() > TraceLogger.LEVEL_NONE) {
            try {
                TraceLogger.open(new FileWriter(logging.getLogFile()), logging.getLogLevel(), logging.getLogFilter());
            } catch (Exception e) {
                throw new RemoteException(e.toString());
            }
        }

        // the licence check comes before anything is served; its exception ends the start
        StringBuffer message = new StringBuffer();
        JanetLicenseFactory.getLicense(Janet.class).invokeCheck(true, message, message);

        Vector mappings = config.getExceptionMappings();
        for (int i = 0; i < mappings.size(); i++) {
            CustomException.addCustomExceptionMapping((String) mappings.elementAt(i));
        }

        ServerConfigMap servers = config.getServerConfigMap();
        if (servers != null) {
            String[] names = servers.getChildNames();
            for (int i = 0; i < names.length; i++) {
                String uri = servers.getServerConfig(names[i]).getURI();
                if (uri == null || uri.length() == 0) {
                    continue;
                }
                try {
                    ChannelRegistry.registerChannel(ChannelRegistry.parseUrl(uri), new RemotingChannelSink(),
                            config.getTcpServerConfig());
                } catch (java.net.MalformedURLException e) {
                    throw new RemoteException(e.toString());
                }
            }
        }

        if (config.getRunWebserver() && !servletMode) {
            WebServerManager.start();
        }
        initialized = true;
    }

    /** Closes the server channels, the web server and the pooled sockets. */
    public static synchronized void shutdown() throws RemoteException {
        ChannelRegistry.closeAll();
        WebServerManager.stop();
        try {
            SocketPool.closeAll();
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
        initialized = false;
    }

    public static String getVersion() {
        return VERSION;
    }

    /** The assembly that the server configuration names for a class. */
    public static String getAssembly(String className) {
        return CommonConfig.getConfig().getServerConfig(className).getAssemblyName();
    }

    /** True when a configuration was loaded from a file or a stream. */
    public static boolean internal_X() {
        return configLoaded;
    }
}
