package com.dorrotor.janet.channels;

import java.net.URLConnection;

import com.dorrotor.util.http.HttpConnection;
import com.dorrotor.util.logging.TraceLogger;

/**
 * BasicAuthStrategy is an implementation of the AuthStrategy abstract class implementing a simple basic auth strategy
 *
 *
 */
public class BasicAuthStrategy extends AuthStrategy
{

    /**
     * Creates an BasicAuthStrategy object using the ChannelContext
     *
     * @param owner ChannelContext
     */
    public BasicAuthStrategy(ChannelContext owner)
    {
        super(owner);
    }

    /**
     * add the auth header depending on implementation.
     *
     *
     * @param con URLConnection
     *
     * @return the URLConnection modified by the application
     */
    public URLConnection addAuthHeader(final URLConnection con)
    {
        ProxyConfig ph = owner.getHandler();
        String auth =
            xorDecode2("") +
            Base64.encode(ph.getToken() + "" + ph.getSecret());
        con.setRequestProperty(xorDecode2(""), auth);
        if (TraceLogger.isEnabled(3, 256L)) {
            TraceLogger.log(3, 256L, xorDecode2(""));
        }
        return con;
    }

    /**
     * add the auth header depending on implementation.
     *
     *
     * @param req HttpConnection
     *
     * @return the HttpConnection modified by the application
     */
    public HttpConnection addAuthHeader(HttpConnection req)
    {
        ProxyConfig ph = owner.getHandler();
        String auth =
            xorDecode2("") +
            Base64.encode(ph.getToken() + "" + ph.getSecret());
        req.addHeader(xorDecode2(""), auth);
        if (TraceLogger.isEnabled(3, 256L)) {
            TraceLogger.log(3, 256L, xorDecode2(""));
        }
        return req;
    }
    
    /**
     * Decodes an obfuscated string literal with a repeating XOR key.
     *
     * @param s String 
     *
     * @return String 
     */
    private static String xorDecode2(String s) {
        char[] keys = new char[] { '!', '\u0011', 'I', '[', '2' };
        char[] chars = s.toCharArray();
        int charsLen = chars.length;
        for (int i=0; i<charsLen; i++) {
          chars[i] = (char)(chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars);
    }
}
