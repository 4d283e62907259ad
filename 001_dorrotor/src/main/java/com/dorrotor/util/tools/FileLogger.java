/*
 * Writes timestamped lines to one shared FileWriter kept in static state, filtered by a numeric
 * level and a bit mask of flags. initialize stores the writer, level and flags, then writes a
 * header naming the level and the enabled flags. log writes a line only when its level does not
 * exceed the stored level and its flags share a bit with the stored flags. While no writer is set,
 * log does nothing. The static block calls initialize at class load when a system property is
 * present.
 */
package com.dorrotor.util.tools;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import java.io.CharConversionException;

public class FileLogger
{
  public static final int LEVEL_OFF = 0;
  public static final int LEVEL_INFO = 1;
  public static final int LEVEL_WARN = 2;
  public static final int LEVEL_DEBUG = 3;
  /**
   * Each flag takes its own hex digit: 0x1, 0x10, 0x100 and 0x1000. FLAG_MASK 17895697 is
   * 0x1111111.
   */
  public static final long FLAG_VERSION = 1L;
  public static final long FLAG_DATE = 16L;
  public static final long FLAG_THREAD = 256L;
  public static final long FLAG_CLASS = 4096L;
  public static final long FLAG_MASK = 17895697L;
  public static final long FLAG_NONE = 0L;
  /**
   * CATEGORY_ENABLED is 0x10000000, the bit just above the 28 low bits. CATEGORY_MASK has the same
   * value as ~0xFFFFFFF, the mask used in log.
   */
  public static final long CATEGORY_ENABLED = 268435456L;
  public static final long CATEGORY_MASK = -268435456L;
  /**
   * With flags 0, the test flags & FileLogger.flags is always 0, so log writes nothing until
   * initialize runs.
   */
  private static int level = LEVEL_OFF;
  private static long flags = FLAG_NONE;
  private static FileWriter writer = null;
  
  public static void initialize(FileWriter writer, int level, long flags)
  {
    // A writer set earlier is replaced without being closed. An IOException while writing the
    // header becomes a RuntimeException.
    FileLogger.writer = writer;
    FileLogger.level = level;
    FileLogger.flags = flags;
    try
    {
      String logFlags = "";
      writer.write(unscramble("") + new Date() + unscramble(""));
      String logLevel = unscramble("");
      // A level outside 0 to 3 keeps the initial logLevel text.
      if (level == LEVEL_OFF) {
        logLevel = unscramble(""); 
      }
      else if (level == LEVEL_INFO) {
        logLevel = unscramble(""); 
      }
      else if (level == LEVEL_WARN) {
        logLevel = unscramble(""); 
      }
      else if (level == LEVEL_DEBUG) {
        logLevel = unscramble(""); 
      }
      writer.write(unscramble("") + logLevel + unscramble(""));
      if ((FLAG_VERSION & flags) != 0L) {
        logFlags = logFlags + unscramble("");
      }
      if ((FLAG_DATE & flags) != 0L) {
        logFlags = logFlags + unscramble("");
      }
      if ((FLAG_THREAD & flags) != 0L) {
        logFlags = logFlags + unscramble("");
      }
      if ((FLAG_CLASS & flags) != 0L) {
        logFlags = logFlags + unscramble("");
      }
      // When no listed flag bit is set, a fallback text replaces the empty list.
      if ("".equals(logFlags)) {
        logFlags = unscramble("");
      }
      writer.write(unscramble("") + logFlags + unscramble(""));
    }
    catch (IOException x)
    {
      throw new RuntimeException(unscramble("") + x.getMessage());
    }
  }
  
  public static void log(int level, long flags, String s)
  {
    // For example, after the static block runs, log(2, FLAG_DATE, s) passes: 2 <= 3, and 16 &
    // 0x11111111 is 16.
    if (writer != null && level <= FileLogger.level && (flags & FileLogger.flags) != 0L) {
      try
      {
        long check = 0L;
        // Only bits 28 and up survive. flags 0x10000001 gives 0x10000000, which equals
        // CATEGORY_ENABLED, while flags 1 gives 0 and falls through to the level test.
        check = flags & ~0xFFFFFFFL;
        if (check == CATEGORY_ENABLED)
        {
          writer.write(System.currentTimeMillis() + unscramble("") + s + unscramble(""));
          // Flushing after each line keeps the file current while the writer stays open.
          writer.flush();
        }
        else if (level == 1)
        {
          writer.write(System.currentTimeMillis() + unscramble("") + s + unscramble(""));
          writer.flush();
        }
        else
        {
          writer.write(System.currentTimeMillis() + unscramble("") + s + unscramble(""));
          writer.flush();
        }
      }
      catch (CharConversionException cbfe)
      {
        try
        {
          writer.write(unscramble(""));
        }
        catch (IOException x)
        {
          throw new RuntimeException(unscramble("") + x.getMessage());
        }
      }
      catch (IOException x)
      {
        throw new RuntimeException(unscramble("") + x.getMessage());
      }
    }
  }
  
  // XOR-decodes a scrambled string literal
  private static String unscramble(String as)
  {
    char[] las = as.toCharArray();
    int las_length = las.length;
    for (int i = 0; i < las_length; i++) {
      las[i] = ((char)(las[i] ^ "\t\f\027Fm".charAt(i % 5)));
    }
    return new String(las);
  }
  
  static
  {
    // When the property is unset, logging stays off. When it is empty, a default file name is
    // used.
    String fileName = System.getProperty(unscramble(""));
    if (fileName != null)
    {
      if ("".equals(fileName)) {
        fileName = unscramble("");
      }
      FileWriter fWriter = null;
      try
      {
        // If opening or initializing fails with an IOException, the exception is swallowed, writer
        // stays null, and log stays silent.
        fWriter = new FileWriter(fileName);
        // 286331153 is 0x11111111, which is FLAG_MASK plus CATEGORY_ENABLED, and level 3 is
        // LEVEL_DEBUG.
        initialize(fWriter, 3, 286331153L);
      }
      catch (IOException e) {}
    }
  }
}
