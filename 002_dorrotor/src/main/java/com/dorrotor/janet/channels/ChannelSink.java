package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a request that a server channel has read and writes its answer.
 */
public interface ChannelSink {
    /** A new sink for one connection handler. */
    ChannelSink createSink();

    void processRequest(InputStream in, ChannelContext context) throws Exception;

    void processResponse(OutputStream out, ChannelContext context) throws RemoteException;
}
