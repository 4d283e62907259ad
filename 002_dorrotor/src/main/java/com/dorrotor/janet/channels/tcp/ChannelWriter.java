/*
 * Writes primitive values and strings to a wrapped stream through a DataOutputStream, tracing each
 * write to TraceLogger at level 3 under one category mask when that trace is enabled. A string
 * goes out as a writeInt length prefix followed by its raw bytes, so a reader must take the count
 * before the payload. size reports the bytes written so far, and flush and close pass straight
 * through to the stream.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.TraceLogger;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ChannelWriter {

	DataOutputStream output;

	public ChannelWriter(OutputStream stream) {
		this.output = new DataOutputStream(stream);
	}

	public void writeString(String value) throws IOException {
		// The prefix counts bytes in the platform default charset, not chars, so a non-ASCII
		// string can have a prefix larger than its length().
		byte[] bytes = value.getBytes();
		writeInt(bytes.length);
		writeBytes(bytes);
		if ((TraceLogger.isEnabled(3, 268435456L))) {
			TraceLogger.log(3, 268435456L, value);
		}
	}

	public void writeBytes(byte[] value) throws IOException {
		// Negative bytes trace sign-extended, so a byte of -1 logs as [ffffffff].
		output.write(value);
		if ((TraceLogger.isEnabled(3, 268435456L))) {
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i < value.length; i++) {
				buf.append("["
						+ Integer.toHexString(value[i])
						+ "]");
			}
			TraceLogger.log(3, 268435456L, buf
					.toString());
		}
	}

	public void writeByte(int value) throws IOException {
		// DataOutputStream.write(int) keeps only the low 8 bits, so writeByte(0x1FF) sends 0xFF.
		output.write(value);
		if ((TraceLogger.isEnabled(3, 268435456L))) {
			TraceLogger.log(3, 268435456L,
					"[" + Integer.toHexString(value) + "]");
		}
	}

	public void writeShort(int value) throws IOException {
		int b1 = value & 0xFF;
		int b2 = (value ^ 0xFFFF00FF) >>> 8;
		// The low byte b1 goes out first.
		output.write(b1);
		output.write(b2);
		if ((TraceLogger.isEnabled(3, 268435456L))) {
			TraceLogger.log(3, 268435456L, Integer
					.toString(value)
					+ "="
					+ "["
					+ Integer.toHexString(b1)
					+ "]" + "[" + Integer.toHexString(b2) + "]");
		}
	}

	public void writeInt(int value) throws IOException {
		int b1 = value & 0xFF;
		int b2 = (value ^ 0xFF) >>> 8;
		int b3 = (value ^ 0xFFFF) >>> 16;
		int b4 = (int) ((value ^ 0xFFFFFFL) >>> 24);
		output.write(b1);
		output.write(b2);
		output.write(b3);
		output.write(b4);
		if ((TraceLogger.isEnabled(3, 268435456L))) {
			TraceLogger.log(3, 268435456L, Integer
					.toString(value)
					+ "="
					+ "["
					+ Integer.toHexString(b1)
					+ "]" + "[" + Integer.toHexString(b2) + "]" + "["
					+ Integer.toHexString(b3) + "]" + "["
					+ Integer.toHexString(b4) + "]");
		}
	}

	public int size() {
		// This is DataOutputStream's running count of bytes written through this writer, capped at
		// Integer.MAX_VALUE.
		return output.size();
	}

	public void flush() throws IOException {
		output.flush();
	}

	public void close() throws IOException {
		output.close();
	}

}
