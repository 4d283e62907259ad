/*
 * Static helpers for HTTP text handling. They cover XML escaping, percent-encoding and decoding
 * over UTF-8, GMT date formatting and parsing with one shared SimpleDateFormat, splitting query
 * strings into a Dictionary, and mapping status codes to message text. Two 256-entry lookup
 * tables, filled once in the static initializer, decide which character or byte values pass
 * through unchanged. The date methods are synchronized because SimpleDateFormat is not thread-safe
 * and the single instance is shared by all callers.
 */
package com.dorrotor.util.http;

import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.StringTokenizer;

public class HttpUtils {
    /**
     * True for codes 32 through 125 except quote, ampersand, less-than and greater-than; the loop
     * stops before 126, so '~' and every code outside that range are escaped.
     */
    private static final boolean[] xmlSafe;
    /**
     * True only for ASCII letters, digits and _ : / . ~; every other byte, including space and
     * '-', is written as %xx.
     */
    private static final boolean[] urlSafe = new boolean[256];
    /**
     * Shared by formatDate and parseDate; both hold the class lock while using it.
     */
    private static SimpleDateFormat dateFormat;

    static {
        xmlSafe = new boolean[256];
        for (int c = ' '; c < 126; c++) {
            xmlSafe[c] = true;
        }
        xmlSafe['\"'] = false;
        xmlSafe['&'] = false;
        xmlSafe['<'] = false;
        xmlSafe['>'] = false;


        for (int c = 'a'; c <= 'z'; c++) {
            urlSafe[c] = true;
        }
        for (int c = 'A'; c <= 'Z'; c++) {
            urlSafe[c] = true;
        }
        for (int c = '0'; c <= '9'; c++) {
            urlSafe[c] = true;
        }

        urlSafe['_'] = true;
        urlSafe[':'] = true;
        urlSafe['/'] = true;
        urlSafe['.'] = true;
        urlSafe['~'] = true;

        // The pattern and time-zone ID come from decodeString; the zone has offset 0, and lenient
        // parsing lets out-of-range fields roll over instead of failing.
        dateFormat = new SimpleDateFormat(decodeString(""), Locale.US);
        SimpleTimeZone gmt = new SimpleTimeZone(0, decodeString(""));
        dateFormat.setTimeZone(gmt);
        dateFormat.setLenient(true);

    }

    private HttpUtils() {
    }

    public static String escapeXml(String s) {
        StringBuffer out = new StringBuffer();
        // A null input is treated as empty and yields "".
        int n = s == null ? 0 : s.length();
        for (int i = 0; i < n; i++) {
            int c = s.charAt(i);
            // c is an int, so the escape appends its decimal value between the decoded prefix and
            // the suffix; for example '<' becomes the digits 60. Characters at or above 256 are
            // always escaped this way.
            if (c < 256 && xmlSafe[c]) {
                out.append((char) c);
            } else {
                out.append(decodeString("")).append(c).append("");
            }
        }
        return out.toString();
    }

