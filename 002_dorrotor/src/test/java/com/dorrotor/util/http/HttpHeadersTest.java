package com.dorrotor.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class HttpHeadersTest {

    @Test
    public void readsHeaderLinesUpToTheBlankLine() throws Exception {
        LineReader in = new LineReader(new ByteArrayInputStream(
                "Content-Length: 5\r\nX-Name: a\r\n\r\nhello".getBytes("ISO-8859-1")));
        HttpHeaders headers = new HttpHeaders(in);
        assertEquals("5", headers.findValue("Content-Length"));
        assertEquals("X-Name", headers.keyAt(1));
        assertEquals("hello", in.readLine());
        assertNull(in.readLine());

        headers.appendLine("Host: example");
        assertEquals("example", headers.findValue("Host"));
    }

    @Test
    public void escapesAndEncodesCharactersAboveLatin1Whole() {
        assertEquals("8364", HttpUtils.escapeXml("\u20ac"));
        assertEquals("\u20ac", HttpUtils.urlDecode(HttpUtils.urlEncode("\u20ac")));
    }
}
