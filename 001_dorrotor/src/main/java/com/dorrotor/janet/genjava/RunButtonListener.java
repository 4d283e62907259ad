package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands a click on the Run button to the settings frame.
 */
class RunButtonListener implements ActionListener {
  private final GenJavaSettingsFrame frame;

  RunButtonListener(GenJavaSettingsFrame frame) {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent event) {
    GenJavaSettingsFrame.dispatchStartAction(frame, event);
  }
}
