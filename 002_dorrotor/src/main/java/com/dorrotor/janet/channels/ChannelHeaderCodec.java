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

public class ChannelHeaderCodec
{
  public static void writeResponse(OutputStream out, ChannelContext context)
    throws RemoteException
  {
    int i = ChannelContext.flags;
    StringBuffer localStringBuffer = new StringBuffer();
    ChannelWriter localChannelWriter = null;

    int j = context.getResponseLength();
    if ((out instanceof EncryptingOutputStream))
    {
      localChannelWriter = new ChannelWriter(((EncryptingOutputStream)out).getOutputStream());
      // round the length up to the next multiple of 8 for the encrypted stream
      int k = j % 8;
      if (i == 0) {
        if (k == 0)
        {
          j += 8;
        }
        else
        {
          j = (j + 7) / 8 * 8;
        }
      }
      else {
        j = k;
      }
    }
    else {
      localChannelWriter = new ChannelWriter(out);
    }
    boolean bool = context.getAlias().equals(decodeString(""));
    if (i == 0)
    {
      if (bool)
      {
        try
        {
          boolean bool1 = context.getProtocol().equals(decodeString(""));
          if (i == 0)
          {
            if (!bool1) {
              return;
            }
            localChannelWriter.writeBytes(ChannelConstants.HEADER_A);
            localChannelWriter.writeInt32(j);
            localChannelWriter.writeBytes(ChannelConstants.HEADER_C);
            localStringBuffer.append(context.getDisplayName());
            localChannelWriter.writeString(localStringBuffer);

            bool1 = out instanceof EncryptingOutputStream;
          }
          if (bool1)
          {
            localChannelWriter.writeBytes(ChannelConstants.HEADER_E);

            StringBuffer localStringBuffer2 = localStringBuffer.delete(0, localStringBuffer.length());
            localStringBuffer2.append(decodeString(""));

            localChannelWriter.writeString(localStringBuffer2);
            localChannelWriter.writeByte(1);

            StringBuffer localStringBuffer1 = localStringBuffer2.delete(0, localStringBuffer2.length());
            localStringBuffer1.append("");

            localChannelWriter.writeString(localStringBuffer1);
          }

          localChannelWriter.writeBytes(ChannelConstants.HEADER_F);

          localChannelWriter.flush();
          return; }
        catch (IOException localIOException1)
        {
          throw new RemoteException(localIOException1);
        }
      }
      bool = context.getAlias().equalsIgnoreCase(decodeString(""));
    }
    if (i == 0)
    {
      if (!bool) {
        throw new RemoteException(decodeString("") + context.getAlias());
      }
      bool = context.getProtocol().equals(decodeString(""));
    }
    try
    {
      if (i == 0)
      {
        if (!bool) {
          return;
        }
        localChannelWriter.writeBytes(ChannelConstants.HEADER_A);
        localChannelWriter.writeInt32(j);

        bool = out instanceof EncryptingOutputStream;
      }
      if (bool)
      {
        localChannelWriter.writeBytes(ChannelConstants.HEADER_E);

        StringBuffer localStringBuffer3 = localStringBuffer.delete(0, localStringBuffer.length());
        localStringBuffer3.append(decodeString(""));

        localChannelWriter.writeString(localStringBuffer3);
        localChannelWriter.writeByte(1);

        StringBuffer localStringBuffer4 = localStringBuffer3.delete(0, localStringBuffer3.length());
        localStringBuffer4.append("");

        localChannelWriter.writeString(localStringBuffer4);
      }

      localChannelWriter.writeBytes(ChannelConstants.HEADER_F);

      localChannelWriter.flush();
      return; }
    catch (IOException localIOException2)
    {
      throw new RemoteException(localIOException2);
    }
  }

