/*
 * Sets up an encrypted remoting channel by exchanging a symmetric session key over either raw
 * streams or HTTP headers. A fresh 2048-bit RSA key pair is made, and its public key is sent to
 * the peer with the session id. The reply carries a session key and IV encrypted with that public
 * key, which are decrypted with the private key and used to build matching encrypt and decrypt
 * ciphers. The key exchange runs only while sessionKey is null, so later calls reuse the same
 * ciphers. Once handshake or configureConnection has run, getInputStream and getOutputStream
 * return wrappers that decrypt and encrypt.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Base64;
import com.dorrotor.janet.channels.BinaryReader;
import com.dorrotor.janet.channels.ChannelConstants;
import com.dorrotor.janet.channels.ChannelContext;
import com.dorrotor.janet.channels.ChannelWriter;
import com.dorrotor.janet.remoting.GuidGenerator;
import com.dorrotor.util.logging.TraceLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class SecureSession
{

    /**
     * Made from a new GuidGenerator with underscores turned into hyphens; it is sent during the
     * key exchange and as a request property on every connection.
     */
    private String sessionId;

    /**
     * Stays null until a reply is decrypted; handshake and configureConnection check it, so the
     * key exchange happens at most once while it is set.
     */
    private byte[] sessionKey;
    /**
     * Decrypted from the same reply as the session key, and passed to both ciphers.
     */
    private byte[] iv;

    /**
     * Compared case-insensitively in initCiphers; a name no branch accepts ends in a
     * RemoteException.
     */
    private String cipherName;

    /**
     * Replaced on every key exchange; its private half decrypts that exchange's reply.
     */
    private KeyPair keyPair;

    private Cipher encryptCipher;

    private Cipher decryptCipher;

    private DecryptingInputStream decryptedInput;

    private EncryptingOutputStream encryptedOutput;

    private InputStream rawInput;

    private OutputStream rawOutput;

    /**
     * Set by configureConnection; while it is non-null, the stream getters wrap this connection's
     * streams on every call.
     */
    private URLConnection connection;

    /**
     * Shared by key generation, PKCS#1 padding and cipher initialisation.
     */
    private SecureRandom random;

    public SecureSession(String cipherName) throws RemoteException
    {
        this.cipherName = cipherName;

        try
        {
            // A missing algorithm or provider is turned into a RemoteException, with the library
            // message appended.
            random = SecureRandom.getInstance(decodeText(""), decodeText(""));
            if (null == random)
            {
                throw new RemoteException(decodeText(""));
            }
        }
        catch (NoSuchAlgorithmException ex)
        {
            throw new RemoteException(decodeText("") + ex.getMessage());
        }
        catch (NoSuchProviderException ex)
        {
            throw new RemoteException(decodeText("") + ex.getMessage());
        }
        GuidGenerator g = new GuidGenerator();
        sessionId = g.toString().replace('_', '-');
    }

    public String getSessionId()
    {
        return sessionId;
    }

    /**
     * Runs the key exchange as a binary frame on the given streams when needed, then wraps those
     * same streams with the ciphers.
     */
    public void handshake(ChannelContext context, OutputStream outputStream, InputStream inputStream)
        throws IOException, RemoteException
    {

        ChannelWriter writer = new ChannelWriter(outputStream);
        BinaryReader reader = new BinaryReader(inputStream);
        rawOutput = outputStream;
        rawInput = inputStream;

        // The order matters: the public key must go out before the reply can be read, and
        // initCiphers needs the sessionKey and iv that readHandshake sets.
        if (sessionKey == null)
        {
            generateKeyPair();
            sendHandshake(writer, context.getUrl().toString(), encodePublicKey());
            readHandshake(reader, getPrivateKey());
            initCiphers();
        }
        // initCiphers leaves both ciphers null when the key or IV is null, so this check stops raw
        // streams from being wrapped with no cipher.
        if (encryptCipher == null || decryptCipher == null)
        {
            throw new RemoteException(decodeText(""));
        }
        decryptedInput = new DecryptingInputStream(rawInput, decryptCipher);
        encryptedOutput = new EncryptingOutputStream(rawOutput, encryptCipher);
    }

    /**
     * Runs the key exchange through the headers of the passed connection, then opens a new
     * connection to the context URL for the actual request, carrying the session id and a padded
     * length.
     */
    public URLConnection configureConnection(ChannelContext context, URLConnection connection) throws IOException,
            RemoteException
    {
        if (sessionKey == null)
        {
            generateKeyPair();
            sendHeaders(connection, context.getUrl().toString(), encodePublicKey());
            readHeaders(connection, getPrivateKey());
            initCiphers();
        }
        URLConnection conn = context.getUrl().openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty(decodeText(""), "");
        conn.setRequestProperty(decodeText(""), sessionId);
        // Worked numbers: a request length of 20 gives (20+7)/8*8 = 24, a length of 16 gives 24,
        // and a length of 0 gives 8.
        int len = context.getRequestLength();
        // round up to a multiple of 8, adding a whole block when already aligned
        if (len % 8 == 0)
        {
            len += 8;
        }
        else
        {
            len = (len + 7) / 8 * 8;
        }
        conn.setRequestProperty(decodeText(""), String.valueOf(len));
        // Kept so that the stream getters wrap this new connection rather than the one used for
        // the exchange.
        this.connection = conn;
        return conn;
    }

    /**
     * Uses the session random; if the algorithm is not available, a RemoteException is thrown
     * before initialize is reached.
     */
    private void generateKeyPair() throws RemoteException
    {
        KeyPairGenerator kpGen = null;
        try
        {
            kpGen = KeyPairGenerator.getInstance(decodeText(""));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RemoteException(decodeText("") + e.getMessage());
        }
        kpGen.initialize(2048, this.random);
        keyPair = kpGen.generateKeyPair();
    }

    /**
     * BigInteger.toByteArray gives big-endian two's-complement bytes, which may start with a zero
     * sign byte. The modulus and exponent are each Base64-encoded and placed between fixed text
     * pieces.
     */
    private String encodePublicKey()
    {
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();

        byte[] modulus = null;
        byte[] publicExponent = null;

        modulus = publicKey.getModulus().toByteArray();
        publicExponent = publicKey.getPublicExponent().toByteArray();
        StringBuffer pubKey =
            new StringBuffer(decodeText("") + Base64.encode(modulus) + decodeText("") +
            Base64.encode(publicExponent) + decodeText(""));
        return pubKey.toString();
    }

    private RSAPrivateKey getPrivateKey()
    {
        RSAPrivateKey privKey = (RSAPrivateKey) keyPair.getPrivate();
        return privKey;
    }

    /*
     * Writes the start marker, a zero int and the url, then three
     * name/value entries (mode, session id, public key) and the end marker.
     */
    private void sendHandshake(ChannelWriter writer, String url, String publicKey) throws IOException
    {
        // One buffer is reused and cleared before each string. Each entry is a CUSTOM_HEADER
        // marker, a name, the byte 1 and a value, in the order mode, session id and public key.
        StringBuffer sb = new StringBuffer();
        writer.writeBytes(ChannelConstants.REQUEST_PREAMBLE);
        writer.writeInt32(0);
        writer.writeBytes(ChannelConstants.REQUEST_URI_HEADER);
        sb.append(url);
        writer.writeString(sb);
        writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
        sb.delete(0, sb.length());
        sb.append(decodeText(""));
        writer.writeString(sb);
        writer.writeByte(1);
        sb.delete(0, sb.length());
        sb.append(String.valueOf(1));
        writer.writeString(sb);
        writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
        sb.delete(0, sb.length());
        sb.append(decodeText(""));
        writer.writeString(sb);
        writer.writeByte(1);
        sb.delete(0, sb.length());
        sb.append(sessionId);
        writer.writeString(sb);
        writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
        sb.delete(0, sb.length());
        sb.append(decodeText(""));
        writer.writeString(sb);
        writer.writeByte(1);
        sb.delete(0, sb.length());
        sb.append(publicKey);
        writer.writeString(sb);
        writer.writeBytes(ChannelConstants.END_OF_HEADERS);
        writer.flush();
        // At level 3, category 256, the session id and the full public key text are logged.
        if (TraceLogger.isEnabled(3, 256L))
        {
            TraceLogger.log(3, 256L, decodeText("") +
                sessionId);
            TraceLogger.log(3, 256L, publicKey);
        }
    }

    /*
     * just like sendHandshake only in http headers
     */
    private void sendHeaders(URLConnection connection, String url, String publicKey) throws IOException
    {
        // Request properties can only be set before the connection connects, which is why this
        // runs before readHeaders reads response fields.
        connection.setRequestProperty(decodeText(""), String.valueOf(1));
        connection.setRequestProperty(decodeText(""), sessionId);
        connection.setRequestProperty(decodeText(""), publicKey);
        connection.setRequestProperty(decodeText(""), "");
        if (TraceLogger.isEnabled(3, 256L))
        {
            TraceLogger.log(3, 256L, decodeText("") +
                sessionId);
            TraceLogger.log(3, 256L, publicKey);
        }

    }

    /**
     * Reads a 10-byte preamble that must equal REPLY_PREAMBLE, then an ignored int. Three entries
     * follow, each a 3-byte marker, a name, one skipped char and a value. The first entry must
     * match an expected name and value, the second carries the Base64 session key and the third
     * the Base64 IV.
     */
    private void readHandshake(BinaryReader reader, RSAPrivateKey key) throws IOException, RemoteException
    {
        byte[] handshake = new byte[10];
        byte[] marker = new byte[3];

        String name = null;
        String value = null;

        reader.readFully(handshake);
        if (!Arrays.equals(handshake, ChannelConstants.REPLY_PREAMBLE))
        {
            throw new RemoteException(decodeText(""));
        }

        reader.readInt32();

        reader.readFully(marker);
        name = reader.readString();
        reader.readChar();

        value = reader.readString();
        if (name == null || value == null || !name.equals(decodeText("")) || !value.equals(""))
        {
            throw new RemoteException(decodeText("") + value);
        }

        // expect the encrypted session key
        reader.readFully(marker);
        name = reader.readString();
        reader.readChar();
        value = reader.readString();
        if (name == null || value == null || !name.equals(decodeText("")))
        {
            throw new RemoteException(decodeText("") + value);
        }
        byte[] encryptedKey = Base64.decode(value);

        // expect the encrypted iv
        reader.readFully(marker);
        name = reader.readString();
        reader.readChar();
        value = reader.readString();
        if (name == null || value == null || !name.equals(decodeText("")))
        {
            throw new RemoteException(decodeText("") + value);
        }
        byte[] encryptedIv = Base64.decode(value);
        // The two chars after the last entry are read and dropped so that the reply is fully
        // consumed.
        reader.readChar();

        reader.readChar();

        // A null result from Base64 decoding of either value stops the exchange here, before any
        // decryption.
        if (encryptedKey == null || encryptedIv == null)
        {
            throw new RemoteException(decodeText(""));
        }
        if (key == null)
        {
            throw new RemoteException(decodeText(""));
        }
        // Both values are decrypted with the private key through padding seeded by the session
        // random. The results become the sessionKey and iv that initCiphers reads.
        Pkcs1Padding padding = new Pkcs1Padding(random);
        sessionKey = RsaHelper.decrypt(encryptedKey, key, padding);
        this.iv = RsaHelper.decrypt(encryptedIv, key, padding);

        if (TraceLogger.isEnabled(3, 256L))
        {
            TraceLogger.log(3, 256L,
            decodeText("") + sessionId);
        }
    }

    /**
     * Takes the same mode, key and IV values from response header fields. A missing field, or a
     * mode other than the expected one, throws with the received value appended.
     */
    private void readHeaders(URLConnection connection, RSAPrivateKey key) throws IOException, RemoteException
    {
        byte[] handshake = new byte[10];
        byte[] TLDty = new byte[3];

        String mode = null;
        String value = null;

        mode = connection.getHeaderField(decodeText(""));
        if (mode == null || !mode.equals(""))
        {
            throw new RemoteException(decodeText("") + mode);
        }
        value = connection.getHeaderField(decodeText(""));
        if (value == null)
        {
            throw new RemoteException(decodeText("") + value);
        }
        byte[] encryptedKey = Base64.decode(value);

        value = connection.getHeaderField(decodeText(""));
        if (value == null)
        {
            throw new RemoteException(decodeText("") + value);
        }
        byte[] encryptedIv = Base64.decode(value);

        if (encryptedKey == null || encryptedIv == null)
        {
            throw new RemoteException(decodeText(""));
        }
        if (key == null)
        {
            throw new RemoteException(decodeText(""));
        }
        Pkcs1Padding padding = new Pkcs1Padding(random);
        sessionKey = RsaHelper.decrypt(encryptedKey, key, padding);
        this.iv = RsaHelper.decrypt(encryptedIv, key, padding);

        if (TraceLogger.isEnabled(3, 256L))
        {
            TraceLogger.log(3, 256L,
                decodeText("") + sessionId);
        }
    }

    /**
     * Does nothing when sessionKey or iv is null, leaving the ciphers null for handshake to
     * detect. One branch builds a DES key spec (first 8 key bytes) and another a DESede spec
     * (first 24). A shorter key raises InvalidKeyException, which is rethrown as a
     * RemoteException.
     */
    private void initCiphers() throws RemoteException
    {
        String opMode = null;
        DESKeySpec dKeySpec = null;
        DESedeKeySpec tpdesKeySpec = null;
        KeySpec ks = null;

        String lowerCipherName = cipherName.toLowerCase();
        String keyFactory = cipherName; 
        if (sessionKey != null && iv != null)
        {
            try
            {
                if (lowerCipherName.equals(decodeText("")))
                {
                    keyFactory = decodeText("");
                    opMode = decodeText("");
                    dKeySpec= new DESKeySpec(sessionKey);
                    ks = dKeySpec;
                }
                else if (lowerCipherName.equals(decodeText("")))
                {
                    keyFactory = decodeText("");
                    opMode = decodeText("");
                    tpdesKeySpec= new DESedeKeySpec(sessionKey);
                    ks = tpdesKeySpec;
                }
                else
                {
                    throw new RemoteException(decodeText("") + cipherName);
                }

                // Both directions share one secret key and IV, so the peer must use the same pair
                // for its matching cipher.
                IvParameterSpec ips = new IvParameterSpec(this.iv);
                SecretKeyFactory skf = SecretKeyFactory.getInstance(keyFactory);
                SecretKey sk = skf.generateSecret(ks);
                // If no transformation was chosen, the key factory name is used as the cipher
                // transformation.
                if (opMode == null)
                {
                    opMode = keyFactory;
                }
                encryptCipher = Cipher.getInstance(opMode);
                if (encryptCipher == null)
                {
                    throw new RemoteException(decodeText(""));
                }
                encryptCipher.init(Cipher.ENCRYPT_MODE, sk, ips, random);
                decryptCipher = Cipher.getInstance(opMode);
                if (decryptCipher == null)
                {
                    throw new RemoteException(decodeText(""));
                }
                decryptCipher.init(Cipher.DECRYPT_MODE, sk, ips, random);
            }
            catch (NoSuchAlgorithmException ex)
            {
                throw new RemoteException(ex.getMessage());
            }
            catch (InvalidKeyException ex)
            {
                throw new RemoteException(ex.getMessage());
            }
            catch (InvalidAlgorithmParameterException ex)
            {
                throw new RemoteException(ex.getMessage());
            }
            catch (NoSuchPaddingException ex)
            {
                throw new RemoteException(ex.getMessage());
            }
            catch (InvalidKeySpecException ex)
            {
                throw new RemoteException(ex.getMessage());
            }
        }
    }

    /**
     * When a connection is set, each call wraps that connection's input in a new
     * DecryptingInputStream, replacing the previous one. Without a connection it returns the
     * handshake wrapper, or the raw stream if no handshake ran.
     */
    public InputStream getInputStream() throws IOException
    {
        if (connection != null)
        {
            decryptedInput = new DecryptingInputStream(connection.getInputStream(), decryptCipher);
        }
        if (decryptedInput != null) 
        {
            return decryptedInput;
        }
        return rawInput;
    }

    /**
     * Mirrors getInputStream: a connection's output is rewrapped on each call; otherwise the
     * handshake wrapper or the raw stream is returned.
     */
    public OutputStream getOutputStream() throws IOException
    {
        if (connection != null)
        {
            encryptedOutput = new EncryptingOutputStream(connection.getOutputStream(), encryptCipher);
        }
        if (encryptedOutput != null)
        {
            return encryptedOutput;
        }
        return rawOutput;
    }

    /**
     * XORs each char with a key picked by its position mod 5, cycling 52, 53, 94, 105, 48.
     * Position 7 uses 94, since 7 % 5 = 2. Because XOR undoes itself, applying it twice gives back
     * the input.
     */
    private static String decodeText(String text)
    {
        char[] chars = text.toCharArray();
        int i = 0;
        while (i < chars.length)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 53;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }
}
