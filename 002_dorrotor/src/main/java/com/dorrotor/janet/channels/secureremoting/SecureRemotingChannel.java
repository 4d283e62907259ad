/*
 * Channel that holds the key material for encrypted remoting. The constructor checks that three
 * decoded class names can be loaded, turns a missing one into a RemoteException, and gives
 * client-side channels a SecureSession for the key alias. The server-side session is either made
 * by setRemoteKey or built lazily by getSession from a stored remote key. setPublicKey passes a
 * key to whichever session exists.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Channel;

public class SecureRemotingChannel extends Channel
{
    public static final String providerClassName = "";
    public static final String cipherClassName = "";
    public static final String keyFactoryClassName = "";
    public static final String digestClassName = "";
    private String keyAlias;
    private String remoteKey;
    private int messageType;
    /**
     * Null on server-side channels; only the constructor sets it, and only when clientSide is
     * true.
     */
    private SecureSession keyHolder;
    /**
     * Replaced by each setRemoteKey call; getSession fills it only while it is still null.
     */
    private ServerSecureSession cachedSession;

    public SecureRemotingChannel(String scheme, String keyAlias, boolean clientSide)
        throws RemoteException
    {
        super(scheme);
        this.keyAlias = keyAlias;
        try
        {
            // Loading the classes at construction makes a missing class fail here rather than at
            // first use.
            Class.forName(decode2(""));
            Class.forName(decode2(""));
            Class.forName(decode2(""));
        }
        catch(ClassNotFoundException ex)
        {
            throw new RemoteException((new StringBuffer(String.valueOf(decode2(""))))
                .append(ex.getMessage()).toString());
        }
        if(clientSide)
            keyHolder = new SecureSession(keyAlias);
    }

    public String getKeyAlias()
    {
        return keyAlias;
    }

    public SecureSession getKeyHolder()
    {
        return keyHolder;
    }

    public ServerSecureSession getSession()
    {
        // created lazily once a remote key is known
        if(cachedSession == null && remoteKey != null)
            cachedSession = SessionFactory.fromRemoteKey(remoteKey);
        // Returns null while no remote key has been set.
        return cachedSession;
    }

    public void setRemoteKey(String remoteKey)
        throws RemoteException
    {
        this.remoteKey = remoteKey;
        // Unlike the lazy path, this uses SessionFactory.create with the key alias, and any
        // RemoteException it throws reaches the caller.
        cachedSession = SessionFactory.create(remoteKey, keyAlias);
    }

    public void setPublicKey(String publicKey)
    {
        // With no session, the key is dropped silently.
        if(cachedSession != null)
            cachedSession.setPublicKey(publicKey);
    }

    public void setMessageType(int messageType)
    {
        // Stored for callers to read back; nothing else in this class reads it.
        this.messageType = messageType;
    }

    public int getMessageType()
    {
        return messageType;
    }

    // XORs each character with a key that repeats every five positions
    private static String decode2(String s) {
	char ac[] = s.toCharArray();
	int i = 0;
	while (i < ac.length) {
	    int k;
	    switch (i % 5) {
	    case 0: k = 33; break;
	    case 1: k = 27; break;
	    case 2: k = 16; break;
	    case 3: k = 91; break;
	    default: k = 97; break;
	    }
	    ac[i] ^= k;
	    i++;
	}
	return new String(ac);
    }
}
