package com.dorrotor.janet.channels;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * One DES block in ECB mode, over the JDK's cipher.
 */
public class DesCipher
{
    private boolean decrypt;
    private byte[] key;

    public DesCipher(boolean decrypt)
    {
        this.decrypt = decrypt;
    }

    public void setKey(byte[] key, int[] schedule)
    {
        this.key = key.clone();
    }

    public void process(byte[] in, byte[] out, int[] schedule)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
            cipher.init(decrypt ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
            cipher.doFinal(in, 0, 8, out, 0);
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e.toString());
        }
    }
}
