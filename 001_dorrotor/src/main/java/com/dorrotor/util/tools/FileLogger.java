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
  public static final long FLAG_BIT_1 = 1L;
  public static final long FLAG_BIT_16 = 16L;
  public static final long FLAG_BIT_256 = 256L;
  public static final long FLAG_BIT_4096 = 4096L;
  public static final long FLAG_MASK_LOW = 17895697L;
  public static final long FLAG_NONE = 0L;
  public static final long FLAG_HIGH_BIT = 268435456L;
  public static final long MASK_HIGH_NIBBLE = -268435456L;
  private static int level = 0;
  private static long flags = 0L;
  private static FileWriter writer = null;
  
  public static void initialize(FileWriter writer, int level, long flags)
  {
    FileLogger.writer = writer;
    FileLogger.level = level;
    FileLogger.flags = flags;
    try
    {
      String logFlags = "";
      writer.write(unscramble("") + new Date() + unscramble(""));
      String logLevel = unscramble("");
      if (level == 0) {
        logLevel = unscramble(""); 
      }
      else if (level == 1) {
        logLevel = unscramble(""); 
      }
      else if (level == 2) {
        logLevel = unscramble(""); 
      }
      else if (level == 3) {
        logLevel = unscramble(""); 
      }
      writer.write(unscramble("") + logLevel + unscramble(""));
      long filter_bit_1 = FLAG_BIT_1 & flags;
      if (filter_bit_1 != 0L) {
        logFlags = logFlags + unscramble("");
      }
      long filter_bit_16 = FLAG_BIT_16 & flags;
      if (filter_bit_16 != 0L) {
        logFlags = logFlags + unscramble("");
      }
      long filter_bit_256 = FLAG_BIT_256 & flags;
      if (filter_bit_256 != 0L) {
        logFlags = logFlags + unscramble("");
      }
      long filter_bit_4096 = FLAG_BIT_4096 & flags;
      if (filter_bit_4096 != 0L) {
        logFlags = logFlags + unscramble("");
      }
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
    if (writer != null && level <= FileLogger.level && (flags & FileLogger.flags) != 0L) {
      try
      {
        long check = 0L;
        check = flags & ~0xFFFFFFFL;
        if (check == FLAG_HIGH_BIT)
        {
          writer.write(System.currentTimeMillis() + unscramble("") + s + unscramble(""));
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
    String fileName = System.getProperty(unscramble(""));
    if (fileName != null)
    {
      if ("".equals(fileName)) {
        fileName = unscramble("");
      }
      FileWriter fWriter = null;
      try
      {
        fWriter = new FileWriter(fileName);
        initialize(fWriter, 3, 286331153L);
      }
      catch (IOException e) {}
    }
  }
}
