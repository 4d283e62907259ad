/*
 * Writes and parses the framing headers of a binary remoting channel: a fixed preamble, a 32-bit
 * length, typed headers and an end-of-headers marker. writeHeader and writeResponse pick a layout
 * by comparing the context's alias and protocol with decoded constants, and add custom headers
 * when the stream is an EncryptingOutputStream. readFrom parses an incoming request, creating a
 * Channel from configured encrypt info and storing key-exchange values on a SecureRemotingChannel.
 * readHeader parses a reply and sets a DecryptingInputStream's limit. The ChannelContext passed in
 * is the only shared state: the writers take lengths, description, address and display name from
 * it, and the readers fill those in.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.janet.RemoteException;
import com.dorrotor.janet.channels.secureremoting.DecryptingInputStream;
import com.dorrotor.janet.channels.secureremoting.EncryptingOutputStream;
import com.dorrotor.janet.channels.secureremoting.SecureRemotingChannel;
import com.dorrotor.janet.configuration.CommonConfig;
import com.dorrotor.util.logging.TraceLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Holds only static methods and no fields, so separate calls share data only through the
 * ChannelContext they are given.
 */
public class ChannelHeaderCodec
{
  /**
   * Writes a reply header. The alias must match one of two decoded constants, first compared
   * case-sensitively and then ignoring case, or a RemoteException names the alias. If the protocol
   * differs from its constant, the method returns without writing anything. Any IOException is
   * rethrown wrapped in a RemoteException.
   */
  public static void writeResponse(OutputStream out, ChannelContext context)
    throws RemoteException
  {
    // Every branch below that tests guard takes its normal path only when ChannelContext.flags is
    // zero; a nonzero value skips the checks and changes the length arithmetic.
    int guard = ChannelContext.flags;
    // One buffer is reused for every string header and is emptied with delete before each append,
    // so an earlier header's text never carries into the next one.
    StringBuffer buffer = new StringBuffer();
    ChannelWriter writer = null;

    int length = context.getResponseLength();
    if ((out instanceof EncryptingOutputStream))
    {
      // Header bytes go to the stream returned by getOutputStream rather than through the
      // encrypting wrapper, while the length written is the padded body size.
      writer = new ChannelWriter(((EncryptingOutputStream)out).getOutputStream());
      // round the length up to the next multiple of 8 for the encrypted stream
      int remainder = length % 8;
      if (guard == 0) {
        if (remainder == 0)
        {
          // An exact multiple still gains a full extra 8, so 16 becomes 24.
          length += 8;
        }
        else
        {
          // A partial block is rounded up: 13 gives (13 + 7) / 8 * 8 = 20 / 8 * 8 = 16.
          length = (length + 7) / 8 * 8;
        }
      }
      else {
        // With nonzero flags the length becomes just the remainder, so 13 becomes 5.
        length = remainder;
      }
    }
    else {
      writer = new ChannelWriter(out);
    }
    // The case-sensitive match selects the longer layout, which includes the content-type header.
    boolean matches = context.getAlias().equals(decodeString(""));
    if (guard == 0)
    {
      if (matches)
      {
        try
        {
          boolean check = context.getProtocol().equals(decodeString(""));
          if (guard == 0)
          {
            if (!check) {
              // A protocol mismatch writes nothing and returns normally, so the caller gets no
              // exception.
              return;
            }
            // Layout: preamble, 32-bit length, then a content-type header carrying the context's
            // display name.
            writer.writeBytes(ChannelConstants.REPLY_PREAMBLE);
            writer.writeInt32(length);
            writer.writeBytes(ChannelConstants.CONTENT_TYPE_HEADER);
            buffer.append(context.getDisplayName());
            writer.writeString(buffer);

            // check is reused to decide whether the extra custom header for encrypted streams
            // follows.
            check = out instanceof EncryptingOutputStream;
          }
          if (check)
          {
            // A custom header is written as marker, name string, a single byte 1, then the value
            // string.
            writer.writeBytes(ChannelConstants.CUSTOM_HEADER);

            buffer.delete(0, buffer.length());
            buffer.append(decodeString(""));

            writer.writeString(buffer);
            writer.writeByte(1);

            buffer.delete(0, buffer.length());
            buffer.append("");

            writer.writeString(buffer);
          }

          // Both layouts end with the end marker, and the flush pushes the header out before
          // returning.
          writer.writeBytes(ChannelConstants.END_OF_HEADERS);

          writer.flush();
          return; }
        catch (IOException ex)
        {
          throw new RemoteException(ex);
        }
      }
      // Reached only when the case-sensitive match failed; this second comparison ignores case.
      matches = context.getAlias().equalsIgnoreCase(decodeString(""));
    }
    if (guard == 0)
    {
      if (!matches) {
        // Any other alias is rejected, with the alias appended to the decoded message.
        throw new RemoteException(decodeString("") + context.getAlias());
      }
      matches = context.getProtocol().equals(decodeString(""));
    }
    try
    {
      if (guard == 0)
      {
        if (!matches) {
          return;
        }
        // This shorter layout has no content-type header: only preamble, length and the optional
        // custom header.
        writer.writeBytes(ChannelConstants.REPLY_PREAMBLE);
        writer.writeInt32(length);

        matches = out instanceof EncryptingOutputStream;
      }
      if (matches)
      {
        writer.writeBytes(ChannelConstants.CUSTOM_HEADER);

        buffer.delete(0, buffer.length());
        buffer.append(decodeString(""));

        writer.writeString(buffer);
        writer.writeByte(1);

        buffer.delete(0, buffer.length());
        buffer.append("");

        writer.writeString(buffer);
      }

      writer.writeBytes(ChannelConstants.END_OF_HEADERS);

      writer.flush();
      return; }
    catch (IOException ex)
    {
      throw new RemoteException(ex);
    }
  }

