package com.dorrotor.janet.formatters;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.ChannelContext;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * A message formatter. The client half writes a call and reads its reply;
 * the server half reads a call and writes its reply or fault.
 */
public interface Formatter {
  /** Serializes a call and puts its length in the context. */
  default void prepareContext(RemoteMethodInfo message, ChannelContext cc) throws RemoteException {
    serialize(message, cc);
    cc.setRequestLength(getLength());
  }

  /** The content type of the messages. */
  String getProtocol();

  default void writeRequest(OutputStream stream) throws RemoteException {
    writeTo(stream);
  }

  /** Reads a reply into the call's result, or throws the remote fault. */
  default void readResponse(InputStream stream, ChannelContext cc, RemoteMethodInfo message) throws RemoteException {
    deserialize(stream, cc, message);
  }

  RemoteMethodInfo deserialize(InputStream stream, ChannelContext cc, RemoteMethodInfo message) throws RemoteException;

  void serialize(RemoteMethodInfo message, ChannelContext cc) throws RemoteException;

  void writeException(Throwable exception, Method method, String uri, boolean custom) throws RemoteException;

  /** The length of the serialized message. */
  int getLength();

  void writeTo(OutputStream stream) throws RemoteException;
}
