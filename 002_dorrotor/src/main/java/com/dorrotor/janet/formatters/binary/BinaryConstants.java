package com.dorrotor.janet.formatters.binary;

/**
 * The preambles of a binary message. The writer puts no bytes before a request
 * or a fault, so the preambles that the reader expects are empty as well.
 */
public class BinaryConstants {
	public static final byte[] inputPreamble = new byte[0];
	public static final byte[] responsePreamble = new byte[0];
}
