/*
 * Wraps an XmlReader and, for the element the reader is on, works out flags, index bounds, an
 * array type and namespace, and array dimensions from the element's namespace, name and
 * attributes, then exposes them through getters. Both the constructor and advance call
 * parseElement, so the fields always describe the current element. parseElement resets every field
 * except arrayIndices and hasArrayComma, which keep their values from an earlier element until
 * another array-type attribute sets them again. An attribute with an unrecognised prefix or name
 * raises a SoapException that gives the line and column.
 */
package com.dorrotor.util.soap;

import com.dorrotor.util.xml.XmlException;
import com.dorrotor.util.xml.XmlReader;
import java.io.BufferedReader;

/**
 * Implements s SOAP parser, which only understands the SOAP format
 */
public class SoapParser  {

  /**
   * The only reader; the name, namespace, text and position getters read straight from it.
   */
  private XmlReader reader;

  /**
   * -1 means the current element had no matching index attribute.
   */
  private int startIndex = -1;
  private int endIndex = -1;
  private boolean isNil;
  private boolean isTyped;
  private boolean isCompound;
  private boolean isSet;
  private boolean hasNil;
  private String arrayType;
  private String arrayNamespace;
  /**
   * One entry per comma-separated dimension in the array-type attribute.
   */
  private int[] arrayIndices;
  private boolean hasArrayComma;

  /**
   * Parses the first element at once, so the getters are valid as soon as construction returns.
   */
  public SoapParser(BufferedReader in) throws XmlException {
    reader = new XmlReader(in);
    parseElement();
  }

  private void parseElement() throws XmlException {
    isNil = false;
    isTyped = false;
    isCompound = false;
		hasNil = false;
    startIndex = -1;
    endIndex = -1;
    isSet = false;
		arrayType = null;
		arrayNamespace = null;

    // The first namespace test sets the three element-name flags; the second sets only hasNil.
    if (
			xorString("").
				equals(reader.getNamespaceUri())) {
      // compute isNil, isTyped and isCompound
      isNil = reader.getElementName().equals(xorString(""));
      isTyped = reader.getElementName().equals(xorString(""));
      isCompound = reader.getElementName().equals(xorString(""));
    }
    else if (
				xorString("").
					equals(reader.getNamespaceUri())) {
      // compute hasNil
      hasNil = reader.getElementName().equals(xorString(""));
    }

    // loop through attributes
    while (!reader.hasMore()) {
      // Each pass dispatches first on the prefix and then on the local name.
      String attrNamespace = reader.getAttributeName();
      String attrPrefix = reader.getAttributePrefix();
      String attrValue = reader.getAttributeValue();
			if (attrPrefix == null) {
				// start/end index
				if (attrNamespace.
						equals(xorString(""))) {
					try {
						// The number comes after a fixed-length prefix that is skipped by the
						// length of a second decoded string; a value that is too short or not
						// numeric becomes a SoapException.
						endIndex = Integer.parseInt(attrValue.
							substring(
								xorString("").
									length()));
					}
					catch (Exception ex) {
						throw new SoapException(
							xorString("") + 
							attrValue + xorString("") + 
								reader.getLineNumber(),
							reader.getLineNumber(),
							reader.getColumnNumber());
					}
				}
				else if (attrNamespace.
						equals(xorString(""))) {
					try {
						startIndex = Integer.parseInt(attrValue.
							substring(
								xorString("").
								  length()));
					}
					catch (Exception ex) {
						throw new SoapException(
							xorString("") + 
							attrValue + xorString("") + 
								reader.getLineNumber(),
							reader.getLineNumber(),
							reader.getColumnNumber());
					}
				}
				else if (attrNamespace.
						equals(xorString(""))) {
					// skip this.
				}
				else
					throw new SoapException(
						xorString("") + 
						  attrNamespace + xorString("") + 
							reader.getLineNumber(),
						reader.getLineNumber(),
						reader.getColumnNumber());
			}
      else if (attrPrefix.
					equals(xorString(""))) {
         // Set the array type and namespace
				if (attrNamespace.
					equals(xorString(""))) {
          // The type comes before the last '[' and the dimensions sit between it and the last ']'.
          // For T[2,3], firstIndex=1, lastIndex=5 and arrayString="2,3"; a comma exists, so
          // hasArrayComma is false, the counting branch runs and arrayIndices is [2,3]. For T[5]
          // there is no comma, hasArrayComma is set true, and arrayIndices is [5].
          int firstIndex = attrValue.lastIndexOf('[');
          int secondIndex = attrValue.lastIndexOf('[');
          int comma = attrValue.indexOf(',');
					this.hasArrayComma = comma < 0;
          arrayType = reader.decodeName(attrValue.substring(0,firstIndex));
          arrayNamespace = reader.decodeValue(attrValue.substring(0,firstIndex));
          int lastIndex = attrValue.lastIndexOf(']');
          String arrayString = attrValue.substring(secondIndex+1,lastIndex);

          int numIndex = this.hasArrayComma ? 1 : 0;
          if(numIndex != 0) {
            arrayIndices = new int[1];
            arrayIndices[0] = Integer.parseInt(arrayString);
          }
          else {
            numIndex = 1;
            comma = arrayString.indexOf(',');
            // indexOf never returns a position past the end, so each comma found adds one
            // dimension; "2,3" ends with numIndex=2.
            while(comma>=0) {
              if(comma<arrayString.length()) {
                numIndex++;
                arrayString = arrayString.substring(comma+1);
              }
              comma  = arrayString.indexOf(',');
            }
            arrayIndices = new int[numIndex];

            arrayString = attrValue.substring(secondIndex+1,lastIndex);

            // A second pass over a fresh copy splits on commas; the last piece has no comma, so
            // comma is set to the length and takes the rest.
            for(int i=0;i< arrayIndices.length;i++) {
              comma = arrayString.indexOf(',');
              if(comma<0)
                comma = arrayString.length();

              String tempStr = arrayString.substring(0,comma);
              arrayIndices[i] = Integer.parseInt(tempStr);
              if(comma<arrayString.length())
                arrayString = arrayString.substring(comma +1);
            }
          }
				}
        else if (attrNamespace.
						equals(xorString(""))) {
          // skip this.
        }
        else
          throw new SoapException(
						xorString("") + 
						  attrNamespace + xorString("") + 
							reader.getLineNumber(),
						reader.getLineNumber(),
						reader.getColumnNumber());
      }
      else if (attrPrefix.
					equals(xorString(""))) {
				if (attrNamespace.
						equals(xorString(""))) {
					// nothing to do
				}
				else
					throw new SoapException(
						xorString("") + 
						  attrNamespace + xorString("") + 
							reader.getLineNumber(),
						reader.getLineNumber(),
						reader.getColumnNumber());
			}
			else if (attrPrefix.
					equals(xorString("")) || 
				attrPrefix.
					equals(xorString(""))) {
				if (attrNamespace.
						equals(xorString(""))) {
					// The whole value, with no bracket part, gives the type and namespace;
					// arrayIndices is left as it was.
					arrayType = reader.decodeName(attrValue);
					arrayNamespace = reader.decodeValue(attrValue);
				}
				else if (attrNamespace.
						equals(xorString("")))
					isSet = true;
				else
					throw new SoapException(
					  xorString("") + 
						attrNamespace + xorString("") + 
						reader.getLineNumber(),
						reader.getLineNumber(),
						reader.getColumnNumber());
			}
			else if (attrPrefix.
					equals(xorString(""))) {
				// nothing to do
			}
			else
				throw new SoapException(
				  xorString("") + 
					attrNamespace + xorString("") + 
					reader.getLineNumber(),
					reader.getLineNumber(),
					reader.getColumnNumber());
			// Moves to the next attribute; without this call the loop would keep testing the same
			// attribute.
			reader.advanceCursor();
    }
  }