  /**
   * Writes a request header. Both alias comparisons ignore case. The first layout adds a custom
   * header carrying the context's address between the request URI and the content type; the second
   * omits it. On encrypted streams both add two more custom headers, one with the value "3" and
   * one with a session id, before the end marker.
   */
  public static void writeHeader(OutputStream out, ChannelContext context) throws RemoteException
  {
    int guard = ChannelContext.flags;
    StringBuffer buffer = new StringBuffer();

    boolean matches = context.getAlias().equalsIgnoreCase(decodeString(""));
    if (guard == 0)
    {
      if (matches)
      {
        try
        {
          // On a protocol mismatch nothing is written and the return below is taken normally.
          if (context.getProtocol().equals(decodeString("")))
          {
            ChannelWriter writer = null;

            int length = context.getRequestLength();
            if ((out instanceof EncryptingOutputStream))
            {
              writer = new ChannelWriter(((EncryptingOutputStream)out).getOutputStream());
              // round the length up to the next multiple of 8 for the encrypted stream
              int remainder = length % 8;
              if (guard == 0) {
                if (remainder == 0)
                {
                  length += 8;
                }
                else
                {
                  // Same rounding as in writeResponse: a request length of 13 is sent as 16, and 8
                  // as 16.
                  length = (length + 7) / 8 * 8;
                }
              }
              else {
                length = remainder;
              }
            }
            else {
              writer = new ChannelWriter(out);
            }

            writer.writeBytes(ChannelConstants.REQUEST_PREAMBLE);
            writer.writeInt32(length);

            writer.writeBytes(ChannelConstants.REQUEST_URI_HEADER);
            buffer.append(context.getDescription());
            writer.writeString(buffer);

            writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
            buffer.delete(0, buffer.length());
            buffer.append(decodeString(""));
            writer.writeString(buffer);
            writer.writeBytes(new byte[] { 1 });
            buffer.delete(0, buffer.length());
            // The first layout's extra custom header carries the context address as its value.
            buffer.append(context.getAddress());
            writer.writeString(buffer);

            writer.writeBytes(ChannelConstants.CONTENT_TYPE_HEADER);
            buffer.delete(0, buffer.length());
            buffer.append(context.getDisplayName());
            writer.writeString(buffer);

            if (guard == 0) {
              if ((out instanceof EncryptingOutputStream))
              {
                writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
                buffer.delete(0, buffer.length());
                buffer.append(decodeString(""));
                writer.writeString(buffer);
                writer.writeByte(1);

                buffer.delete(0, buffer.length());
                // The value of this header is the digit 3 as text.
                buffer.append(String.valueOf(3));
                writer.writeString(buffer);

                writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
                buffer.delete(0, buffer.length());
                buffer.append(decodeString(""));
                writer.writeString(buffer);
                writer.writeByte(1);

                // Stays empty when the context holds no channel, so an empty session id is
                // written.
                String sessionId = "";
                Channel channel = context.getChannel();
                if (guard == 0) {
                  if (channel != null)
                  {
                    // Any non-null channel here must be a SecureRemotingChannel; any other type
                    // fails the cast with a ClassCastException.
                    sessionId = ((SecureRemotingChannel)channel).getKeyHolder().getSessionId();
                  }
                  buffer.delete(0, buffer.length());
                  buffer.append(sessionId);
                }
                writer.writeString(buffer);
              }

              writer.writeBytes(ChannelConstants.END_OF_HEADERS);
            }

            writer.flush();
          }
          return; } catch (IOException ex) {
          throw new RemoteException(ex);
        }
      }
      // Reached only when the first comparison failed; the second constant is then compared, again
      // ignoring case.
      matches = context.getAlias().equalsIgnoreCase(decodeString(""));
    }
    if (guard == 0)
    {
      if (!matches) {
        throw new RemoteException(decodeString("") + context.getAlias());
      }
      matches = context.getProtocol().equals(decodeString(""));
    }
    try {
      // The second request layout: preamble, length, URI and content type, with no address header.
      if (matches)
      {
        ChannelWriter writer = null;

        int length = context.getRequestLength();
        if ((out instanceof EncryptingOutputStream))
        {
          writer = new ChannelWriter(((EncryptingOutputStream)out).getOutputStream());
          // round the length up to the next multiple of 8 for the encrypted stream
          int remainder = length % 8;
          if (guard == 0) {
            if (remainder == 0)
            {
              length += 8;
            }
            else
            {
              length = (length + 7) / 8 * 8;
            }
          }
          else {
            length = remainder;
          }
        }
        else {
          writer = new ChannelWriter(out);
        }
        writer.writeBytes(ChannelConstants.REQUEST_PREAMBLE);

        writer.writeInt32(length);

        writer.writeBytes(ChannelConstants.REQUEST_URI_HEADER);
        buffer.delete(0, buffer.length());
        buffer.append(context.getDescription());
        writer.writeString(buffer);
        writer.writeBytes(ChannelConstants.CONTENT_TYPE_HEADER);
        buffer.delete(0, buffer.length());
        buffer.append(context.getDisplayName());
        writer.writeString(buffer);
        if (guard == 0) {
          if ((out instanceof EncryptingOutputStream))
          {
            writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
            buffer.delete(0, buffer.length());
            buffer.append(decodeString(""));
            writer.writeString(buffer);
            writer.writeByte(1);

            buffer.delete(0, buffer.length());
            buffer.append(String.valueOf(3));
            writer.writeString(buffer);

            writer.writeBytes(ChannelConstants.CUSTOM_HEADER);
            buffer.delete(0, buffer.length());
            buffer.append(decodeString(""));
            writer.writeString(buffer);
            writer.writeByte(1);

            String sessionId = "";
            Channel channel = context.getChannel();
            if (guard == 0) {
              if (channel != null)
              {
                sessionId = ((SecureRemotingChannel)channel).getKeyHolder().getSessionId();
              }
              buffer.delete(0, buffer.length());
              buffer.append(sessionId);
            }
            writer.writeString(buffer);
          }
          writer.writeBytes(ChannelConstants.END_OF_HEADERS);
        }

        writer.flush();
      }
      return; } catch (IOException ex) { throw new RemoteException(ex);
    }
  }

