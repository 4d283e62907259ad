package com.dorrotor.janet.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class CommonConfigTest {

    @Test
    public void aClassGetsItsOwnServerConfigElseTheFallbackElseTheDefault() {
        CommonConfig config = CommonConfig.getConfig();
        assertSame(CommonConfig.DEFAULT_SERVER_CONFIG, config.getServerConfig("com.example.Other"));
        assertEquals(10, config.getServerConfig("com.example.Other").getLeaseTime());

        ServerConfig account = new ServerConfig();
        account.setLeaseTime(5);
        config.setServerConfig("com.example.Account", account);
        assertEquals(5, config.getServerConfig("com.example.Account").getLeaseTime());
        assertSame(CommonConfig.DEFAULT_SERVER_CONFIG, config.getServerConfig("com.example.Other"));

        ServerConfig fallback = new ServerConfig();
        config.setServerConfig("", fallback);
        assertSame(fallback, config.getServerConfig("com.example.Other"));
    }

    @Test
    public void anEjbReferenceStaysWithTheWarConfigThatSetsIt() {
        WarConfig war = new WarConfig();
        WarEjbRefConfig ref = new WarEjbRefConfig();
        war.setWarEjbRefConfig("ejb/Bank", ref);
        assertSame(ref, war.getWarEjbRefConfig("ejb/Bank"));
        assertNull(new WarConfig().getWarEjbRefConfig("ejb/Bank"));
    }
}
