package com.dorrotor.janet.genjava;

/**
 * LineWrapper <p/>
 * Wraps long lines at configured break tokens and indents
 * the continuation lines.
 */
class LineWrapper
{

    /**
     * The target line width
     */
    private int lineWidth = 80;
    /**
     * The line break tokens
     */
    private String breakTokens[] = {decode("")};
    /**
     * The break offsets, one per token
     */
    private int breakOffsets[] = {1};
    /**
     * The indentation of continuation lines
     */
    private int indent = 2;

    /**
     * LineWrapper constructor
     *
     * @param targetLineWidth    The target line width
     * @param lineBreakTokens    The line break tokens
     * @param lineBreakTokenLens The break offsets of the tokens
     * @param indentSize         The depth of the indentation
     */
    public LineWrapper(int targetLineWidth,
                       String lineBreakTokens[],
                       int lineBreakTokenLens[],
                       int indentSize)
    {
        lineWidth = targetLineWidth;
        breakTokens = lineBreakTokens;
        breakOffsets = lineBreakTokenLens;
        indent = indentSize;
    }

    /**
     * wrap():  Do the line wrapping
     *
     * @param content The String
     * @return The formatted content
     */
    public String wrap(String content)
    {

        StringBuffer sb = new StringBuffer(content);
        int lc = 0;
        int lastBreakable = 0;
        int i = 0;
        while (i < sb.length())
        {
            ++lc;
            for (int btlen = 0; btlen < breakTokens.length; ++btlen)
            {
                if (i + breakTokens[btlen].length() < sb.length() &&
                    sb.substring(i, i + breakTokens[btlen]
                        .length())
                        .equals(breakTokens[btlen]))
                {
                    lastBreakable = i + breakOffsets[btlen];
                }
            }
            if (sb.charAt(i) == 10)
            {
                lc = 0;
                lastBreakable = 0;
            }
            else if (lc >= lineWidth)
            {
                if (lastBreakable != 0)
                {
                    sb.insert(lastBreakable, '\n');
                    sb.insert(lastBreakable, '\r');

                    for (int ti = 0; ti < indent; ++ti)
                    {
                        sb.insert(lastBreakable + ti + 2, ' ');
                    }
                    i = lastBreakable + 1 + indent;
                    lc = indent;
                    lastBreakable = 0;
                }
                // do nothing here, will break at next possible opportunity
            }
            ++i;
        }

        return sb.toString();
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
            chars[i] ^= "\u0019\u0004?(]".charAt(i % 5);
            i++;
        }
        return (new String(chars));
    }

}