  /**
   * Parses a request header from in. The channel is created from the server config's encrypt info
   * and stored on the context before any bytes are read, so the context holds it even if parsing
   * throws. Bytes are consumed only when the protocol matches the decoded constant.
   */
  public static void readFrom(InputStream in, ChannelContext context)
    throws RemoteException, IOException
  {
    int guard = ChannelContext.flags;
    Channel channel = Channel.createChannel(CommonConfig.getConfig().getServerConfig(decodeString("")).getEncryptInfo(), false);
    context.setChannel(channel);
    if (context.getProtocol().equals(decodeString(""))) {
      BinaryReader reader = new BinaryReader(in);
      byte[] preamble = new byte[10];
      // The 10-byte preamble must equal REQUEST_PREAMBLE exactly, or a RemoteException is thrown.
      reader.readFully(preamble);
      int check = Arrays.equals(preamble, ChannelConstants.REQUEST_PREAMBLE) ? 1 : 0;
      if (guard == 0)
      {
        if (check == 0) {
          throw new RemoteException(decodeString(""));
        }
        context.setRequestLength(reader.readInt32());

        reader.readChunk(new byte[0]);

        context.setDescription(reader.readString());

        // Secure channels carry key-exchange headers next; other channels take the path that reads
        // a protocol string.
        check = channel instanceof SecureRemotingChannel ? 1 : 0;
      }
      if (guard == 0)
      {
        if (check != 0)
        {
          SecureRemotingChannel secureChannel = (SecureRemotingChannel)channel;
          byte[] skipped = new byte[3];
          String publicKey = null;
          String remoteKey = null;
          // The first token picks the format: 1 means a key-exchange header set, 6 means a
          // protocol header followed by a remote key, and any other value is rejected.
          int headerToken = (byte)reader.readChar();

          if (headerToken == 1)
          {
            reader.readChar();
            reader.readChar();
            String headerName = reader.readString();
            reader.readChar();
            String headerValue = reader.readString();
            reader.readFully(skipped);

            // The header must match both the decoded name and the expected literal value;
            // otherwise a RemoteException carries the value that was received.
            if (headerName.equals(decodeString("")) && headerValue.equals(""))
            {
              // Message type 1 carries both a remote key and a public key.
              secureChannel.setMessageType(1);

              String keyName = reader.readString();
              reader.readChar();
              String keyValue = reader.readString();
              reader.readFully(skipped);
              // The remote key is stored only when the header name matches; otherwise remoteKey
              // stays null in the log line below.
              if (keyName.equals(decodeString("")))
              {
                secureChannel.setRemoteKey(keyValue);
                remoteKey = keyValue;
              }

              String publicKeyName = reader.readString();
              reader.readChar();
              String publicKeyValue = reader.readString();
              if (publicKeyName.equals(decodeString("")))
              {
                publicKey = publicKeyValue;
              }

              reader.readChar();
              reader.readChar();

              // When the public-key header name did not match, null is passed here.
              secureChannel.setPublicKey(publicKey);

              // Both keys are logged at level 3 under mask 256 only when that trace is enabled;
              // either way the method returns once the keys are set.
              if (!TraceLogger.isEnabled(3, 256L)) {
                return;
              }
              TraceLogger.log(3, 256L, decodeString("") + remoteKey);

              TraceLogger.log(3, 256L, publicKey);
              return;
            }
            throw new RemoteException(decodeString("") + headerValue);
          }

          if (headerToken != 6) {
            throw new RemoteException(decodeString(""));
          }
          reader.readChar();
          reader.readChar();
          reader.readChar();
          // The protocol in the context is replaced by the value read from the stream.
          context.setProtocol(reader.readString());

          // Only this alias carries an address header, matching the first layout of writeHeader,
          // which writes the address.
          if (context.getAlias().equals(decodeString("")))
          {
            reader.readChunk(skipped);
            reader.readString();
            reader.readChar();
            context.setAddress(reader.readString());
          }

          reader.readChunk(skipped);
          String headerName = reader.readString();
          reader.readChar();
          String headerValue = reader.readString();
          reader.readFully(skipped);

          if (headerName.equals(decodeString("")) && headerValue.equals(""))
          {
            // Message type 3 carries only a remote key.
            secureChannel.setMessageType(3);

            String keyName = reader.readString();
            reader.readChar();
            String keyValue = reader.readString();
            if (keyName.equals(decodeString("")))
            {
              secureChannel.setRemoteKey(keyValue);
            }
            reader.readChar();
            reader.readChar();
            if (TraceLogger.isEnabled(3, 256L)) {
              TraceLogger.log(3, 256L, decodeString("") + keyValue);
            }

            return;
          }
          throw new RemoteException(decodeString("") + headerValue);
        }
        // For a non-secure channel, check becomes 4 and is the size of the chunk read next.
        check = 4;
      }
      reader.readChunk(new byte[check]);
      context.setProtocol(reader.readString());
      // As in the secure path, an address header follows only for the matching alias.
      boolean matches = context.getAlias().equals(decodeString(""));
      if (guard == 0) {
        if (matches) {
          reader.readChunk(new byte[0]);
          reader.readString();
          reader.readChunk(new byte[0]);
          context.setAddress(reader.readString());
        }
        reader.readChunk(new byte[0]);
      }
    }
  }

