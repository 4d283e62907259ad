/*
 * Pools TCP sockets per host and port in one static table shared across the JVM. On first acquire
 * for a target it opens a batch of maxPoolSize sockets and hands one out. Later acquires reuse
 * returned sockets, or open an unpooled one when none are left. releaseSocket puts a socket back
 * under its target, and closeAll shuts every pooled socket. All methods that touch the table are
 * static synchronized, so they serialize on the class.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.configuration.CommonConfig;

import java.io.IOException;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class SocketPool {
	
    /**
     * Maps a host-plus-port key string to a Vector of idle sockets.
     */
    private static Hashtable pool = new Hashtable();  
    private static boolean connectionPooling = false;    
    private static Vector spareSockets = new Vector();
    
    public  static final String EMPTY = "";
    public static final int DEFAULT_SIZE = 1;
    /**
     * Pool batch size; it stays 1 unless the system property parses as an integer.
     */
    public static int maxPoolSize = DEFAULT_SIZE;
  
    static
    {
    	// Only read here and reported by isConnectionPooling; acquireSocket and releaseSocket do
    	// not check it.
    	connectionPooling = CommonConfig.getConfig().getConnectionPooling();
    	
    	try
    	{
    		Properties p = System.getProperties();
    		String s = p.getProperty(decode(""));
    		if(s!=null)
    		{
    			// A non-numeric value throws NumberFormatException, which is caught below, so
    			// maxPoolSize keeps its default.
    			maxPoolSize  = (new Integer(s)).intValue();
    			System.err .println(decode("")+ maxPoolSize);	
    		}
    	}
    	catch(Throwable t)
    	{
    		System.err.println(decode("")+t.getMessage());
    	}
    	
    }

    private SocketPool() {
    }

    public static boolean isConnectionPooling()
    {
    	return connectionPooling;
    	
    }
  
    /**
     * Opens a fresh socket with Nagle's algorithm disabled and does not add it to the pool.
     */
    public synchronized static Socket newSocket(ChannelContext context) throws Exception {
	Socket socket = new Socket(context.getUrl().getHost(), context.getUrl().getPort());
	socket.setTcpNoDelay(true);	
	return socket;    	
    }    
    
    
    public synchronized static Socket acquireSocket(ChannelContext context)
	    throws Exception {
		
	// Each path through the loop body returns or throws, so it runs only once.
	while(true) {
		// Host and port are concatenated without a separator, e.g. host "hostA" and port 8080 give
		// the key "hostA8080".
		String ref = context.getUrl().getHost().toString()
				+ context.getUrl().getPort();
		Vector hashedSockets = (Vector) pool.get(ref);
		if (hashedSockets == null) {
			hashedSockets = new Vector();
			
			// If opening any socket in the batch fails, the ones already opened are closed and the
			// IOException is rethrown, so nothing is recorded for this target.
			try {
			for(int i=0;i < maxPoolSize;i++)
			{
				Socket socket = new Socket(context.getUrl().getHost(), context
					.getUrl().getPort());
	            socket.setTcpNoDelay(true);	
				hashedSockets.add(socket);
			}
			} catch (IOException e) {
				for (int i = 0; i < hashedSockets.size(); i++)
					((Socket) hashedSockets.get(i)).close();
				throw e;
			}
			pool.put(ref, hashedSockets);
			
			Socket s = (Socket) hashedSockets.remove(0);
			return s;

		}
		// Once the batch is used up, callers get unpooled sockets. These can still be returned
		// through releaseSocket and join the list.
		if (hashedSockets.isEmpty()){
			return newSocket(context);
		}
		Socket s = (Socket)hashedSockets.remove(0);
		if(s == null){
			s = new Socket(context.getUrl().getHost(), context.getUrl().getPort());
            s.setTcpNoDelay(true);	
		}
		return s;
	}
}

    public synchronized static void releaseSocket(Socket s, ChannelContext context) throws RemoteException {
    	
	while(true) {
		String ref = context.getUrl().getHost().toString()
				+ context.getUrl().getPort();
		Vector hashedSockets = (Vector) pool.get(ref);
		if (hashedSockets == null) {
			hashedSockets = new Vector();
			pool.put(ref, hashedSockets);
		}

		// No size limit is applied, so a target's list can grow past maxPoolSize.
		hashedSockets.add(s);
		return;

	}

    }

    public synchronized static void closeAll() throws Exception {
    	for(Enumeration ks = pool.keys();ks.hasMoreElements();)
    	{
    		String key = (String)ks.nextElement();
    		Vector v = (Vector) pool.get(key);
    		for(Enumeration elements = v.elements();elements.hasMoreElements();)
    	    	{
    	    		try
    	    		{
	    	    		Socket socket = (Socket)elements.nextElement();
	    	    		socket.getInputStream().close();
	    	    		socket.getOutputStream().close();
	    	    		socket.close();
	    	    		socket = null;
    	    		}
    	    		catch(IOException ioe){}
    	    	}
    		// Only the lists are emptied and the keys remain. Later acquires therefore take the
    		// empty-list path and open new sockets instead of a new batch.
    		v.removeAllElements();
    	}
    }
       		
	// XOR-decodes an obfuscated string literal
	private static String decode(String s){char[]data=s.toCharArray();int len=data.length;for(int i=0;i<len;++i){char ch=data[i];switch(i%5){case 0:{ch=(char)(ch^38);break;}case 1:{ch=(char)(ch^65);break;}case 2:{ch=(char)(ch^63);break;}case 3:{ch=(char)(ch^75);break;}default:{ch=(char)(ch^126);}}data[i]=ch;}return new String(data);}   

}
