/*
 * Starts and stops one embedded Jetty HTTP server kept in static fields, with its settings taken
 * from the common web server configuration. start builds the server with a socket listener on the
 * configured port, with thread limits and idle timeout, and adds one servlet context whose handler
 * registers a servlet under a name built from the server name. It then starts the server and sets
 * running. stop shuts the server down. Both methods are synchronized on the class, so running and
 * server change together. The public silent flag makes both methods skip the real start and stop.
 */
package com.dorrotor.janet.webserver;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.WebServerConfig;
import com.dorrotor.util.logging.TraceLogger;
import com.dorrotor.util.settingsserialization.SettingsNode;

import org.mortbay.http.SocketListener;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.ServletHandler;
import org.mortbay.jetty.servlet.ServletHttpContext;
import org.mortbay.util.InetAddrPort;

public class WebServerManager {

   /**
    * Set to true only after server.start returns in non-silent mode, and set back to false only
    * after server.stop returns.
    */
   private static boolean running = false;
   private static Server server = null;
   private static ServletHttpContext context = null;
   private static String status = "";
   private static int minThreads = 10;
   private static int maxThreads = 100;
   private static ServletHandler handler;

   private WebServerManager() {

   };

   /**
    * Throws RemoteException if a server is already running, so the existing server is never
    * replaced or leaked.
    */
   public static synchronized void start() throws RemoteException {
      if (running) {
         throw new RemoteException(decode(""));
      }
      WebServerConfig webServerConfig = CommonConfig.getConfig().getWebServerConfig();
      int webserverPort = webServerConfig.getWebserverPort();
      String serverName = webServerConfig.getServerName();
      try {
         server = new Server();
         // The listener returned by addListener is cast to SocketListener so the idle timeout and
         // thread pool bounds can be set from the configuration.
         SocketListener sl = (SocketListener) server.addListener(new InetAddrPort(webserverPort));
         sl.setMaxIdleTimeMs(webServerConfig.getMaxIdleTime());
         sl.setMinThreads(webServerConfig.getMinThreads());
         sl.setMaxThreads(webServerConfig.getMaxThreads());
         server.addListener(sl);
         // Gets the context for no virtual host and the empty context path, which becomes the root
         // for the handler added below.
         context = (ServletHttpContext) server.getContext(null, "");
         server.addContext(context);
         handler = new ServletHandler();
         handler.addServlet(decode("") + serverName, "", decode(""));
         context.addHandler(handler);
         boolean traceEnabled = TraceLogger.isEnabled(3, 1L);
         if (!silent) {
            if (traceEnabled) {
               TraceLogger.log(3, 1L, decode("") + serverName + decode("") + webserverPort);
               TraceLogger.log(3, 1L,
                  decode("") + webServerConfig.getMinThreads() + decode("") + webServerConfig.getMaxThreads());
            }
            server.start();
            running = true;
         } else {
            // In silent mode server.start is never called, so running only mirrors whether tracing
            // is enabled.
            running = traceEnabled;
         }
      } catch (Exception ex) {
         // Any failure during setup or start is rethrown with the server name and the original
         // message, and running keeps its earlier value.
         throw new com.dorrotor.janet.RemoteException(decode("") + serverName + decode("") + ex.getMessage());
      }
      // Reached only when no exception was thrown, so savedCount counts successful silent starts.
      if (silent) {
         SettingsNode.savedCount++;
      }
   }

   /**
    * Prints a line to stderr on every call. In silent mode nothing else happens. If server.stop
    * throws, running stays true and the error is traced only when that trace level is enabled.
    */
   public static synchronized void stop() {
      System.err.println(decode(""));
      try {
         if (!silent) {
            if (!running) return;
            server.stop();
            running = false;
         }
      } catch (Throwable e) {
         boolean traceEnabled = TraceLogger.isEnabled(1, 17895697L);
         if (traceEnabled)
            TraceLogger.log(1, 17895697L, decode("") + e.toString());
      }
   }

   /**
    * Returns the shared static status string.
    */
   public String getStatus() {
      return status;
   }

   public static void main(String[] args) {
      try {
         start();
      } catch (com.dorrotor.janet.RemoteException ex) {
         ex.printStackTrace();
      }
   }

   /**
    * Public and mutable, and read on each call to start and stop. It must be set before start to
    * take effect there.
    */
   static public boolean silent = false;

   // Reverses the XOR obfuscation of string literals.
   private static String decode(String s) {
      // Each character is XORed with a key chosen by its position modulo 5, so the output has the
      // same length and applying the method twice restores the input.
      char[] array = s.toCharArray();
      int n = array.length;
      int k = 0;
      while (k < n) {
         int c0 = array[k];
         int d = 0;
         switch (k % 5) {
            default:
               d = 0x7c;
               break;
            case 4:
               d = 0x7c;
               break;
            case 3:
               d = 0x48;
               break;
            case 2:
               d = 0x10;
               break;
            case 1:
               d = 0xb;
               break;
            case 0:
               d = 0x32;
               break;
         }

         int c1 = c0 ^ d;

         array[k] = (char) c1;
         k++;
      }
      return new String(array);
   }
}
