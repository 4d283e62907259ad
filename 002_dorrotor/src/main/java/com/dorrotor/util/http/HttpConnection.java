/*
 * Runs one HTTP request per instance. The caller sets the method, headers, proxy and an optional
 * buffered body. send then builds the request, takes a socket from the shared connectionFactory,
 * writes the request, reads the status line and headers, and picks a body stream, which it exposes
 * as reader. How the socket is handed back on release depends on the chunked and keepAlive flags
 * set while the response is read.
 */
package com.dorrotor.util.http;

import com.dorrotor.util.settingsserialization.SettingsNode;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PushbackInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class HttpConnection {
  public static int timeout = 10000;
  public static int maxLineLength = 1000;
  public static String defaultVersion = unscramble("");
  public static String defaultProxy = null;
  public static int defaultPort = 80;
  public static ConnectionPool connectionFactory = new DefaultConnectionPool();
  public String host;
  public int port;
  public String proxyHost;
  public int proxyPort;
  public String method;
  public String version;
  public HttpHeaders requestHeaders;
  public HttpHeaders responseHeaders;
  public HttpHeaders trailers;
  public String statusLine;
  public URL url;
  HttpSocket pooledConnection;
  InputStream socketStream;
  boolean chunked;
  ByteArrayOutputStream body;
  boolean executed;
  boolean keepAlive;
  LineReader reader;
  String path;
  String requestUri;

  public static boolean _tryBreakClass;



  /**
   * Rejects any URL whose protocol differs from one fixed string. A URL without a port gets 80,
   * and the proxy settings and version come from the static defaults.
   */
  public HttpConnection(URL url) {
    if (!url.getProtocol().equals(unscramble("")))
      throw new IllegalArgumentException(url.toString());

    this.url = url;
    host = url.getHost();
    port = url.getPort();
    if (port < 0)
      port = 80;
    proxyHost = defaultProxy;
    proxyPort = defaultPort;
    version = defaultVersion;
    requestHeaders = new HttpHeaders();
    responseHeaders = new HttpHeaders();
  }


  public HttpConnection(String url) {
    this(toUrl(url));
  }

  private static URL toUrl(String url) {
    try {
      return new URL(url);
    }
    catch (MalformedURLException e) {
      throw new IllegalArgumentException(url);
    }
  }

  public void setMethod(String method) {
    this.method = method;
  }
  public void setProxy(String proxyHost, int proxyPort) {
    this.proxyHost = proxyHost;
    this.proxyPort = proxyPort;
  }
  public void addHeader(String name, String value) {
    requestHeaders.put(name, value);
  }
  public OutputStream getOutputStream() throws IOException {
    if (body == null)
      body = new ByteArrayOutputStream();
    return body;
  }

  public void send()
      throws UnknownHostException, IOException {
    // The executed flag makes send run at most once, so getInputStream can call it freely.
    if (executed)
      return;
    executed = true;
    prepareRequest();
    connect(true);
    try {
      writeRequest();
      readHeaders();
    } catch (IOException e) {
      // retry once
      try {
        // A failure on a socket marked reusable is rethrown into the catch below, which releases
        // it. Otherwise the socket is dropped and the request is retried once on a connection
        // acquired with reuse false.
        if (pooledConnection.reusable) {
          throw e;
        }
        release(false);
        connect(false);
        writeRequest();
        readHeaders();
      } catch (IOException e1) {
        release(false);
        throw e1;
      }
    }
    try {
      // If header parsing fails, the socket is released without reuse before the exception is
      // rethrown.
      responseHeaders.readHeaders(reader);
    } catch (IOException e) {
      release(false);
      throw e;
    }
    prepareBodyReader();
  }

  void prepareRequest() {

    // With a body, a header is set to its byte count, so the body must be fully written to
    // getOutputStream before send.
    if (body != null) {
      if (method == null)
        method = unscramble("");
      addHeader(unscramble(""), Integer.toString(body.
                                                 size()));
    }
    if (method == null)
      method = unscramble("");
    // Through a proxy the request line carries the whole URL; otherwise it carries only the file
    // part.
    if (proxyHost == null) {
      path = url.getFile();
      requestUri = unscramble("");
    } else {
      path = url.toString();
      requestUri = unscramble("");
    }
    requestHeaders.addIfAbsent(requestUri, unscramble(""));
    // This header is built from host and port; addIfAbsent keeps any value the caller already set.
    requestHeaders.addIfAbsent(unscramble(""), (new StringBuffer()).append(host).append("").append(port).toString());
    if (SettingsNode.savedCount != 0)
      _tryBreakClass = !_tryBreakClass;
  }

  void connect(boolean reuse)
      throws IOException {

    // The socket goes to the proxy when one is set and to the origin host otherwise; the new
    // reader wraps that socket's input.
    if (proxyHost != null)
      pooledConnection = connectionFactory.acquire(proxyHost,
                                                   proxyPort, reuse);
    else
      pooledConnection = connectionFactory.acquire(host, port, reuse);
    socketStream = pooledConnection.input;
    reader = new LineReader(socketStream);
  }

  void release(boolean closing) {
    if (pooledConnection == null)
      return;
    HttpSocket c = pooledConnection;
    // Clearing pooledConnection first makes any later release call do nothing.
    pooledConnection = null;
    // chunked, set in prepareBodyReader, survives only when closing is true. So discard and the
    // error paths always release with reuse false, while close can return the socket with reuse
    // true.
    chunked = chunked & closing;
    if (!chunked) {
      connectionFactory.release(c, chunked);
      return;
    }
    // When the socket may be reused but keepAlive is still false (ChunkedInputStream sets it after
    // the last chunk), a StreamPump is started with the socket, its stream and the timeout, and
    // the method returns without releasing.
    if (!keepAlive) {
      // response body not fully read yet
      (new StreamPump(this, c, socketStream, timeout)).start();
      return;
    }
    connectionFactory.release(c, chunked);
  }

  void writeRequest()
      throws IOException {
    PrintStream ps = new PrintStream(pooledConnection.output);
    ps.print(((new StringBuffer()).append(method).append(" ").append(path).append(" ").
             append(version).append(unscramble("")).toString()));
    requestHeaders.printTo(ps);
    ps.print(unscramble(""));
    if (body != null) {
      // The body is written once and then dropped.
      body.writeTo(ps);
      body = null;
    }
    ps.flush();
  }

  void readHeaders()
      throws IOException {
    while (true) {
      statusLine = reader.readLine(maxLineLength);
      if (statusLine == null)
        throw new EOFException();
      // A response starting with either of these prefixes is skipped whole, up to and including
      // its blank line, and the loop then reads the next status line.
      if (statusLine.startsWith(unscramble("")) || statusLine.startsWith(unscramble(""))) {
        // skip the lines of this response up to the blank line, then read the next status line
        do {
          statusLine = reader.readLine();
        } while (statusLine != null && statusLine.length() != 0);
        continue;
      }
      if (statusLine.startsWith(unscramble("")))
        return;
      if (statusLine.length() == 0)
        continue;
      // A line exactly maxLineLength long is rejected rather than parsed.
      if (statusLine.length() == maxLineLength)
        throw new IOException(unscramble(""));
      // Any other line means the reply has no status line, and that is accepted only on a socket
      // marked reusable.
      if (!pooledConnection.reusable)
        throw new IOException(unscramble(""));
      // push the line back so that it is read again as part of the body
      PushbackInputStream p = new PushbackInputStream(pooledConnection.input, statusLine.length() + 4);
      // PushbackInputStream returns bytes in the reverse order of unread, so the stream now yields
      // CR LF, the line, then CR LF. For a 3-character line, the buffer of length+4 = 7 bytes is
      // exactly filled. unread keeps only the low byte of each char.
      p.unread(10);
      p.unread(13);
      int i = statusLine.length();
      while (--i >= 0)
        p.unread(statusLine.charAt(i));
      p.unread(10);
      p.unread(13);
      // statusLine is replaced by a fixed string, and both socketStream and reader are rebuilt so
      // that later reads see the pushed-back bytes.
      statusLine = unscramble("");
      pooledConnection.input = p;
      socketStream = p;
      reader = new LineReader(socketStream);
      return;
    }
  }

  void prepareBodyReader() {
    // requestUri is used as a header name here. The reuse decision kept in chunked comes from that
    // response header when it is present, and from the status line prefix otherwise.
    String value = getHeader(requestUri);
    if (value != null)
      chunked = value.equalsIgnoreCase(unscramble(""));
    else
      chunked = statusLine.startsWith(unscramble(""));

    String transferEncoding = getHeader(unscramble(""));
    // ChunkedInputStream wraps the current reader, so it must be built before reader is replaced.
    if (transferEncoding != null && transferEncoding.equals(unscramble(""))) {
      socketStream = new ChunkedInputStream(this);
      reader = new BodyReader(this, socketStream);
      return;
    }
    int len = getContentLength();
    // Without a usable length, a status line containing either marker gets an empty header and is
    // treated as having no body.
    if (len < 0) {
      if (statusLine.indexOf(unscramble("")) > 0) {
        responseHeaders.put(unscramble(""), "");
        len = 0;
      } else if (statusLine.indexOf(unscramble("")) > 0) {
        responseHeaders.put(unscramble(""), "");
        len = 0;
      }
    }
    // An empty body, or a method matching this fixed name, leaves nothing to read, so the socket
    // is released at once.
    if (len == 0 || method.equals(unscramble(""))) {
      socketStream = new EmptyInputStream();
      reader = new LineReader(socketStream);
      release(chunked);
      return;
    }
    if (len > 0) {
      socketStream = new ContentLengthInputStream(this, len);
      reader = new BodyReader(this, socketStream);
      return;
    }
    // With no length and no chunking, the body runs until the socket closes, so the socket is
    // never offered for reuse.
    chunked = false;
    reader = new BodyReader(this, socketStream);
  }
  public LineReader getInputStream()
      throws IOException {
    send();
    return reader;
  }

  public void close() {
    release(true);
  }

  public void discard() {
    release(false);
  }
  public int getStatusCode() {
    try {

      // The code is the text between the first and second space. For "V 200 OK", start is 2 and
      // end is 5, giving 200. A null or non-numeric status line yields -1.
      int start = statusLine.indexOf(' ') + 1;
      int end = statusLine.indexOf(' ', start + 1);
      if (end < 0)
        end = statusLine.length();
      return Integer.parseInt(statusLine.substring(start,
                                                   end));
    } catch (Exception e) {
      return -1;
    }
  }

  public String getHeader(String name) {
    return responseHeaders.findValue(name);
  }

  /**
   * A missing or non-numeric value gives -1, which prepareBodyReader treats as an unknown length.
   */
  public int getContentLength() {
    try {
      return Integer.parseInt(responseHeaders.findValue(unscramble("")));
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Appends fixed lines to the given headers, and debug swaps the one final line for three others.
   * It reads no instance state.
   */
  public static void writeHeaders(HttpHeaders requestHeaders, boolean debug) {
    requestHeaders.appendLine(unscramble(""));
    requestHeaders.appendLine(unscramble(""));
    requestHeaders.appendLine(unscramble(""));
    requestHeaders.appendLine(unscramble(""));
    if (!debug) {
      requestHeaders.appendLine(unscramble(""));
      return;
    }
    requestHeaders.appendLine(unscramble(""));
    requestHeaders.appendLine(unscramble(""));
    requestHeaders.appendLine(unscramble(""));
  }
  /**
   * XORs each character with one of five keys picked by its index mod 5, so applying it twice
   * returns the input.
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
          key = 9;
          break;
        case 1:
          key = 12;
          break;
        case 2:
          key = 91;
          break;
        case 3:
          key = 125;
          break;
        default:
          key = 27;
          break;
      }
      ac[j] = (char) (ac[j] ^ key);
      j++;
    }
    return new String(ac);
  }
}
