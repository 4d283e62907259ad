/*
 * Builds an XML document in memory and writes it to a stream as UTF-8. Callers set an element's
 * local name, namespace (through setPrefix) and text, and add attributes with writeAttribute. They
 * can also mark the element with startTag or noEmptyTags, then call writeStartTag, which appends
 * the markup and clears that per-element state. Namespaces missing from the supplied table get
 * generated prefixes, cached so each namespace keeps one prefix. writeNamespaces inserts
 * declarations from both tables once, just after the first element's name.
 */
package com.dorrotor.util.xml;

import com.dorrotor.util.logging.TraceLogger;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class XmlWriter {

  private StringBuffer output = new StringBuffer();
  /**
   * Maps namespace to prefix and is supplied by the caller; the constructor adds two entries, so
   * the caller's own table changes too.
   */
  private Hashtable prefixMap;
  /**
   * Maps each namespace that is absent from prefixMap to the prefix generated for it.
   */
  private Hashtable generatedIds;
  /**
   * The first generated prefix is the decoded ID_PREFIX followed by 1000.
   */
  private int nextId = 1000;
  private String localName;
  private String prefix;
  private String text;
  private StringBuffer attrBuffer;
  private int insertPos;
  private boolean namespacesWritten;
  private boolean open;
  private boolean allowEmpty = true;

  public XmlWriter(Hashtable namespaces) {
    prefixMap = namespaces;
    prefixMap.put(decode(XmlConstants.PRIMARY_NAMESPACE), decode(XmlConstants.PRIMARY_PREFIX));
    prefixMap.put(decode(XmlConstants.SECONDARY_NAMESPACE), decode(XmlConstants.SECONDARY_PREFIX));
    generatedIds = new Hashtable();
  }
  
  public void onText(String text) {}
  
  public void setLocalName(String localName) {
    this.localName = localName;
  }

  public void setPrefix(String prefix) {
    this.prefix = prefix;
  }

  public void setText(String text) {
    this.text = text;
  }
  
  public void startTag() {
    open = true;
  }

  public void noEmptyTags() {
    allowEmpty = false;
  }
    
  /**
   * Appends one attribute to the pending buffer, with a space before every attribute after the
   * first; a null namespace writes the name without a prefix.
   */
  public void writeAttribute(String namespace, String name, String value) {
    if (attrBuffer == null) {
      attrBuffer = new StringBuffer();
    } else {
      attrBuffer.append(' ');
    }
    if (namespace != null) {
	
      // Get the prefix for this namespace
      String prefix = (String) prefixMap.get(namespace);
      // Lookup order is the given table, then the cache, then a new id, so a repeated namespace
      // reuses its prefix; two unknown namespaces get ids ending 1000 and 1001.
      if (prefix == null) {
        // The prefix has not been defined yet, so look in the cache
        prefix = (String) generatedIds.get(namespace);
        if (prefix == null) {
          // Not in the cache, so generate and add
          prefix = nextId();
          generatedIds.put(namespace, prefix);
        }
        // Append the namespace prefix on the attribute
        attrBuffer.append(prefix);
      } else {
        // The prefix has already been defined. Append the namespace prefix on the 
        // attribute
        attrBuffer.append(prefix);
      }
      attrBuffer.append("");
    }
    attrBuffer.append(name);
    attrBuffer.append(decode(XmlConstants.ATTRIBUTE_VALUE_START));
    attrBuffer.append(value);
    attrBuffer.append("");   

  }
  
  /**
   * Post-increment means every call uses up a number, including calls from outside this class.
   */
  public String nextId() {
    return decode(XmlConstants.ID_PREFIX) + (nextId++);
  }

  public void writeStartTag() {
    output.append('<');
    // An empty closing tag is written as an end tag
    if (open && !allowEmpty && text == null) {
      output.append('/');
    }

    // Prefix, if needed
    String namespacePrefix = null;
    if (prefix != null) {
      namespacePrefix = (String) prefixMap.get(prefix);
      if (namespacePrefix == null) {
	namespacePrefix = (String) generatedIds.get(prefix);
	if (namespacePrefix == null) {
	  namespacePrefix = nextId();
	  generatedIds.put(prefix, namespacePrefix);
	} 
	output.append(namespacePrefix);
      } else {
	output.append(namespacePrefix);
      }
      output.append("");
    }
      
    // Local name
    output.append(localName);
    // Only the first element sets this, because later calls see a non-zero value.
    if (insertPos == 0) {
      // Save a position for inserting namespace definitions
      insertPos = output.length() - 1;
    }
    // Attributes
    if (attrBuffer != null) {
      output.append(' ');
      output.append(attrBuffer.toString());
    }
	
      
    if (text != null) {
      // Contents
      output.append('>');
      output.append(text);

      // Markup after the text is appended only when startTag marked the element open.
      if(open) {
        // Closing tag
	output.append(decode(""));
	if (namespacePrefix != null) {
	  output.append(namespacePrefix);
	  output.append("");
	}
	output.append(localName);
	output.append(decode(""));
      }

    } else {
      if(open) {
        // Closing tag
        if (allowEmpty) {
          // Close the tag
          output.append(decode(""));
        } else {
          output.append(decode(""));
        }
      } else {
        output.append(decode(""));
      }
    }
    
    // Clearing here lets each element start fresh; allowEmpty goes back to true, so noEmptyTags
    // affects only one element.
    localName = null;
    prefix = null;
    text = null;
    attrBuffer = null;
    open = false;
    allowEmpty = true;
  }

  public void writeTo(DataOutputStream stream) throws IOException {

    // Logging only reads the buffer, so the bytes written below are the same either way.
    if(TraceLogger.isEnabled(3, 268435456L)) {

      // Look for placeholders and log the content between them as we go
      int prev = 0;
      int next = output.toString().indexOf(decode(""));
      while (next >= 0) {
        TraceLogger.log(3, 268435456L, output.toString().substring(prev,next));
        // Moves two characters past each match before searching again.
        prev = next + 2;
        next = output.toString().indexOf(decode(""),prev);
      }
    }
    stream.write(output.toString().getBytes("UTF-8"));
  }

  public void writeNamespaces() {
    // The guard inserts declarations at most once; prefixes generated after this call get no
    // declaration.
    if (!namespacesWritten) {
      StringBuffer buffer = new StringBuffer();
      // All prefixes that are defined in the source
      for (Enumeration keys = prefixMap.keys(); keys.hasMoreElements();) {
        String url = (String) keys.nextElement();
        String prefix = (String) prefixMap.get(url);
        // Add the namespace declaration
        buffer.append(' ');
        buffer.append(decode(XmlConstants.NAMESPACE_ATTRIBUTE));
        buffer.append(':');
        buffer.append(prefix);
        buffer.append(decode(XmlConstants.ATTRIBUTE_VALUE_START));
        buffer.append(url);
        buffer.append('"');
      }
      // Generated prefixes
      for (Enumeration keys = generatedIds.keys(); keys.hasMoreElements();) {
        String url = (String) keys.nextElement();
        String prefix = (String) generatedIds.get(url);
        // Add the namespace declaration
        buffer.append(' ');
        buffer.append(decode(XmlConstants.NAMESPACE_ATTRIBUTE));
        buffer.append(':');
        buffer.append(prefix);
        buffer.append(decode(XmlConstants.ATTRIBUTE_VALUE_START));
        buffer.append(url);
        buffer.append('"');
      }
      // Inserts right after the first element's name; if no element was written yet, insertPos is
      // zero and the text lands at index 1.
      output.insert(insertPos + 1, buffer);
      namespacesWritten = true;
    }
  }

  /**
   * Counts UTF-8 bytes, the same bytes writeTo sends, so a buffer holding 'é' gives 2, not 1.
   */
  public int getLength() {
    return output.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
  }

  // Simple xor with a constant key
  private static String decode(String str1) {
    char ac[] = str1.toCharArray();
    int len = ac.length;
    int i = 0;
    while (i < len) {

      char ac1[] = ac;
      int j = i;

      char c = ac1[j]; 
      // The key position cycles through five values: index 7 gives 2, and index 10 wraps back to
      // 0.
      int k = i % 5;

      char c1;
      switch(k) {
        case 0: // '/'
          c1 = '/';
	  break;
        case 1: // 'B'
          c1 = 'B';
	  break;
        case 2: // '\031'
          c1 = '\031';
	  break;
        case 3: // '^'
          c1 = '^';
	  break;
	default: // 'p'
          c1 = 'p';
	  break;
      }
      // XOR is its own inverse, so decoding a result again gives back the input.
      c1 = (char)(c1 ^ c);
      ac1[j] = c1;
      i++;
    }

    return new String(ac);
  } 
}
