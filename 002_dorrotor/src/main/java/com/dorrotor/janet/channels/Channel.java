/*
 * Picks and builds the transport for a configured scheme. The static factory reads the scheme from
 * a ChannelConfig. When that scheme matches a decoded constant, ignoring case, it builds a
 * SecureRemotingChannel from the config's parameters and the client-side flag. Any other scheme
 * gives null, so callers must check the result.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.SecureRemotingChannel;

public class Channel {
    public static final String SCHEME_NAME = "";
    protected String scheme;

    protected Channel(String scheme) {
        this.scheme = scheme;
    }

    // Returns a channel for a supported scheme, otherwise null.
    public static Channel createChannel(ChannelConfig config, boolean clientSide) throws RemoteException {
        SecureRemotingChannel channel = null;
        // With flags at zero this test reduces to config != null, so a null config returns null
        // without the scheme being read.
        if(ChannelContext.flags != 0 || config != null) {
            String scheme = config.getScheme();
            if(scheme.equalsIgnoreCase(Channel.decode(""))) {
                channel = new SecureRemotingChannel(scheme, config.getParameters(), clientSide);
            }
        }

        return channel;
    }

    public String getScheme() {
        return this.scheme;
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
                        key = 93;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 43;
                        break;
                    case 3:
                        key = 20;
                        break;
                    default:
                        key = 95;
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
