package com.dorrotor.util.logging;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

public class TraceLoggerTest {

    @Test
    public void logsWhatTheLevelAndCategoryAllowUntilSuspended() throws Exception {
        File file = File.createTempFile("trace", ".log");
        file.deleteOnExit();
        TraceLogger.open(new FileWriter(file), TraceLogger.LEVEL_MEDIUM, TraceLogger.FLAG_VERSION);
        assertTrue(TraceLogger.isEnabled(TraceLogger.LEVEL_LOW, TraceLogger.FLAG_VERSION));
        assertFalse(TraceLogger.isEnabled(TraceLogger.LEVEL_HIGH, TraceLogger.FLAG_VERSION));
        assertFalse(TraceLogger.isEnabled(TraceLogger.LEVEL_LOW, TraceLogger.FLAG_DATE));

        TraceLogger.log(TraceLogger.LEVEL_LOW, TraceLogger.FLAG_VERSION, "first entry");
        TraceLogger.suspend();
        assertFalse(TraceLogger.isEnabled(TraceLogger.LEVEL_LOW, TraceLogger.FLAG_VERSION));
        TraceLogger.resume();
        assertTrue(TraceLogger.isEnabled(TraceLogger.LEVEL_LOW, TraceLogger.FLAG_VERSION));

        String text = new String(Files.readAllBytes(file.toPath()));
        assertTrue(text, text.contains("first entry"));
        TraceLogger.open(new FileWriter(file), TraceLogger.LEVEL_NONE, 0L);
    }
}
