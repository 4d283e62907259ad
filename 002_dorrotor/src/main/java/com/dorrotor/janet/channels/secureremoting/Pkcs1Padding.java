package com.dorrotor.janet.channels.secureremoting;

import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class Pkcs1Padding
    implements Padding
{
    private SecureRandom random;

    public Pkcs1Padding(SecureRandom securerandom)
    {
        random = null;
        random = securerandom;
    }

    public byte[] pad(byte abyte0[], int i)
        throws IllegalBlockSizeException
    {
        if(abyte0.length > i - 10)
            throw new IllegalBlockSizeException(decode(""));
        // layout: 0x02, nonzero random bytes, 0x00, data
        byte abyte1[] = new byte[i];
        abyte1[0] = 2;
        int j;
        for(j = 1; j < i + 1 - abyte0.length - 2; j++)
            abyte1[j] = (byte)(random.nextInt(254) + 1);
        abyte1[j] = 0;
        j++;
        for(int k = 0; k < abyte0.length; k++)
        {
            abyte1[j] = abyte0[k];
            j++;
        }
        return abyte1;
    }

    public byte[] unpad(byte abyte0[])
        throws BadPaddingException
    {
        if(abyte0.length < 10)
            throw new BadPaddingException(decode(""));
        int invalid = (abyte0[0] ^ 2) & 0xff;
        int i = 0;
        int found = 0;
        for(int k = 1; k < abyte0.length; k++)
        {
            int zero = ((abyte0[k] & 0xff) - 1) >>> 31;
            int first = zero & ~found;
            i |= -first & k;
            found |= zero;
        }
        invalid |= found ^ 1;
        invalid |= (i - 9) >>> 31;
        if(invalid != 0)
            throw new BadPaddingException(decode(""));
        int j = i + 1;
        byte abyte1[] = new byte[abyte0.length - j];
        System.arraycopy(abyte0, j, abyte1, 0, abyte1.length);
        return abyte1;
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
