/*
 * A background thread reads an InputStream to its end, throws the bytes away, then passes the
 * socket back to HttpConnection.connectionFactory.release. start launches a TimeoutWatchdog before
 * the reading thread; the watchdog interrupts this pump after timeoutMillis. When reading ends,
 * the pump interrupts the watchdog to cut its sleep short. An IOException clears owner.chunked,
 * and that flag is what release receives.
 */
package com.dorrotor.util.http;

import java.io.IOException;
import java.io.InputStream;

class StreamPump extends Thread {
    HttpSocket connection;
    InputStream input;
    TimeoutWatchdog watchdog;
    int timeoutMillis;
    private final HttpConnection owner;

    StreamPump(HttpConnection owner, HttpSocket socket, InputStream in, int timeout) {
        this.owner = owner;
        this.connection = socket;
        this.input = in;
        this.timeoutMillis = timeout;
    }

    public void start() {
        // The watchdog is created before super.start(), so it is already set when run() reaches
        // its interrupt call.
        this.watchdog = new TimeoutWatchdog(this);

        this.watchdog.start();
        super.start();
    }

    public void run() {
        try {
            byte[] buffer = new byte[4096];
            // The loop discards everything and stops once read returns -1.
            do {
            } while (this.input.read(buffer, 0, buffer.length) >= 0);
        } catch (IOException e) {
            // A read failure marks the owner as not chunked before the socket is released.
            this.owner.chunked = false;
        }
        HttpConnection.connectionFactory.release(this.connection, this.owner.chunked);
        this.watchdog.interrupt();
    }
}
