package com.dorrotor.janet.remoting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.dorrotor.janet.RemoteProxy;

public class ObjRefTest {

    @Test
    public void anExportedObjectIsFoundAgainByItsUri() throws Exception {
        StringBuffer target = new StringBuffer("served");
        ObjRef ref = ObjRef.marshal(target, null, true);
        assertTrue(ref.getUri().endsWith(StringBuffer.class.getName()));
        assertEquals(StringBuffer.class.getName(), ref.getTypeName());
        assertSame(target, ObjRef.lookup(ref.getUri()));
        assertSame(target, ObjRef.unmarshal(ref.getSystemObjRef(), ref.getTypeName()));
        assertTrue(ref.getKey().endsWith(ref.getUri()));
    }

    @Test
    public void guidsAreUnique() {
        assertNotEquals(RemoteProxy.getGuid(), RemoteProxy.getGuid());
    }
}
