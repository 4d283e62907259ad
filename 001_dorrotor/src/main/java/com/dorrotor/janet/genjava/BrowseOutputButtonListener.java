package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hands a click on the output directory Browse button to the settings frame.
 */
class BrowseOutputButtonListener implements ActionListener {
  private final GenJavaSettingsFrame frame;

  BrowseOutputButtonListener(GenJavaSettingsFrame frame) {
    this.frame = frame;
  }

  public void actionPerformed(ActionEvent event) {
    GenJavaSettingsFrame.dispatchChooseOutputDirectory(frame, event);
  }
}
