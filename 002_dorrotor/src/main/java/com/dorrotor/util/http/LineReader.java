package com.dorrotor.util.http;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that can also read CRLF-terminated lines.
 */
public class LineReader extends FilterInputStream {
  public LineReader(InputStream in) {
    super(in);
  }

  /** The next line without its line end, at most max characters, or null at the end of the stream. */
  public String readLine(int max) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    int c = read();
    if (c < 0)
      return null;
    while (c >= 0 && c != '\n') {
      if (c != '\r' && line.size() < max)
        line.write(c);
      c = read();
    }
    return line.toString("ISO-8859-1");
  }

  public String readLine() throws IOException {
    return readLine(Integer.MAX_VALUE);
  }
}
