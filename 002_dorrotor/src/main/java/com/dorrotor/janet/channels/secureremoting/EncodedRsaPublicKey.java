/*
 * Builds an RSA public key from a text form by finding start and end markers for the modulus and
 * the exponent, Base64-decoding the text between each pair and turning the bytes into the
 * BigIntegers that the getters return. The marker strings, the error message and the algorithm
 * name all pass through decodeString. Both fields are set once, in the constructor.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Base64;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;

public class EncodedRsaPublicKey implements RSAPublicKey
{
    private BigInteger modulus      = null;
    private BigInteger publicExponent  = null;

    public EncodedRsaPublicKey(String encoded)
        throws RemoteException
    {
        // get modulus start offset
        int mdo               = encoded.indexOf(decodeString(""));
        // Searching from mdo keeps the closing marker after the opening one.
        int mdco              = encoded.indexOf(decodeString(""), mdo);
        int peo               = encoded.indexOf(decodeString(""));
        int peco        = encoded.indexOf(decodeString(""), peo);

    // make sure everything is found
        if ((mdo < 0) || (mdco < 0) || (peo < 0) || (peco < 0))
      throw new RemoteException(decodeString(""));

        // The fixed offsets 9 and 10 skip past the start of each opening marker, so each substring
        // runs up to its closing marker.
        String modulus          = encoded.substring(mdo+9, mdco);
        String publicExponent   = encoded.substring(peo+10, peco);

        byte[] mbytes  = Base64.decode(modulus);
        byte[] pebytes = Base64.decode(publicExponent);

        // Signum 1 reads the bytes as unsigned, while the exponent below is read as two's
        // complement, so a lone byte 0x80 gives 128 here but -128 there.
        this.modulus        = new BigInteger(1, mbytes);
        this.publicExponent = new BigInteger(pebytes);
    } // ()


    public BigInteger getModulus()
    {
        return modulus;
    } // getModulus()

    public BigInteger getPublicExponent()
    {
        return publicExponent;
    } // getPublicExponent()

    public String getAlgorithm()
    {
        return decodeString("");
    } // getAlgorithm()

    public String getFormat()
    {
        return null;
    } // getFormat()

    public byte[] getEncoded()
    {
        return null;
    } // getEncoded()

    private static String decodeString(String encoded)
    {
        char[] bytes = encoded.toCharArray();
        final int nBytes = bytes.length;
        int i = 0;
        // each character is xor-ed with a key that repeats every five positions
        while (i < nBytes)
        {
            int key;
            // The key depends only on the position modulo five, so index 7 uses the same key as
            // index 2, which is 46.
            switch (i % 5)
            {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 116;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 31;
                    break;
            }
            bytes[i] = (char) (bytes[i] ^ key);
            i++;
        }
        return new String(bytes);
    } //.decodeString(String)
} //class
