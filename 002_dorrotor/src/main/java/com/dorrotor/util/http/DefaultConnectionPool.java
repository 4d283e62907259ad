package com.dorrotor.util.http;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps idle connections per host and port for reuse.
 */
class DefaultConnectionPool implements ConnectionPool {
  private Hashtable idle = new Hashtable();

  public synchronized HttpSocket acquire(String host, int port, boolean reuse) throws IOException {
    Vector sockets = (Vector) idle.get(host + ":" + port);
    if (reuse && sockets != null && !sockets.isEmpty()) {
      HttpSocket socket = (HttpSocket) sockets.remove(sockets.size() - 1);
      socket.reusable = true;
      return socket;
    }
    return new HttpSocket(host, port);
  }

  public synchronized void release(HttpSocket connection, boolean reuse) {
    if (!reuse) {
      connection.close();
      return;
    }
    String key = connection.host + ":" + connection.port;
    Vector sockets = (Vector) idle.get(key);
    if (sockets == null) {
      sockets = new Vector();
      idle.put(key, sockets);
    }
    sockets.addElement(connection);
  }
}
