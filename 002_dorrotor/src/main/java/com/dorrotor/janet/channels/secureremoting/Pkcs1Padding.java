/*
 * Builds and strips an RSA encryption block made of a 0x02 marker, random nonzero filler, a zero
 * separator and then the message. pad fills a block of the requested length and unpad checks the
 * same layout, so both must be used with the same block length.
 */
package com.dorrotor.janet.channels.secureremoting;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Pkcs1Padding
    implements Padding
{
    private SecureRandom random;

    public Pkcs1Padding(SecureRandom random)
    {
        this.random = random;
    }

    public byte[] pad(byte data[], int blockLength)
        throws IllegalBlockSizeException
    {
        // The filler length is blockLength minus data length minus 2, so capping data at
        // blockLength - 10 keeps at least 8 filler bytes.
        if(data.length > blockLength - 10)
            throw new IllegalBlockSizeException(decode(""));
        // layout: 0x02, nonzero random bytes, 0x00, data
        byte padded[] = new byte[blockLength];
        padded[0] = 2;
        int pos;
        // With blockLength 127 and 16 data bytes, the filler sits at 1 to 109, the separator at
        // 110 and the data at 111 to 126. Filler values range from 1 to 254 and are never zero, so
        // the first zero that unpad finds is the separator.
        for(pos = 1; pos < blockLength + 1 - data.length - 2; pos++)
            padded[pos] = (byte)(random.nextInt(254) + 1);
        padded[pos] = 0;
        pos++;
        for(int k = 0; k < data.length; k++)
        {
            padded[pos] = data[k];
            pos++;
        }
        return padded;
    }

    public byte[] unpad(byte padded[])
        throws BadPaddingException
    {
        if(padded.length < 10)
            throw new BadPaddingException(decode(""));
        int invalid = (padded[0] ^ 2) & 0xff;
        int separator = 0;
        int found = 0;
        // Scans every byte without branching on its value. zero is 1 only for a 0x00 byte, because
        // (0 - 1) >>> 31 is 1 while 1 to 255 minus 1 stays non-negative. first marks only the
        // earliest zero, whose index is ORed into separator.
        for(int k = 1; k < padded.length; k++)
        {
            int zero = ((padded[k] & 0xff) - 1) >>> 31;
            int first = zero & ~found;
            separator |= -first & k;
            found |= zero;
        }
        invalid |= found ^ 1;
        // found ^ 1 flags a missing separator, and this line rejects a separator below index 9,
        // which means fewer than 8 filler bytes.
        invalid |= (separator - 9) >>> 31;
        if(invalid != 0)
            throw new BadPaddingException(decode(""));
        int start = separator + 1;
        byte data[] = new byte[padded.length - start];
        System.arraycopy(padded, start, data, 0, data.length);
        return data;
    }

    // XORs each character with a key that repeats every five positions
    private static String decode(String s) {
	char ac[] = s.toCharArray();
	int i = 0;
	while (i < ac.length) {
	    int k;
	    switch (i % 5) {
	    case 0: k = 127; break;
	    case 1: k = 60; break;
	    case 2: k = 103; break;
	    case 3: k = 115; break;
	    default: k = 94; break;
	    }
	    ac[i] ^= k;
	    i++;
	}
	return new String(ac);
    }
}
