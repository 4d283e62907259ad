package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.channels.BinaryReader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

public class DecryptingInputStream extends FilterInputStream
{
    private int count;
    private int limit;
    private byte decrypted[];
    private int pos;
    private int remaining;
    private BinaryReader reader;
    private Cipher cipher;
    private static final int BUFFER_SIZE = 1024;

    public DecryptingInputStream(InputStream inputstream, Cipher cipher1)
    {
        super(inputstream);
        count = 0;
        limit = 0;
        decrypted = null;
        pos = 0;
        remaining = 0;
        reader = null;
        cipher = null;
        reader = new BinaryReader(inputstream);
        decrypted = null;
        pos = 0;
        remaining = 0;
        cipher = cipher1;
    }

    public InputStream getInputStream()
    {
        return in;
    }

    public void setLimit(int i)
    {
        limit = i;
    }

    public int read(byte abyte0[])
        throws IOException
    {
        return read(abyte0, 0, abyte0.length);
    }

    public int read(byte abyte0[], int i, int j)
        throws IOException
    {
        if(j > limit)
            j = limit;
        int k = 0;
        int l = j;
        while(j > 0)
        {
            if(remaining > 0)
            {
                int l1;
                if(j <= remaining)
                    l1 = j;
                else
                    l1 = remaining;
                System.arraycopy(decrypted, pos, abyte0, i, l1);
                i += l1;
                j -= l1;
                pos += l1;
                remaining -= l1;
            }
            if(k == 1)
                break;
            if(remaining == 0)
            {
                int i2 = 1024;
                // the chunk that reaches the limit is the last one and is finished with doFinal
                if(count + i2 > limit)
                {
                    i2 = limit - count;
                    k = 1;
                }
                byte abyte1[] = new byte[i2];
                reader.readFully(abyte1);
                count += i2;
                try
                {
                    if(k == 1)
                        decrypted = cipher.doFinal(abyte1);
                    else
                        decrypted = cipher.update(abyte1);
                    pos = 0;
                    remaining = decrypted.length;
                }
                catch(Exception exception)
                {
                    throw new IOException(exception.getMessage());
                }
            }
        }
        return j == l && l > 0 ? -1 : l - j;
    }

    public int read()
        throws IOException
    {
        byte abyte0[] = new byte[1];
        if(read(abyte0) < 0)
            return -1;
        return abyte0[0] & 0xff;
    }

    public void close()
        throws IOException
    {
        in.close();
    }

    public static boolean controlFlag;
}
