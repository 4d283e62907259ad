/*
 * URL stream handler whose openConnection returns an unconnected SocketURLConnection for the given
 * URL.
 */
package com.dorrotor.janet.channels.tcp;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class TcpStreamHandler extends URLStreamHandler {
    public TcpStreamHandler() {}

    protected URLConnection openConnection(URL url)
                throws IOException {
		return new SocketURLConnection(url);
    }
}
