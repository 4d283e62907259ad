/*
 * Holds HTTP-style header fields as an ordered list of name/value pairs on top of NameValueMap, so
 * repeated names keep their arrival order while lookups by name ignore case. readHeaders pulls
 * lines from a LineReader until end of input or an empty line. appendLine splits each header line
 * at its first colon, and lines that begin with whitespace are joined onto the last value. printTo
 * and writeTo emit the pairs in stored order, and copyTo appends them onto another instance.
 * addIfAbsent and setInt replace or skip the first match through putValue, while addInt always
 * appends.
 */
package com.dorrotor.util.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

public class HttpHeaders extends NameValueMap {
    public HttpHeaders() {
    }

    /**
     * Parsing starts right away, so the reader is consumed up to and including the first empty
     * line.
     */
    public HttpHeaders(LineReader in) throws IOException {
        readHeaders(in);
    }

    /**
     * Ends at end of input (null) or at a zero-length line; the empty line is consumed and
     * anything after it stays in the reader.
     */
    public void readHeaders(LineReader in) throws IOException {
        while (true) {
            String line = in.readLine();
            if (line == null) {
                return;
            }
            boolean folded = false;
            int slen = line.length();
            if (slen == 0) {
                return;
            }
            // Only the first character decides folding, so " x-extra" is treated as a continuation
            // of the previous header rather than a new one.
            if (Character.isWhitespace(line.charAt(0))) {
                folded = true;
            }
            if (!folded) {
                appendLine(line);
            } else if (size() > 0) {
                int index2 = size() - 1;
                // The trimmed continuation is added to the last stored value with the decoded
                // separator between them, so "A: one" followed by "\ttwo" leaves one entry for A
                // whose value ends in "two".
                setValueAt(index2, new StringBuffer().append(valueAt(size() - 1)).append(decodeString("")).append(line.trim()).toString());
            }
        }
    }

    public void appendLine(String line) {
        // Character code 58 is the colon; only the first one splits, so "Host: a:80" gives name
        // "Host" and value "a:80".
        int index = line.indexOf(58);
        // Lines with no colon are ignored; name and value are both trimmed, so "X-Y :  z " stores
        // ("X-Y", "z").
        if (index >= 0) {
            appendEntry(line.substring(0, index).trim(), line.substring(index + 1).trim());
        }
    }

    public void writeTo(OutputStream out) {
        printTo(new PrintStream(out));
    }

    public void printTo(PrintStream out) {
        int n = size();
        for (int i = 0; i < n; i++) {
            String key = keyAt(i);
            String val = valueAt(i);

            // Each pair is written as name, separator and value, then a terminator, all in stored
            // order and including duplicates.
            out.print(new StringBuffer().append(key).append(decodeString("")).append(val).append(decodeString("")).toString());
        }
    }

    public void addIfAbsent(String key, String value) {
        // The name check ignores case, and an existing value, even an empty one, is left
        // unchanged.
        if (findValue(key) != null) {
            return;
        }
        putValue(key, value);
    }

    public void setInt(String key, int value) {
        // Replaces the first case-insensitive match in place, or appends when the name is absent.
        putValue(key, Integer.toString(value));
    }

    public void addInt(String key, int value) {
        // Appends even if the name exists, so repeated headers of the same name can be built.
        appendEntry(key, Integer.toString(value));
    }

    public void copyTo(HttpHeaders dst) {
        int n = size();
        for (int i = 0; i < n; i++) {
            // Entries are appended to dst, so anything already in dst stays and the same name may
            // end up there twice.
            dst.appendEntry(keyAt(i), valueAt(i));
        }
    }

    // Undoes the XOR masking applied to the string constants of this class.
    private static String decodeString(String s) {
        char[] ca = s.toCharArray();
        int length = ca.length;
        int i = 0;

        while (i < length) {
        	int z=0;
            // Each character is XORed with one of five fixed values picked by its index modulo 5;
            // XOR undoes itself, so running this on its own output restores the input.
            switch (i % 5) {
                case 0:
                    z = 61 + 27;
                    break;
                case 1:
                    z = 78;
                    break;
                case 2:
                    z = 16 + 88;
                    break;
                case 3:
                    z = 54;
                    break;
                default:
                    z = 86 + -42;
                    break;
            }
            char c = ca[i];
            ca[i] = (char) (c ^ z);
            int i2 = i;
            i = i2 + 1;
        }
        return new String(ca);
    }
}
