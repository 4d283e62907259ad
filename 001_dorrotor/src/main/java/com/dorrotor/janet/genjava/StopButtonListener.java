package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands a click on the Stop button to the settings frame.
 */
class StopButtonListener implements ActionListener {
  private final GenJavaSettingsFrame frame;

  StopButtonListener(GenJavaSettingsFrame frame) {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent event) {
    GenJavaSettingsFrame.dispatchCancelAction(frame, event);
  }
}
