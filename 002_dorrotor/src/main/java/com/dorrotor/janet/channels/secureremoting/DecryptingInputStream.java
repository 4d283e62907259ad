/*
 * Decrypts one length-delimited ciphertext read from a wrapped stream. setLimit gives the total
 * ciphertext length. read pulls ciphertext in chunks of up to 1024 bytes through
 * BinaryReader.readFully and runs each chunk through Cipher.update, except the chunk that reaches
 * the limit, which goes through doFinal. It then hands out the plaintext buffered in decrypted.
 * setLimit must be called before reading, because the limit also caps each request.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.channels.BinaryReader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.crypto.Cipher;

public class DecryptingInputStream extends FilterInputStream
{
    /**
     * Ciphertext bytes consumed so far, compared against limit to find the final chunk.
     */
    private int count;
    private int limit;
    /**
     * Plaintext from the latest cipher call; pos is the next byte to hand out and remaining counts
     * the bytes still unread.
     */
    private byte decrypted[];
    private int pos;
    private int remaining;
    private BinaryReader reader;
    private Cipher cipher;
    private static final int BUFFER_SIZE = 1024;

    public DecryptingInputStream(InputStream input, Cipher cipher)
    {
        super(input);
        reader = new BinaryReader(input);
        this.cipher = cipher;
    }

    /**
     * Reading from the returned stream bypasses decryption.
     */
    public InputStream getInputStream()
    {
        return in;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public int read(byte buffer[])
        throws IOException
    {
        return read(buffer, 0, buffer.length);
    }

    public int read(byte buffer[], int offset, int length)
        throws IOException
    {
        // With a limit of 0, requested becomes 0 and the method returns 0 rather than -1.
        if(length > limit)
            length = limit;
        int last = 0;
        int requested = length;
        while(length > 0)
        {
            if(remaining > 0)
            {
                int chunk;
                if(length <= remaining)
                    chunk = length;
                else
                    chunk = remaining;
                System.arraycopy(decrypted, pos, buffer, offset, chunk);
                offset += chunk;
                length -= chunk;
                pos += chunk;
                remaining -= chunk;
            }
            if(last == 1)
                break;
            if(remaining == 0)
            {
                int blockSize = BUFFER_SIZE;
                // the chunk that reaches the limit is the last one and is finished with doFinal
                if(count + blockSize > limit)
                {
                    // With limit 2500, two chunks of 1024 bring count to 2048; 2048 + 1024 exceeds
                    // 2500, so the last chunk is 452 bytes.
                    blockSize = limit - count;
                    last = 1;
                }
                byte block[] = new byte[blockSize];
                reader.readFully(block);
                count += blockSize;
                try
                {
                    if(last == 1)
                        decrypted = cipher.doFinal(block);
                    else
                        decrypted = cipher.update(block);
                    pos = 0;
                    remaining = decrypted.length;
                }
                catch(Exception exception)
                {
                    // Cipher failures, including bad padding from doFinal, surface as IOException
                    // that keeps only the message.
                    throw new IOException(exception.getMessage());
                }
            }
        }
        // Returns -1 only when something was requested and nothing was copied; otherwise it
        // returns the number of bytes copied.
        return length == requested && requested > 0 ? -1 : requested - length;
    }

    public int read()
        throws IOException
    {
        byte buffer[] = new byte[1];
        if(read(buffer) < 0)
            return -1;
        // Masking keeps byte values 0 to 255 apart from the -1 end marker.
        return buffer[0] & 0xff;
    }

    public void close()
        throws IOException
    {
        in.close();
    }

    public static boolean controlFlag;
}
