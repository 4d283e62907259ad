package com.dorrotor.janet.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.dorrotor.janet.Version;
import com.dorrotor.janetlicense.JanetLicenseException;

public class JanetTest {

    @Test
    public void initRefusesToStartWithoutALicence() throws Exception {
        try {
            Janet.init(null, null);
            fail("started without a licence");
        } catch (JanetLicenseException expected) {
        }
    }

    @Test
    public void versionPrintsTheRuntimeVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            Version.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals(Janet.getVersion(), buffer.toString().trim());
    }
}
