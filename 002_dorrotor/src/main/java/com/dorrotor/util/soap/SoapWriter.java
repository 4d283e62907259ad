/*
 * Builds XML output by forwarding calls to an XmlWriter, which holds the result until writeTo
 * copies it to a stream and getLength reports its size. A Hashtable of key-to-prefix entries is
 * created here, seeded with two fixed entries and passed to the XmlWriter, so both objects share
 * it; getCachedValue adds to it using ids from the writer. Many public methods emit a fixed
 * constant sequence: a setPrefix/setText pair, one or more attributes, or a closing run that may
 * call startTag and noEmptyTags before writeStartTag.
 */
package com.dorrotor.util.soap;

import com.dorrotor.util.settingsserialization.SettingsNode;
import com.dorrotor.util.xml.XmlWriter;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class SoapWriter {
    /**
     * Every other method delegates here, so nothing reaches the stream until writeTo is called.
     */
    private XmlWriter xmlWriter; //the xml output writer
    /**
     * The same table is handed to the XmlWriter constructor, so entries added by getCachedValue
     * are visible to the writer too.
     */
    private Hashtable cache; // key -> prefix cache
    /**
     * Static, so it is shared by every instance; a nonzero value makes the constructor bump
     * SettingsNode.savedCount and makes getCachedValue allocate a new id on every call.
     */
    public static int initFlag = 0;

    public SoapWriter() {
        // Read once at the start, so the later check uses the value seen when construction began.
        int flag = initFlag;
        cache = new Hashtable();
        // Both entries go in before the XmlWriter is built, so the writer starts with them already
        // present.
        cache.put(decode(""), decode(""));
        cache.put(decode(""), decode(""));
        xmlWriter = new XmlWriter(cache);
        if (flag != 0) {
            SettingsNode.savedCount++;
        }
    }

    public void beginElement(String prefix) {
        xmlWriter.setPrefix(prefix);
    }

    public void setLocalName(String name) {
        xmlWriter.setLocalName(name);
    }

    /**
     * On a miss, asks the writer for its next id, stores it under the key and returns it; on a
     * hit, returns the stored id. While initFlag is 0, a repeated key returns the id from its
     * first call; otherwise each call replaces the entry with a fresh id.
     */
    public String getCachedValue(String key) {
        if (initFlag != 0 || !cache.containsKey(key)) {
            String prefix = xmlWriter.nextId();
            cache.put(key,prefix);
            return prefix;
        }
        return (String)cache.get(key);
    }

    public void endElement(String text) {
        xmlWriter.setText(text);
    }

    public void writeValue(String val) {
        xmlWriter.onText(val);
    }

    public void openDocument() {
        xmlWriter.startTag();
    }

    public void closeDocument() {
        xmlWriter.noEmptyTags();
    }
    /**
     * Each of these start/end helpers is one setPrefix call followed by one setText call with
     * fixed strings.
     */
    public void writeEnvelopeStart() {
        beginElement(decode(""));
        endElement(decode(""));
    }

    public void writeBodyStart() {
        beginElement(decode(""));
        endElement(decode(""));
    }

    public void beginHeader() {
        beginElement(decode(""));
        endElement(decode(""));
    }

    public void writeBodyEnd() {
        beginElement(decode(""));
        endElement(decode(""));
    }

    /**
     * Emits the same prefix/text pair as the other helpers, then one attribute whose value is the
     * caller's text.
     */
    public void writeFault(String text) {
        beginElement(decode(""));
        endElement(decode(""));
        xmlWriter.writeAttribute(decode(""), decode(""), text);
    }

    public void writeHeader(String text) {        
        xmlWriter.writeAttribute(decode(""), decode(""), text);
    }

    /**
     * Unlike the other attribute helpers, the first argument comes from the caller instead of a
     * constant.
     */
    public void writeNamedValue(String text, String text1) {
        xmlWriter.writeAttribute(text, decode(""), text1);
    }

    public void writeCdata(String text) {
        xmlWriter.writeAttribute(decode(""), decode(""), text);
    }

    public void writeEmptyElement() {
        xmlWriter.writeAttribute(decode(""), decode(""),
                decode(""));
        xmlWriter.writeAttribute(decode(""), decode(""), "");
    }

    public void writeNewline() {
        xmlWriter.writeAttribute(decode(""), decode(""), "");
    }

    public void writeIntElement(int number) {
        // Passes null as the first argument; the value is a fixed string followed by the decimal
        // digits, e.g. 42 yields that string plus "42".
        xmlWriter.writeAttribute(null, decode(""), decode("") + String.valueOf(number));
    }

    public void writeIntValue(int number) {
        xmlWriter.writeAttribute(null, decode(""), decode("") + String.valueOf(number));
    }

    public void writeInt(int number) {
        // The value is the digits alone, so -7 is written as "-7".
        xmlWriter.writeAttribute(decode(""), decode(""),
                String.valueOf(number));
    }

    public void endDocument() {
        xmlWriter.writeStartTag();
    }

    /**
     * IOException from the writer or stream propagates to the caller.
     */
    public void writeTo(DataOutputStream outStream) throws IOException {
        xmlWriter.writeTo(outStream);
    }

    public void endEnvelope() {
        beginElement(decode(""));
        endElement(decode(""));
        // This closing variant goes straight to writeStartTag; endMessage, endRequest and endCall
        // first run startTag and noEmptyTags.
        endDocument();
    }

    public void endMessage() {
        beginElement(decode(""));
        endElement(decode(""));

        openDocument();
        closeDocument();
        endDocument();
    }

    public void endHeader() {
        beginElement(decode(""));
        endElement(decode(""));
        endDocument();
    }

    public void endRequest() {
        beginElement(decode(""));
        endElement(decode(""));

        openDocument();
        closeDocument();
        endDocument();
    }

    public void endResponse() {
        beginElement(decode(""));
        endElement(decode(""));
        endDocument();
    }

    public void endCall() {
        beginElement(decode(""));
        endElement(decode(""));

        openDocument();
        closeDocument();
        endDocument();
    }

    public void reset() {
        xmlWriter.writeNamespaces();
    }

    public int getLength() {
        return xmlWriter.getLength();
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        // XORs each character once with a key picked by its position mod 5, so positions 0 and 5
        // share a key; an empty input returns an empty string.
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int pending;
        // A one-character input enters the transform loop directly; longer inputs pass the bound
        // check first. Both paths transform every character exactly once.
        if (length == 1) {
            pending = 0;
        } else {
            pending = 1;
        }
        while (true) {
            if (pending != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                pending = 0;
                continue;
            }
            char[] buffer = chars;
            int pos = index;
            while (true) {
                char ch = buffer[pos];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 102;
                        break;
                    case 1:
                        key = 14;
                        break;
                    case 2:
                        key = 10;
                        break;
                    case 3:
                        key = 85;
                        break;
                    default:
                        key = 19;
                        break;
                }
                buffer[pos] = (char) (ch ^ key);
                index++;
                // Length is nonzero whenever this is reached, so the inner loop always handles a
                // single character and hands control back to the bound check.
                if (length != 0) {
                    pending = 1;
                    break;
                }
                buffer = chars;
                pos = length;
            }
        }
    }
}
