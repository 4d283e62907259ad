package com.dorrotor.util.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A response body of known length; at its end the connection may be reused.
 */
class ContentLengthInputStream extends InputStream {
  HttpConnection connection;
  int remaining;

  ContentLengthInputStream(HttpConnection connection, int length) {
    this.connection = connection;
    this.remaining = length;
  }

  public int read() throws IOException {
    if (remaining <= 0)
      return -1;
    int c = connection.reader.read();
    if (c < 0)
      return -1;
    remaining--;
    finishIfDone();
    return c;
  }

  public int read(byte b[], int off, int len) throws IOException {
    if (remaining <= 0)
      return -1;
    int count = connection.reader.read(b, off, Math.min(len, remaining));
    if (count < 0)
      return -1;
    remaining -= count;
    finishIfDone();
    return count;
  }

  public int available() throws IOException {
    return Math.min(connection.reader.available(), remaining);
  }

  private void finishIfDone() {
    if (remaining == 0) {
      connection.keepAlive = true;
      connection.release(true);
    }
  }
}
