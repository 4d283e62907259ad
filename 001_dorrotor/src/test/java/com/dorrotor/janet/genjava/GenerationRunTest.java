package com.dorrotor.janet.genjava;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import com.dorrotor.util.tools.ToolException;

public class GenerationRunTest {

    @Test
    public void theFileRouteReadsTheDescriptionAndTheGeneratorRefusesAnOutputItCannotWrite() throws Exception {
        File xml = File.createTempFile("assembly", ".xml");
        xml.deleteOnExit();
        FileWriter writer = new FileWriter(xml);
        writer.write("<?xml version=\"1.0\"?><Assembly><Name>Bank</Name><Type><Name>Account</Name></Type></Assembly>");
        writer.close();
        GenJavaApp app = new GenJavaApp();
        AssemblyXmlParser parser = new AssemblyXmlParser(xml.getPath(), app);
        assertNull(parser.findClass("Account"));

        File out = new File(xml.getParentFile(), xml.getName() + ".out");
        out.mkdirs();
        out.deleteOnExit();
        try {
            new JavaSourceGenerator(parser, out.getPath(), app).generate();
            fail("wrote into " + out);
        } catch (ToolException expected) {
        }
    }
}
