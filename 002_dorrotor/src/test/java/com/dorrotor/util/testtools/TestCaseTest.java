package com.dorrotor.util.testtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

public class TestCaseTest {

    /** A test case with one step that passes or fails as its argument says. */
    public static class Sample extends TestCase {
        boolean pass;

        public void init() {
        }

        public void run() {
            stepStart("compare");
            stepEnd(pass);
        }

        public void destroy() {
        }

        public String getTestCaseName() {
            return "SampleCase";
        }

        public static void main(String[] args) {
            Sample sample = new Sample();
            sample.pass = args[0].equals("pass");
            sample.execute();
        }
    }

    private static String[] runSample(String mode) throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                Sample.class.getName(), mode).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0; c = in.read()) {
            out.write(c);
        }
        return new String[] {String.valueOf(process.waitFor()), out.toString()};
    }

    @Test
    public void exitCodeAndReportFollowTheSteps() throws Exception {
        String[] passed = runSample("pass");
        assertEquals("0", passed[0]);
        assertTrue(passed[1], passed[1].contains("SampleCase"));
        assertTrue(passed[1], passed[1].contains("0 compare"));

        String[] failed = runSample("fail");
        assertEquals("1", failed[0]);
        assertTrue(failed[1], failed[1].contains("SampleCase"));
    }
}
