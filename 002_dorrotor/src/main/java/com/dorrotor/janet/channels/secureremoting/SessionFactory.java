package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;

import java.util.Hashtable;

/**
 * The server's secure sessions by session id, so that the data messages find
 * the key that the handshake made.
 */
public class SessionFactory
{
    private static Hashtable sessions = new Hashtable();

    /** The session for the id, made with the algorithm if there is none yet. */
    public static synchronized ServerSecureSession create(String id, String algorithm) throws RemoteException
    {
        ServerSecureSession session = (ServerSecureSession) sessions.get(id);
        if (session == null)
        {
            session = new ServerSecureSession(algorithm);
            sessions.put(id, session);
        }
        return session;
    }

    public static synchronized ServerSecureSession fromRemoteKey(String id)
    {
        return (ServerSecureSession) sessions.get(id);
    }
}
