/*
 * Checked exception that uses its name as the message and also carries a numeric error code and a
 * separate detail string.
 */
package com.dorrotor.util.xml;

public class XmlException extends Exception {

	private String detail;
	private int errorCode;
	public static int count;

	public XmlException(String name, int code , String details) {
		super(name);

		detail = details;
		errorCode = code;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getDetail() {
		return detail;
	}
}
