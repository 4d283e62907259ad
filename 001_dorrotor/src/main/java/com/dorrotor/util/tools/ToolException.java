package com.dorrotor.util.tools;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Carries a numeric code, a detail text and an optional captured stack trace. The constructor that
 * takes a cause prints that cause's trace into a string, and when verbose is set or the cause has
 * a null or empty message, that trace also becomes the detail text. getFullTrace joins this
 * exception's own trace with the stored one.
 */
public class ToolException extends Exception
{
  private int code = 0;
  private String message = null;
  private String trace = null;
  public static boolean verbose = false;
  
  public ToolException(int code, String message, String detail)
  {
    super(message);
    
    this.code = code;
    // The field holds the detail, while getMessage still returns the message passed to super.
    this.message = detail;
    // The trace is empty, so getFullTrace adds nothing after this exception's own trace.
    this.trace = "";
  }
  
  public ToolException(int code, String message, Exception detailException)
  {
    super(message);
    
    this.code = code;
    // detailException must be non-null.
    this.message = detailException.getMessage();
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    detailException.printStackTrace(printWriter);
    trace = (unscramble("") + stringWriter.toString());
    // verbose is read at construction, so changing it later does not alter existing exceptions.
    if ((verbose) || (this.message == null) || (this.message.length() < 1)) {
      this.message = trace;
    }
  }
  
  public int getCode()
  {
    return code;
  }
  
  public String getMessageText()
  {
    return message;
  }
  
  public String getFullTrace()
  {
    StringWriter stringWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringWriter);
    printStackTrace(printWriter);
    return stringWriter.toString() + trace;
  }
  
  // XOR-decodes a scrambled string literal
  private static String unscramble(String as)
  {
    char[] las = as.toCharArray();
    int las_length = las.length;
    for (int i = 0; i < las_length; i++) {
      las[i] = ((char)(las[i] ^ "\031#3\031h".charAt(i % 5)));
    }
    return new String(las);
  }
}
