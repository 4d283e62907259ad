/*
 * Holds the settings for one web archive as a SettingsNode. Each string getter reads a named child
 * through getString with an empty fallback, and each setter writes into the inherited children
 * map. Every key is built at run time by decode, which XORs each character with a five-value
 * repeating key. EJB references live in a nested WarEjbRefConfigMap, which the name-based helpers
 * reach through getWarEjbRefConfigMap, falling back on the static default map depending on
 * CommonConfig.controlFlag.
 */
package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class WarConfig extends SettingsNode
{
    /**
     * Shared by every WarConfig as the fallback passed to getChild, so anything put into it would
     * be seen by all instances that have no map of their own.
     */
    public static final WarEjbRefConfigMap DEFAULT_EJBREF_CONFIG_MAP =  new WarEjbRefConfigMap();
    public static final WarEjbRefConfig DEFAULT_EJBREF_CONFIG = new WarEjbRefConfig();

    public WarConfig()
    {
        super(decode(""));
    }


    public String getDisplayName()
    {
        return getString(decode(""), "");
    }

    public void setDisplayName(String value)
    {
        children.put(decode(""), value);
    }

    public String getJanetArchiveFileName()
    {
        return getString(decode(""), "");
    }

    public void setJanetArchiveFileName(String value)
    {
        children.put(decode(""), value);
    }

    public String getUserArchiveFileName()
    {
        return getString(decode(""), "");
    }

    public void setUserArchiveFileName(String value)
    {
        children.put(decode(""), value);
    }

    public String getWarFileName()
    {
        return getString(decode(""), "");
    }

    public void setWarFileName(String value)
    {
        children.put(decode(""), value);
    }

    public String getDescriptorVersion()
    {
        return getString(decode(""), "");
    }

    public void setDescriptorVersion(String value)
    {
        children.put(decode(""), value);
    }

    public WarEjbRefConfigMap getWarEjbRefConfigMap()
    {
        // The cast assumes the child under this key is a WarEjbRefConfigMap; any other type stored
        // there throws ClassCastException.
        return (WarEjbRefConfigMap) getChild(decode(""), DEFAULT_EJBREF_CONFIG_MAP);
    }

    public void setWarEjbRefConfigMap(WarEjbRefConfigMap value)
    {
        children.put(decode(""), value);
    }

    public void setWarEjbRefConfig(String name, WarEjbRefConfig value)
    {
        WarEjbRefConfigMap map = getWarEjbRefConfigMap();
        // When the flag is 0 and there is no map, or only the shared default, a fresh map is
        // created and stored first, so the entry lands in this node's own map rather than the
        // static one.
        if (CommonConfig.controlFlag == 0 && (map == null || map == DEFAULT_EJBREF_CONFIG_MAP))
        {
            map = new WarEjbRefConfigMap();
            setWarEjbRefConfigMap(map);
        }

        map.putWarEjbRefConfig(name, value);
    }

    public WarEjbRefConfig getWarEjbRefConfig(String name)
    {
        WarEjbRefConfigMap map = getWarEjbRefConfigMap();
        // Only a null map is replaced here, and it is not stored, so a lookup never changes the
        // node.
        if (CommonConfig.controlFlag == 0 && map == null)
        {
            map = DEFAULT_EJBREF_CONFIG_MAP;
        }

        return map.getWarEjbRefConfig(name);
    }

    // XOR-decodes an obfuscated string literal
    private static String decode(String encoded)
    {
        // toCharArray returns a new array, so XORing it in place leaves the argument string
        // unchanged.
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int index = 0;
        int checkEnd;
        // A one-character input skips the first end check so its character is transformed at once;
        // an empty input returns immediately, and longer ones check the end before each character.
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
                // The key cycles with the character index: index 7 gives 7 % 5 = 2 and key 124,
                // and index 10 wraps back to 49.
                switch (index % 5)
                {
                    case 0:
                        key = 49;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 124;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 89;
                        break;
                }
                target[position] = (char) (current ^ key);
                index++;
                // For any non-empty input this branch is always taken, so one character is
                // transformed per pass before control returns to the end check.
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
