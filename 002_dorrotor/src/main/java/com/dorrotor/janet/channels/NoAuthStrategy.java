package com.dorrotor.janet.channels;

import com.dorrotor.util.http.HttpConnection;

import java.net.URLConnection;

/**
 * The strategy for a channel without authentication: requests are sent as they are.
 */
public class NoAuthStrategy extends AuthStrategy
{
    public NoAuthStrategy(ChannelContext owner)
    {
        super(owner);
    }

    public URLConnection addAuthHeader(URLConnection con)
    {
        return con;
    }

    public HttpConnection addAuthHeader(HttpConnection req)
    {
        return req;
    }
}
