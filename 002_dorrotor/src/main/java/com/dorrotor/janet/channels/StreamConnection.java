/*
 * Opens one request/response exchange to the endpoint described by a ChannelContext, choosing the
 * transport from the URL protocol. Two protocol names use a java.net.URLConnection carrying auth,
 * address and display-name headers. A third uses a pooled or new TCP socket that starts by writing
 * the channel header, and any other protocol is rejected. If the channel's scheme matches the
 * secure one, the plain streams are replaced by those of the channel's SecureSession. That session
 * is set up on the URL connection, or through a handshake on the socket. Callers write the request
 * to getOutputStream(), read the reply from getInputStream(), which also reads the channel header,
 * and then call close().
 */
package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.DecryptingInputStream;
import com.dorrotor.janet.channels.secureremoting.SecureRemotingChannel;
import com.dorrotor.janet.channels.secureremoting.SecureSession;
import com.dorrotor.janet.channels.tcp.SocketPool;
import com.dorrotor.util.http.HttpConnection;
import com.dorrotor.util.logging.TraceLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLConnection;

public class StreamConnection {

	/**
	 * For sockets this is set in the constructor. For URL connections it stays null until
	 * getInputStream(), so the request is fully written first.
	 */
	private InputStream inputStream;
	private OutputStream outputStream;
	private ChannelContext endpoint;

	private URLConnection urlConnection;
	private HttpConnection httpStream;
	/**
	 * Set only when the channel is secure and returns a key holder. Its streams then replace the
	 * plain ones.
	 */
	private SecureSession secureStream = null;
	private Socket socket = null;
	private String url = null;

	boolean connected = true;

	/**
	 * StreamConnection
	 */
	public StreamConnection(ChannelContext endpoint) throws RemoteException {

		super();

		Channel channel = endpoint.getChannel();

		this.endpoint = endpoint;
		
		try {

			// Both comparisons ignore case.
			if (endpoint.getUrl().getProtocol().compareToIgnoreCase( decode( "")) == 0 ||
				endpoint.getUrl().getProtocol().compareToIgnoreCase( decode( "")) == 0)
			{			

				AuthStrategy strategy = AuthStrategy.create( endpoint);

				if (connected)
				{
					urlConnection = endpoint.getUrl().openConnection();
					// addAuthHeader returns the connection to use, so its result replaces the
					// field.
					urlConnection = strategy.addAuthHeader( urlConnection);
					
					//
					//	Make sure that output is enabled
					//
					urlConnection.setDoOutput( true);
	
					String scheme;
					
					if (channel != null)
					{
						scheme = channel.getScheme();
						
						// A matching scheme is taken to mean the channel is a
						// SecureRemotingChannel, and the cast on the next line relies on that.
						if (scheme.equalsIgnoreCase( decode( "")))
						{
							
							secureStream = ((SecureRemotingChannel)channel).getKeyHolder();
							if (secureStream != null)
							{
								// configureConnection may return another connection, so the auth
								// header is applied again to whatever it returns.
								urlConnection = secureStream.configureConnection( endpoint, urlConnection);
								urlConnection = strategy.addAuthHeader( urlConnection);
							}
						}
						// scheme now holds the address. It is used only to decide below whether
						// the address header is sent.
						scheme = endpoint.getAddress();
					}
					else {
						scheme = endpoint.getAddress();
					}
					

					if (scheme != null)
					{
						urlConnection.setRequestProperty( decode( ""), endpoint.getAddress());
					}
					
					// The display name header is set on every URL request, whether or not an
					// address is present.
					urlConnection.setRequestProperty( decode( ""), endpoint.getDisplayName());
					
					//
					//	Set the output stream
					//					
					if (secureStream == null)
					{
						outputStream = urlConnection.getOutputStream();
					}
					else {
						// Request bytes go through the secure session's stream instead of the
						// connection's own.
						outputStream = secureStream.getOutputStream();
					}

					endpoint.setProtocol( decode( ""));
					
					// The response stream is fetched later, in getInputStream().
					return;
				}
			
				httpStream = new HttpConnection( endpoint.getUrl());
				
				httpStream = strategy.addAuthHeader( httpStream);

				if (endpoint.getAddress() != null)
				{
					httpStream.addHeader( decode( ""), endpoint.getAddress());
				}
				
				httpStream.addHeader( decode( ""), endpoint.getDisplayName());
				
				//
				//	Set the output stream
				//
				outputStream = httpStream.getOutputStream();

				endpoint.setProtocol( decode( ""));
			}
			else if (endpoint.getUrl().getProtocol().compareToIgnoreCase( decode( "")) == 0)
			{
				url = endpoint.getUrl().toString();
				
				if (SocketPool.isConnectionPooling())
				{
					socket = SocketPool.acquireSocket( endpoint);
				}
				else {
					// Without pooling, each connection gets a fresh socket. setTcpNoDelay disables
					// Nagle's algorithm, so small messages are sent without waiting to be
					// combined.
					socket = new Socket( endpoint.getUrl().getHost(), endpoint.getUrl().getPort());
					socket.setTcpNoDelay( true);
				}
				
				if (TraceLogger.isEnabled(3, 17895697L))
					TraceLogger.log(3, 17895697L, decode( "")+ endpoint.getUrl().toExternalForm());
				
				//
				//	Set the output stream
				//						
				outputStream = socket.getOutputStream();
				// Both raw streams are taken before any handshake, because the handshake talks to
				// the peer over them.
				inputStream = socket.getInputStream();
				
				if (channel != null && channel.getScheme().equalsIgnoreCase( decode( "")))
				{
					secureStream = ((SecureRemotingChannel)channel).getKeyHolder();
					if (secureStream != null)
					{
						// After the handshake, all traffic uses the session's wrapped streams.
						secureStream.handshake( endpoint, outputStream, inputStream);
						inputStream = secureStream.getInputStream();
						outputStream = secureStream.getOutputStream();
					}
					endpoint.setProtocol( decode( ""));
				}
				else {
					endpoint.setProtocol( decode( ""));
				}
				
				try {
					// If writing the header fails, everything is torn down and exactly one new
					// socket is tried. A failure on that retry is not caught here and reaches the
					// outer handler.
					ChannelHeaderCodec.writeHeader( outputStream, endpoint);
				}
				catch( RemoteException rx)
				{
					//	If we fail to write out the header then connect again as the socket is broken
			
					try { socket.close();} catch( Throwable t) {};
					try { outputStream.close();} catch( Throwable t) {};
					try { inputStream.close();} catch( Throwable t) {};

					outputStream = null; inputStream = null;
					
					if (SocketPool.isConnectionPooling())
						socket = SocketPool.newSocket( endpoint);
					else {
						socket = new Socket( endpoint.getUrl().getHost(), endpoint.getUrl().getPort());
						socket.setTcpNoDelay( true);
					}
												
					//
					//	Set the output stream
					//						
					outputStream = socket.getOutputStream();
					inputStream = socket.getInputStream();

					// secureStream is kept from the first attempt, so the new socket repeats the
					// handshake before the header is written again.
					if (secureStream != null)
					{
						secureStream.handshake( endpoint, outputStream, inputStream);
						inputStream = secureStream.getInputStream();
						outputStream = secureStream.getOutputStream();
					}
					
					ChannelHeaderCodec.writeHeader( outputStream, endpoint);
				}
			}
			else {
				// This exception is also caught by the handler below and wrapped in another
				// RemoteException.
				throw new RemoteException( decode( "")+ endpoint.getUrl().getProtocol());
			}
		}
		catch( Exception ex)
		{
			if (TraceLogger.isEnabled(1, 17895697L))
				TraceLogger.log(1, 17895697L, 
				decode( "")+ endpoint.getUrl().toExternalForm() + " "+ ex.toString());			

			// Any socket opened so far is closed before the failure is rethrown as
			// RemoteException.
			if (socket != null)
				try { socket.close();} catch( Throwable t) {};

			throw new RemoteException( ex);
		}
	}
	
