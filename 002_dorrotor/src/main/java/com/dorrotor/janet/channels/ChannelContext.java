/*
 * Holds per-call metadata for a channel: the request and response sizes, a closed mark, addressing
 * and naming fields, a proxy handler and the Channel in use. A static map keyed by Thread binds
 * one context to each thread, so later code on that thread can fetch it with getCurrent without
 * passing it along. Alias and display name are kept in step: setting either one to certain decoded
 * constants also rewrites the other. The static flags field is read here and by the other classes
 * in the package to choose their branches.
 */
package com.dorrotor.janet.channels;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

public class ChannelContext {
    private int requestLength;
    private int responseLength;
    private boolean closed;
    private URL url;
    int index;
    String protocol;
    String alias;
    String address;
    String description;
    String displayName;
    private ProxyConfig handler;
    private Channel channel;
    /**
     * Synchronized WeakHashMap keyed by Thread. Concurrent setCurrent and getCurrent calls are
     * serialized, and an entry can disappear once its Thread is no longer strongly reachable.
     */
    static Map contexts;
    public static final String EMPTY_VALUE_1 = "";
    public static final String EMPTY_VALUE_2 = "";
    public static final String EMPTY_VALUE_3 = "";
    public static final String EMPTY_VALUE_4 = "";
    // Shared control flag; zero selects the normal code paths throughout the package.
    public static int flags;

    static {
        ChannelContext.contexts = Collections.synchronizedMap(new WeakHashMap());
    }

    /**
     * Joins display name, index, protocol, description, address and URL with single spaces. A null
     * field prints as the text null instead of failing.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer(String.valueOf(this.displayName));
        buffer.append(" ");
        String buff1 = "" + this.index;
        buffer.append(new String(buff1));
        buffer.append(" ");
        buffer.append(this.protocol);
        buffer.append(" ");
        buffer.append(this.description);
        buffer.append(" ");
        buffer.append(this.address);
        buffer.append(" ");
        buffer.append(this.url);
        return buffer.toString();
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public URL getUrl() {
        return this.url;
    }

    public void setRequestLength(int requestLength) {
        this.requestLength = requestLength;
    }

    public int getRequestLength() {
        return this.requestLength;
    }

    public void setResponseLength(int responseLength) {
        this.responseLength = responseLength;
    }

    public int getResponseLength() {
        return this.responseLength;
    }

    /**
     * Only sets the mark. Nothing here releases the channel or handler, and this class has no way
     * to clear the mark again.
     */
    public void close() {
        this.closed = true;
    }

    public boolean isClosed() {
        return this.closed;
    }

    // Binds a context to the calling thread.
    public static void setCurrent(ChannelContext current) {
        // A later call on the same thread replaces the earlier binding. Bindings made on other
        // threads are unaffected.
        ChannelContext.contexts.put(Thread.currentThread(), current);
    }

    public static ChannelContext getCurrent() {
        // Gives null when nothing was bound on the calling thread, even if a context was bound on
        // the thread that started the work.
        return (ChannelContext)ChannelContext.contexts.get(Thread.currentThread());
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getProtocol() {
        return this.protocol;
    }

    public void setProtocol(String proto) {
        this.protocol = proto;
    }

    public String getAlias() {
        return this.alias;
    }

    // Certain aliases also determine the display name.
    public void setAlias(String alias) {
        int mode = ChannelContext.flags;
        // alias must be non-null because it is dereferenced here. This comparison ignores case.
        boolean matches = alias.equalsIgnoreCase(ChannelContext.decode(""));
        // With flags at zero, a match on the first constant sets the display name, stores the
        // alias and returns early. Otherwise the alias is tested against a second constant, and a
        // match there sets the display name before the alias is stored.
        if (mode == 0) {
            if (matches) {
                this.displayName = ChannelContext.decode("");
                if (mode == 0) {
                    this.alias = alias;
                    return;
                }
            }
            matches = alias.equalsIgnoreCase(ChannelContext.decode(""));
        }
        if (matches) {
            this.displayName = ChannelContext.decode("");
        }
        this.alias = alias;
    }

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String addr) {
        this.address = addr;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    // Certain display names also determine the alias.
    public void setDisplayName(String name) {
        int mode = ChannelContext.flags;
        // Unlike setAlias, this comparison is case-sensitive, and name must be non-null.
        boolean matches = name.equals(ChannelContext.decode(""));
        // Uses the same two-step check as setAlias. A match on the first constant sets the alias
        // and returns; otherwise a second constant is tried before the name is stored.
        if (mode == 0) {
            if (matches) {
                this.alias = ChannelContext.decode("");
                if (mode == 0) {
                    this.displayName = name;
                    return;
                }
            }
            matches = name.equals(ChannelContext.decode(""));
        }
        if (matches) {
            this.alias = ChannelContext.decode("");
        }
        this.displayName = name;
    }

    public void setHandler(ProxyConfig config) {
        this.handler = config;
    }

    public ProxyConfig getHandler() {
        return this.handler;
    }

    public void setChannel(Channel chnl) {
        this.channel = chnl;
    }

    public Channel getChannel() {
        return this.channel;
    }

    // Reverses the XOR masking of embedded strings.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        int length = chars.length;
        int index = 0;
        int check;
        if (length == 1) {
            check = 0;
        } else {
            check = 1;
        }
        while (true) {
            if (check != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                check = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true) {
                char current = target[position];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 66;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 101;
                        break;
                    default:
                        key = 107;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
                if (length != 0) {
                    check = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }
}
