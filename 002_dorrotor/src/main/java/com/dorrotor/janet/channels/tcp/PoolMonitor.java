/*
 * Runs as the pool's idle-check thread: after a signal it waits the idle timeout plus a small
 * margin, then asks the pool to check for idle workers, and with no signal pending it waits
 * without a timeout. run holds this object's lock except inside wait, so signal and stop only set
 * flags that take effect when run next wakes.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.TraceLogger;

public class PoolMonitor implements Runnable {
	private int timeoutSeconds;
	private ThreadPool pool;
	private boolean signalled;
	/**
	 * Set when a signal arrives while a timed cycle is already pending, so one more cycle follows
	 * the current one and the signal is not lost.
	 */
	private boolean wakeRequested;
	private boolean stopRequested;

	public PoolMonitor(ThreadPool pool, int timeoutSeconds) {
		this.timeoutSeconds = timeoutSeconds;
		this.pool = pool;
		signalled = false;
		wakeRequested = false;
		stopRequested = false;
	}

	public synchronized void signal() {
		if (signalled) {
			wakeRequested = true;
			return;
		}
		signalled = true;
		this.notify();
	}

	public synchronized void stop() {
		stopRequested = true;
		this.notify();
	}

	public synchronized void run() {
		if (TraceLogger.isEnabled(3, 16777216L)) {
			TraceLogger.log(3, 16777216L, decrypt(""));
		}
		while (!stopRequested) {
			if (signalled) {
				try {
					// With a 30 second timeout this waits 30100 ms; the extra 100 ms lets an idle
					// period begun at the signal exceed the pool's strict greater-than timeout
					// check.
					wait(timeoutSeconds * 1000 + 100);
					pool.checkIdle();
				} catch (Exception ex) {
					System.out.println(decrypt(""));
					ex.printStackTrace();
				}
				signalled = wakeRequested;
				wakeRequested = false;
			} else {
				try {
					wait();
				} catch (Exception ex) {
					System.out.println(decrypt(""));
					ex.printStackTrace();
				}
			}
		}
		if (TraceLogger.isEnabled(3, 16777216L)) {
			TraceLogger.log(3, 16777216L, decrypt(""));
		}
	}

	// XOR-decodes a string with a repeating five-value key
	private static String decrypt(String encoded) {
		char[] chars = encoded.toCharArray();
		int length = chars.length;
		int index = 0;
		while (index < length) {
			int key;
			switch (index % 5) {
				case 0:
					key = 96;
					break;
				case 1:
					key = 93;
					break;
				case 2:
					key = 106;
					break;
				case 3:
					key = 53;
					break;
				default:
					key = 114;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}
}
