package com.dorrotor.janet.genjava;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LineWrapperTest {

    @Test
    public void breaksLongLinesAfterTheBreakTokensAndIndentsTheRest() {
        LineWrapper wrapper = new LineWrapper(10, new String[] {","}, new int[] {1}, 2);
        String nl = "\r\n";
        assertEquals("alpha," + nl + "  beta," + nl + "  gamma", wrapper.wrap("alpha,beta,gamma"));
        assertEquals("ab,cd", wrapper.wrap("ab,cd"));
    }
}
