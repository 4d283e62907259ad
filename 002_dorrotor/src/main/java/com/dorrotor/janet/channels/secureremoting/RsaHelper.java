/*
 * Runs raw RSA with BigInteger and leaves the block layout to a Padding. encrypt pads to one byte
 * less than the modulus length, applies the public exponent and stretches the result to the full
 * modulus length. decrypt applies the private key, trims the result back to one byte less than
 * that length and unpads it. rsaPrivate blinds the input when the key carries CRT parameters and
 * then passes it to crtPrivate.
 */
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
    /**
     * Shared source of blinding factors for every CRT private-key call.
     */
    private static final SecureRandom blindingRandom = new SecureRandom();

    public RsaHelper()
    {
    }

    public static byte[] encrypt(byte data[], RSAPublicKey publicKey, Padding padding)
        throws RemoteException
    {
        // Modulus length in bytes, rounded up: a 1024-bit modulus gives 128 and a 1025-bit modulus
        // gives 129.
        int keyLength = (publicKey.getModulus().bitLength() + 7) / 8;
        byte padded[] = null;
        try
        {
            // Padding to one byte less than the modulus keeps the value below the modulus. For a
            // 1024-bit key, the 127-byte block starts with 0x02 and so stays under 2^1010.
            padded = padding.pad(data, keyLength - 1);
            BigInteger result = rsaPublic(publicKey, new BigInteger(1, padded));
            return toFixedLength(result, keyLength);
        }
        catch(IllegalBlockSizeException ex)
        {
            throw new RemoteException((new StringBuffer(String.valueOf(decode("")))).append(ex.getMessage())
                    .toString());
        }
    }

    public static byte[] decrypt(byte data[], RSAPrivateKey privateKey, Padding padding)
        throws RemoteException
    {
        int keyLength = (privateKey.getModulus().bitLength() + 7) / 8;
        // Trimming to keyLength - 1 bytes lines the 0x02 marker up with index 0 for unpad; a wider
        // result makes toFixedLength throw.
        byte padded[] = toFixedLength(rsaPrivate(privateKey, new BigInteger(1, data)), keyLength - 1);
        byte unpadded[] = null;
        try
        {
            unpadded = padding.unpad(padded);
        }
        catch(BadPaddingException ex)
        {
            // The padding error's message is not passed on, so every unpadding failure here reads
            // the same.
            throw new RemoteException(String.valueOf(decode("")));
        }
        return unpadded;
    }

    // drops the sign byte and left-pads with zeros to exactly length bytes
    private static byte[] toFixedLength(BigInteger value, int length)
        throws RemoteException
    {
        // toByteArray adds a leading zero sign byte when the top bit is set, so a 127-byte value
        // starting 0x80 comes back as 128 bytes and is cut back to 127.
        byte bytes[] = value.toByteArray();
        if(bytes[0] == 0)
        {
            byte unsigned[] = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, unsigned, 0, unsigned.length);
            bytes = unsigned;
        }
        if(bytes.length > length)
            throw new RemoteException(decode(""));
        byte result[] = null;
        if(bytes.length == length)
            result = bytes;
        else
        {
            // Shorter values are right-aligned behind leading zeros; zero itself becomes an empty
            // array once its sign byte is dropped and then comes out as all zeros.
            result = new byte[length];
            System.arraycopy(bytes, 0, result, length - bytes.length, bytes.length);
        }
        return result;
    }

    private static BigInteger rsaPublic(RSAPublicKey publicKey, BigInteger message)
        throws RemoteException
    {
        BigInteger exponent = publicKey.getPublicExponent();
        BigInteger modulus = publicKey.getModulus();
        BigInteger maxValue = modulus.subtract(BigInteger.ONE);
        // The input must lie in 0 to modulus - 1 so that modPow does not reduce it and lose
        // information.
        if(message.compareTo(BigInteger.ZERO) < 0)
            throw new RemoteException(decode(""));
        if(message.compareTo(maxValue) > 0)
            throw new RemoteException(decode(""));
        else
            return message.modPow(exponent, modulus);
    }

    // uses the Chinese remainder theorem when the key carries its CRT parameters
    private static BigInteger rsaPrivate(RSAPrivateKey privateKey, BigInteger message)
    {
        if(!(privateKey instanceof RSAPrivateCrtKey))
            return message.modPow(privateKey.getPrivateExponent(), privateKey.getModulus());
        RSAPrivateCrtKey crtKey = (RSAPrivateCrtKey)privateKey;
        BigInteger n = crtKey.getModulus();
        BigInteger e = crtKey.getPublicExponent();
        BigInteger r;
        do
        {
            // new BigInteger(bits, rnd) is uniform over 0 to 2^bits - 1. Values that are zero, at
            // least n, or share a factor with n are drawn again, because r must be invertible mod
            // n.
            r = new BigInteger(n.bitLength(), blindingRandom);
        }
        while(r.signum() == 0 || r.compareTo(n) >= 0 || !r.gcd(n).equals(BigInteger.ONE));
        // Multiplying by r^e makes the private operation yield m^d times r mod n, and the
        // modInverse of r below removes that r again.
        BigInteger blinded = message.multiply(r.modPow(e, n)).mod(n);
        return crtPrivate(crtKey, blinded).multiply(r.modInverse(n)).mod(n);
    }

    private static BigInteger crtPrivate(RSAPrivateCrtKey crtKey, BigInteger message)
    {
        BigInteger p = crtKey.getPrimeP();
        BigInteger q = crtKey.getPrimeQ();
        BigInteger exponentP = crtKey.getPrimeExponentP();
        BigInteger exponentQ = crtKey.getPrimeExponentQ();
        BigInteger coefficient = crtKey.getCrtCoefficient();
        // This is Garner recombination. With p=5, q=7, dP=1, dQ=5, qInv=3 and input 2, m1 is 2 and
        // m2 is 4, h is (2-4)*3 mod 5 = 4, and the result is 4*7+4 = 32, which equals 2^5 mod 35.
        BigInteger m1 = message.modPow(exponentP, p);
        BigInteger m2 = message.modPow(exponentQ, q);
        BigInteger h = m1.subtract(m2);
        h = h.multiply(coefficient);
        // BigInteger.mod always returns a non-negative value, so a negative m1 - m2 is still
        // handled correctly.
        h = h.mod(p);
        h = h.multiply(q);
        h = h.add(m2);
        return h;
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
