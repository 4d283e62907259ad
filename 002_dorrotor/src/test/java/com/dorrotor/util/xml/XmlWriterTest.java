package com.dorrotor.util.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import org.junit.Test;

public class XmlWriterTest {

    @Test
    public void writesTextBeyondLatin1AsUtf8AndCountsItsBytes() throws Exception {
        XmlWriter writer = new XmlWriter(new Hashtable());
        writer.setLocalName("price");
        writer.setText("5 \u20ac");
        writer.startTag();
        writer.writeStartTag();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writer.writeTo(new DataOutputStream(out));
        assertEquals(writer.getLength(), out.size());
        assertTrue(new String(out.toByteArray(), "UTF-8").contains("5 \u20ac"));
    }
}
