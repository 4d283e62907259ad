package com.dorrotor.janet.channels.secureremoting;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;

public class DecryptingInputStreamTest {

    @Test
    public void readsTheDecryptedBytesThenTheEnd() throws Exception {
        SecretKey key = KeyGenerator.getInstance("DESede").generateKey();
        IvParameterSpec iv = new IvParameterSpec(new byte[8]);
        Cipher encrypt = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        encrypt.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] sealed = encrypt.doFinal(new byte[] {1, (byte) 0xff, 3, 4, 5});
        Cipher decrypt = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        decrypt.init(Cipher.DECRYPT_MODE, key, iv);

        DecryptingInputStream in = new DecryptingInputStream(new ByteArrayInputStream(sealed), decrypt);
        in.setLimit(sealed.length);
        assertEquals(1, in.read());
        assertEquals(255, in.read());
        byte[] buffer = new byte[6];
        assertEquals(3, in.read(buffer, 0, 6));
        assertEquals(5, buffer[2]);
        assertEquals(-1, in.read(buffer, 0, 6));
        assertEquals(-1, in.read());
    }
}
