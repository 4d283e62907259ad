/*
 * Runs Java source generation on its own thread: it builds an AssemblyXmlParser from the app's
 * settings, passes it to a JavaSourceGenerator, reports progress through the app's status line,
 * then calls finishGeneration. In foreground mode a Swing Timer runs during generation and is
 * stopped in the finally block. In background mode there is no timer, and error tasks run on this
 * thread rather than on the Swing event thread.
 */
package com.dorrotor.janet.genjava;

import com.dorrotor.util.tools.ToolException;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Runs the Java source generation on a worker thread
 */
public class ProgressWorker extends Thread {
	public boolean success = true;
	private GenJavaApp app = null;
	private boolean background;
	private boolean keepOpen = false;

	private Timer timer;

	private static final int timerInterval = 1000;
	private static final int timerDelay = 1500;

	public ProgressWorker(GenJavaApp app, boolean keepOpen, boolean background) {
		this.app = app;
		this.keepOpen = keepOpen;

		// In background mode the timer stays null, so every timer use in run is guarded by the
		// background flag.
		if (background) {
			this.background = true;
			return;
		}

		timer = new Timer(timerDelay, new TimerListener(this));
	}

	public void run() {
		app.showStatus(GenJavaApp.resources.getString(decodeString("")));
		try {
			boolean assemblyParse = background;
			if(!assemblyParse) {
				timer.start();
			}
			// assemblyParse first copied background only to decide whether to start the timer;
			// here it is reassigned. When the source setting matches, the parser is built without
			// a source file.
			assemblyParse = app.settings.getSourceFile().equalsIgnoreCase(decodeString("")); 
			AssemblyXmlParser parser = null;
			if(assemblyParse) {
				parser = new AssemblyXmlParser(app.settings.getOutputDirectory(), app);
			}else {
				parser = new AssemblyXmlParser(app.settings.getSourceFile(), app.settings.getOutputDirectory(), app);
						
			}
			app.showStatus(GenJavaApp.resources.getString(decodeString("")));
			JavaSourceGenerator gen = new JavaSourceGenerator(parser, app.settings.getLogFile(), app);
			success = gen.generate();
			
			if (success) {
				app.showStatus(GenJavaApp.resources.getString(decodeString("")));
			}
			// Called even when generate returned false; only a thrown exception skips it.
			app.finishGeneration();
			if(keepOpen) {
				SwingUtilities.invokeLater(new SuccessTask(this));
			}
		}catch(ToolException e) {
			success = false;
			Runnable t = new MessageTask(this, e);
			if(background) t.run(); else SwingUtilities.invokeLater(t);
		}catch(Exception e) {
			success = false;
			Runnable t = new ErrorReportTask(this, e);
			if(background) t.run(); else SwingUtilities.invokeLater(t);
		}finally{
			if(!background) {
				timer.stop();
			}
		}
	}

	static GenJavaApp getApp(ProgressWorker worker){
		return worker.app;
	}
	
    // XOR-decodes an obfuscated string literal
    private static String decodeString(String s) {
        char chars[] = s.toCharArray();
        int i = 0;
        while (i < chars.length) {
        chars[i] ^= (i % 5 == 0 ? 77:i % 5 == 1 ? 48:i % 5 == 2 ? 1:i % 5 == 3 ? 123:6) ;
        i++;
        }
        return new String(chars);
    }
}
