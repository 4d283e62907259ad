package com.dorrotor.util.tools;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The second button of an error dialog: switches between the message and its details.
 */
class CancelAction implements ActionListener {
  private final ButtonPanel panel;

  CancelAction(ButtonPanel panel) {
    this.panel = panel;
  }

  public void actionPerformed(ActionEvent event) {
    ButtonPanel.getDialog(panel).switchPanel();
  }
}
