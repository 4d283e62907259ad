/*
 * Encrypts everything written, using a supplied Cipher, before passing it to the wrapped stream.
 * Each write feeds Cipher.update and forwards whatever ciphertext the cipher releases. flush calls
 * doFinal to emit the rest, including any padding, so each flush ends one encrypted unit; a
 * DecryptingInputStream given that unit's length finishes it with its own doFinal. close flushes
 * before closing the wrapped stream.
 */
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

    public EncryptingOutputStream(OutputStream output, Cipher cipher)
    {
        super(output);
        this.cipher = cipher;
    }

    public OutputStream getOutputStream()
    {
        // Writing to the returned stream skips encryption.
        return out;
    }

    public void write(int b)
        throws IOException
    {
        byte data[] = new byte[1];
        data[0] = (byte)b;
        byte encrypted[] = cipher.update(data);
        // update can return null while it holds back a partial block, and then nothing is written
        // until enough input arrives.
        if(encrypted != null)
            out.write(encrypted);
    }

    public void write(byte data[])
        throws IOException
    {
        byte encrypted[] = cipher.update(data);
        if(encrypted != null)
            out.write(encrypted);
    }

    public void write(byte data[], int offset, int length)
        throws IOException
    {
        byte encrypted[] = cipher.update(data, offset, length);
        if(encrypted != null)
            out.write(encrypted);
    }

    public void flush()
        throws IOException
    {
        try
        {
            // Per JCE, doFinal also resets the Cipher to its initialized state, so writes after
            // this flush begin a new encrypted unit.
            byte encrypted[] = cipher.doFinal();
            if(encrypted != null)
                out.write(encrypted);
        }
        catch(IllegalBlockSizeException ex)
        {
            // Block-size and padding failures become IOException, with a decoded prefix placed
            // before the cipher's message.
            throw new IOException((new StringBuffer(String.valueOf(decode(""))))
                .append(ex.getMessage()).toString());
        }
        catch(BadPaddingException ex)
        {
            throw new IOException((new StringBuffer(String.valueOf(decode(""))))
                .append(ex.getMessage()).toString());
        }
        out.flush();
    }

    public void close()
        throws IOException
    {
        // Flushing first makes the final ciphertext reach the wrapped stream before that stream
        // closes.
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
