/*
 * Scans an array of argument-like strings for options and tracks which entries have been used. An
 * entry counts as an option when its first character appears in label. matches handles bare flags,
 * whose text after that character equals a long or short name. findValue handles key/value options
 * split by delimiters, and with a space delimiter it may take the value from the next entry. Both
 * mark the entries they use, so getUnconsumed, called afterwards, returns the unclaimed entries in
 * their original order.
 */
package com.dorrotor.util.tools;

import java.util.StringTokenizer;

public class StringMatcher
{
  private String[] entries;
  private String label = unscramble("");
  private String delimiters = unscramble("");
  private boolean[] consumed;
  
  public StringMatcher(String[] list)
  {
    // The array is kept by reference, and consumed runs parallel to it, so list must be non-null.
    entries = list;
    consumed = new boolean[list.length];
    for (int i = 0; i < list.length; i++) {
      consumed[i] = false;
    }
  }
  
  public String getLabel()
  {
    return label;
  }
  
  public void setLabel(String label)
  {
    this.label = label;
  }
  
  public String getDelimiters()
  {
    return delimiters;
  }
  
  public void setDelimiters(String delimiters)
  {
    this.delimiters = delimiters;
  }
  
  public boolean matches(String longValue, String shortValue)
  {
    boolean result = false;
    String flagValue = null;
    // The first matching entry wins, and any later duplicate stays unconsumed.
    for (int i = 0; i < entries.length; i++) {
      boolean labelFound = false;
      for (int j = 0; j < label.length(); j++)
      {
        // When label is non-empty, an empty entry throws StringIndexOutOfBoundsException here.
        boolean labelMatch = entries[i].charAt(0) == label.charAt(j);
        if (labelMatch)
        {
          labelFound = true;
          break;
        }
      }
      if (labelFound)
      {
        flagValue = entries[i].substring(1);
        // For example, with label "-", entry "-v" yields "v", which matches shortValue "v".
        result = flagValue.equals(longValue);
        if (!result) {
          result = flagValue.equals(shortValue);
        }
        if (result)
        {
          consumed[i] = true;
          break;
        }
      }
    }
    return result;
  }
  
  public String findValue(String longValue, String shortValue, String defaultValue)
  {
    boolean assigned = false;
    String key = null;
    String value = null;
    for (int i = 0; i < entries.length; i++)
    {
      boolean labelFound = false;
      for (int j = 0; j < label.length(); j++)
      {
        boolean labelMatch = entries[i].charAt(0) == label.charAt(j);
        if (labelMatch)
        {
          labelFound = true;
          break;
        }
      }
      String check = null;
      if (labelFound) {
        check = entries[i].substring(1);
      } else {
        check = entries[i];
      }
      // Entries without a label character are tokenized whole. For example, with label "-" and
      // delimiters "=", entry "-size=10" gives key "size" and value "10".
      StringTokenizer st = new StringTokenizer(check, delimiters);
      boolean usesNextEntry = false;
      boolean valid = st.hasMoreTokens();
      if (valid) {
        // An entry that is empty or made only of delimiters has no token, so it is marked invalid.
        key = st.nextToken();
      }
      if ((valid) && (st.hasMoreTokens())) {
        value = st.nextToken();
      } else if ((delimiters.indexOf(' ') >= 0) && (i + 1 < entries.length)) {
        // with a space delimiter the value may follow as the next entry
        value = entries[(i + 1)];
        usesNextEntry = true;
      } else {
        valid = false;
      }
      // an entry with more than two tokens does not count
      if ((valid) && (st.hasMoreTokens())) {
        valid = false;
      }
      if ((valid) && ((key.equals(longValue)) || (key.equals(shortValue))))
      {
        consumed[i] = true;
        if (usesNextEntry) {
          // The following entry is taken as the value without checking whether it starts with a
          // label character.
          consumed[(i + 1)] = true;
        }
        assigned = true;
        break;
      }
    }
    if (!assigned) {
      // When nothing matched, the default is returned as given, even if it is null.
      value = defaultValue;
    }
    return value;
  }
  
  public String[] getUnconsumed()
  {
    // Two passes are used: the first counts leftovers to size the array exactly, and the second
    // copies them in order.
    int leftovers = 0;
    for (int i = 0; i < entries.length; i++) {
      if (!consumed[i]) {
        leftovers++;
      }
    }
    String[] results = new String[leftovers];
    int x = 0;
    for (int i = 0; i < entries.length; i++) {
      if (!consumed[i])
      {
        results[x] = entries[i];
        x++;
      }
    }
    return results;
  }
  
  // XOR-decodes a scrambled string literal
  private static String unscramble(String as)
  {
    char[] las = as.toCharArray();
    int las_length = las.length;
    for (int i = 0; i < las_length; i++) {
      las[i] = ((char)(las[i] ^ "\031*j'?".charAt(i % 5)));
    }
    return new String(las);
  }
}
