/*
 * Describes one EJB reference as a SettingsNode with four string properties. Each getter reads a
 * child through getString with an empty fallback, and each setter puts the value straight into the
 * inherited children map. Instances are stored by name in a WarEjbRefConfigMap. The node name and
 * every key come from this class's own decode, whose five-value key cycle differs from those of
 * the other configuration classes.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class WarEjbRefConfig extends SettingsNode
{
    public WarEjbRefConfig()
    {
        super(decode(""));
    }

    public String getName()
    {
        return getString(decode(""), "");
    }

    public void setName(String value)
    {
        children.put(decode(""), value);
    }

    public String getType()
    {
        return getString(decode(""), "");
    }

    public void setType(String value)
    {
        children.put(decode(""), value);
    }

    public String getHome()
    {
        return getString(decode(""), "");
    }

    public void setHome(String value)
    {
        children.put(decode(""), value);
    }

    public String getRemote()
    {
        return getString(decode(""), "");
    }

    public void setRemote(String value)
    {
        children.put(decode(""), value);
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        // Working on a fresh copy from toCharArray means the input string is never modified.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd;
        // Length 1 starts with checkEnd 0 so its only character is transformed before the end
        // check; an empty input returns unchanged.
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
                // Keys repeat every five characters: index 6 gives 6 % 5 = 1 and key 73.
                switch (index % 5)
                {
                    case 0:
                        key = 83;
                        break;
                    case 1:
                        key = 73;
                        break;
                    case 2:
                        key = 7;
                        break;
                    case 3:
                        key = 40;
                        break;
                    default:
                        key = 64;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
                // Any non-empty input breaks out here after one character, so the outer loop
                // decides whether more characters remain.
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
