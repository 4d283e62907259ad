/*
 * Decodes a chunked HTTP body that is read through the connection's current LineReader. Bytes are
 * handed out only while chunkRemaining is positive, and startChunk reads the next hexadecimal size
 * line when it runs out. After the zero-size chunk, the trailers go to the connection, which is
 * then marked keep-alive and released, and later reads return -1.
 */
package com.dorrotor.util.http;

import java.io.IOException;

class ChunkedInputStream extends LineReader {
  boolean finished;
  int chunkRemaining;
  HttpConnection connection;


  public ChunkedInputStream(HttpConnection connection) {
    super(connection.reader);
    this.connection = connection;
  }

  public int read() throws IOException {
    if (chunkRemaining <= 0)
    if (!startChunk())
    return -1;

    chunkRemaining--;
    return in.read();
  }


  public int read(byte b[], int off, int len) throws IOException {
    int count = 0;
    int total = 0;

    while (true) {
      if (chunkRemaining <= 0)
        if (!startChunk())
          break;

      // Each pass reads at most the rest of the current chunk. The loop stops when len is used up
      // or no bytes are ready, and the method returns -1 only if nothing was read.
      count = super.read(b, off, Math.min(chunkRemaining, len));
      total += count;
      off += count;
      chunkRemaining -= count;
      len -= count;

      if ((len <= 0) || (available() == 0))
        break;
    }

    return total == 0 ? -1 : total;
  }

  private boolean startChunk() throws IOException {
    if (finished)
      return false;

    // blank lines before the chunk size line are skipped
    while (true) {
      // A null line fails in trim and, like a size that is not hexadecimal, becomes an
      // IOException; a size line of "1a" gives a 26-byte chunk.
      String line = ((LineReader) in).readLine(HttpConnection.maxLineLength);
      if ((line != null) && (line.length() == 0))
        continue;

      try {
        chunkRemaining = Integer.parseInt(line.trim(),16);
      }
      catch (Exception e) {
        throw new IOException(unscramble(""));
      }
      if (chunkRemaining == 0) {
        finished = true;
        // trailer
        connection.trailers = new HttpHeaders((LineReader) in);
        // returned end-of-message
        connection.keepAlive = true;
        connection.release(true);
        return false;
      }
      return true;
    }
  }

  /**
   * Each char is XORed with a key picked by its index mod 5.
   */
  private static String unscramble(String string)
  {
    char ac[] = string.toCharArray();
    int i = ac.length;
    int j = 0;
    while (j < i) {
      int key;
      switch (j % 5) {
        case 0:
          key = 20;
          break;
        case 1:
          key = 18;
          break;
        case 2:
          key = 115;
          break;
        case 3:
          key = 15;
          break;
        default:
          key = 112;
          break;
      }
      ac[j] = (char) (ac[j] ^ key);
      j++;
    }
    return new String(ac);
  }
}
