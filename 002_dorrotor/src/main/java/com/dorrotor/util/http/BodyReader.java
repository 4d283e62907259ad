package com.dorrotor.util.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * The body of a response; it hands the connection back at the end of the body or on close.
 */
class BodyReader extends LineReader {
  HttpConnection connection;

  BodyReader(HttpConnection connection, InputStream in) {
    super(in);
    this.connection = connection;
  }

  public int read() throws IOException {
    int c = super.read();
    if (c < 0)
      connection.release(true);
    return c;
  }

  public int read(byte b[], int off, int len) throws IOException {
    int count = super.read(b, off, len);
    if (count < 0)
      connection.release(true);
    return count;
  }

  public void close() throws IOException {
    connection.close();
  }
}
