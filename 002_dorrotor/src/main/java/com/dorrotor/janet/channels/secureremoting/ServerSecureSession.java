/*
 * Creates the server half of an encrypted channel: it generates a symmetric key and IV, delivers
 * them to the client wrapped with the client's RSA public key, and then encrypts and decrypts the
 * stream traffic with them. The constructor builds the key, IV and both ciphers. setPublicKey must
 * come before either handshake method. attach must come before sendHandshake and before the
 * wrapped streams are used. writeHandshakeHeaders is the HTTP alternative and needs no attached
 * streams. Most calls refresh lastAccess, which getLastAccess exposes.
 */
package com.dorrotor.janet.channels.secureremoting;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.Base64;
import com.dorrotor.janet.channels.ChannelConstants;
import com.dorrotor.janet.channels.ChannelWriter;
import com.dorrotor.util.logging.TraceLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.servlet.http.HttpServletResponse;

public class ServerSecureSession
{
  private SecureRandom random = null;
  /**
   * Raw symmetric key and IV bytes; they exist only to be RSA-encrypted into the handshake.
   */
  private byte[] key = null;
  private byte[] iv = null;

  private String name = null;
  private String publicKey = null;

  private Cipher encryptCipher = null;
  private Cipher decryptCipher = null;

  private DecryptingInputStream cipherInput = null;
  private EncryptingOutputStream cipherOutput = null;

  private InputStream rawInput = null;
  private OutputStream rawOutput = null;

  /**
   * Milliseconds timestamp refreshed by the constructor and by almost every public call, so
   * getLastAccess tells how long the session has been idle.
   */
  private long lastAccess = 0;

  public ServerSecureSession(String name) throws RemoteException
  {
    this.name = name;

    boolean matchedFirst = false;
    String algorithm = null;
    String transformation = null;

    // name must be non-null, since toLowerCase is called on it. The match ignores case: one
    // accepted name selects the first algorithm pair, the other accepted name selects the second,
    // and any other name throws RemoteException.
    if (name.toLowerCase().equals(decode("")))
    {
      algorithm = decode("");
      transformation = decode("");
      matchedFirst = true;
    }


    if (!matchedFirst && !name.toLowerCase().equals(decode("")))
      throw new RemoteException(decode("")+name);

    if (!matchedFirst)
    {
      algorithm = decode("");
      transformation = decode("");
    }

    try
    {
      this.random = SecureRandom.getInstance(decode(""), decode(""));
      if (this.random == null)
        throw new RemoteException(decode(""));
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new RemoteException(decode("")+e.getMessage());
    }
    catch (NoSuchProviderException ex)
    {
      throw new RemoteException(decode("")+ex.getMessage());
    }

    KeyGenerator keyGeneratorService = null;
    try
    {
      keyGeneratorService = KeyGenerator.getInstance(algorithm);
    }
    catch (NoSuchAlgorithmException ex1)
    {
      throw new RemoteException(decode("")+algorithm+decode("")+ex1.getMessage());
    }

    // Both the key generation and each cipher's init draw from the same provider-specific
    // SecureRandom instance.
    keyGeneratorService.init(this.random);
    SecretKey secretKey = keyGeneratorService.generateKey();
    key = secretKey.getEncoded();

    // The IV is fixed at 8 bytes. A transformation that needs another IV length makes init throw
    // InvalidAlgorithmParameterException, which surfaces as a RemoteException.
    iv = new byte[8];

    this.random.nextBytes(iv);

    try
    {
      encryptCipher = Cipher.getInstance(transformation);
      if (encryptCipher == null)
        throw new RemoteException(decode("")+transformation);
      decryptCipher = Cipher.getInstance(transformation);
      if (decryptCipher == null)
        throw new RemoteException(decode("")+transformation);
      // Both ciphers share one key and one IV, so the single pair sent in the handshake lets the
      // client both read and write.
      IvParameterSpec spec = new IvParameterSpec(iv);
      encryptCipher.init(Cipher.ENCRYPT_MODE, secretKey, spec, random);
      decryptCipher.init(Cipher.DECRYPT_MODE, secretKey, spec, random);
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new RemoteException(e.getMessage());
    }
    catch (InvalidKeyException e)
    {
      throw new RemoteException(e.getMessage());
    }
    catch (InvalidAlgorithmParameterException e)
    {
      throw new RemoteException(e.getMessage());
    }
    catch (NoSuchPaddingException e)
    {
      throw new RemoteException(e.getMessage());
    }

    lastAccess = System.currentTimeMillis();
  }

  public void setPublicKey(String publicKey)
  {
    this.publicKey = publicKey;
    lastAccess = System.currentTimeMillis();
  }

  /**
   * Keeps the raw streams so the handshake can be written unencrypted, then wraps them for the
   * encrypted traffic that follows.
   */
  public void attach(OutputStream out, InputStream in) throws RemoteException
  {
    rawOutput = out;
    rawInput = in;

    if (encryptCipher != null && decryptCipher != null)
    {
      cipherInput = new DecryptingInputStream(rawInput, decryptCipher);
      cipherOutput = new EncryptingOutputStream(rawOutput, encryptCipher);
    }
    else
    {
      throw new RemoteException(decode(""));
    }

    lastAccess = System.currentTimeMillis();
  }

