package com.dorrotor.janet;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;

import org.junit.Test;

import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.janet.configuration.ServerConfig;

public class JNDIContextTest {

    /** A naming context whose lookup gives "home:" and the name. */
    public static class Factory implements InitialContextFactory {
        public Context getInitialContext(Hashtable environment) {
            return (Context) Proxy.newProxyInstance(Factory.class.getClassLoader(), new Class[] {Context.class},
                    new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            return method.getName().equals("lookup") ? "home:" + args[0] : null;
                        }
                    });
        }
    }

    @Test
    public void looksUpAndNarrowsTheHomeInTheGivenContext() throws Exception {
        CommonConfig.getConfig().setServerConfig("", new ServerConfig());
        JNDIContext context = new JNDIContext();
        context.setProperty(Context.INITIAL_CONTEXT_FACTORY, Factory.class.getName());
        assertEquals("home:ejb/Account", context.Lookup(String.class.getName(), "ejb/Account"));
    }
}
