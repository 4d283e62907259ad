package com.dorrotor.janet.channels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.Test;

public class BinaryReaderTest {

    @Test
    public void readsWhatTheWriterWritesLittleEndian() throws Exception {
        ChannelWriter writer = new ChannelWriter();
        writer.writeBytes(ChannelConstants.REQUEST_PREAMBLE);
        writer.writeInt32(0x01020304);
        writer.writeInt16((short) 7);
        writer.writeInt64(5L);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeTo(out);
        assertEquals(24, writer.size());
        byte[] bytes = out.toByteArray();
        assertEquals(4, bytes[10]);

        BinaryReader reader = new BinaryReader(new ByteArrayInputStream(bytes));
        reader.readPreamble(ChannelConstants.REQUEST_PREAMBLE);
        assertEquals(0x01020304, reader.readInt32());
        assertEquals(7, reader.readInt16());
        assertEquals(5L, reader.readInt64());
    }

    @Test
    public void aStringsLengthPrefixCountsItsBytes() throws Exception {
        String text = "smile \ud83d\ude00";
        ChannelWriter writer = new ChannelWriter();
        writer.writeString(new StringBuffer(text));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeTo(out);
        assertEquals(new String(text.getBytes()), new BinaryReader(new ByteArrayInputStream(out.toByteArray())).readString());

        out = new ByteArrayOutputStream();
        new com.dorrotor.janet.channels.tcp.ChannelWriter(out).writeString(text);
        assertEquals(new String(text.getBytes()), new BinaryReader(new ByteArrayInputStream(out.toByteArray())).readString());
    }

    @Test
    public void aWrongPreambleIsRefused() throws Exception {
        BinaryReader reader = new BinaryReader(new ByteArrayInputStream(ChannelConstants.REPLY_PREAMBLE));
        try {
            reader.readPreamble(ChannelConstants.REQUEST_PREAMBLE);
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void base64KeepsRawBytesAndRefusesBadText() throws Exception {
        String raw = "ab\u00ff";
        assertArrayEquals(raw.getBytes("ISO-8859-1"), Base64.decode(Base64.encode(raw)));
        assertNull(Base64.decode("a"));
    }
}