  /**
   * Each call RSA-encrypts the key and IV with fresh PKCS#1 padding from the session's random, so
   * repeated handshakes send different ciphertexts of the same secrets.
   */
  public void sendHandshake() throws RemoteException, IOException
  {
    if (publicKey == null) throw new RemoteException(decode(""));

    Pkcs1Padding padding = new Pkcs1Padding(random);
    EncodedRsaPublicKey k = new EncodedRsaPublicKey(publicKey);
    byte[] ek = RsaHelper.encrypt(key, k, padding);
    byte[] eiv = RsaHelper.encrypt(iv, k, padding);

    // Writes to the raw stream, not the encrypting one, because the client cannot decrypt anything
    // until it has read this handshake.
    if (this.rawOutput != null)
    {
      writeHandshake(new ChannelWriter(rawOutput), Base64.encode(ek), Base64.encode(eiv));
      if (TraceLogger.isEnabled(3,256L))
        TraceLogger.log(3,256L, decode(""));
    }
    else
    {
      throw new RemoteException(decode(""));
    }

    lastAccess = System.currentTimeMillis();
  }

  /**
   * Carries the same payload as sendHandshake, but puts it in HTTP response headers instead of the
   * channel's binary framing.
   */
  public void writeHandshakeHeaders(HttpServletResponse response) throws RemoteException, IOException
  {
    if (publicKey == null) throw new RemoteException(decode(""));
    Pkcs1Padding padding = new Pkcs1Padding(random);
    EncodedRsaPublicKey k = new EncodedRsaPublicKey(publicKey);
    byte[] ek = RsaHelper.encrypt(key, k, padding);
    byte[] eiv = RsaHelper.encrypt(iv, k, padding);

    setHandshakeHeaders(response, Base64.encode(ek), Base64.encode(eiv));
    if (TraceLogger.isEnabled(3, 256L)) TraceLogger.log(3, 256L, decode(""));

    lastAccess = System.currentTimeMillis();
  }

  private void writeHandshake(ChannelWriter writer, String ekBase64, String eivBase64) throws IOException
  {
    // One buffer is reused for every string; it is cleared before each append so earlier text does
    // not leak into the next field.
    StringBuffer buffer = new StringBuffer();

    writer.writeBytes(ChannelConstants.REPLY_PREAMBLE);

    // A zero 32-bit value sits between the reply preamble and the first header.
    writer.writeInt32(0);

    // Each of the three headers is written as the CUSTOM_HEADER marker, the header name, a byte 1,
    // then the value. The values are "2", the encrypted key and the encrypted IV, in that order.
    writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
    buffer.append(decode(""));
    writer.writeString(buffer);

    writer.writeByte(1);
    buffer.delete(0, buffer.length());
    buffer.append(String.valueOf(2));
    writer.writeString(buffer);

    writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
    buffer.delete(0, buffer.length());
    buffer.append(decode(""));
    writer.writeString(buffer);

    writer.writeByte(1);
    buffer.delete(0, buffer.length());
    buffer.append(ekBase64);// encrypted key
    writer.writeString(buffer);

    writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
    buffer.delete(0, buffer.length());
    buffer.append(decode(""));
    writer.writeString(buffer);

    writer.writeByte(1);
    buffer.delete(0, buffer.length());
    buffer.append(eivBase64);// encrypted initialization vector
    writer.writeString(buffer);

    // The END_OF_HEADERS marker and flush ensure the client receives the complete handshake before
    // any encrypted data.
    writer.writeBytes(ChannelConstants.END_OF_HEADERS);

    writer.flush();
  }

  private void setHandshakeHeaders(HttpServletResponse response, String ekBase64, String eivBase64)
  {
    response.setHeader(decode(""), String.valueOf(2));
    response.setHeader(decode(""), ekBase64);// encrypted key
    response.setHeader(decode(""), eivBase64);// encrypted initialization vector
    // Zero content length marks the response as headers-only.
    response.setContentLength(0);
  }

  /**
   * Returns null until attach has succeeded.
   */
  public InputStream getInputStream()
  {
    lastAccess = System.currentTimeMillis();
    return cipherInput;
  }

  public OutputStream getOutputStream()
  {
    lastAccess = System.currentTimeMillis();
    return cipherOutput;
  }

  public long getLastAccess()
  {
    return lastAccess;
  }

  // XOR-decodes an obfuscated string literal
  private static String decode(String s)
  {
    // Each char is XORed with one of five constants chosen by its position modulo 5. XOR undoes
    // itself, so applying the method twice returns the input, and the output length always equals
    // the input length.
    char[] data = s.toCharArray();
    int len = data.length;
    for (int i = 0; i < len; ++i)
    {
      char ch = data[i];
      switch (i % 5)
      {
        case 0:
        {
          ch = (char)(ch ^ 34);
          break;
        }
        case 1:
        {
          ch = (char)(ch ^ 85);
          break;
        }
        case 2:
        {
          ch = (char)(ch ^ 91);
          break;
        }
        case 3:
        {
          ch = (char)(ch ^ 70);
          break;
        }
        default:
        {
          ch = (char)(ch ^ 95);
        }
      }
      data[i] = ch;
    }
    return new String(data);
  }

}
