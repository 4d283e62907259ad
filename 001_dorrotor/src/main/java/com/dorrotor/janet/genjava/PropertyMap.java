package com.dorrotor.janet.genjava;

import java.util.Map;
import java.util.TreeMap;

/**
 * PropertyMap <p/>
 * Keeps named PropertyValue entries, sorted by key.
 */
class PropertyMap
{
    /**
     * The PropertyValue entries, by key.
     */
    private Map entries = null;

    /**
     * PropertyMap constructor
     */
    public PropertyMap()
    {
        entries = new TreeMap();
    }

    /**
     * put():  Place a property in the object
     *
     * @param key The key of the property
     * @param val The value of the property
     */
    public void put(String key, String val)
    {
        put(key, val, null);
    }

    /**
     * put():  Place a property in the object
     *
     * @param key The key of the property
     * @param val The value of the property
     * @param lw  The line wrapper
     */
    public void put(String key, String val, LineWrapper lw)
    {
        PropertyValue entry = getEntry(key);
        if (entry == null)
        {
            entry = new PropertyValue(key, val);
        }
        else
        {
            entry.setTemplate(val);
        }

        if (lw != null)
            entry.setProcessor(lw);
        entries.put(key, entry);
    }

    /**
     * update():  Update a property
     *
     * @param key  The key of the property
     * @param seq  The sequence number associated with the property
     * @param from The starting range
     * @param to   The ending range
     */
    public void update(String key, int seq, String from, String to)
    {
        update(key, seq, from, to, null);
    }

    /**
     * update():  Update a property
     *
     * @param key  The key of the property
     * @param seq  The sequence number associated with the property
     * @param from The starting range
     * @param to   The ending range
     * @param lw   The line wrapper
     */
    public void update(String key, int seq, String from, String to,
                       LineWrapper lw)
    {

        PropertyValue entry = getEntry(key);
        if (entry != null)
        {
            entry.registerElement(this, seq, from, to, lw);
        }
    }

    /**
     * getEntry: Obtains the PropertyValue object
     *
     * @param key The property object key
     * @return The PropertyValue object
     */
    public PropertyValue getEntry(String key)
    {
        return (PropertyValue) entries.get(key);
    }

    /**
     * getValue(): Obtain the PropertyValue object string
     * representation
     *
     * @param key The property object key
     * @return The PropertyValue object string representation
     */
    public String getValue(String key)
    {
        String val = null;
        PropertyValue entry = getEntry(key);
        if (entry != null)
        {
            val = entry.getValue(this, null);
        }
        return val;
    }

}
