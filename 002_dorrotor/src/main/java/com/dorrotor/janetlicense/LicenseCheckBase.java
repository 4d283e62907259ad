/*
 * Supplies the shared machinery for license checks that inspect the current call stack and dates.
 * collectStackTrace prints a fresh exception's trace into memory and splits it into lines held in
 * stackTokens, which containsToken then searches. collectStackTrace must therefore run before
 * containsToken for the answer to reflect the current stack. isOlderThan and daysSince measure a
 * date against the current clock, and subclasses supply doCheck.
 */
package com.dorrotor.janetlicense;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class LicenseCheckBase {

    /**
     * Refilled by each collectStackTrace call and read by containsToken.
     */
    protected Vector stackTokens = new Vector();
    /**
     * Each character of this value acts as its own delimiter in splitTokens, and runs of
     * delimiters produce no empty tokens.
     */
    protected String lineSeparator = System.getProperty(decodeString(""));


    protected LicenseCheckBase() {
    }


    public abstract boolean doCheck(StringBuffer arg1, StringBuffer arg2);


    protected void collectStackTrace() {

        // Cleared so lines from an earlier collection do not mix with the new trace.
        stackTokens.removeAllElements();
        Throwable localThrowable = new Exception();
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        PrintWriter localPrintWriter = new PrintWriter(localByteArrayOutputStream);
        // Records the stack at this point, so the trace lists collectStackTrace and its callers
        // after the exception's own description line.
        localThrowable.fillInStackTrace();
        localThrowable.printStackTrace(localPrintWriter);
        // PrintWriter buffers its output; without this flush the byte stream could still be empty
        // when read.
        localPrintWriter.flush();
        String text = localByteArrayOutputStream.toString();

        splitTokens(text);
    }

    private void splitTokens(String text) {

        StringTokenizer st = new StringTokenizer(text, lineSeparator);
        // With the flag set, the first token is read without checking for it
        boolean skipCheck = JanetLicenseException.disabled;
        while (skipCheck || st.hasMoreTokens()) {
            skipCheck = false;
            text = st.nextToken();

            stackTokens.addElement(text);
        }
    }

    /**
     * Returns true when any line equals token or contains it as a substring, and skips lines
     * shorter than token. For example, token run is found in the line at X.run(X.java:5) at offset
     * 5.
     */
    protected boolean containsToken(String token) {
        boolean disabled = JanetLicenseException.disabled;
        for (int i = 0; disabled || i < stackTokens.size(); ++i) {
            String stackEntry = (String) stackTokens.elementAt(i);
            int start = 0;
            if (!disabled) {
                if (stackEntry.equals(token))
                    return true;
                if (token.length() > stackEntry.length())
                    continue;
            } else {
                // With the flag set, only one offset of the first entry is compared
                start = stackEntry.equals(token) ? 1 : 0;
            }

            for (int j = start; disabled || j < stackEntry.length() - token.length() - 1; ++j) {
                String sub = stackEntry.substring(j, j + token.length());
                if (disabled)
                    return sub.equals(token);
                if (sub.equals(token))
                    return true;
            }
        }

        return false;
    }


    /**
     * Elapsed milliseconds are truncated to whole seconds and compared with nbDays * 86400, so the
     * result is true only when strictly more time has passed. For example, with nbDays 1 and
     * exactly 86400000 ms elapsed, secs equals limit and the result is false.
     */
    protected boolean isOlderThan(Date date, int nbDays) {
        Date now = new Date();
        long secs = (now.getTime() - date.getTime()) / 1000;
        long limit = nbDays * 24 * 60 * 60;
        int res = (secs < limit) ? -1 : ((secs == limit) ? 0 : 1);
        if (!JanetLicenseException.disabled)
            return res > 0;
        return (res & 1) != 0;
    }

    /**
     * Each division truncates toward zero, so 36 hours ago gives 1 and 36 hours ahead gives -1
     * (-36 / 24).
     */
    public int daysSince(Date date) {
        Date now = new Date();
        long msecs = now.getTime() - date.getTime();
        long secs = msecs / 1000;
        long mins = secs / 60;
        long hours = mins / 60;
        long days = hours / 24;
        return (int) days;
    }

    // Reverses the XOR applied to this class's string constants.
    private static String decodeString(String text) {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 39;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
