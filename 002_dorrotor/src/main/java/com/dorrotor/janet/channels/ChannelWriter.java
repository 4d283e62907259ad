/*
 * Writes primitive values and strings as bytes onto one underlying stream. The stream is either
 * the caller's stream wrapped in a buffer or an in-memory buffer that size() and writeTo() can
 * read back. Numbers go out one byte at a time with the low byte first. Strings have two framings:
 * a four-byte length followed by default-charset bytes, or a variable-length base-128 byte count
 * followed by per-code-point bytes. Write methods can emit a trace line through TraceLogger. In
 * buffered mode, bytes stay pending until flush() or close().
 */
package com.dorrotor.janet.channels;

import com.dorrotor.util.logging.TraceLogger;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

public class ChannelWriter {
	/**
	 * Every write goes to this sink. size() and writeTo() test which of the two constructor-chosen
	 * stream types it holds.
	 */
	OutputStream stream;

	public ChannelWriter( OutputStream stream) {
		super();
		// The buffer gathers the many single-byte writes below into fewer writes on the caller's
		// stream, so output is held until flush() or close().
		this.stream = new BufferedOutputStream( stream);
	}

	public ChannelWriter() {
		super();
		// With no target stream, bytes collect in memory. This is the only mode in which size()
		// reports a count and writeTo() copies anything.
		this.stream = new ByteArrayOutputStream();
	}
	
