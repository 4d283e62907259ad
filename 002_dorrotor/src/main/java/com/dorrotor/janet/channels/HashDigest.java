package com.dorrotor.janet.channels;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * MD4, over the Bouncy Castle digest (the JDK has none).
 */
public class HashDigest
{
    private MD4Digest digest = new MD4Digest();

    public void reset()
    {
        digest.reset();
    }

    public void update(byte[] data, int length)
    {
        digest.update(data, 0, length);
    }

    public byte[] digest()
    {
        byte[] result = new byte[digest.getDigestSize()];
        digest.doFinal(result, 0);
        return result;
    }
}
