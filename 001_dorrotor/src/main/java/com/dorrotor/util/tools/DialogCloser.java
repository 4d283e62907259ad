package com.dorrotor.util.tools;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Closes an error dialog when its window is closed.
 */
class DialogCloser extends WindowAdapter {
  private final ErrorDialog dialog;

  DialogCloser(ErrorDialog dialog) {
    this.dialog = dialog;
  }

  public void windowClosing(WindowEvent event) {
    dialog.close();
  }
}
