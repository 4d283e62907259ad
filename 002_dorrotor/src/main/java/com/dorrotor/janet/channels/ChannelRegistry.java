/*
 * Keeps a process-wide list of started TCP servers, which registerChannel fills and closeAll
 * empties. registerChannel starts a TcpServer only when the URL's protocol matches a decoded
 * constant, and it rejects other protocols with a RemoteException that carries the URL. parseUrl
 * chooses between the TcpStreamHandler and the JDK's default handlers, so URLs with that scheme
 * can be built at all. closeAll casts every entry to TcpServer, which works because
 * registerChannel is the only writer of the list.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.tcp.TcpServer;
import com.dorrotor.janet.channels.tcp.TcpStreamHandler;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.TcpServerConfig;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelRegistry {
    /**
     * Raw list of running servers, created in the static initializer and used without any
     * synchronization here.
     */
    private static List channels;

    private ChannelRegistry() {
    }

    public static void registerChannel(URL url, ChannelSink channelsink, TcpServerConfig tcpserverconfig)
        throws RemoteException {
        if(url.getProtocol().equalsIgnoreCase(decode(""))) {
            TcpServer tcpserver = new TcpServer();
            // The server joins the list only after start returns, so if start throws there is
            // nothing for closeAll to stop.
            tcpserver.start(url.getPort(), url.toExternalForm(), channelsink, tcpserverconfig);
            channels.add(tcpserver);
        }
        else if(!url.getProtocol().equalsIgnoreCase(decode(""))) {
            throw new RemoteException((new StringBuffer(String.valueOf(decode(""))))
                .append(url.toExternalForm()).toString());
        }
        else if(!CommonConfig.getConfig().getRunWebserver()) {
            throw new RemoteException(decode(""));
        }
    }

    public static void closeAll() {
        // Every server is told to stop before any is waited on, so the shutdowns run side by side
        // instead of one after another.
        for(Iterator iterator = channels.iterator(); iterator.hasNext(); ((TcpServer)iterator.next()).stop());
        for(Iterator iterator = channels.iterator(); iterator.hasNext();
            ((TcpServer)iterator.next()).waitForThread());
        channels.clear();
    }

    public static URL parseUrl(String s)
        throws MalformedURLException {
        // The custom handler is needed because java.net.URL throws MalformedURLException for a
        // scheme it has no handler for. The prefix length comes from the same decoded constant it
        // is compared with, and a string shorter than that prefix makes substring throw.
        if(s.substring(0, decode("").length()).compareToIgnoreCase(decode("")) == 0)
            return new URL(null, s, new TcpStreamHandler());
        else
            return new URL(s);
    }

    static  {
        channels = new ArrayList();
    }


    // XORs each character with a key that repeats every five positions
    private static String decode(String s) {
	char ac[] = s.toCharArray();
	int i = 0;
	while (i < ac.length) {
	    int k;
	    switch (i % 5) {
	    case 0: k = 16; break;
	    case 1: k = 60; break;
	    case 2: k = 109; break;
	    case 3: k = 9; break;
	    default: k = 94; break;
	    }
	    ac[i] ^= k;
	    i++;
	}
	return new String(ac);
    }
}
