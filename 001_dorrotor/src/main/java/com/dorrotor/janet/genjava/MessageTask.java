package com.dorrotor.janet.genjava;

import com.dorrotor.util.tools.ToolException;

/**
 *
 * MessageTask reports a tool message to the application.
 *
 */
class MessageTask implements Runnable
{
    /**
     * The owner of the MessageTask
     */
    private final ProgressWorker owner;
    /**
     * The message processed by the MessageTask
     */
    private final ToolException message;

    /**
     * MessageTask constructor - Creates a new instance
     * of MessageTask
     * @param owner           The owner of the MessageTask
     * @param toolException   The message
     */
    MessageTask(ProgressWorker owner, ToolException toolException)
    {
        super();
        this.owner = owner;
        this.message = toolException;
    }

    /**
     * Reports the message and appends a status line
     */
    public void run()
    {
	    ProgressWorker.getApp(owner).report(message);
	    ProgressWorker.getApp(owner).appendText("\n"+GenJavaApp.resources.getString(decode("")));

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
            chars[i] ^= "?V<r$".charAt(i % 5);
            i++;
        }
        return (new String(chars));
    }

    
}
