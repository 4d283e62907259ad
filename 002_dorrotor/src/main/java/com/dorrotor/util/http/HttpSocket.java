package com.dorrotor.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An open connection to an HTTP server, with its streams.
 */
public class HttpSocket {
  String host;
  int port;
  Socket socket;
  InputStream input;
  OutputStream output;
  boolean reusable;

  HttpSocket(String host, int port) throws IOException {
    this.host = host;
    this.port = port;
    socket = new Socket(host, port);
    input = socket.getInputStream();
    output = socket.getOutputStream();
  }

  void close() {
    try {
      socket.close();
    } catch (IOException e) {
      // already closed
    }
  }
}
