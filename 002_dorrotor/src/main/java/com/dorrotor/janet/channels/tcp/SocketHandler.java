/*
 * Serves one accepted socket on a thread. run reads a channel header into a ChannelContext, hands
 * the request and response streams to the ChannelSink dispatcher, and repeats until the context
 * reports closed. When the header selects a SecureRemotingChannel, the session's decrypting and
 * encrypting streams replace the plain ones for that one request and are unwrapped afterwards. Any
 * Throwable ends the loop and is logged, and the finally block closes the socket in every case.
 * The socket comes from the two-argument constructor or from setSocket, and both assign it while
 * holding the static classLock.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.channels.ChannelSink;
import com.dorrotor.janet.channels.Channel;
import com.dorrotor.janet.channels.ChannelHeaderCodec;
import com.dorrotor.janet.channels.secureremoting.DecryptingInputStream;
import com.dorrotor.janet.channels.secureremoting.EncryptingOutputStream;
import com.dorrotor.janet.channels.secureremoting.SecureRemotingChannel;
import com.dorrotor.janet.channels.secureremoting.ServerSecureSession;
import com.dorrotor.util.logging.TraceLogger;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketHandler implements Runnable {
    private Socket socket;
    int state;
    ChannelSink dispatcher;
    public SocketHandler(final ChannelSink dispatcher) {
        this.dispatcher = dispatcher;
    }
    public SocketHandler(final Socket socket, final ChannelSink dispatcher) {
        // Unless ThreadPool.debugEnabled is set, the lock object is looked up by loadClass on
        // first use and cached in classLock, so later instances skip the lookup.
        synchronized(ThreadPool.debugEnabled || SocketHandler.classLock != null ? SocketHandler.classLock : (SocketHandler.classLock = SocketHandler.loadClass(decodeString("")))) {
            this.socket = socket;
            this.dispatcher = dispatcher;
            return;
        }
    }
    public void setSocket(final Socket socket) {
        synchronized(ThreadPool.debugEnabled || SocketHandler.classLock != null ? SocketHandler.classLock : (SocketHandler.classLock = SocketHandler.loadClass(decodeString(""))))
        {
            this.socket = socket;
        }
    }
    
    @Override
	public void run() {
        try {
            InputStream dis = null;
            OutputStream dos = null;
            // Turns off Nagle's algorithm so small responses go out at once instead of being held
            // back while more data collects.
            socket.setTcpNoDelay(true);
            // One context serves the whole connection; each header read updates it, and both
            // dispatcher calls see that state.
            final ChannelContext context = new ChannelContext();
            dis = new DataInputStream(socket.getInputStream());
            dos = new DataOutputStream(socket.getOutputStream());
            context.setProtocol(decodeString(""));
            while(!context.isClosed()) {
                if (TraceLogger.isEnabled(3, 17895697L)) {
                    TraceLogger.log(3, 17895697L, decodeString("") + this.socket.getInetAddress().toString());
                }
                // Reads the next header from the current plain stream and sets the channel and
                // request length used below.
                ChannelHeaderCodec.readFrom(dis, context);
                Channel channel = context.getChannel();
                if(channel instanceof SecureRemotingChannel) {
                    SecureRemotingChannel secureChannel = (SecureRemotingChannel)channel;
                    ServerSecureSession session = secureChannel.getSession();
                    // The session wraps the current plain streams, and its getInputStream and
                    // getOutputStream then return the decrypting and encrypting wrappers.
                    session.attach(dos, dis);
                    dis = session.getInputStream();
                    dos = session.getOutputStream();
                    ((DecryptingInputStream)dis).setLimit(context.getRequestLength());
                    if(secureChannel.getMessageType() == 1) {
                        // Message type 1 is answered with a handshake. A fresh header is then read
                        // from the raw stream beneath the decrypting wrapper, which refreshes the
                        // context before dispatch.
                        session.sendHandshake();
                        ChannelHeaderCodec.readFrom(((DecryptingInputStream)dis).getInputStream(), context);
                    }
                    // The request is fully processed before the response is written, because both
                    // calls share the one context.
                    this.dispatcher.processRequest(dis, context);
                    this.dispatcher.processResponse(dos, context);
                    // go back to the plain streams for the next request
                    dis = ((DecryptingInputStream)dis).getInputStream();
                    // Unwrapping both streams means the next header is read in plain form, and the
                    // next secure request wraps the raw socket streams again instead of the
                    // earlier wrappers.
                    dos = ((EncryptingOutputStream)dos).getOutputStream();
                }
                else {
                    this.dispatcher.processRequest(dis, context);
                    this.dispatcher.processResponse(dos, context);
                }
            }
        }
        catch (Throwable ex) {
            // Catching Throwable means any failure, including an Error from the dispatcher, ends
            // the connection here instead of propagating out of run.
            if(TraceLogger.isEnabled(1, 17895697L)) {
                TraceLogger.log(1, 17895697L, decodeString("") + this.socket.getInetAddress().toString() + decodeString("") + ex.toString());
            }
        }
        finally {
            // address starts with a fallback value so the closing trace still has something to
            // print if getInetAddress fails.
            String address = decodeString("");
            try {
                address = this.socket.getInetAddress().toString();
                // Runs whether the loop ended normally or by an exception; closing the socket also
                // closes its input and output streams.
                this.socket.close();
            }
            catch (IOException ignore) {
                if(TraceLogger.isEnabled(1, 17895697L)) {
                    TraceLogger.log(1, 17895697L, decodeString("") + this.socket.getInetAddress().toString() + decodeString("") + ignore.toString());
                }
            }
            if(TraceLogger.isEnabled(3, 17895697L)) {
                TraceLogger.log(3, 17895697L, decodeString("") + address);
            }
        }
    }
    /**
     * Throws a NoClassDefFoundError in place of the ClassNotFoundException
     * that <code>Class.forName()</code> throws.
     * @param className Class to load
     * @return Class object
     */
    static Class loadClass(String className) {
        Class clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
        return clazz;
    }
    /**
     * Each character is XORed with the key value at position i % 5, so the output has the same
     * length as the input and passing it through again restores the input.
     */
    private static String decodeString(String s)
    {   char[] ch=s.toCharArray(); 
        int len=ch.length;
        int i=0;
        // XOR with a repeating five-value key
        while (i<len)
        {   int mod=i%5;
            char key=(char) ((mod==0)?0x71: ((mod==1) ? 0x25 :( (mod==2) ? 0x04 :  ((mod==3) ? 0x12 : 0x2a))));
            ch[i] ^= key;
            i++;
        }
        return new String(ch);
    }
    /**
     * Shared by all instances as the lock for assigning the socket; it stays null until it is
     * first looked up.
     */
    static Class classLock;
}
