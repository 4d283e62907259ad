/*
 * Adds a proxy authorization header to a connection when the owner's context has a proxy
 * configuration and the server offered a matching challenge. Both overloads follow the same path:
 * scan the headers for a challenge whose value starts with the expected six-character scheme
 * prefix, and build a credential through DigestAuth from the owner's URL, the challenge and the
 * proxy token and secret. They then open a new connection to the same URL and attach the
 * credential to it. With no proxy or no challenge the input connection comes back unchanged, so
 * callers must use the returned object rather than the one they passed in.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.util.http.HttpConnection;
import com.dorrotor.util.logging.TraceLogger;
import java.io.IOException;
import java.net.URLConnection;

public class AuthHeaderChannel extends AuthStrategy {
    public AuthHeaderChannel(
            ChannelContext owner) {

        super(owner);

    }

    /**
     * Returns either conn itself or a new, not yet connected URLConnection to the owner's URL that
     * carries the authorization header; a failed reopen also yields conn.
     */
    public URLConnection addAuthHeader(
            URLConnection conn) {

        // local variables
        int index = 1;
        String key = null;

        ProxyConfig proxy = owner.getHandler();

        String target = null;
        String challenge = null;
        String request = null;
        String cookie = null;

        URLConnection auth = conn;

        // if we have a proxy
        if (null != proxy) {
            // look for the proxy header
            while (null != (key = auth.getHeaderFieldKey(index))) {
                // A matching key is not enough: the loop keeps going until a value with the right
                // scheme prefix turns up, so a header offering another scheme is passed over and
                // the next one is tried.
                if (key.equalsIgnoreCase(decrypt(""))) {
                    // get the header value
                    target = conn.getHeaderField(index);

                    // The length guard keeps substring(0, 6) from throwing; a four-character value
                    // is skipped instead of raising StringIndexOutOfBoundsException.
                    if (target.length() >= 6) {
                        if (target.substring(0, 6).equalsIgnoreCase(decrypt(""))) {
                            challenge = target;

                            break;
                        }

                    }

                }

                index++;
            }

            // if we have no challenge
            if (null == challenge) {
                if (TraceLogger.isEnabled(1, 256L)) {
                    TraceLogger.log(
                        1,
                        256L,
                        decrypt(""));
                }

                // Without a challenge there is nothing to answer, so conn goes back untouched and
                // no new connection is opened.
                return auth;
            }

            // initialize target
            target = owner.getUrl().toExternalForm();

            // the proxy authorization token
            cookie = DigestAuth.buildAuthorization(
                    decrypt(""),
                    target,
                    challenge,
                    proxy.getToken(),
                    proxy.getSecret());

            // A fresh connection is needed because reading the response headers has already
            // connected conn, and a URLConnection rejects new request properties once connected.
            try {
                // retry connection
                auth = owner.getUrl().openConnection();

                // add header
                auth.setRequestProperty(
                    decrypt(""),
                    cookie);

                if (TraceLogger.isEnabled(3, 256L)) {
                    TraceLogger.log(
                        3,
                        256L,
                        decrypt("") + cookie);
                }
            } catch (IOException ue) {
                // On failure auth still refers to conn, so the caller receives the original
                // connection with no header added.
                if (TraceLogger.isEnabled(1, 17895697L)) {
                    TraceLogger.log(
                        1,
                        17895697L,
                        decrypt("") + owner.getUrl().toExternalForm() +
                        " " + ue.toString());
                }
            }
        }

        return auth;

    }

    /**
     * Same flow over the HttpConnection wrapper, but the challenge is looked up by position in
     * conn.requestHeaders, starting at 0, and creating the new HttpConnection has no exception
     * branch.
     */
    public HttpConnection addAuthHeader(
            HttpConnection conn) {

        // local variables
        int index = 0;
        String key = null;

        ProxyConfig proxy = owner.getHandler();

        String target = null;
        String challenge = null;
        String request = null;
        String cookie = null;

        HttpConnection auth = conn;

        // if we have a proxy
        if (null != proxy) {
            // look for the header, stopping at the first missing key
            for (
                boolean not_found = true;
                    not_found && (index < conn.requestHeaders.size()) &&
                    (null != (key = conn.requestHeaders.keyAt(index)));) {
                // look to match
                if (!key.equalsIgnoreCase(decrypt(""))) {
                    // index advances only on a miss; on a hit not_found turns false and the loop
                    // exits. The loop also stops at the end of the list or at the first null key,
                    // so entries after a null key are never examined.
                    index++;
                } else {
                    // the header value
                    target = conn.requestHeaders.valueAt(index);

                    // if the header has a challenge
                    if (target.length() >= 6) {
                        if (target.substring(0, 6).equalsIgnoreCase(decrypt(""))) {
                            challenge = target;
                            not_found = false;
                        } else {
                            index++;
                        }
                    } else {
                        index++;
                    }
                }
            }

            // if we have no challenge
            if (null == challenge) {
                if (TraceLogger.isEnabled(1, 256L)) {
                    TraceLogger.log(
                        1,
                        256L,
                        decrypt(""));
                }

                return auth;
            }

            // initialize target
            target = owner.getUrl().toExternalForm();

            // the proxy authorization token
            cookie = DigestAuth.buildAuthorization(
                    decrypt(""),
                    target,
                    challenge,
                    proxy.getToken(),
                    proxy.getSecret());

            // retry connection
            auth = new HttpConnection(
                    owner.getUrl());

            // add header
            auth.addHeader(
                decrypt(""),
                cookie);

            if (TraceLogger.isEnabled(3, 256L)) {
                TraceLogger.log(
                    3,
                    256L,
                    decrypt("") + cookie);
            }
        }

        return auth;

    }

    /**
     * XORs each character with a key that repeats every five positions; the output has the input's
     * length, and because XOR is its own inverse, applying the method twice returns the original
     * string.
     */
    private static String decrypt(String value) {
        char[] chars = value.toCharArray();

        // XOR each character with a position-dependent key
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 93;

                break;

            case 1:
                chars[i] ^= 62;

                break;

            case 2:
                chars[i] ^= 48;

                break;

            case 3:
                chars[i] ^= 7;

                break;

            default:
                chars[i] ^= 110;

                break;

            }

        }

        return new String(chars);

    }

}
