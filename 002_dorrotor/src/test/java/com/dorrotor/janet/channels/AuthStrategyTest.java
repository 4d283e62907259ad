package com.dorrotor.janet.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AuthStrategyTest {

    @Test
    public void basicAuthSendsTheCredentialsInBase64AndAnUnknownSchemeSendsNone() throws Exception {
        ChannelContext context = new ChannelContext();
        context.setHandler(new ProxyConfig("negotiate-nothing", "127.0.0.1", "user", "pw"));

        URLConnection plain = new URL("http://127.0.0.1:9/").openConnection();
        AuthStrategy none = AuthStrategy.create(context);
        assertSame(plain, none.addAuthHeader(plain));
        assertTrue(plain.getRequestProperties().isEmpty());

        URLConnection basic = new URL("http://127.0.0.1:9/").openConnection();
        new BasicAuthStrategy(context).addAuthHeader(basic);
        Map headers = basic.getRequestProperties();
        assertEquals(1, headers.size());
        String value = (String) ((List) headers.values().iterator().next()).get(0);
        assertEquals("userpw", new String(Base64.decode(value.trim()), "ISO-8859-1"));
    }
}