  public static void writeHeader(OutputStream out, ChannelContext context) throws RemoteException
  {
    int i = ChannelContext.flags;
    StringBuffer localStringBuffer = new StringBuffer();

    boolean bool = context.getAlias().equalsIgnoreCase(decodeString(""));
    if (i == 0)
    {
      if (bool)
      {
        try
        {
          if (context.getProtocol().equals(decodeString("")))
          {
            ChannelWriter localChannelWriter = null;

            int j = context.getRequestLength();
            if ((out instanceof EncryptingOutputStream))
            {
              localChannelWriter = new ChannelWriter(((EncryptingOutputStream)out).getOutputStream());
              // round the length up to the next multiple of 8 for the encrypted stream
              int m = j % 8;
              if (i == 0) {
                if (m == 0)
                {
                  j += 8;
                }
                else
                {
                  j = (j + 7) / 8 * 8;
                }
              }
              else {
                j = m;
              }
            }
            else {
              localChannelWriter = new ChannelWriter(out);
            }

            localChannelWriter.writeBytes(ChannelConstants.HEADER_B);
            localChannelWriter.writeInt32(j);

            localChannelWriter.writeBytes(ChannelConstants.HEADER_D);
            localStringBuffer.append(context.getDescription());
            localChannelWriter.writeString(localStringBuffer);

            localChannelWriter.writeBytes(ChannelConstants.HEADER_E);
            localStringBuffer.delete(0, localStringBuffer.length());
            localStringBuffer.append(decodeString(""));
            localChannelWriter.writeString(localStringBuffer);
            localChannelWriter.writeBytes(new byte[] { 1 });
            localStringBuffer.delete(0, localStringBuffer.length());
            localStringBuffer.append(context.getAddress());
            localChannelWriter.writeString(localStringBuffer);

            localChannelWriter.writeBytes(ChannelConstants.HEADER_C);
            localStringBuffer.delete(0, localStringBuffer.length());
            localStringBuffer.append(context.getDisplayName());
            localChannelWriter.writeString(localStringBuffer);

            if (i == 0) {
              if ((out instanceof EncryptingOutputStream))
              {
                localChannelWriter.writeBytes(ChannelConstants.HEADER_E);
                localStringBuffer.delete(0, localStringBuffer.length());
                localStringBuffer.append(decodeString(""));
                localChannelWriter.writeString(localStringBuffer);
                localChannelWriter.writeByte(1);

                localStringBuffer.delete(0, localStringBuffer.length());
                localStringBuffer.append(String.valueOf(3));
                localChannelWriter.writeString(localStringBuffer);

                localChannelWriter.writeBytes(ChannelConstants.HEADER_E);
                localStringBuffer.delete(0, localStringBuffer.length());
                localStringBuffer.append(decodeString(""));
                localChannelWriter.writeString(localStringBuffer);
                localChannelWriter.writeByte(1);

                String str = "";
                Channel localChannel = context.getChannel();
                if (i == 0) {
                  if (localChannel != null)
                  {
                    str = ((SecureRemotingChannel)localChannel).getKeyHolder().getSessionId();
                  }
                  localStringBuffer.delete(0, localStringBuffer.length());
                  localStringBuffer.append(str);
                }
                localChannelWriter.writeString(localStringBuffer);
              }

              localChannelWriter.writeBytes(ChannelConstants.HEADER_F);
            }

            localChannelWriter.flush();
          }
          return; } catch (IOException localIOException1) {
          throw new RemoteException(localIOException1);
        }
      }
      bool = context.getAlias().equalsIgnoreCase(decodeString(""));
    }
    if (i == 0)
    {
      if (!bool) {
        throw new RemoteException(decodeString("") + context.getAlias());
      }
      bool = context.getProtocol().equals(decodeString(""));
    }
    try {
      if (bool)
      {
        ChannelWriter localChannelWriter = null;

        int k = context.getRequestLength();
        if ((out instanceof EncryptingOutputStream))
        {
          localChannelWriter = new ChannelWriter(((EncryptingOutputStream)out).getOutputStream());
          // round the length up to the next multiple of 8 for the encrypted stream
          int m = k % 8;
          if (i == 0) {
            if (m == 0)
            {
              k += 8;
            }
            else
            {
              k = (k + 7) / 8 * 8;
            }
          }
          else {
            k = m;
          }
        }
        else {
          localChannelWriter = new ChannelWriter(out);
        }
        localChannelWriter.writeBytes(ChannelConstants.HEADER_B);

        localChannelWriter.writeInt32(k);

        localChannelWriter.writeBytes(ChannelConstants.HEADER_D);
        localStringBuffer.delete(0, localStringBuffer.length());
        localStringBuffer.append(context.getDescription());
        localChannelWriter.writeString(localStringBuffer);
        localChannelWriter.writeBytes(ChannelConstants.HEADER_C);
        localStringBuffer.delete(0, localStringBuffer.length());
        localStringBuffer.append(context.getDisplayName());
        localChannelWriter.writeString(localStringBuffer);
        if (i == 0) {
          if ((out instanceof EncryptingOutputStream))
          {
            localChannelWriter.writeBytes(ChannelConstants.HEADER_E);
            localStringBuffer.delete(0, localStringBuffer.length());
            localStringBuffer.append(decodeString(""));
            localChannelWriter.writeString(localStringBuffer);
            localChannelWriter.writeByte(1);

            localStringBuffer.delete(0, localStringBuffer.length());
            localStringBuffer.append(String.valueOf(3));
            localChannelWriter.writeString(localStringBuffer);

            localChannelWriter.writeBytes(ChannelConstants.HEADER_E);
            localStringBuffer.delete(0, localStringBuffer.length());
            localStringBuffer.append(decodeString(""));
            localChannelWriter.writeString(localStringBuffer);
            localChannelWriter.writeByte(1);

            String str1 = "";
            Channel localChannel = context.getChannel();
            if (i == 0) {
              if (localChannel != null)
              {
                str1 = ((SecureRemotingChannel)localChannel).getKeyHolder().getSessionId();
              }
              localStringBuffer.delete(0, localStringBuffer.length());
              localStringBuffer.append(str1);
            }
            localChannelWriter.writeString(localStringBuffer);
          }
          localChannelWriter.writeBytes(ChannelConstants.HEADER_F);
        }

        localChannelWriter.flush();
      }
      return; } catch (IOException localIOException2) { throw new RemoteException(localIOException2);
    }
  }

