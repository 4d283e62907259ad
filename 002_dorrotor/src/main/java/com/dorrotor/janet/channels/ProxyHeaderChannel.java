/*
 * Chooses an authentication strategy from a connection's challenge headers and delegates to it.
 * Each overload scans every header whose key matches the challenge header name and classifies its
 * value by a six-, five- or four-character scheme prefix. Only after the full scan does it pick
 * AuthHeaderChannel for the six-character scheme or BasicAuthStrategy for the five-character one.
 * The chosen strategy gets the same owner context and returns the connection to use. With no proxy
 * configured or no handled scheme, the input connection is returned unchanged after the scheme is
 * logged.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.util.http.HttpConnection;
import com.dorrotor.util.logging.TraceLogger;
import java.io.IOException;
import java.net.URLConnection;

public class ProxyHeaderChannel extends AuthStrategy {
    public ProxyHeaderChannel(
            ChannelContext owner) {

        super(owner);

    }

    /**
     * The six-character scheme wins regardless of header order: if one header offers the
     * five-character scheme and a later one the six-character scheme, both flags end up true and
     * AuthHeaderChannel is chosen.
     */
    public URLConnection addAuthHeader(
            URLConnection conn) {

        // flags for the schemes offered by the server
        boolean found_proxy_header = false;
        boolean found_auth_header = false;
        boolean found_other_header = false;

        // Enumeration starts at 1, as in AuthHeaderChannel, and ends at the first null key.
        int index = 1;

        String key = null;
        String headerValue = null;
        String scheme_info = decrypt("");

        ProxyConfig proxy = owner.getHandler();

        AuthStrategy adapter = null;

        // look for headers
        if (null != proxy) {

            // scan all headers; later matches may set further flags
            while (null != (key = conn.getHeaderFieldKey(index))) {
                if (key.equalsIgnoreCase(decrypt(""))) {
                    // get the header value
                    headerValue = conn.getHeaderField(index);

                    if (TraceLogger.isEnabled(3, 256L)) {
                        TraceLogger.log(
                            3,
                            256L,
                            decrypt("") + headerValue);
                    }

                    // Each length guard comes before its substring call so short values fall
                    // through instead of throwing, and the else-if chain lets one value set at
                    // most one flag.
                    if ((headerValue.length() >= 6) &&
                            headerValue.substring(0, 6).equalsIgnoreCase(decrypt(""))) {
                        found_proxy_header = true;
                    } else if ((headerValue.length() >= 5) &&
                            headerValue.substring(0, 5).equalsIgnoreCase(decrypt(""))) {
                        found_auth_header = true;
                    } else if ((headerValue.length() >= 4) &&
                            headerValue.substring(0, 4).equalsIgnoreCase(decrypt(""))) {
                        // recognized, but no strategy handles this scheme
                        found_other_header = true;
                    }

                }

                index++;
            }

            // if we found one
            if (found_proxy_header) {
                // The original conn is passed on unchanged because AuthHeaderChannel reads the
                // challenge from it and opens its own new connection.
                scheme_info = decrypt("");

                // construct adapter
                adapter = new AuthHeaderChannel(
                        owner);
            } else if (found_auth_header) {
                scheme_info = decrypt("");

                // open connection
                try {
                    // For the five-character scheme the new connection is opened here, before
                    // delegating, since reading the headers has already connected the old one.
                    conn = owner.getUrl().openConnection();
                } catch (IOException ue) {
                    // If opening fails, conn keeps the old connection and BasicAuthStrategy is
                    // still called with it.
                    if (TraceLogger.isEnabled(1, 17895697L)) {
                        TraceLogger.log(
                            1,
                            17895697L,
                            decrypt("") + owner.getUrl().toExternalForm() +
                            " " + ue.toString());
                    }
                }

                // construct adapter
                adapter = new BasicAuthStrategy(
                        owner);
            }
        }

        // Logged whether or not a strategy was found, so scheme_info keeps its initial value when
        // nothing matched or no proxy is configured.
        if (TraceLogger.isEnabled(3, 256L)) {
            // the scheme
            TraceLogger.log(
                3,
                256L,
                decrypt("") + scheme_info +
                decrypt(""));
        }

        // if we found a mechanism
        if (null != adapter) {
            // add the auth header
            conn = adapter.addAuthHeader(conn);
        }

        return conn;

    }

    /**
     * Mirrors the URLConnection overload but reads conn.responseHeaders by position, from 0 up to
     * the size or the first null key. Creating the new HttpConnection for the five-character
     * scheme has no failure branch.
     */
    public HttpConnection addAuthHeader(
            HttpConnection conn) {

        // flags for the schemes offered by the server
        boolean found_proxy_header = false;
        boolean found_auth_header = false;
        boolean found_other_header = false;

        int index = 0;

        String key = null;
        String headerValue = null;
        String scheme_info = decrypt("");

        ProxyConfig proxy = owner.getHandler();

        AuthStrategy adapter = null;

        // look for headers
        if (null != proxy) {

            // scan headers up to the first missing key
            while ((index < conn.responseHeaders.size()) &&
                    (null != (key = conn.responseHeaders.keyAt(index)))) {
                if (key.equalsIgnoreCase(decrypt(""))) {
                    // get the header value
                    headerValue = conn.responseHeaders.valueAt(index);

                    if (TraceLogger.isEnabled(3, 256L)) {
                        TraceLogger.log(
                            3,
                            256L,
                            decrypt("") + headerValue);
                    }

                    if ((headerValue.length() >= 6) &&
                            headerValue.substring(0, 6).equalsIgnoreCase(decrypt(""))) {
                        found_proxy_header = true;
                    } else if ((headerValue.length() >= 5) &&
                            headerValue.substring(0, 5).equalsIgnoreCase(decrypt(""))) {
                        found_auth_header = true;
                    } else if ((headerValue.length() >= 4) &&
                            headerValue.substring(0, 4).equalsIgnoreCase(decrypt(""))) {
                        // recognized, but no strategy handles this scheme
                        found_other_header = true;
                    }

                }

                index++;
            }

            // if we found one
            if (found_proxy_header) {
                scheme_info = decrypt("");

                // construct adapter
                adapter = new AuthHeaderChannel(
                        owner);
            } else if (found_auth_header) {
                scheme_info = decrypt("");

                // open connection
                conn = new HttpConnection(
                        owner.getUrl());

                // construct adapter
                adapter = new BasicAuthStrategy(
                        owner);
            }
        }

        if (TraceLogger.isEnabled(3, 256L)) {
            // the scheme
            TraceLogger.log(
                3,
                256L,
                decrypt("") + scheme_info +
                decrypt(""));
        }

        // if we found a mechanism
        if (null != adapter) {
            // add the auth header
            conn = adapter.addAuthHeader(conn);
        }

        // The delegate's result when a strategy was chosen, otherwise conn exactly as given.
        return conn;

    }

    /**
     * Same five-position repeating XOR as in AuthHeaderChannel but with its own key values, so
     * output length always equals input length.
     */
    private static String decrypt(String value) {
        char[] chars = value.toCharArray();

        // XOR each character with a position-dependent key
        for (int i = 0, l = chars.length; i < l; i++) {
            switch (i % 5) {
            case 0:
                chars[i] ^= 38;

                break;

            case 1:
                chars[i] ^= 52;

                break;

            case 2:
                chars[i] ^= 104;

                break;

            case 3:
                chars[i] ^= 21;

                break;

            default:
                chars[i] ^= 119;

                break;

            }

        }

        return new String(chars);

    }

}
