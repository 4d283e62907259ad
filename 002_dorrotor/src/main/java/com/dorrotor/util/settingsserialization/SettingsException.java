/*
 * Settings-layer exception; the three-argument constructor adds the line number and column passed
 * by the loaders and alone marks it recoverable.
 */
package com.dorrotor.util.settingsserialization;

import com.dorrotor.util.xml.XmlException;

public class SettingsException extends XmlException {
    private boolean recoverable;

    public SettingsException(String msg, int lineNum, String nrStr) {
        super(msg, lineNum, nrStr);
        recoverable = true;
    }

    public SettingsException(String msg) {
        super(msg, -1, null);
    }

    public boolean isRecoverable() {
        return recoverable;
    }
}
