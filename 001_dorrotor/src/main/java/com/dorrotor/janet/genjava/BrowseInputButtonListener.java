package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands a click on the input file Browse button to the settings frame.
 */
class BrowseInputButtonListener implements ActionListener {
  private final GenJavaSettingsFrame frame;

  BrowseInputButtonListener(GenJavaSettingsFrame frame) {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent event) {
    GenJavaSettingsFrame.dispatchChooseInputFile(frame, event);
  }
}
