package com.dorrotor.janet.channels;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PacketBuilder
{

    /**
     * encodeMessage, create Base64 encoded Client -> HTTP Server header
     *
     * @param challenge challenge
     * @param host host
     * @return encoded value
     */
    public static String encodeMessage(final String challenge, final String host)
    {
        int offset = 32 + host.length();
        String result = "";
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // signature
            os.write(xorDecode("").getBytes());
            // type
            writeInt(os, 1);
            // flags
            writeInt(os, 45575);
            // oem challenge
            writeShort(os, challenge.length());
            writeShort(os, challenge.length());
            writeInt(os, offset);

            // "domain"
            writeShort(os, host.length());
            writeShort(os, host.length());
            writeInt(os, 32);

            os.write(host.getBytes());

            // challenge
            os.write(challenge.getBytes());

            os.flush();
            byte[] ps = os.toByteArray();
            System.out.println(xorDecode(""));
            hexDump(ps);

            result = xorDecode("") + Base64.encode(ps);
            System.out.println(xorDecode(""));
            hexDump(Base64.decode(xorDecode("")));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(xorDecode("") + result);
        return result;
    }

    /**
     * encryptPayload, HTTP Client -> HTTP Server header.
     *
     * @param domain String
     * @param host String
     * @param password String
     * @param username String
     * @param base64_encoded_server_string String
     *
     * @return String
     */
    public static String encryptPayload(final String domain,
                                        final String host,
                                        final String password, final String username,
                                        final String base64_encoded_server_string)
    {
        if (base64_encoded_server_string.length() < 5) {
            return "";
        }
        byte[] chal = Base64.decode(base64_encoded_server_string.substring(5));
        if (chal == null) {
            return "";
        }
        System.out.println(xorDecode(""));
        hexDump(chal);

        byte[] challenge = new byte[8];
        if (chal.length < 24 + challenge.length) {
            return "";
        }
        System.arraycopy(chal, 24, challenge, 0, challenge.length);

        byte[] ntlm1 = encryptBlock(challenge, toUnicodeBytes(password));
        byte[] ntlm = encryptBlock(challenge, makeKey(password));
        int offset = 64;

        String ret = "";
        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // signature
            os.write(xorDecode("").getBytes());
            // type
            writeInt(os, 3);

            // lm response
            writeShort(os, ntlm.length);
            writeShort(os, ntlm.length);

            writeInt(os, offset + (username.length() * 2) +
                (host.length() * 2) + (domain.length() * 2));

            // ntlm response
            writeShort(os, ntlm1.length);
            writeShort(os, ntlm1.length);
            offset += (username.length() * 2) + (host.length() * 2) +
                (domain.length() * 2) + ntlm.length;
            writeInt(os, offset);

            // domain
            writeShort(os, (domain.length() * 2));
            writeShort(os, (domain.length() * 2));
            offset = 64;
            writeInt(os, offset);

            // host
            writeShort(os, (host.length() * 2));
            writeShort(os, (host.length() * 2));
            offset += (domain.length() * 2);
            writeInt(os, offset);

            // username
            writeShort(os, (username.length() * 2));
            writeShort(os, (username.length() * 2));
            offset += (host.length() * 2);
            writeInt(os, offset);

            // "session key"
            writeShort(os, 0);
            writeShort(os, 0);
            writeInt(os, offset + (username.length() * 2) + ntlm.length +
                ntlm1.length);

            // flags
            writeInt(os, -1602190843);

            // data
            writeString(os, domain);
            writeString(os, host);
            writeString(os, username);
            os.write(ntlm);
            os.write(ntlm1);
            os.flush();

            byte[] bytes = os.toByteArray();
            System.out.println(xorDecode(""));
            hexDump(bytes);
            ret = xorDecode("") + Base64.encode(new String(bytes));
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println(xorDecode("") + ret);
        return ret;
    }

    /**
     * writeInt.
     *
     * @param os OutputStream
     * @param v int
     *
     * @exception java.io.IOException cannot write to the stream
     */
    private static final void writeInt(final OutputStream os, final int v)
        throws java.io.IOException
    {
        os.write((v >>> 0) & 0xff);
        os.write((v >>> 8) & 0xff);
        os.write((v >>> 16) & 0xff);
        os.write((v >>> 24) & 0xff);
    }

    /**
     * writeShort.
     *
     * @param os OutputStream
     * @param v int
     *
     * @exception java.io.IOException cannot write to the stream
     */
    private static final void writeShort(final OutputStream os, final int v)
        throws java.io.IOException
    {
        os.write((v >>> 0) & 0xff);
        os.write((v >>> 8) & 0xff);
    }

    /**
     * writeString.
     *
     * @param os OutputStream
     * @param s String
     *
     * @exception java.io.IOException cannot write to the stream
     */
    private static final void writeString(final OutputStream os, final String s)
        throws java.io.IOException
    {
        for (int i = 0, l = s.length(); i < l; i++) {
            char c = s.charAt(i);
            os.write((c >>> 0) & 0xff);
            os.write((c >>> 8) & 0xff);
        }
    }

    /**
     * encryptBlock.
     *
     * @param key byte[]
     * @param clear byte[]
     *
     * @return byte[]
     */
    private static byte[] encryptBlock(final byte[] key, final byte[] clear)
    {
        byte[] keyBytes = new byte[21];
        if (clear == null) {
            return new byte[0];
        }
        System.arraycopy(clear, 0, keyBytes, 0, clear.length);
        byte[] lowBytes = encryptDesBlock(key, keyBytes, 0);
        byte[] middlebytes = encryptDesBlock(key, keyBytes, 7);
        byte[] highbytes = encryptDesBlock(key, keyBytes, 14);
        byte[] ret = new byte[24];
        System.arraycopy(lowBytes, 0, ret, 0, lowBytes.length);
        System.arraycopy(middlebytes, 0, ret, 8, lowBytes.length);
        System.arraycopy(highbytes, 0, ret, 16, lowBytes.length);

        return ret;
    }

    /**
     * encryptDesBlock.
     *
     * @param key byte[]
     * @param clear byte[]
     * @param offset int
     *
     * @return byte[]
     */
    private static byte[] encryptDesBlock(final byte[] key, final byte[] clear,
                                          final int offset)
    {
        int[] key7bytes = new int[7];
        byte[] key8bytes = new byte[8];
        byte[] encBlock = new byte[8];
        int iactp[] = new int[32];

        ByteArrayInputStream bis = new ByteArrayInputStream(clear, offset, 7);
        for (int i = 0; i < 7; i++) {
            key7bytes[i] = bis.read();
        }
        key8bytes[0] = (byte) (key7bytes[0] >> 1);
        key8bytes[1] =
            (byte) ((((key7bytes[0] & 0x01) << 6) & 0xff) | (key7bytes[1] >> 2));
        key8bytes[2] =
            (byte) ((((key7bytes[1] & 0x03) << 5) & 0xff) | (key7bytes[2] >> 3));
        key8bytes[3] =
            (byte) ((((key7bytes[2] & 0x07) << 4) & 0xff) | (key7bytes[3] >> 4));
        key8bytes[4] =
            (byte) ((((key7bytes[3] & 0x0f) << 3) & 0xff) | (key7bytes[4] >> 5));
        key8bytes[5] =
            (byte) ((((key7bytes[4] & 0x1f) << 2) & 0xff) | (key7bytes[5] >> 6));
        key8bytes[6] =
            (byte) ((((key7bytes[5] & 0x3f) << 1) & 0xff) | (key7bytes[6] >> 7));
        key8bytes[7] = (byte) (key7bytes[6] & 0x7f);

        for (int i = 0; i < 8; i++) {
            key8bytes[i] = (byte) (key8bytes[i] << 1);
        }

        DesCipher des = new DesCipher(false);
        des.setKey(key8bytes, iactp);
        des.process(key, encBlock, iactp);

        return encBlock;
    }

    /**
     * toUnicodeBytes.
     *
     * @param str String
     *
     * @return byte[]
     */
    private static byte[] toUnicodeBytes(final String str)
    {
        byte[] b = new byte[str.length() * 2];

        for (int i = 0; i < str.length(); i++) {
            b[i * 2] = (byte) str.charAt(i);
            b[(i * 2) + 1] = 0;
        }

        HashDigest md4 = new HashDigest();
        md4.reset();
        md4.update(b, b.length);

        return md4.digest();
    }

    /**
     * makeKey.
     *
     * @param password String
     *
     * @return byte[]
     */
    private static byte[] makeKey(final String password)
    {
        byte[] desKey = new byte[14];
        int len = password.length();

        if (len > desKey.length) {
            len = desKey.length;
        }
        System.arraycopy(password.toUpperCase().getBytes(), 0, desKey, 0, len);
        byte[] RK = xorDecode("").getBytes();

        byte[] keyBytes = new byte[16];
        byte[] lowKey = encryptDesBlock(RK, desKey, 0);
        System.arraycopy(lowKey, 0, keyBytes, 0, 8);
        byte[] highKey = encryptDesBlock(RK, desKey, 7);
        System.arraycopy(highKey, 0, keyBytes, 8, 8);

        return keyBytes;
    }

    /**
     * hexDump.
     *
     * @param b byte[]
     */
    public static void hexDump(final byte[] b)
    {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < b.length; i++) {
            System.out.print(toHex(b[i]) + " ");

            if (Character.isLetterOrDigit((char) b[i])) {
                buf.append((char) b[i]);
            } else {
                buf.append('.');
            }

            // if the last line does not have 16 chars
            if ((i + 1) == b.length && ((i + 1) % 16) != 0) {
                for (int j = 0; j < (16 - ((i + 1) % 16)); j++) {
                    System.out.print(xorDecode(""));
                }
            }

            if (((i + 1) % 16) == 0 || (i + 1) == b.length) {
                System.out.println(buf.toString());
                buf = new StringBuffer();
            }
        }
    }

    /**
     * toHex.
     *
     * @param b byte
     *
     * @return String
     */
    private static String toHex(final byte b)
    {
        String r = Integer.toHexString(b & 0xff);

        if (r.length() == 1) {
            r = "" + r;
        }

        return r;
    }
    
    /**
     * Decodes an obfuscated string literal with a repeating XOR key.
     *
     * @param s String 
     *
     * @return String 
     */
    private static String xorDecode(String s) {
        char[] keys = new char[] { '.', '3', '2', '\u0012', 'W' };
        char[] chars = s.toCharArray();
        int charsLen = chars.length;
        for (int i=0; i<charsLen; i++) {
          chars[i] = (char)(chars[i] ^ keys[i % keys.length]);
        }
        return new String(chars);
    }
}
