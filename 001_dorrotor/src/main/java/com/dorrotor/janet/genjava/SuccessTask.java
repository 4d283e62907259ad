package com.dorrotor.janet.genjava;

/**
 * Tells the user, on the event thread, that a generation that keeps the window open has finished.
 */
class SuccessTask implements Runnable {
  private final ProgressWorker worker;

  SuccessTask(ProgressWorker worker) {
    this.worker = worker;
  }

  public void run() {
    ProgressWorker.getApp(worker).appendText("\nGeneration finished.");
  }
}