  public static void readFrom(InputStream in, ChannelContext context)
    throws RemoteException, IOException
  {
    int i = ChannelContext.flags;
    Channel localChannel = Channel.createChannel(CommonConfig.getConfig().getServerConfig(decodeString("")).getEncryptInfo(), false);
    context.setChannel(localChannel);
    if (context.getProtocol().equals(decodeString(""))) {
      BinaryReader localBinaryReader = null;
      localBinaryReader = new BinaryReader(in);
      byte[] arrayOfByte1 = new byte[10];
      localBinaryReader.readFully(arrayOfByte1);
      int j = Arrays.equals(arrayOfByte1, ChannelConstants.HEADER_B) ? 1 : 0;
      if (i == 0)
      {
        if (j == 0) {
          throw new RemoteException(decodeString(""));
        }
        context.setRequestLength(localBinaryReader.readInt32());

        localBinaryReader.readChunk(new byte[0]);

        context.setDescription(localBinaryReader.readString());

        j = localChannel instanceof SecureRemotingChannel ? 1 : 0;
      }
      if (i == 0)
      {
        if (j != 0)
        {
          SecureRemotingChannel localSecureRemotingChannel = (SecureRemotingChannel)localChannel;
          byte[] arrayOfByte2 = new byte[3];
          String str1 = null;
          String str2 = null;
          int k = (byte)localBinaryReader.readChar();

          if (k == 1)
          {
            localBinaryReader.readChar();
            localBinaryReader.readChar();
            String str3 = localBinaryReader.readString();
            localBinaryReader.readChar();
            String str4 = localBinaryReader.readString();
            localBinaryReader.readFully(arrayOfByte2);

            if (str3.equals(decodeString("")) && str4.equals(""))
            {
              localSecureRemotingChannel.setMessageType(1);

              String str5 = localBinaryReader.readString();
              localBinaryReader.readChar();
              String str6 = localBinaryReader.readString();
              localBinaryReader.readFully(arrayOfByte2);
              if (str5.equals(decodeString("")))
              {
                localSecureRemotingChannel.setRemoteKey(str6);
                str2 = str6;
              }

              String str7 = localBinaryReader.readString();
              localBinaryReader.readChar();
              String str8 = localBinaryReader.readString();
              if (str7.equals(decodeString("")))
              {
                str1 = str8;
              }

              localBinaryReader.readChar();
              localBinaryReader.readChar();

              localSecureRemotingChannel.send(str1);

              if (!TraceLogger.isEnabled(3, 256L)) {
                return;
              }
              TraceLogger.log(3, 256L, decodeString("") + str2);

              TraceLogger.log(3, 256L, str1);
              return;
            }
            throw new RemoteException(decodeString("") + str4);
          }

          if (k != 6) {
            throw new RemoteException(decodeString(""));
          }
          localBinaryReader.readChar();
          localBinaryReader.readChar();
          localBinaryReader.readChar();
          context.setProtocol(localBinaryReader.readString());

          if (context.getAlias().equals(decodeString("")))
          {
            localBinaryReader.readChunk(arrayOfByte2);
            localBinaryReader.readString();
            localBinaryReader.readChar();
            context.setAddress(localBinaryReader.readString());
          }

          localBinaryReader.readChunk(arrayOfByte2);
          String str3 = localBinaryReader.readString();
          localBinaryReader.readChar();
          String str4 = localBinaryReader.readString();
          localBinaryReader.readFully(arrayOfByte2);

          if (str3.equals(decodeString("")) && str4.equals(""))
          {
            localSecureRemotingChannel.setMessageType(3);

            String str5 = localBinaryReader.readString();
            localBinaryReader.readChar();
            String str6 = localBinaryReader.readString();
            if (str5.equals(decodeString("")))
            {
              localSecureRemotingChannel.setRemoteKey(str6);
            }
            localBinaryReader.readChar();
            localBinaryReader.readChar();
            if (TraceLogger.isEnabled(3, 256L)) {
              TraceLogger.log(3, 256L, decodeString("") + str6);
            }

            return;
          }
          throw new RemoteException(decodeString("") + str4);
        }
        j = 4;
      }
      localBinaryReader.readChunk(new byte[j]);
      context.setProtocol(localBinaryReader.readString());
      boolean bool = context.getAlias().equals(decodeString(""));
      if (i == 0) {
        if (bool) {
          localBinaryReader.readChunk(new byte[0]);
          localBinaryReader.readString();
          localBinaryReader.readChunk(new byte[0]);
          context.setAddress(localBinaryReader.readString());
        }
        localBinaryReader.readChunk(new byte[0]);
      }
    }
  }

