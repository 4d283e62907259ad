package com.dorrotor.util.soap;

import com.dorrotor.util.xml.XmlException;

public class SoapException extends XmlException {
	private boolean recoverable;
	
  public SoapException(String message, int lineNumber, String parsedName) {
		super(message,lineNumber,parsedName);
		recoverable = true;
	}

  /**
  * Create a SoapException other than a parser error.
  */
  public SoapException(String message)
  {
    super(message, -1, null);
  }

  /**
  * Check if this exception can be recovered from.
  */
  public boolean isRecoverable() {
		return recoverable;
	}
}
