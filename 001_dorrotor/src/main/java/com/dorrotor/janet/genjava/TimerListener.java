package com.dorrotor.janet.genjava;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the progress of a running generation: one mark in the log at each tick of the timer.
 */
class TimerListener implements ActionListener {
  private final ProgressWorker worker;

  TimerListener(ProgressWorker worker) {
    this.worker = worker;
  }

  public void actionPerformed(ActionEvent event) {
    ProgressWorker.getApp(worker).appendText(".");
  }
}
