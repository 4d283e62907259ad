/*
 * Decodes values from a byte stream wrapped in a DataInputStream. readShort and readInt build
 * little-endian values one unsigned byte at a time, and readString reads a four-byte length with
 * readInt and then that many bytes through readBytes. Each read passes the bytes it got to
 * TraceLogger when its trace check passes and ThreadPool.debugEnabled is false. Every read moves
 * the shared stream forward, so callers must read fields in the order the sender wrote them.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.TraceLogger;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class DataReader {
    DataInputStream input;
    public DataReader(final InputStream input) {
        super();
        this.input = new DataInputStream(input);
    }

    public String readString() throws IOException {
        // A negative length is rejected below; a length of zero yields an empty string without
        // consuming any more bytes.
        int length = this.readInt();
        if(length < 0) {
            throw new IOException("Invalid string length: " + length);
        }
        byte[] bytes = this.readBytes(length);
        // Decodes with the platform default charset, so how non-ASCII bytes become text depends on
        // the JVM's setting.
        String text = new String(bytes);
        if(TraceLogger.isEnabled(3, 0x10000000) && !ThreadPool.debugEnabled) {
            TraceLogger.log(3, 0x10000000, text);
        }
        return text;
    }

    public short readShort() throws IOException {
        int low = this.input.readUnsignedByte();
        int high = this.input.readUnsignedByte();
        if(TraceLogger.isEnabled(3, 0x10000000) && !ThreadPool.debugEnabled) {
            TraceLogger.log(3, 0x10000000, "[" + Integer.toHexString(low) + "]" + "[" + Integer.toHexString(high) + "]");
        }
        // The low byte comes first: bytes 0x34 then 0x12 give 0x1234, and 0xFF 0xFF sum to 65535,
        // which the cast turns into -1.
        return (short)(low + (high << 8));
    }

    public int readInt() throws IOException {
        int b0 = this.input.readUnsignedByte();
        int b1 = this.input.readUnsignedByte();
        int b2 = this.input.readUnsignedByte();
        int b3 = this.input.readUnsignedByte();
        // Little-endian: bytes 01 00 00 00 give 1. Because b3 << 24 sets the sign bit when b3 is
        // 0x80 or more, FF FF FF FF gives -1, which is the kind of length readString rejects.
        int value = b0 + (b1 << 8) + (b2 << 16) + (b3 << 24);
        if(TraceLogger.isEnabled(3, 0x10000000) && !ThreadPool.debugEnabled) {
            TraceLogger.log(
                3,
                0x10000000L,
                new StringBuffer()
                    .append(Integer.toString(value))
                    .append("=")
                    .append("[")
                    .append(Integer.toHexString(b0))
                    .append("]")
                    .append("[")
                    .append(Integer.toHexString(b1))
                    .append("]")
                    .append("[")
                    .append(Integer.toHexString(b2))
                    .append("]")
                    .append("[")
                    .append(Integer.toHexString(b3))
                    .append("]")
                    .toString()
            );
        }
        return value;
    }

    private byte[] readBytes(final int length) throws IOException {
        // Buffers are capped at 8192 bytes so a large length taken from the stream is not
        // allocated up front. For length 20000 the loop reads 8192, then 8192, then 3616 bytes,
        // and a length of 0 skips the loop and returns an empty array.
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, 8192));
        byte[] chunk = new byte[Math.min(length, 8192)];
        int remaining = length;
        while(remaining > 0) {
            int n = Math.min(remaining, chunk.length);
            // readFully blocks until n bytes arrive and throws EOFException if the stream ends
            // first.
            this.input.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        byte[] buffer = out.toByteArray();
        if(TraceLogger.isEnabled(3, 0x10000000) && !ThreadPool.debugEnabled) {
            StringBuffer dump = new StringBuffer();
            int index = 0;
            while(index < buffer.length) {
                // Integer.toHexString sign-extends a byte, so 0x80 appears in the dump as
                // ffffff80.
                dump.append("[" + Integer.toHexString(buffer[index]) + "]");
                ++index;
            }
            TraceLogger.log(3, 0x10000000, dump.toString());
        }
        return buffer;
    }

    private long readLong() throws IOException {
        return this.input.readLong();
    }

    private float readFloat() throws IOException {
        return this.input.readFloat();
    }

    private double readDouble() throws IOException {
        return this.input.readDouble();
    }

    public int read(final byte[] buffer) throws IOException {
        // Unlike readFully, this may fill only part of the buffer and returns -1 at end of stream.
        // The trace dump below covers the whole buffer, not only the count bytes just read.
        int count = this.input.read(buffer);
        if(TraceLogger.isEnabled(3, 0x10000000) && !ThreadPool.debugEnabled) {
            StringBuffer dump = new StringBuffer();
            int index = 0;
            while(index < buffer.length) {
                dump.append("[" + Integer.toHexString(buffer[index]) + "]");
                ++index;
            }
            TraceLogger.log(3, 0x10000000, dump.toString());
        }
        return count;
    }

    public void readFully(final byte[] buffer) throws IOException {
        this.input.readFully(buffer);
        if(TraceLogger.isEnabled(3, 0x10000000) && !ThreadPool.debugEnabled) {
            StringBuffer dump = new StringBuffer();
            int index = 0;
            while(index < buffer.length) {
                dump.append("[" + Integer.toHexString(buffer[index]) + "]");
                ++index;
            }
            TraceLogger.log(3, 0x10000000, dump.toString());
        }
    }

    public int readByte() throws IOException {
        // Returns the byte as a value from 0 to 255, or -1 at end of stream, rather than throwing
        // as readShort and readInt do.
        int value = this.input.read();
        if(TraceLogger.isEnabled(3, 0x10000000) && !ThreadPool.debugEnabled) {
            TraceLogger.log(3, 0x10000000, "[" + Integer.toHexString(value) + "]");
        }
        return value;
    }

    public void close() throws IOException {
        // Closing the DataInputStream also closes the stream that was passed to the constructor.
        this.input.close();
    }
}