  public static void readHeader(InputStream in, ChannelContext context) throws RemoteException, IOException
  {
    int i = ChannelContext.flags;

    if (context.getProtocol().equals(decodeString(""))) {
      BinaryReader localBinaryReader = null;

      if ((in instanceof DecryptingInputStream))
        localBinaryReader = new BinaryReader(((DecryptingInputStream)in).getInputStream());
      else {
        localBinaryReader = new BinaryReader(in);
      }
      byte[] arrayOfByte1 = new byte[10];
      localBinaryReader.readFully(arrayOfByte1);
      int j = Arrays.equals(arrayOfByte1, ChannelConstants.HEADER_A) ? 1 : 0;
      if (i == 0)
      {
        if (j == 0) {
          throw new RemoteException(decodeString(""));
        }
        context.setResponseLength(localBinaryReader.readInt32());
        j = localBinaryReader.readInt16();
      }

      int k = j;
      int m = in instanceof DecryptingInputStream ? 1 : 0;
      if (i == 0)
      {
        if (m != 0)
        {
          if (k == 6)
          {
            localBinaryReader.readInt16();
            localBinaryReader.readString();
            localBinaryReader.readInt16();
          }
          int n = 0;
          localBinaryReader.readChar();
          String str1 = localBinaryReader.readString();
          localBinaryReader.readChar();
          String str2 = localBinaryReader.readString();

          if (str1.equals(decodeString("")))
          {
            if (Integer.parseInt(str2) != 4) {
              throw new RemoteException(decodeString(""));
            }
            n = 1;
          }
          localBinaryReader.readFully(new byte[2]);

          if (n != 1) {
            throw new RemoteException(decodeString(""));
          }
          ((DecryptingInputStream)in).setLimit(context.getResponseLength());
          return;
        }
        m = k;
      }
      if (i == 0) {
        if (m == 0) {
          return;
        }
        localBinaryReader.readInt16();
      }
      localBinaryReader.readString();
      localBinaryReader.readFully(new byte[2]);
    }
  }

  // XORs each character with a repeating five-value key
  private static String decodeString(String arg)
  {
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
      arrayOfChar[i] = ((char)(arrayOfChar[i] ^ k));
      i++;
    }
    return new String(arrayOfChar);
  }
}
