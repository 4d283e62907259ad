package com.dorrotor.janet.channels.secureremoting;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

public class EncryptingOutputStream extends FilterOutputStream
{
    private Cipher cipher;

    public EncryptingOutputStream(OutputStream outputstream, Cipher cipher1)
    {
        super(outputstream);
        cipher = null;
        cipher = cipher1;
    }

    public OutputStream getOutputStream()
    {
        return out;
    }

    public void write(int i)
        throws IOException
    {
        byte abyte0[] = new byte[1];
        abyte0[0] = (byte)i;
        byte abyte1[] = cipher.update(abyte0);
        if(abyte1 != null)
            out.write(abyte1);
    }

    public void write(byte abyte0[])
        throws IOException
    {
        byte abyte1[] = null;
        abyte1 = cipher.update(abyte0);
        if(abyte1 != null)
            out.write(abyte1);
    }

    public void write(byte abyte0[], int i, int j)
        throws IOException
    {
        byte abyte1[] = null;
        abyte1 = cipher.update(abyte0, i, j);
        if(abyte1 != null)
            out.write(abyte1);
    }

    public void flush()
        throws IOException
    {
        byte abyte0[] = null;
        try
        {
            abyte0 = cipher.doFinal();
            if(abyte0 != null)
                out.write(abyte0);
        }
        catch(IllegalBlockSizeException illegalblocksizeexception)
        {
            throw new IOException((new StringBuffer(String.valueOf(decode(""))))
                .append(illegalblocksizeexception.getMessage()).toString());
        }
        catch(BadPaddingException badpaddingexception)
        {
            throw new IOException((new StringBuffer(String.valueOf(decode(""))))
                .append(badpaddingexception.getMessage()).toString());
        }
        out.flush();
    }

    public void close()
        throws IOException
    {
        flush();
        out.close();
    }

    // XORs each character with a key that repeats every five positions
    private static String decode(String s) {
	char ac[] = s.toCharArray();
	int i = 0;
	while (i < ac.length) {
	    int k;
	    switch (i % 5) {
	    case 0: k = 125; break;
	    case 1: k = 33; break;
	    case 2: k = 19; break;
	    case 3: k = 30; break;
	    default: k = 106; break;
	    }
	    ac[i] ^= k;
	    i++;
	}
	return new String(ac);
    }
}