	public ChannelContext getEndpoint() {
		return endpoint;
	}

	public void setEndpoint( ChannelContext endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * getOutputStream
	 */
	public OutputStream getOutputStream() throws RemoteException {
		return outputStream;
	}

	/**
	 * getInputStream
	 */
	public InputStream getInputStream() throws RemoteException {
		try {
			// The response stream is obtained once, and later calls reuse it.
			if (inputStream == null)
			{
				if (urlConnection != null)
				{
					if (secureStream == null)
					{
						inputStream = urlConnection.getInputStream();
					}
					else {
						// The decrypting stream is capped at the response Content-Length, which
						// URLConnection reports as -1 when it is unknown.
						inputStream = secureStream.getInputStream();
						((DecryptingInputStream)inputStream).setLimit( urlConnection.getContentLength());
					}
				}
				else if (httpStream != null)
				{
					httpStream.send();
					inputStream = httpStream.getInputStream();
				}
			}

			// The header is read on every call, so a second call reads a second header from the
			// stream.
			ChannelHeaderCodec.readHeader( inputStream, endpoint);
		
			return inputStream;	
		}		
		catch (IOException ex)
		{
			if (TraceLogger.isEnabled(1, 17895697L))
				TraceLogger.log(1, 17895697L, 
				decode( "")+ endpoint.getUrl().toExternalForm() + " "+ ex.toString());		
				
			// Only IOException is wrapped here. Other exceptions pass through unchanged.
			throw new RemoteException( ex);
		}
	}

	/**
	 * close
	 */
	public void close() throws RemoteException {
		try {
			if (urlConnection != null)
			{
				urlConnection.getInputStream().close();
			}
			
			// With pooling on, the socket goes back to SocketPool and the method returns, leaving
			// the socket and its streams open for reuse.
			if (SocketPool.isConnectionPooling())
			{
				SocketPool.releaseSocket( socket, endpoint);
				return;
			}
			
			if (socket != null)
			{
				// Each reference is nulled after closing, so for a socket connection a second
				// close() does nothing more.
				socket.close();
				socket = null;
			}

			if (inputStream != null)
			{
				inputStream.close();
				inputStream = null;
			}

			if (outputStream != null)
			{
				outputStream.close();
				outputStream = null;
			}
		}
		catch (Exception ex)
		{
			if (TraceLogger.isEnabled(1, 17895697L))
				TraceLogger.log(1, 17895697L, 
					decode( "")+ endpoint.getUrl().toExternalForm() + " "+ ex.toString());				
				
			// A failure while closing is logged and rethrown as RemoteException.
			throw new RemoteException( ex);
		}
	}

	/**
	 * Reverses the position-keyed XOR applied to the string constants.
	 */
	private static String decode( String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;

		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 120;
					break;
				case 1:
					key = 3;
					break;
				case 2:
					key = 48;
					break;
				case 3:
					key = 98;
					break;
				default:
					key = 81;
					break;
			}
			// As in the writer, XOR with the same position-chosen key restores each char, with
			// keys repeating every five positions.
			chars[ i] = (char) (chars[ i] ^ key);
			i++;
		}

		return new String( chars);
	}
}
