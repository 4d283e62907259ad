package com.dorrotor.janet.channels.secureremoting;

import static org.junit.Assert.assertEquals;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;

public class RsaHelperTest {

    @Test
    public void decryptsWhatItEncryptsWithPkcs1Padding() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        Padding padding = new Pkcs1Padding(new SecureRandom());
        byte[] sealed = RsaHelper.encrypt("session key".getBytes("UTF-8"), (RSAPublicKey) pair.getPublic(), padding);
        assertEquals("session key", new String(RsaHelper.decrypt(sealed, (RSAPrivateKey) pair.getPrivate(), padding), "UTF-8"));
    }
}
