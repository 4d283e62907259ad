/*
 * Decodes little-endian integers, floats and strings from an InputStream wrapped in a
 * DataInputStream. Its readFully blocks until the requested bytes arrive or throws EOFException.
 * Fixed-size reads reuse four scratch arrays allocated in the constructor. Length-prefixed data
 * goes through readBytes: readString supplies a 32-bit length and readUtf8String a length packed 7
 * bits per byte. Most reads also send the decoded value or raw bytes to TraceLogger when
 * TraceLogger.isEnabled returns true. Multibyte characters are decoded with a charset name
 * produced by decode.
 */
package com.dorrotor.janet.channels;

import com.dorrotor.util.logging.TraceLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BinaryReader {

	DataInputStream input; 
   
    /**
     * Each fixed-size read overwrites one of these arrays, so threads calling the same instance at
     * once would clobber each other's bytes.
     */
    byte[] oneByteBuf;
    byte[] twoByteBuf;
    byte[] fourByteBuf;
    byte[] eightByteBuf;

	/** Creates a new instance of BinaryReader */
	public BinaryReader(InputStream source_in) 
	{        
        input = new DataInputStream(source_in); 
        oneByteBuf = new byte[1];
        twoByteBuf = new byte[2];
        fourByteBuf = new byte[4];
        eightByteBuf = new byte[8];
	}
    
    
    public String readString() throws IOException 
    { 
        // The length counts bytes, not characters, and a negative value makes readBytes throw
        // IOException. The bytes become a String in the platform default charset.
        int length = readInt32();
        byte[] buffer = readBytes(length);
        String new_string = new String(buffer);
        // The message is built and logged only when isEnabled returns true for these arguments,
        // which avoids the cost otherwise.
        if (TraceLogger.isEnabled(3, 268435456L))
        {
            TraceLogger.log(3, 268435456L, new_string);
        }
        return new_string;
    }   


    public String readUtf8String() throws IOException
    {
        // readByte yields 0..255, so a value above 127 means the high bit is set and more length
        // bytes follow.
        int length = readByte();
        StringBuffer sb = null;

        if (length > 127)
        {
            // decode first byte
            length ^= 0x80;
            // Each further byte adds its low 7 bits times the next power of 128. For example,
            // bytes 0x85 0x02 give 5 from the first, then 5 + 2 * 128 = 261, and 0x02 ends the
            // loop because its high bit is clear.
            int lengthIncrementer = 128;

            // variable length encoding: further bytes follow while the high bit is set
            while (true)
            {
                int __b = readByte();
                int digit = __b > 127 ? __b ^ 0x80 : __b;

                length += (digit * lengthIncrementer);
                lengthIncrementer *= 128;
                if (__b <= 127)
                {
                    break;
                }
            }
        }

        byte[] buffer = readBytes(length);
        sb = new StringBuffer();

        // Bytes are signed here. Values 0..127 become one char each, -62..-33 (0xC2..0xDF) start a
        // two-byte sequence, and -32..-17 (0xE0..0xEF) start a three-byte one. Only the first char
        // of each decoded sequence is appended, and any other byte is stepped over without output.
        for (int i=0; i < buffer.length; )
        {
            byte b = buffer[i];
            if (b > -1 && b < 128)
            {
                sb.append((char)(buffer[i]));
                i++;
            }
            else if (b > -63 && b < -32)
            {
                sb.append(new String(buffer,i,2,decode("")).toCharArray()[0]);
                i += 2;
            }
            else if (buffer[i] > -33 && buffer[i] < -16)
            {
                sb.append(new String(buffer,i,3, decode("")).toCharArray()[0]);
                i += 3;
            }
            else
            {
                // skip a byte that starts no supported sequence
                i++;
            }
        }

        if (TraceLogger.isEnabled(3, 268435456L))
        {
            TraceLogger.log(3, 268435456L, sb.toString());
        }

        return sb.toString();

    }                

    public short readInt16() throws IOException 
    { 
        input.readFully(twoByteBuf);
        // The second byte is the high byte, so 0x34 0x12 yields 0x1234 = 4660. The cast to short
        // keeps the sign, so 0xFF 0xFF yields -1.
        short newShort =  (short)((twoByteBuf[1] & 0xFF) << 8 | (twoByteBuf[0] & 0xFF));
        if (TraceLogger.isEnabled(3, 268435456L))
        {
            TraceLogger.log(3, 268435456L,
                    new StringBuffer().append(newShort).append("").append("")
                    .append(Integer.toHexString(twoByteBuf[0]&0xFF)).append("").append("")
                    .append(Integer.toHexString(twoByteBuf[1]&0xFF)).append("").toString());
        }
        return newShort;
    }
    
    public int readInt32() throws IOException
    { 
        input.readFully(fourByteBuf);
        // Masking each byte with 0xFF stops its sign from spreading into the higher bits; bytes
        // 0x01 0x00 0x00 0x00 yield 1.
        int newInt =  (
            (fourByteBuf[3]&0xFF) << 24 |
            (fourByteBuf[2]&0xFF) << 16 |
            (fourByteBuf[1]&0xFF) <<  8 | 
            (fourByteBuf[0]&0xFF)        );
         
        if (TraceLogger.isEnabled(3, 268435456L))
        {
            TraceLogger.log(3, 268435456L,
                    new StringBuffer().append(Integer.toString(newInt)).append("").append("")
                    .append(Integer.toHexString(fourByteBuf[0]&0xFF)).append("").append("")
                    .append(Integer.toHexString(fourByteBuf[1]&0xFF)).append("").append("")
                    .append(Integer.toHexString(fourByteBuf[2]&0xFF)).append("").append("")
                    .append(Integer.toHexString(fourByteBuf[3]&0xFF)).append("").toString());
        }

        return newInt;
    }
    
    public long readInt64() throws IOException
    {
        input.readFully(eightByteBuf);

        // 0xFFL makes every term a long so shifts of 32 and above stay in 64 bits. With an int
        // operand, Java would take the shift count modulo 32.
        long newLong =  (
             (eightByteBuf[7] &0xFFL) << 56 |
             (eightByteBuf[6] &0xFFL) << 48 |
             (eightByteBuf[5] &0xFFL) << 40 | 
             (eightByteBuf[4] &0xFFL) << 32 | 
             (eightByteBuf[3] &0xFFL) << 24 | 
             (eightByteBuf[2] &0xFFL) << 16 | 
             (eightByteBuf[1] &0xFFL) << 8  | 
             (eightByteBuf[0] &0xFFL)         );

        if (TraceLogger.isEnabled(3, 268435456L))
        {
            TraceLogger.log(3, 268435456L,
                    new StringBuffer().append(Long.toString(newLong)).append("").append("")
                    .append(Integer.toHexString(eightByteBuf[0]&0xFF)).append("").append("")
                    .append(Integer.toHexString(eightByteBuf[1]&0xFF)).append("").append("")
                    .append(Integer.toHexString(eightByteBuf[2]&0xFF)).append("").append("")
                    .append(Integer.toHexString(eightByteBuf[3]&0xFF)).append("").append("")
                    .append(Integer.toHexString(eightByteBuf[4]&0xFF)).append("").append("")
                    .append(Integer.toHexString(eightByteBuf[5]&0xFF)).append("").append("")
                    .append(Integer.toHexString(eightByteBuf[6]&0xFF)).append("").append("")
                    .append(Integer.toHexString(eightByteBuf[7]&0xFF)).append("").toString());
        }
        
        return newLong;
    };
    
    public float readSingle() throws IOException 
    { 
        // Goes through readFully, so the trace shows the raw bytes rather than the float. The
        // little-endian int is then reinterpreted as IEEE 754 bits.
        readFully(fourByteBuf);
        return Float.intBitsToFloat(
           (fourByteBuf[3]&0xFF) << 24 |
           (fourByteBuf[2]&0xFF) << 16 |
           (fourByteBuf[1]&0xFF) <<  8 | 
           (fourByteBuf[0]&0xFF)        );

    }
    
    public double readDouble() throws IOException 
    { 
        readFully(eightByteBuf);
        return Double.longBitsToDouble(
             (eightByteBuf[7]&0xFFL) << 56 |
             (eightByteBuf[6]&0xFFL) << 48 |
             (eightByteBuf[5]&0xFFL) << 40 | 
             (eightByteBuf[4]&0xFFL) << 32 | 
             (eightByteBuf[3]&0xFFL) << 24 | 
             (eightByteBuf[2]&0xFFL) << 16 | 
             (eightByteBuf[1]&0xFFL) << 8  | 
             (eightByteBuf[0]&0xFFL)         );
         
    }
    
    public int readChunk(byte[] b) throws IOException 
    { 
        // Returns after whatever the stream delivers, possibly fewer than b.length bytes or -1 at
        // end of stream, so callers must go by the returned count.
        int amountRead = input.read(b);

        if (TraceLogger.isEnabled(3, 268435456L))
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++)
            {
                sb = sb.append(new StringBuffer().append("").append(Integer.toHexString(b[i])).append("").toString());
            }
            TraceLogger.log(3, 268435456L, sb.toString());
        }
        
        return amountRead;         
    }
    
    public void readFully(byte[] b) throws IOException
    { 
        // Blocks until b is full. If the stream ends first, EOFException is thrown before anything
        // is traced.
        input.readFully(b);

        if (TraceLogger.isEnabled(3, 268435456L))
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++)
            {
                sb = sb.append(new StringBuffer().append("").append(Integer.toHexString(b[i])).append("").toString());
            }
            TraceLogger.log(3, 268435456L, sb.toString());
        }
    }
    
    public void readPreamble(byte[] expected) throws IOException
    {
        // Exactly expected.length bytes are consumed even on a mismatch, so after the IOException
        // the stream is positioned past them.
        byte[] b = new byte[expected.length];
        readFully(b);
        if (!java.util.Arrays.equals(b, expected))
        {
            throw new IOException("Unexpected preamble");
        }
    }
    
    public char readChar() throws IOException
    {
        byte[] buffer = new byte[1];
        input.readFully(buffer);
        
        // Bytes 0..127 are returned directly. A lead byte in -62..-34 pulls one more byte and one
        // in -32..-17 pulls two, and those are decoded with the charset from decode. Nothing here
        // is traced.
        if ( buffer[0] > -1 && buffer[0] < 128 ) 
        { 
            return (char)buffer[0];
        }
        else if (buffer[0] > -63 && buffer[0] < -33) 
        { 
            byte[] new_buffer = new byte[2];
            new_buffer[0] = buffer[0];
            input.readFully(buffer);
            new_buffer[1] = buffer[0];
            return new String(new_buffer,0,new_buffer.length,decode("")).toCharArray()[0];
        }
        else if (buffer[0] > -33 && buffer[0] < -16) 
        { 
            byte[] new_buffer = new byte[3];
            new_buffer[0] = buffer[0];
            input.readFully(buffer);
            new_buffer[1] = buffer[0];
            input.readFully(buffer);
            new_buffer[2] = buffer[0];
            return new String(new_buffer,0,new_buffer.length,decode("")).toCharArray()[0];

        }
        else 
        { 
            return (char)buffer[0];
        }


    }
    
    public int readByte() throws IOException 
    { 
        input.readFully(oneByteBuf);
        // Masking returns the unsigned value 0..255 instead of a negative byte.
        int newInt = oneByteBuf[0] & 0xFF;
        if (TraceLogger.isEnabled(3, 268435456L))
        {
            TraceLogger.log(3, 268435456L,
                    new StringBuffer().append("").append(Integer.toHexString(newInt)).append("").toString());
        }
        return newInt;
    }
    
    public void close() throws IOException 
    { 
        // Closing the DataInputStream also closes the stream given to the constructor.
        input.close();        
    } 

    // reads a length-prefixed block, growing the buffer only as data arrives
    private byte[] readBytes(int length) throws IOException
    {
        // A signed 32-bit length field can arrive negative, which would otherwise fail at array
        // allocation.
        if (length < 0)
        {
            throw new IOException("Invalid length: " + length);
        }
        int chunkSize = 8192;
        // Blocks of up to 8192 bytes are read in one call into an exact-size array and traced by
        // readFully.
        if (length <= chunkSize)
        {
            byte[] b = new byte[length];
            readFully(b);
            return b;
        }
        // Larger blocks are copied in 8192-byte pieces, so memory grows with the bytes actually
        // received rather than being allocated from the declared length up front. For example, a
        // length of 20000 reads 8192, 8192, then 3616 bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0)
        {
            int n = Math.min(remaining, chunkSize);
            // Reads from input directly instead of through readFully so the whole block is traced
            // once at the end, not once per piece.
            input.readFully(chunk, 0, n);
            out.write(chunk, 0, n);
            remaining -= n;
        }
        byte[] b = out.toByteArray();
        if (TraceLogger.isEnabled(3, 268435456L))
        {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < b.length; i++)
            {
                sb = sb.append(new StringBuffer().append("").append(Integer.toHexString(b[i])).append("").toString());
            }
            TraceLogger.log(3, 268435456L, sb.toString());
        }
        return b;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s)
    {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length)
        {
            int key;
            // The key cycles with period five: index 12 gives 12 % 5 = 2 and uses 73. The same XOR
            // applied again reverses the change.
            switch (i % 5)
            {
                case 0:
                    key = 98;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        return new String(chars);
    }

}
