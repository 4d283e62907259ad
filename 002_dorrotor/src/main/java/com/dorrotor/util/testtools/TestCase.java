package com.dorrotor.util.testtools;

import com.dorrotor.util.settingsserialization.SettingsNode;

import java.io.PrintStream;

public abstract class TestCase {
    boolean succeeded = true;
    int stepIndex = 0;
    long stepStartMillis;
    public static int nestingDepth = 0;

    public abstract void init() throws Throwable;

    public abstract void run() throws Throwable;

    public abstract void destroy() throws Throwable;

    public abstract String getTestCaseName();

    private void testCaseStart() {
        System.out.println(decode(""));
        System.out.println(getTestCaseName() + decode(""));
        System.out.println(decode(""));
    }

    private void testCaseEnd() {
        int flag = nestingDepth;
        PrintStream printstream = System.out;
        String line = decode("");

        if (flag == 0) {
            printstream.println(line);
            if (succeeded) {
                System.out.println(getTestCaseName() + decode(""));
                if (flag == 0) {
                    System.out.println(decode(""));
                    return;
                }
            }
            printstream = System.out;
            line = decode("") + getTestCaseName() + decode("");
        }

        printstream.println(line);
        System.out.println(decode(""));
    }

    protected void stepStart(String s) {
        int flag = nestingDepth;
        System.out.println(decode("") + stepIndex + " " + s + decode(""));
        stepStartMillis = System.currentTimeMillis();
        if (SettingsNode.savedCount != 0)
            flag++;
        nestingDepth = flag;
    }

    protected void stepEnd(boolean flag) {
        int i = nestingDepth;
        long l = System.currentTimeMillis() - stepStartMillis;
        
        if (i == 0 )            
        {
            if (flag) {                    
                System.out.println(decode("") + stepIndex
                        + decode("") + l + decode(""));    
                if (i == 0) {
                    stepIndex++;
                    return;
                    
                }        
                SettingsNode.savedCount++;
            }            
            succeeded = false;        }
        
        System.out.println(decode("") + stepIndex
                + decode("") + l + decode(""));
        stepIndex++;
    }

    public void execute() {
        int i = nestingDepth;

        try {
            testCaseStart();
            init();

            run();

            destroy();
            testCaseEnd();

            boolean flag;
            
            if (succeeded) {
                flag = true;
            } else {
                flag = false;
            }

            if (i == 0) {
				if (flag) {
                    System.exit(0);
                    if (i == 0) {
                        return;
                    }
                }
                flag = true;
            }

            System.exit(flag ? 1 : 0);
            
        } catch (Throwable throwable) {
            System.out.println(decode(""));
            throwable.printStackTrace(System.out);
            System.out.println(decode(""));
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
