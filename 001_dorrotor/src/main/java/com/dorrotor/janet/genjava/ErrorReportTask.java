package com.dorrotor.janet.genjava;

import com.dorrotor.util.tools.ToolException;

/**
 * ErrorReportTask marks a run as failed and reports
 * the exception to the application.
 */
class ErrorReportTask implements Runnable
{
    /**
     * ErrorReportTask owner
     */
    private final ProgressWorker owner;
    /**
     * ErrorReportTask exception error
     */
    private final Exception error;

    ErrorReportTask(ProgressWorker owner, Exception error)
    {
        super();
        this.owner = owner;
        this.error = error;
    }

    /**
     * Marks the run as failed and reports the error
     */
    public void run()
    {
        owner.success = false;
        ProgressWorker.getApp(owner).report(new ToolException(1000,GenJavaApp.resources.getString(decode("")),error));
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
            chars[i] ^= "R|\\uw".charAt(i % 5);
            i++;
        }
        return (new String(chars));
    }
}
