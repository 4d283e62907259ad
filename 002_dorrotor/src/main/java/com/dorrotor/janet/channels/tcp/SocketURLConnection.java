/*
 * URLConnection that opens a plain TCP socket to the URL's host and port and hands out that
 * socket's own input and output streams.
 */
package com.dorrotor.janet.channels.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;

public class SocketURLConnection extends URLConnection {

    Socket socket;
    URL url;

    public SocketURLConnection(URL url){
        super(url);
        this.url = url;
    }
    
    public void connect() throws IOException {
        // The URL needs an explicit port, since getPort returns -1 when none is given.
        InetAddress addr = InetAddress.getByName(url.getHost());
        String hostName = addr.getHostAddress();
        socket = new Socket(hostName, url.getPort());
    }

    /**
     * connect must be called first; until then socket is null.
     */
    public InputStream getInputStream()
         throws IOException {
            return socket.getInputStream();
    }
    
    public OutputStream getOutputStream()
        throws IOException {
        return socket.getOutputStream();
    }
    
}