  /**
   * Parses a reply header. When in is a DecryptingInputStream, header bytes are read from its
   * getInputStream result rather than through the decrypting wrapper.
   */
  public static void readHeader(InputStream in, ChannelContext context) throws RemoteException, IOException
  {
    int guard = ChannelContext.flags;

    if (context.getProtocol().equals(decodeString(""))) {
      BinaryReader reader = null;

      if ((in instanceof DecryptingInputStream))
        reader = new BinaryReader(((DecryptingInputStream)in).getInputStream());
      else {
        reader = new BinaryReader(in);
      }
      byte[] preamble = new byte[10];
      reader.readFully(preamble);
      // The preamble must equal REPLY_PREAMBLE, or a RemoteException is thrown.
      int check = Arrays.equals(preamble, ChannelConstants.REPLY_PREAMBLE) ? 1 : 0;
      if (guard == 0)
      {
        if (check == 0) {
          throw new RemoteException(decodeString(""));
        }
        context.setResponseLength(reader.readInt32());
        // The 16-bit value after the length is the header token that picks the next path.
        check = reader.readInt16();
      }

      int headerToken = check;
      int encrypted = in instanceof DecryptingInputStream ? 1 : 0;
      if (guard == 0)
      {
        if (encrypted != 0)
        {
          // Token 6 puts one extra header (int16, string, int16) ahead of the version header, and
          // it is skipped.
          if (headerToken == 6)
          {
            reader.readInt16();
            reader.readString();
            reader.readInt16();
          }
          int versionChecked = 0;
          reader.readChar();
          String headerName = reader.readString();
          reader.readChar();
          String headerValue = reader.readString();

          if (headerName.equals(decodeString("")))
          {
            // The version header must hold 4. parseInt throws NumberFormatException on a
            // non-numeric value, and a larger or smaller number fails with a RemoteException.
            if (Integer.parseInt(headerValue) != 4) {
              throw new RemoteException(decodeString(""));
            }
            versionChecked = 1;
          }
          reader.readFully(new byte[2]);

          // If the version header never appeared, versionChecked stays 0 and the reply is
          // rejected; otherwise the decrypting stream's limit is set to the response length just
          // read.
          if (versionChecked != 1) {
            throw new RemoteException(decodeString(""));
          }
          ((DecryptingInputStream)in).setLimit(context.getResponseLength());
          return;
        }
        // For a plain stream the token is reused: zero ends the header, and any other value means
        // one more header follows.
        encrypted = headerToken;
      }
      if (guard == 0) {
        if (encrypted == 0) {
          return;
        }
        // That header is consumed as an int16, a string and two trailing bytes.
        reader.readInt16();
      }
      reader.readString();
      reader.readFully(new byte[2]);
    }
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(String arg)
  {
    // XOR is its own inverse, so the same routine both encodes and decodes; for example, the
    // character at index 7 uses 7 % 5 = 2, which gives key 56.
    char[] arrayOfChar = arg.toCharArray();
    int j = arrayOfChar.length;
    int i = 0;
    while (i < j)
    {
      int k;
      switch (i % 5)
      {
        case 0:
          k = 13;
          break;
        case 1:
          k = 117;
          break;
        case 2:
          k = 56;
          break;
        case 3:
          k = 14;
          break;
        default:
          k = 83;
          break;
      }
      // The cast back to char keeps the result in 16 bits; since every key is below 128, only the
      // low seven bits of each character change.
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ k));
      i++;
    }
    return new String(arrayOfChar);
  }
}
