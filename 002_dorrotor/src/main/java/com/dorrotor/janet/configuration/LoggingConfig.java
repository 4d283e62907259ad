/*
 * Holds logging settings (a log file name, an int level and a long filter) as strings in the
 * inherited children table. Setters format numbers with toString, and getters parse them back with
 * parseInt or parseLong, passing the class defaults to getString.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class LoggingConfig extends SettingsNode {

    private static final String defaultLogFile    = "";
    private static final String defaultLogLevel   = Integer.toString(0);
    private static final String defaultLogFilter  = "";

    public LoggingConfig () {
        super(unscramble(""));
    }

    public void setLogFile(String p) {
        children.put(unscramble(""), p);
    }

    public String getLogFile() {
        return getString(unscramble(""), defaultLogFile);
    }

    public void setLogLevel(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    public int getLogLevel() {
        // A stored value that is not a decimal int, such as one edited by hand in the XML, makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(getString(unscramble(""), defaultLogLevel));
    }

    public void setLogFilter(long p) {
        children.put(unscramble(""), Long.toString(p));
    }

    public long getLogFilter() {
        return Long.parseLong(getString(unscramble(""), defaultLogFilter));
    }

    // XOR-decodes an obfuscated string with a repeating five-character key
    private static String unscramble (String p) {
        char [] a = p.toCharArray();
        int i = 0;
        while (i < a.length) {
            a[i] = (char)(a[i] ^ "vQ\u001DkV".charAt(i % 5));
            i++;
        }
        return new String(a);
    }
}
