package com.dorrotor.janet.channels;

import java.net.URLConnection;

import com.dorrotor.util.http.HttpConnection;

/**
 * AuthStrategy is an abstract class defining an interface for adding Auth Headers to http requests
 *
 *
 */
public abstract class AuthStrategy
{

    /**
     * Creates an AuthStrategy object using the ChannelContext
     *
     * @param owner ChannelContext
     */
    protected AuthStrategy(ChannelContext owner)
    {
        this.owner = owner;
    }

    /**
     * create an instance of the AuthStrategy depending on the configured authentication scheme.
     *
     *
     * @param owner ChannelContext
     *
     * @return the strategy matching the scheme, or a no-auth strategy if none matches
     */
    public static AuthStrategy create(ChannelContext owner)
    {
        ProxyConfig p = owner.getHandler();
        String scheme = ((p != null) ? (p.getScheme()) : (xorDecode("")));

        if (scheme.equalsIgnoreCase(xorDecode(""))) {
            return new ProxyHeaderChannel(owner);
        } else if (scheme.equalsIgnoreCase(xorDecode(""))) {
            return new AuthHeaderChannel(owner);
        } else if (scheme.equalsIgnoreCase(xorDecode(""))) {
            return new BasicAuthStrategy(owner);
        } else {
            return new NoAuthStrategy(owner);
        }
    }

    /**
     * add the auth header depending on implementation.
     *
     *
     * @param con URLConnection
     *
     * @return the URLConnection modified by the application
     */
    public abstract URLConnection addAuthHeader(URLConnection con);

    /**
     * add the auth header depending on implementation.
     *
     *
     * @param req HttpConnection
     *
     * @return the HttpConnection modified by the application
     */
    public abstract HttpConnection addAuthHeader(HttpConnection req);

    /**
     * Holds a reference to the owner object
     */
    protected ChannelContext owner;
    
    /**
     * Decodes an obfuscated string literal with a repeating XOR key.
     *
     * @param s String 
     *
     * @return String 
     */
    private static String xorDecode(String s) {
        char[] keys = new char[] { '\u001e', '\f', 'c', 'w', 's' };
        char[] chars = s.toCharArray();
        int charsLen = chars.length;
        for (int i=0; i<charsLen; i++) {
          chars[i] = (char)(chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars);
    }

}
