package com.dorrotor.janetlicense;

import java.util.Vector;

/**
 * The licences read from the configuration, in their order.
 */
public class LicenseRecordList {
    private Vector records = new Vector();

    public void add(Object requester, LicenseParser parser) {
        records.addElement(parser);
    }

    public int size(Object requester) {
        return records.size();
    }

    public Object get(Object requester, int index) {
        return records.elementAt(index);
    }
}
