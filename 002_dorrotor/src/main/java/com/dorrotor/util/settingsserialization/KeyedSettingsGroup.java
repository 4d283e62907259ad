/*
 * Reads and writes a group of child settings nodes, each stored under a string key, as XML. save
 * writes an element named after the group and, for each entry of children, an element named
 * className that carries the key in the tagName attribute, then lets the child write its own
 * entries. load walks the reader's elements, creates each child from the class that classRegistry
 * maps to className, stores it under the key read from its attributes, and hands the reader to the
 * child. Exceptions other than SettingsException are wrapped with the name being processed, and
 * with the line and column when loading.
 */
package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlReader;
import com.dorrotor.util.xml.XmlWriter;
import java.util.Enumeration;

/**
 * Handle group serialize/deserialize
 */
public class KeyedSettingsGroup extends SettingsGroup {
	/**
	 * Attribute name that holds each child's key; save and load both use it, so a file can only be
	 * read back with the same tagName.
	 */
	String tagName;

	protected KeyedSettingsGroup(String name, String className, String tagName) {
		super(name, className);
		this.tagName = tagName; // name of key attribute tag
	}

	protected void save(XmlWriter writer) throws SettingsException {
		// start tag
		String name = this.name;
		try {
			writer.setLocalName(name);
			writer.writeStartTag();
			// write children
			for (Enumeration e = children.keys(); e.hasMoreElements(); ) {
				Object obj = e.nextElement();
				SettingsNode child = (SettingsNode)children.get(obj);
				// name is reused so that a failure inside the loop reports the key of the current
				// child; it is reset after the loop so that errors while closing report the
				// group's own name.
				name = obj.toString(); // attribute key value is string
				writer.setLocalName(className);
				writer.writeAttribute(null, tagName, name);
				writer.writeStartTag();
				child.saveEntries(writer);
				writer.setLocalName(className);
				writer.noEmptyTags();
				writer.startTag();
				writer.writeStartTag();
			}
			// end tag
			name = this.name;
			writer.setLocalName(name);
			writer.startTag();
			writer.noEmptyTags();
			writer.writeStartTag();
		}
		catch (Exception ex) {
			// A SettingsException from a child passes through unchanged, so the message it already
			// has is not wrapped a second time.
			if (ex instanceof SettingsException) throw (SettingsException)ex;
			String msg = (xorString(""));
			throw new SettingsException(ex.toString() + msg + name);
		}
	}

	protected void load(XmlReader reader) throws SettingsException {
		String name = null;
		try {
			name = reader.getElementName();
			do {
				if (reader.isAtEnd()) return;
				// Only an end element with this group's name ends the group; end elements with
				// other names fall through to the next() at the bottom and are skipped.
				if (this.name.equals(name) && reader.isEndElement()) return; // assume our terminator
				if (!reader.isEndElement()) {
					// do child
					SettingsNode child = (SettingsNode)((Class)(
							SettingsNode.classRegistry.get(className)
						)).newInstance();
					String key = (xorString(""));
					// read the key attribute
					while (!reader.hasMore()) {
						if (reader.getAttributeName().equals(tagName))
							key = reader.getAttributeValue();
						reader.advanceCursor();
					}
					children.put(key, child);
					// next() moves past the child's start element before child.load runs, and the
					// child takes the element name it was read from.
					reader.next();
					child.name = name;
					child.load(reader);
				}
				reader.next();
				name = reader.getElementName();
			}
			while (true);
		}
		catch (Exception ex) {
			if (ex instanceof SettingsException) throw (SettingsException)ex;
			throw new SettingsException(ex.toString() + xorString("") + name + xorString("")
				+ reader.getLineNumber(), reader.getLineNumber(),
				reader.getColumnNumber());
		}
	}

	/**
	 * XORs each character with a key that repeats every five positions, so the result has the same
	 * length as the input.
	 */
	private static String xorString(String s) {
		char[] ret = s.toCharArray();
		int len = ret.length;
		for (int i = 0; i < len; ++i)
			ret[i] = (char)(ret[i] ^ ((i % 5) == 0 ? 84 :
				(i % 5) == 1 ? 119 : (i % 5) == 2 ? 9 :
				(i % 5) == 3 ? 79 : 79));
		return new String(ret);
	}
}
