package com.dorrotor.janet.genjava;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Finishes the application when the settings frame is closed.
 */
class SettingsFrameWindowListener extends WindowAdapter {
  private final GenJavaSettingsFrame frame;

  SettingsFrameWindowListener(GenJavaSettingsFrame frame) {
    this.frame = frame;
  }

  public void windowClosing(WindowEvent event) {
    GenJavaSettingsFrame.getApp(frame).finish();
  }
}
