/*
 * Holds a settings node whose children are all instances of one registered class, className. load
 * creates one child per element it reads and names that child after the element. save writes the
 * group element and, inside it, one element per child filled by that child's saveEntries. The
 * static guard is read at the start of save, load and getChildNames; its default of 0 selects the
 * normal path. Exceptions other than SettingsException are wrapped with the key being processed
 * when guard is 0.
 */
package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;

import java.util.Enumeration;

public class SettingsGroup extends SettingsNode {
    /**
     * className is looked up in SettingsNode.classRegistry, so some SettingsNode must already have
     * been constructed with that name before load runs.
     */
    String className;

    protected SettingsGroup(String nodeName, String className) {
        super(nodeName);
        this.className = className;
    }

    protected SettingsNode findChild(String name) {
        return (SettingsNode)children.get(name);
    }

    protected void putChild(String key, SettingsNode node) {
        children.put(key,node);
    }

    public void removeChild(String key) {
        children.remove(key);
    }

    /**
     * The array is sized from children.size(). Names come out in Hashtable enumeration order,
     * which follows no fixed ordering.
     */
    public String[] getChildNames() {
        String[] names = new String[children.size()];
        Enumeration en = children.keys();
        for(int count = 0; SettingsGroup.guard != 0 || en.hasMoreElements(); ++count)
            names[count] = (String) en.nextElement();
        return names;
    }

    protected void save(XmlWriter writer) throws SettingsException {
        int guard = SettingsGroup.guard;
        String key = null;
        try {
            key = name;

            // With guard 0 this opens the group's element. The loop then alternates two steps: a
            // check that more keys remain, then the writing of one child.
            writer.setLocalName(key);
            writer.writeStartTag();
            Enumeration keys = children.keys();
            boolean checkNext = true;
            if (guard != 0) {
                ++SettingsNode.savedCount;
                checkNext = false;
            }
            while (true) {
                Object objkey;
                if (checkNext) {
                    if (keys.hasMoreElements()) {
                        checkNext = false;
                        continue;
                    }
                    // Once the keys run out, the group's element is closed with the same call
                    // sequence saveElement uses to finish an element.
                    key = name;
                    writer.setLocalName(key);
                    writer.startTag();
                    writer.noEmptyTags();
                    if (guard == 0) {
                        writer.writeStartTag();
                        return;
                    }
                    objkey = writer;
                } else {
                    objkey = keys.nextElement();
                }
                Object obj = children.get(objkey);

                key = objkey.toString();
                writer.setLocalName(key);
                writer.writeStartTag();
                ((SettingsNode)obj).saveEntries(writer);
                writer.setLocalName(key);
                writer.noEmptyTags();
                writer.startTag();
                writer.writeStartTag();
                checkNext = true;
            }
        }
        catch(Exception e) {
            // When guard is 0, a SettingsException passes through unchanged; any other exception
            // is wrapped with the key being written.
            if (guard == 0) {
                if (!(e instanceof SettingsException)) {
                    throw new SettingsException(e.toString() + decrypt("") + key);
                }
            }
            throw (SettingsException) e;
        }
    }

    /**
     * The reader must be positioned after the group's start tag, as SettingsNode.load leaves it
     * before calling a child's load. Loading stops at an end element whose name equals this
     * group's name, or when the reader is at the end. Any end element met along the way is passed
     * over.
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
                    skipElement = this.name.equals(key);
                    if (guard == 0) {
                        // the end tag of this group finishes loading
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
                    // Class.newInstance needs a no-argument constructor on the registered class.
                    // The new node is stored before it loads, so a failure inside it leaves a
                    // partly filled entry in children.
                    SettingsNode node = (SettingsNode) ((Class)classRegistry.get(className)).newInstance();
                    children.put(key,node);
                    reader.next();
                    // name must be set before node.load, because the child's loop compares name
                    // against element names to find its own end tag.
                    node.name = key;
                    node.load(reader);
                }
                reader.next();
                key = reader.getElementName();
                checkElement = true;
            }
        }
        catch (Exception e) {
            // The wrapped message adds the key and the reader's line number; the line and column
            // also go into the exception's own fields.
            if (guard == 0) {
                if (!(e instanceof SettingsException)) {
                    throw new SettingsException(e.toString() + decrypt("") + key + decrypt("") + reader.getLineNumber(), reader.getLineNumber(), reader.getColumnNumber());
                }
            }
            throw (SettingsException) e;
        }
    }

    // XOR-decodes an embedded string constant
    private static String decrypt(String s) {
        // The five XOR keys cycle by i % 5. Since XOR is its own inverse, one routine serves both
        // directions.
        char[] chars = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 4;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

    /**
     * guard is public and static, and SettingsNode's save, load and getter methods read it too; 0
     * is the value that runs the normal paths.
     */
    public static int guard = 0;
}
