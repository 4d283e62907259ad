package com.dorrotor.janet.genjava;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * FileSaver Utilities <p/>
 * Writes a fixed file into a given directory.
 */
class FileSaver
{

    /**
     * Empty string constant.
     */
    static final String PLACEHOLDER = "";

    /**
     * FileSaver constructor
     */
    private FileSaver()
    {
    }

    /**
     * writeFile(): Writes the file into a particular
     * location, replacing an existing one.
     *
     * @param location The directory of the file
     * @throws IOException if the file cannot be written
     */
    public static void writeFile(String location) throws IOException
    {
        try
        {
            File file = new File(location + File.separator + decode(""));
            if (file.exists())
                file.delete();

            FileWriter writer = new FileWriter(file);
            try
            {
                String content = decode("");
                writer.write(content);
                writer.flush();
            }
            finally
            {
                writer.close();
            }

        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Decode the String
     */
    private static String decode(String text)
    {
        char[] chars = text.toCharArray();

        int i = 0;

        while (i < chars.length)
        {
            chars[i] ^= "W\u000fy%\u0007".charAt(i % 5);
            i++;
        }
        return (new String(chars));
    }

}
