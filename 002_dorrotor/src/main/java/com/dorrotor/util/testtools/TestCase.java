/*
 * Runs one test as a fixed sequence and ends the JVM with its result: execute prints a banner,
 * calls the subclass's init, run and destroy in that order, prints a summary and calls
 * System.exit. Subclasses mark progress inside run with stepStart/stepEnd pairs, which print a
 * numbered line with the elapsed milliseconds. A failed step, while the static guard is 0, clears
 * the succeeded flag that the summary and the exit code both read. Any Throwable from the
 * lifecycle prints its stack trace and exits with status 1.
 */
package com.dorrotor.util.testtools;

import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.PrintStream;

public abstract class TestCase {
    /**
     * Starts true and is only set false by stepEnd, so a test with no steps reports success.
     */
    boolean succeeded = true;
    /**
     * Printed with each step and increased by one on every stepEnd, whether or not the step
     * passed.
     */
    int stepIndex = 0;
    /**
     * Set by stepStart and read by stepEnd, so each stepEnd must follow its own stepStart.
     */
    long stepStartMillis;
    public static int guard = 0;

    public abstract void init() throws Throwable;

    public abstract void run() throws Throwable;

    /**
     * Skipped when init or run throws, because the exception goes straight to the handler in
     * execute.
     */
    public abstract void destroy() throws Throwable;

    public abstract String getTestCaseName();

    private void testCaseStart() {
        System.out.println(decode(""));
        System.out.println(getTestCaseName() + decode(""));
        System.out.println(decode(""));
    }

    private void testCaseEnd() {
        int guard = TestCase.guard;
        PrintStream out = System.out;
        String line = decode("");

        if (guard == 0) {
            out.println(line);
            // On success prints the name with a fixed suffix and a closing line, then returns; on
            // failure falls through to print a different name line.
            if (succeeded) {
                System.out.println(getTestCaseName() + decode(""));
                if (guard == 0) {
                    System.out.println(decode(""));
                    return;
                }
            }
            out = System.out;
            line = decode("") + getTestCaseName() + decode("");
        }

        out.println(line);
        System.out.println(decode(""));
    }

    protected void stepStart(String stepName) {
        int guard = TestCase.guard;
        System.out.println(decode("") + stepIndex + " " + stepName + decode(""));
        stepStartMillis = System.currentTimeMillis();
        // Increments the static guard only when SettingsNode.savedCount is nonzero.
        if (SettingsNode.savedCount != 0)
            guard++;
        TestCase.guard = guard;
    }

    protected void stepEnd(boolean passed) {
        int guard = TestCase.guard;
        long elapsed = System.currentTimeMillis() - stepStartMillis;
        
        if (guard == 0 )            
        {
            // A passing step prints its timing line, advances stepIndex and returns before
            // succeeded is touched.
            if (passed) {                    
                System.out.println(decode("") + stepIndex
                        + decode("") + elapsed + decode(""));    
                if (guard == 0) {
                    stepIndex++;
                    return;
                    
                }        
                SettingsNode.savedCount++;
            }            
            // Reached for a failed step while guard is 0, so one failure marks the whole test
            // failed.
            succeeded = false;        }
        
        System.out.println(decode("") + stepIndex
                + decode("") + elapsed + decode(""));
        stepIndex++;
    }

    public void execute() {
        // Snapshot taken before any lifecycle method runs, so changes stepStart makes to the
        // static guard do not affect the exit branch.
        int guard = TestCase.guard;

        try {
            testCaseStart();
            init();

            run();

            destroy();
            testCaseEnd();

            boolean passed;
            
            if (succeeded) {
                passed = true;
            } else {
                passed = false;
            }

            // With guard 0, a successful test exits with status 0 and a failed one with status 1.
            if (guard == 0) {
				if (passed) {
                    System.exit(0);
                    if (guard == 0) {
                        return;
                    }
                }
                passed = true;
            }

            System.exit(passed ? 1 : 0);
            
        } catch (Throwable throwable) {
            System.out.println(decode(""));
            throwable.printStackTrace(System.out);
            System.out.println(decode(""));
            // Any exception or error exits with status 1, after printing its stack trace between
            // two fixed lines.
            System.exit(1);
        }
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        int length = chars.length;
        int index = 0;
        int pending;
        if (length == 1) {
            pending = 0;
        } else {
            pending = 1;
        }
        while (true) {
            if (pending != 0) {
                if (index >= length) {
                    return new String(chars);
                }
                pending = 0;
                continue;
            }
            char[] buffer = chars;
            int pos = index;
            while (true) {
                char ch = buffer[pos];
                int key;
                switch (index % 5) {
                    case 0:
                        key = 33;
                        break;
                    case 1:
                        key = 86;
                        break;
                    case 2:
                        key = 56;
                        break;
                    case 3:
                        key = 65;
                        break;
                    default:
                        key = 122;
                        break;
                }
                buffer[pos] = (char) (ch ^ key);
                index++;
                if (length != 0) {
                    pending = 1;
                    break;
                }
                buffer = chars;
                pos = length;
            }
        }
    }
}
