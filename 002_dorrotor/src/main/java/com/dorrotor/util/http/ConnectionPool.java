/*
 * Hands out HttpSocket connections per host and port, and takes them back with a reuse flag.
 */
package com.dorrotor.util.http;

import java.io.IOException;

public interface ConnectionPool { 
    HttpSocket acquire(String host, int port, boolean reuse)
            throws IOException;
    void release(HttpSocket connection, boolean reuse);
}
