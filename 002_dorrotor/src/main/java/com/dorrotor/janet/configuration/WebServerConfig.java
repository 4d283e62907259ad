/*
 * Holds web server settings as a SettingsNode. Numeric values are written as decimal strings and
 * parsed back with Integer.parseInt in base 10, while the server name and servlet path stay plain
 * strings. Each numeric getter passes its matching DEFAULT_WEBSERVER_* constant to getString as
 * the fallback, and the two string getters pass a decoded fallback instead. Keys come from decode,
 * an XOR routine with this class's own five-value key cycle.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class WebServerConfig extends SettingsNode
{
    // constants related to the web server settings node
    public static final String DEFAULT_WEBSERVER_PORT = Integer.toString(8080);
    public static final String DEFAULT_WEBSERVER_MAX_IDLE_TIMEMS = Integer.toString(600000);
    public static final String DEFAULT_WEBSERVER_MAX_SERVER_THREADS = Integer.toString(100);
    public static final String DEFAULT_WEBSERVER_MIN_SERVER_THREADS = Integer.toString(10);
    public static final String DEFAULT_WEBSERVER_SERVER_NAME = "";
    public static final String DEFAULT_WEBSERVER_SERVLET_MAPPING = "";


    public WebServerConfig()
    {
        super(decode(""));
    }


    public int getWebserverPort()
    {
        // If the fallback comes back, parseInt turns the constant into 8080; a stored value that
        // isn't a base-10 int makes parseInt throw NumberFormatException.
        return Integer.parseInt(getString(decode(""), DEFAULT_WEBSERVER_PORT), 10);
    }

    public void setWebserverPort(int value)
    {
        // Stored as text, so 9090 becomes the string 9090 and getWebserverPort parses it back to
        // the same number.
        children.put(decode(""), Integer.toString(value));
    }

    public void setServerName(String value)
    {
        children.put(decode(""), value);
    }

    public String getServerName()
    {
        return getString(decode(""), decode(""));
    }

    public void setServletPath(String value)
    {
        children.put(decode(""), value);
    }

    public String getServletPath()
    {
        return getString(decode(""), decode(""));
    }

    public int getMaxIdleTime()
    {
        // The default is kept as a string constant so the same parse path handles stored and
        // default values, giving 600000 when the fallback is used.
        return Integer.parseInt(getString(decode(""), DEFAULT_WEBSERVER_MAX_IDLE_TIMEMS), 10);
    }

    public void setMaxIdleTime(int value)
    {
        // Negative values are stored as written, such as -1 becoming the text -1, because there is
        // no range check.
        children.put(decode(""), Integer.toString(value));
    }

    public int getMaxThreads()
    {
        return Integer.parseInt(getString(decode(""), DEFAULT_WEBSERVER_MAX_SERVER_THREADS), 10);
    }

    public void setMaxThreads(int value)
    {
        children.put(decode(""), Integer.toString(value));
    }

    public int getMinThreads()
    {
        return Integer.parseInt(getString(decode(""), DEFAULT_WEBSERVER_MIN_SERVER_THREADS), 10);
    }

    public void setMinThreads(int value)
    {
        children.put(decode(""), Integer.toString(value));
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        // The copy from toCharArray is changed in place; the input string itself never changes.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd;
        // A one-character input is transformed before its end check; an empty input returns at
        // once.
        if (length == 1)
        {
            checkEnd = 0;
        }
        else
        {
            checkEnd = 1;
        }
        while (true)
        {
            if (checkEnd != 0)
            {
                if (index >= length)
                {
                    return new String(chars);
                }
                checkEnd = 0;
                continue;
            }
            char[] target = chars;
            int position = index;
            while (true)
            {
                char current = target[position];
                int key;
                // Index 9 gives 9 % 5 = 4, so the default branch applies key 127.
                switch (index % 5)
                {
                    case 0:
                        key = 105;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 76;
                        break;
                    case 3:
                        key = 113;
                        break;
                    default:
                        key = 127;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
                // Every non-empty input takes this break after one character, handing control back
                // to the end check.
                if (length != 0)
                {
                    checkEnd = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }

}