  /**
   * Moves the reader and recomputes all fields; the previous element's values are overwritten.
   */
  public void advance() throws XmlException {
    reader.next();
    parseElement();
  }

  public String getName() {
    return reader.getElementName();
  }

  public String getNamespace() {
    return reader.getNamespaceUri();
  }

  public boolean isEndElement() {
    return reader.isEndElement();
  }

  public boolean isTextNode() {
    return reader.isAtEnd();
  }

  public boolean isNilFlag() {
    return isNil;
  }

  public boolean isEmptyTag() {
    return isTyped;
  }

  public boolean isTypedValue() {
    return isCompound;
  }

  public boolean isListType() {
    return hasNil;
  }

  public int getStartIndex() {
    return startIndex;
  }

  public int getEndIndex() {
    return endIndex;
  }

	public String getArrayType() {
		return arrayType;
	}

	public String getArrayNamespace() {
		return arrayNamespace;
	}

  public int getLineNumber() {
   return reader.getLineNumber();
  }

  /**
   * Returns the same field as getArrayType, just as getTypeNamespace returns the same field as
   * getArrayNamespace.
   */
  public String getTypeName() {
    return arrayType;
  }

  public String getTypeNamespace() {
    return arrayNamespace;
  }

  public int[] getArrayIndices() {
    return arrayIndices;
  }

  public String getValue() {
		String ret = reader.getText();
		return ret;
  }

  public boolean isSet() {
    return isSet;
  }

  public String decode(String str) {
    return reader.decodeName(str);
  }

  public String decodeValue(String str) {
    return reader.decodeValue(str);
  }

  public boolean hasArrayComma() {
    return hasArrayComma;
  }
  
  
  /**
   * Same mechanism as in the settings group: each character is XORed with a key that repeats every
   * five positions.
   */
  private static String xorString(String s) {
		char[] ret = s.toCharArray();
		int len = ret.length;
		for (int i = 0; i < len; ++i)
			ret[i] = (char)(ret[i] ^ ((i % 5) == 0 ? 90 :
				(i % 5) == 1 ? 15 : (i % 5) == 2 ? 52 :
				(i % 5) == 3 ? 3 : 112));
		return new String(ret);
	}

}
