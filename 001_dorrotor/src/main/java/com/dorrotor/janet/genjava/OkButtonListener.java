package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands a click on the OK button to the settings frame.
 */
class OkButtonListener implements ActionListener {
  private final GenJavaSettingsFrame frame;

  OkButtonListener(GenJavaSettingsFrame frame) {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent event) {
    GenJavaSettingsFrame.dispatchFinishAction(frame, event);
  }
}
