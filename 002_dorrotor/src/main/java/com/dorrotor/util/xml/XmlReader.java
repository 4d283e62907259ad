package com.dorrotor.util.xml;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.Vector;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Pull reader over the JDK's StAX parser. It stands on one start or end tag
 * at a time; the text of an element that holds only text is read with its
 * start tag.
 */
public class XmlReader {

    private XMLStreamReader stream;
    private boolean atEnd;
    private boolean endTag;
    private String elementName;
    private String namespaceUri;
    private String text;
    private String[] attributeNames = new String[0];
    private String[] attributePrefixes = new String[0];
    private String[] attributeValues = new String[0];
    private int attributeIndex;
    private int lineNumber;
    private int columnNumber;
    // one Hashtable of prefix -> namespace URI for each open element
    private Vector namespaces = new Vector();

    public XmlReader(BufferedReader in) throws XmlException {
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
            stream = factory.createXMLStreamReader(in);
            toNextTag(null);
        } catch (XMLStreamException e) {
            throw error(e);
        }
        next();
    }

    /** Steps from the root element to its first child. */
    public void readHeader() throws XmlException {
        next();
    }

    /** Moves to the next start or end tag. */
    public void next() throws XmlException {
        if (endTag && !namespaces.isEmpty()) {
            namespaces.removeElementAt(namespaces.size() - 1);
        }
        attributeIndex = 0;
        text = null;
        try {
            int event = stream.getEventType();
            atEnd = event == XMLStreamConstants.END_DOCUMENT;
            if (atEnd) {
                return;
            }
            lineNumber = stream.getLocation().getLineNumber();
            columnNumber = stream.getLocation().getColumnNumber();
            endTag = event == XMLStreamConstants.END_ELEMENT;
            elementName = stream.getLocalName();
            namespaceUri = stream.getNamespaceURI();
            if (endTag) {
                toNextTag(null);
                return;
            }
            Hashtable declared = new Hashtable();
            for (int i = 0; i < stream.getNamespaceCount(); i++) {
                String prefix = stream.getNamespacePrefix(i);
                declared.put(prefix == null ? "" : prefix, stream.getNamespaceURI(i));
            }
            namespaces.addElement(declared);
            int count = stream.getAttributeCount();
            attributeNames = new String[count];
            attributePrefixes = new String[count];
            attributeValues = new String[count];
            for (int i = 0; i < count; i++) {
                attributeNames[i] = stream.getAttributeLocalName(i);
                String prefix = stream.getAttributePrefix(i);
                attributePrefixes[i] = (prefix == null || prefix.length() == 0) ? null : prefix;
                attributeValues[i] = stream.getAttributeValue(i);
            }
            StringBuffer content = new StringBuffer();
            toNextTag(content);
            if (stream.getEventType() == XMLStreamConstants.END_ELEMENT) {
                text = content.toString();
            }
        } catch (XMLStreamException e) {
            throw error(e);
        }
    }

    // advances the stream to the next tag or the end, gathering the text passed over
    private void toNextTag(StringBuffer content) throws XMLStreamException {
        while (stream.hasNext()) {
            int event = stream.next();
            if (event == XMLStreamConstants.START_ELEMENT || event == XMLStreamConstants.END_ELEMENT
                    || event == XMLStreamConstants.END_DOCUMENT) {
                return;
            }
            if (content != null && (event == XMLStreamConstants.CHARACTERS
                    || event == XMLStreamConstants.CDATA || event == XMLStreamConstants.SPACE)) {
                content.append(stream.getText());
            }
        }
    }

    private XmlException error(XMLStreamException e) {
        int line = e.getLocation() == null ? lineNumber : e.getLocation().getLineNumber();
        String column = e.getLocation() == null ? getColumnNumber()
                : Integer.toString(e.getLocation().getColumnNumber());
        return new XmlException(e.getMessage(), line, column);
    }

    public boolean isAtEnd() {
        return atEnd;
    }

    public String getElementName() {
        return atEnd ? null : elementName;
    }

    /** The element's namespace URI, or null when it is unqualified. */
    public String getNamespaceUri() {
        return (namespaceUri == null || namespaceUri.length() == 0) ? null : namespaceUri;
    }

    public boolean isEndElement() {
        return endTag;
    }

    /** The text of an element whose only content is text, otherwise null. */
    public String getText() {
        return text;
    }

    /** True when no attribute is left under the cursor. */
    public boolean hasMore() {
        return endTag || attributeIndex >= attributeNames.length;
    }

    public void advanceCursor() {
        attributeIndex++;
    }

    public String getAttributeName() {
        return hasMore() ? null : attributeNames[attributeIndex];
    }

    public String getAttributePrefix() {
        return hasMore() ? null : attributePrefixes[attributeIndex];
    }

    public String getAttributeValue() {
        return hasMore() ? null : attributeValues[attributeIndex];
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public String getColumnNumber() {
        return Integer.toString(columnNumber);
    }

    /** The local part of a qualified name. */
    public String decodeName(String qname) {
        return qname.substring(qname.indexOf(':') + 1);
    }

    /** The namespace URI bound to the prefix of a qualified name, or null. */
    public String decodeValue(String qname) {
        int colon = qname.indexOf(':');
        String prefix = colon < 0 ? "" : qname.substring(0, colon);
        for (int i = namespaces.size() - 1; i >= 0; i--) {
            String uri = (String) ((Hashtable) namespaces.elementAt(i)).get(prefix);
            if (uri != null) {
                return uri;
            }
        }
        return null;
    }
}