    public static String urlEncode(String s) {
        StringBuffer out = new StringBuffer();
        // The text is encoded over its UTF-8 bytes, so 'é' (bytes C3 A9) becomes "%c3%a9";
        // Character.forDigit gives lowercase hex.
        byte[] bytes = s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 turns signed bytes into 0..255 so they can index the table.
            int c = bytes[i] & 255;
            if (urlSafe[c]) {
                out.append((char) c);
            } else {
                out.append('%');
                out.append(Character.forDigit((c >> 4) & 15, 16));
                out.append(Character.forDigit(c & 15, 16));
            }
        }
        return out.toString();
    }

    public static String urlDecode(String s) {
        if (s == null) {
            return "";
        }
        int i = s.indexOf('%');
        // With no '%' the input comes back unchanged and is not run through the charset step at
        // the end.
        if (i < 0) {
            return s;
        }
        StringBuffer out = new StringBuffer(s.substring(0, i));
        int n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (c == '%') {
                try {
                    // Reads the next two characters as hex; if they are missing or not hex, the
                    // exception is swallowed and the '%' is kept literally.
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 3), 16);
                    i += 2;
                } catch (Exception e) {
                }
            }
            out.append(c);
            i++;
        }
        // Each %xx has become one char in 0..255, so writing them as ISO-8859-1 bytes and reading
        // those bytes as UTF-8 rebuilds multibyte characters: "%c3%a9" turns into 'é'.
        return new String(out.toString().getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    public static String currentDate() {
        return formatDate(System.currentTimeMillis());
    }

    public static synchronized String formatDate(long msec) {
        // Only the first 29 characters of the formatted text are returned.
        return dateFormat.format(new Date(msec)).substring(0, 29);
    }

    public static synchronized long parseDate(String date) {
        try {
            // Any failure, such as a null string (trim throws) or unparseable text (parse returns
            // null), is caught and gives 0.
            return dateFormat.parse(date.trim(), new ParsePosition(0)).getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static void parseQuery(String query, Dictionary arguments) {
        if (query == null) {
            return;
        }
        // '+' becomes a space before decoding, so an encoded "%2B" still comes out as '+'.
        String query2 = query.replace('+', ' ');
        StringTokenizer tok = new StringTokenizer(query2, "");
        while (true) {
            if (!tok.hasMoreTokens()) {
                return;
            }
            String arg = tok.nextToken();
            int index = arg.indexOf('=');
            // An argument with no '=' is stored with an empty value; both name and value are
            // percent-decoded.
            if (index < 0) {
                arguments.put(urlDecode(arg), "");
            } else {
                arguments.put(urlDecode(arg.substring(0, index)), urlDecode(arg.substring(index + 1)));
            }
        }
    }

    /**
     * Codes not listed fall through to the default text.
     */
    public static String statusMessage(int status) {
        switch (status) {
            case 100:
                return decodeString("");
            case 101:
                return decodeString("");
            case 200:
                return decodeString("");
            case 201:
                return decodeString("");
            case 202:
                return decodeString("");
            case 203:
                return decodeString("");
            case 204:
                return decodeString("");
            case 205:
                return decodeString("");
            case 206:
                return decodeString("");
            case 300:
                return decodeString("");
            case 301:
                return decodeString("");
            case 302:
                return decodeString("");
            case 303:
                return decodeString("");
            case 304:
                return decodeString("");
            case 305:
                return decodeString("");
            case 400:
                return decodeString("");
            case 401:
                return decodeString("");
            case 402:
                return decodeString("");
            case 403:
                return decodeString("");
            case 404:
                return decodeString("");
            case 405:
                return decodeString("");
            case 406:
                return decodeString("");
            case 407:
                return decodeString("");
            case 408:
                return decodeString("");
            case 409:
                return decodeString("");
            case 410:
                return decodeString("");
            case 411:
                return decodeString("");
            case 412:
                return decodeString("");
            case 413:
                return decodeString("");
            case 414:
                return decodeString("");
            case 415:
                return decodeString("");
            case 500:
                return decodeString("");
            case 501:
                return decodeString("");
            case 502:
                return decodeString("");
            case 503:
                return decodeString("");
            case 504:
                return decodeString("");
            case 505:
                return decodeString("");
            default:
                return decodeString("");
        }
    }

    // Undoes the XOR masking applied to the string constants of this class.
    private static String decodeString(String s) {
        char[] ca = s.toCharArray();
        int length = ca.length;
        int i = 0;

        while (i < length) {
        	int z=0;
            // Each character is XORed with one of five fixed values chosen by its index modulo 5,
            // so the key repeats every five characters.
            switch (i % 5) {
                case 0:
                    z = 40 - 12;
                    break;
                case 1:
                    z = 20 + 46;
                    break;
                case 2:
                    z = 58 + 21;
                    break;
                case 3:
                    z = 84;
                    break;
                default:
                    z = 24;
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