	/**
	 * writeString
	 *
	 * @param string
	 * @throws IOException
	 */
	public void writeString( StringBuffer string) throws IOException
	{
		//
		//	Write the length of the string 
		//	followed by the string
		//
		byte[] bytes = string.toString().getBytes();
		// getBytes() with no argument uses the platform default charset, so the prefix counts
		// encoded bytes rather than chars.
		writeInt32( bytes.length);
		writeBytes( bytes);
		
		// The isEnabled check comes first so the log text is only built when tracing is on for
		// this level and category.
		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, string.toString());
	}


	/**
	 * Code points below 128 become a single byte. Any other code point is written as the bytes of
	 * its string form in the charset named by the decoded constant, each masked to 0..255 before
	 * the int write.
	 */
	private void writeChar(int ch,  OutputStream stream) throws IOException
	{
		if (ch < 128)
		{
			//
			//	Write the char as a single ascii char
			//
			stream.write( ch);
		}
		else
		{
			byte[] bytes = new String( Character.toChars( ch)).getBytes( decode( ""));
			
			for (int j = 0; j < bytes.length; j++) {
				stream.write( bytes[ j] & 255);
			}
		}
	}


	/**
	 * The string is first encoded into a scratch buffer so its byte count is known. That count is
	 * written as a length prefix, followed by the bytes.
	 */
	public void writeEncodedString( StringBuffer string) throws IOException
	{
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		
		// Stepping by Character.charCount keeps a surrogate pair together, so a supplementary
		// character is encoded once rather than as two halves.
		for (int i = 0; i < string.length(); i += Character.charCount( Character.codePointAt( string, i))) {
			writeChar(Character.codePointAt( string, i), bout);
		}

		int len = bout.size();
		
		// Counts below 128 fit in one byte with the high bit clear, so they are written directly.
		if (len >= 128) {
			//
			//	Write the length of the string
			//
			int mod = 128;
			Vector collector = new Vector();
			
			//
			//	Calculate the number of bytes
			//
			while( (len >= mod*128)) {
				// mod ends as the largest power of 128 not above len: 128 for 300, and 16384 for
				// 20000.
				mod *= 128;
			}
			
			//	Calulate each of the digits
			while( mod >= 128) {
				// Base-128 digits are collected from most to least significant. For len = 300 this
				// gives digit 2, remainder 44, and mod drops to 1, which ends the loop.
				int digit = len / mod;
				len = len % mod;
				mod = mod / 128;
				collector.add( new Integer( digit));
			}
			
			// The remainder below 128 is the least significant digit and is added last.
			collector.add( new Integer( len));
			//
			//	Write the length of the string
			//
			for (int i = collector.size() - 1; i >= 0; i--) {
				Integer b = (Integer)collector.get(i);
				
				if(i != 0) { 
					writeByte( b.intValue() + 128);
				}
				else {
					writeByte( b.intValue());
				}
			}
		}
		else {
			writeByte( len);
		}
		
		// The payload follows the prefix and is exactly the bytes counted above.
		writeBytes( bout.toByteArray());
		
		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, string.toString());
	}

	/**
	 * 
	 * @param bytes
	 * @throws IOException
	 */
	public void writeBytes( byte[] bytes) throws IOException
	{
		// The array is written as is with no length prefix. Framing, where needed, is written by
		// the caller, as writeString does.
		stream.write( bytes);

		if (TraceLogger.isEnabled(3, 268435456L))
		{
			StringBuffer b = new StringBuffer();
			
			for (int i = 0; i < bytes.length; i++)
				b.append( Integer.toHexString( bytes[ i]) + "");
				
			TraceLogger.log(3, 268435456L, b.toString());
		}
		
	}

	public void writeByte( int aByte) throws IOException
	{
		stream.write( aByte);
		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, Integer.toHexString( aByte));
	}

	public void writeChar( char ch) throws IOException
	{
		// A lone char is passed as its int value, so a surrogate half is encoded by itself through
		// the multi-byte branch.
		writeChar( ch, stream);
		
		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, ch+"");
	}

	/**
	 * writeBoolean
	 */
	public void writeBoolean(boolean b) throws IOException
	{
		// True is encoded as byte 1 and false as byte 0.
		int bval = b ? 1 : 0;
		
		stream.write( bval);
		
		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, Integer.toHexString( bval));		
	}


	/**
	 * writeInt16
	 */
	public void writeInt16( int i) throws IOException
	{
		int b3 = i & (0xff);
		int b2 = (i ^ 0xffff00ff) >>> 8;

		stream.write( b3);
		stream.write( b2);
		
		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, 
				Integer.toString( i) + "" + 
				Integer.toHexString( b3) + "" + 
				Integer.toHexString( b2));	
	}


	/**
	 * writeSingle
	 */
	public void writeSingle( float i) throws IOException
	{
		// floatToIntBits maps every NaN to one canonical bit pattern, then writeInt32 writes the
		// 32 bits.
		int bval = Float.floatToIntBits( i);
		writeInt32( bval);		
	}


	/**
	 * writeDouble
	 */
	public void writeDouble( double i) throws IOException
	{
		// doubleToLongBits likewise maps NaN to one pattern before writeInt64 writes the 64 bits.
		long dbval = Double.doubleToLongBits( i);
		writeInt64( dbval);		
	}


	/**
	 * writeInt32
	 */
	public void writeInt32( int i) throws IOException
	{
		// b0 is the lowest eight bits and is written first.
		int b0 = i & (0xff);
		int b1 = (i ^ 0xff) >>> 8;
		int b2 = (i ^ 0xffff) >>> 16;
		int b3 = (int)((i ^ 0xffffffL) >>> 24);

		stream.write( b0);
		stream.write( b1);
		stream.write( b2);
		stream.write( b3);
		
		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, 
				Integer.toString( i) + "" + 
				Integer.toHexString( b0) + "" + 
				Integer.toHexString( b1) + "" + 
				Integer.toHexString( b2) + "" + 
				Integer.toHexString( b3));		
	}


	/**
	 * writeInt64
	 */
	public void writeInt64( long i) throws IOException
	{
		int b0 = (int)i & (0xff);
		int b1 = (int)((i ^ 0xffL) >>> 8);
		int b2 = (int)((i ^ 0xffffL) >>> 16);
		int b3 = (int)((i ^ 0xffffffL) >>> 24);
		int b4 = (int)((i ^ 0xffffffffL) >>> 32);
		int b5 = (int)((i ^ 0xffffffffffL) >>> 40);
		int b6 = (int)((i ^ 0xffffffffffffL) >>> 48);
		int b7 = (int)((i ^ 0xffffffffffffL) >>> 56);

		stream.write( b0);
		stream.write( b1);
		stream.write( b2);
		stream.write( b3);
		stream.write( b4);
		stream.write( b5);
		stream.write( b6);
		stream.write( b7);
		
		if (TraceLogger.isEnabled(3, 268435456L))
			TraceLogger.log(3, 268435456L, 
				Long.toString( i) + "" + 
				Integer.toHexString( b0) + "" + 
				Integer.toHexString( b1) + "" + 
				Integer.toHexString( b2) + "" + 
				Integer.toHexString( b3) + "" + 
				Integer.toHexString( b4) + "" + 
				Integer.toHexString( b5) + "" + 
				Integer.toHexString( b6) + "" + 
				Integer.toHexString( b7));		
	}
	
	/**
	 * size
	 */
	public int size() {
		// Only the in-memory mode matches here. The other constructor stores a
		// BufferedOutputStream, which matches neither test, so this method returns 0 in that mode.
		if (stream instanceof ByteArrayOutputStream) {
			return ((ByteArrayOutputStream)stream).size();
		}
		
		if (stream instanceof DataOutputStream) {
			return ((DataOutputStream)stream).size();
		}
				
		return 0;
	}

	/**
	 * flush
	 */
	public void flush() throws IOException {
		// Pushes bytes held by the BufferedOutputStream through to the wrapped stream.
		stream.flush();
	}

	/**
	 * writeTo
	 */
	public void writeTo(OutputStream out) throws IOException {
		// Copies the in-memory bytes to out without clearing them. In buffered mode nothing is
		// written.
		boolean bool = false;
		if (stream instanceof ByteArrayOutputStream) {
			bool = true;
		}
		if (bool) {
			((ByteArrayOutputStream)stream).writeTo(out);
		}
	}

	/**
	 * close
	 */
	public void close() throws IOException {
		// Closing the BufferedOutputStream flushes it and also closes the caller's stream.
		stream.close();
	}

	/**
	 * Reverses the position-keyed XOR applied to the string constants.
	 */
	private static String decode( String s)
	{
		char[] chars = s.toCharArray();
		int length = chars.length;
		int i = 0;

		while (i < length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 22;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 41;
					break;
				case 3:
					key = 59;
					break;
				default:
					key = 96;
					break;
			}
			// XOR with the same key undoes itself. Keys repeat every five characters, chosen by
			// position modulo 5.
			chars[ i] = (char) (chars[ i] ^ key);
			i++;
		}

		return new String( chars);
	}
}
