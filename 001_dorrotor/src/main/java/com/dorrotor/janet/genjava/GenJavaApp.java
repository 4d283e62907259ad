package com.dorrotor.janet.genjava;

import com.dorrotor.janet.control.Janet;
import com.dorrotor.util.tools.ErrorDialog;
import com.dorrotor.util.tools.ToolException;

import java.util.ResourceBundle;

/**
 * The GenJava tool: the settings window, its state and the generation runs it starts.
 */
public class GenJavaApp {
  /** Ready for a run. */
  static final int STATUS_READY = 1;
  /** A run is going on. */
  static final int STATUS_RUNNING = 2;
  /** The last run has ended. */
  static final int STATUS_DONE = 3;

  /** The texts of the window and of the runs. */
  public static ResourceBundle resources = ResourceBundle.getBundle("com.dorrotor.janet.genjava.GenJavaResources");
  /** The texts of the messages. */
  public static ResourceBundle messages = resources;

  public ToolSettings settings = new ToolSettings();

  private GenJavaSettingsFrame frame;
  private ProgressWorker worker;
  private int status = STATUS_READY;
  private boolean documentFinished = false;

  public static String getVersion() {
    return Janet.getVersion();
  }

  public static void main(String[] args) {
    GenJavaApp app = new GenJavaApp();
    app.frame = new GenJavaSettingsFrame(app);
    app.frame.showWindow();
  }

  public int getStatus() {
    return status;
  }

  public boolean isDocumentFinished() {
    return documentFinished;
  }

  /** Takes the choices of the window into the settings and starts a run. */
  public void startRun() {
    if (frame != null) {
      Object service = frame.toolList.getSelectedValue();
      if (service != null) {
        settings.setSourceFile(service.toString());
      }
      settings.setOutputDirectory(frame.inputField.getText());
      settings.setLogFile(frame.outputField.getText());
      frame.setInputEnabled(false);
      frame.showNextCard();
    }
    setStatus(STATUS_RUNNING, false);
    worker = new ProgressWorker(this, frame != null, frame == null);
    worker.start();
  }

  public void cancelRun() {
    if (worker != null) {
      worker.interrupt();
      worker = null;
    }
    if (frame != null) {
      frame.setInputEnabled(true);
      frame.showPreviousCard();
    }
    setStatus(STATUS_READY, false);
  }

  /** Called by the worker when the generation has ended. */
  public void finishGeneration() {
    setStatus(STATUS_DONE, worker != null && worker.success);
  }

  public void finish() {
    if (frame != null) {
      frame.dispose();
    }
    System.exit(documentFinished ? 0 : 1);
  }

  public void printMessage(String message) {
    appendText("\n" + message);
  }

  public void log(String message) {
    appendText("\n" + message);
  }

  public void showStatus(String message) {
    appendText("\n" + message);
  }

  /** Adds text to the log of the window, or to the standard output without one. */
  public void appendText(String text) {
    if (frame != null) {
      frame.logArea.append(text);
    } else {
      System.out.print(text);
    }
  }

  public void report(ToolException e) {
    if (frame != null) {
      new ErrorDialog(e, frame);
    } else {
      System.err.println(e.getCode() + " " + e.getMessage());
    }
  }

  private void setStatus(int newStatus, boolean finished) {
    status = newStatus;
    documentFinished = finished;
    if (frame != null) {
      frame.updateButtons();
    }
  }
}
