package com.dorrotor.util.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The OK button of an error dialog: closes the dialog.
 */
class OkAction implements ActionListener {
  private final ButtonPanel panel;

  OkAction(ButtonPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent event) {
    ButtonPanel.getDialog(panel).close();
  }
}
