package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

public class RsaHelper
{
    private static final SecureRandom blindingRandom = new SecureRandom();

    public RsaHelper()
    {
    }

    public static byte[] encrypt(byte abyte0[], RSAPublicKey rsapublickey, Padding padding)
        throws RemoteException
    {
        int i = (rsapublickey.getModulus().bitLength() + 7) / 8;
        byte abyte1[] = null;
        try
        {
            abyte1 = padding.pad(abyte0, i - 1);
            BigInteger biginteger = rsaPublic(rsapublickey, new BigInteger(1, abyte1));
            return toFixedLength(biginteger, i);
        }
        catch(IllegalBlockSizeException illegalblocksizeexception)
        {
            throw new RemoteException((new StringBuffer(String.valueOf(decode("")))).append(illegalblocksizeexception.getMessage())
                    .toString());
        }
    }

    public static byte[] decrypt(byte abyte0[], RSAPrivateKey rsaprivatekey, Padding padding)
        throws RemoteException
    {
        int i = (rsaprivatekey.getModulus().bitLength() + 7) / 8;
        byte abyte1[] = toFixedLength(rsaPrivate(rsaprivatekey, new BigInteger(1, abyte0)), i - 1);
        byte abyte2[] = null;
        try
        {
            abyte2 = padding.unpad(abyte1);
        }
        catch(BadPaddingException badpaddingexception)
        {
            throw new RemoteException(String.valueOf(decode("")));
        }
        return abyte2;
    }

    // drops the sign byte and left-pads with zeros to exactly i bytes
    private static byte[] toFixedLength(BigInteger biginteger, int i)
        throws RemoteException
    {
        byte abyte0[] = biginteger.toByteArray();
        if(abyte0[0] == 0)
        {
            byte abyte1[] = new byte[abyte0.length - 1];
            System.arraycopy(abyte0, 1, abyte1, 0, abyte1.length);
            abyte0 = abyte1;
        }
        if(abyte0.length > i)
            throw new RemoteException(decode(""));
        byte abyte2[] = null;
        if(abyte0.length == i)
            abyte2 = abyte0;
        else
        {
            abyte2 = new byte[i];
            System.arraycopy(abyte0, 0, abyte2, i - abyte0.length, abyte0.length);
        }
        return abyte2;
    }

    private static BigInteger rsaPublic(RSAPublicKey rsapublickey, BigInteger biginteger)
        throws RemoteException
    {
        BigInteger biginteger1 = rsapublickey.getPublicExponent();
        BigInteger biginteger2 = rsapublickey.getModulus();
        BigInteger biginteger3 = biginteger2.subtract(BigInteger.ONE);
        if(biginteger.compareTo(BigInteger.ZERO) < 0)
            throw new RemoteException(decode(""));
        if(biginteger.compareTo(biginteger3) > 0)
            throw new RemoteException(decode(""));
        else
            return biginteger.modPow(biginteger1, biginteger2);
    }

    // uses the Chinese remainder theorem when the key carries its CRT parameters
    private static BigInteger rsaPrivate(RSAPrivateKey rsaprivatekey, BigInteger biginteger)
    {
        if(!(rsaprivatekey instanceof RSAPrivateCrtKey))
            return biginteger.modPow(rsaprivatekey.getPrivateExponent(), rsaprivatekey.getModulus());
        RSAPrivateCrtKey rsaprivatecrtkey = (RSAPrivateCrtKey)rsaprivatekey;
        BigInteger n = rsaprivatecrtkey.getModulus();
        BigInteger e = rsaprivatecrtkey.getPublicExponent();
        BigInteger r;
        do
        {
            r = new BigInteger(n.bitLength(), blindingRandom);
        }
        while(r.signum() == 0 || r.compareTo(n) >= 0 || !r.gcd(n).equals(BigInteger.ONE));
        BigInteger blinded = biginteger.multiply(r.modPow(e, n)).mod(n);
        return crtPrivate(rsaprivatecrtkey, blinded).multiply(r.modInverse(n)).mod(n);
    }

    private static BigInteger crtPrivate(RSAPrivateCrtKey rsaprivatecrtkey, BigInteger biginteger)
    {
        BigInteger biginteger1 = rsaprivatecrtkey.getPrimeP();
        BigInteger biginteger2 = rsaprivatecrtkey.getPrimeQ();
        BigInteger biginteger3 = rsaprivatecrtkey.getPrimeExponentP();
        BigInteger biginteger4 = rsaprivatecrtkey.getPrimeExponentQ();
        BigInteger biginteger5 = rsaprivatecrtkey.getCrtCoefficient();
        BigInteger biginteger6 = biginteger.modPow(biginteger3, biginteger1);
        BigInteger biginteger7 = biginteger.modPow(biginteger4, biginteger2);
        BigInteger biginteger8 = biginteger6.subtract(biginteger7);
        biginteger8 = biginteger8.multiply(biginteger5);
        biginteger8 = biginteger8.mod(biginteger1);
        biginteger8 = biginteger8.multiply(biginteger2);
        biginteger8 = biginteger8.add(biginteger7);
        return biginteger8;
    }

    // XORs each character with a key that repeats every five positions
    private static String decode(String s) {
	char ac[] = s.toCharArray();
	int i = 0;
	while (i < ac.length) {
	    int k;
	    switch (i % 5) {
	    case 0: k = 68; break;
	    case 1: k = 96; break;
	    case 2: k = 101; break;
	    case 3: k = 10; break;
	    default: k = 84; break;
	    }
	    ac[i] ^= k;
	    i++;
	}
	return new String(ac);
    }
}
