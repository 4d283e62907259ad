/*
 * Groups WarEjbRefConfig entries by name on top of SettingsGroup, handing storage and lookup to
 * its putChild and findChild. WarConfig reaches it through getWarEjbRefConfigMap and its
 * name-based helpers, and one static instance serves as WarConfig's shared default. Both
 * constructor arguments are produced by decode.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsGroup;

public class WarEjbRefConfigMap extends SettingsGroup
{
    public WarEjbRefConfigMap()
    {
        super(decode(""), decode(""));
    }

    public WarEjbRefConfig getWarEjbRefConfig(String name)
    {
        // The cast throws ClassCastException if the child found under this name is of another
        // type.
        return (WarEjbRefConfig) super.findChild(name);
    }

    public void putWarEjbRefConfig(String name, WarEjbRefConfig value)
    {
        // The parameter type makes every value stored through this method a WarEjbRefConfig, which
        // the cast in the getter relies on.
        super.putChild(name, value);
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        // XOR is done in place on the copy from toCharArray, so the argument is left as it was.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd;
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
                // Index 8 gives 8 % 5 = 3 and key 99; the cycle restarts at index 10.
                switch (index % 5)
                {
                    case 0:
                        key = 63;
                        break;
                    case 1:
                        key = 9;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 99;
                        break;
                    default:
                        key = 39;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
                if (length != 0)
                {
                    // Each pass transforms one character, then the outer loop checks whether index
                    // has reached the end.
                    checkEnd = 1;
                    break;
                }
                target = chars;
                position = length;
            }
        }
    }

}
