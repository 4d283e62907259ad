/*
 * Stores one node of a settings tree in a Hashtable. Each value is either a String entry or a
 * nested SettingsNode. Every constructor call records the node's name and runtime class in the
 * shared classRegistry. load uses that registry to decide what an element becomes: a registered
 * name creates a nested node, and any other name is stored as text. save writes this node's
 * element around saveEntries. saveEntries calls save on nested nodes and writes strings as text
 * elements. The getters fall back to defaults. Behaviour depends on SettingsGroup.guard, where 0
 * selects the normal paths.
 */
package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.util.Enumeration;
import java.util.Hashtable;

public class SettingsNode {
    protected static final int DEFAULT_DEPTH = 4;
    /**
     * Hashtable rejects null keys and values, so putString with a null argument throws
     * NullPointerException.
     */
    protected Hashtable children = new Hashtable();
    protected String name;

    /**
     * There is one registry for all nodes. When several classes are constructed with the same
     * name, the class constructed last is kept.
     */
    protected static Hashtable classRegistry = new Hashtable();

    /**
     * savedCount is incremented by TraceLogger.logObject and SettingsGroup.save on their second
     * paths, and TraceLogger.open toggles muted when it is nonzero.
     */
    public static int savedCount;

    public SettingsNode(String nodeName) {
        name = nodeName;
        // Registration runs on every construction, including instances that load creates through
        // newInstance.
        classRegistry.put(nodeName,getClass());
    }

    protected void save(XmlWriter writer) throws SettingsException {
        saveElement(writer,0);
    }

    /**
     * Opens an element named by name, writes the entries, then closes it with the setLocalName,
     * startTag, noEmptyTags and writeStartTag sequence.
     */
    protected void saveElement(XmlWriter writer, int depth) throws SettingsException {
        String key = null;
        try {
            key = name;
            writer.setLocalName(key);
            writer.writeStartTag();
            saveEntries(writer);
            writer.setLocalName(key);
            writer.startTag();
            writer.noEmptyTags();
            writer.writeStartTag();
        }
        catch(Exception e) {
            if (SettingsGroup.guard == 0) {
                if (!(e instanceof SettingsException)) {
                    throw new SettingsException(e.toString() + decrypt("") + key);
                }
            }
            throw (SettingsException) e;
        }
    }

    /**
     * A nested node is written through its own save, so its element takes the node's name field
     * rather than its map key. A node stored under a different key is therefore written, and later
     * reloaded, under its own name. A String entry becomes an element named by its key, with the
     * value as its text.
     */
    protected void saveEntries(XmlWriter writer) throws SettingsException {
        int guard = SettingsGroup.guard;
        String key = null;
        try {
            for (Enumeration keys = children.keys() ; ; ) {
                if (!keys.hasMoreElements()) {
                    if (guard == 0) {
                        return;
                    }
                    continue;
                }
                Object objKey = keys.nextElement();
                Object obj = children.get(objKey);
                Object keySource = obj;

                if (guard == 0) {
                    if (obj instanceof SettingsNode) {
                        ((SettingsNode) obj).save(writer);
                        continue;
                    }
                    keySource = objKey;
                }

                key = keySource.toString();
                writer.setLocalName(key);
                writer.setText(obj.toString());
                writer.startTag();
                writer.writeStartTag();
            }
        }
        catch(Exception e) {
            if (guard == 0) {
                if (!(e instanceof SettingsException)) {
                    throw new SettingsException(e.toString() + decrypt("") + key);
                }
            }
            throw (SettingsException)e;
        }
    }

    /**
     * The reader must sit after this node's start tag. Take a node named prefs reading color
     * holding red: color is not registered, so getText stores red under color. Later, the end
     * element named prefs matches name and returns. An unregistered name is read with getText. A
     * registered name gets a new instance that loads its own element. That instance's name comes
     * from its constructor, not from key, so the constructor must pass the name it was registered
     * under, or the child will not find its end tag.
     */
    protected void load(XmlReader reader) throws SettingsException {
        int guard = SettingsGroup.guard;
        String key = null;

        try {
            key = reader.getElementName();
            boolean checkElement = guard == 0;
            while (true) {
                boolean skipElement;
                if (checkElement) {
                    if (reader.isAtEnd()) {
                        return;
                    }
                    skipElement = name.equals(key);
                    if (guard == 0) {
                        // the end tag of this node finishes loading
                        if (skipElement && reader.isEndElement()) {
                            return;
                        }
                        checkElement = false;
                        continue;
                    }
                } else {
                    if (guard != 0) {
                        key = reader.getElementName();
                        checkElement = true;
                        continue;
                    }
                    skipElement = reader.isEndElement();
                }

                if (!skipElement) {
                    Class nodeClass = (Class) classRegistry.get(key);
                    Object value = nodeClass;
                    if (guard == 0 && value == null) {
                        String sValue = reader.getText();
                        children.put(key,sValue);
                    } else {
                        if (guard == 0) {
                            value = nodeClass.newInstance();
                        }
                        SettingsNode node = (SettingsNode) value;
                        children.put(key,node);
                        reader.next();
                        node.load(reader);
                    }
                }
                reader.next();
                key = reader.getElementName();
                checkElement = true;
            }
        }
        catch(Exception e) {
            if (guard == 0) {
                if (!(e instanceof SettingsException)) {
                    throw new SettingsException(e.toString() + decrypt("") + key + decrypt("") + reader.getLineNumber(), reader.getLineNumber(), reader.getColumnNumber());
                }
            }
            throw (SettingsException) e;
        }
    }

    /**
     * A missing key gives defaultVal when guard is 0. A key that holds a nested node throws
     * ClassCastException.
     */
    protected String getString(String key, String defaultVal) {
        String val = (String) children.get(key);
        String tentativeStr = (SettingsGroup.guard == 0) ? (val != null ? val : defaultVal) : val;
        return tentativeStr;
    }

    protected void putString(String key, String val) {
        children.put(key,val);
    }

    /**
     * A missing key returns defaultNode when guard is 0. A key that holds a String entry throws
     * ClassCastException.
     */
    protected SettingsNode getChild(String key, SettingsNode defaultNode) {
        SettingsNode child = (SettingsNode) children.get(key);
        SettingsNode tentativeNode = (SettingsGroup.guard == 0) ? (child != null ? child : defaultNode) : child;
        return tentativeNode;
    }

    // XOR-decodes an embedded string constant
    private static String decrypt(String s) {
        // Each character is XORed with one of five keys chosen by i % 5, and applying the routine
        // twice returns the input.
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 81;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
