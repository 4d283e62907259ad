/*
 * Sizes a pool of PoolWorker threads that share one task queue and one completion queue. Workers
 * report each task start, finish and exit to the synchronized callbacks here, which keep thread
 * and busy counts, add workers when too few are idle, and start an idle clock when too many are.
 * The PoolMonitor thread started by the constructor later calls checkIdle, which retires a worker
 * by queueing a null task once the clock passes the timeout.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.TraceLogger;
import com.dorrotor.util.settingsserialization.SettingsNode;

public class ThreadPool {
	private int maxThreads;
	private int minThreads;
	/**
	 * Idle target: growth and retirement compare the idle count, threadCount minus busyCount,
	 * against this value.
	 */
	private int idleThreshold;
	private int idleTimeout;	//timeout for idle threads in seconds
	private TaskQueue taskQueue;	//queue of requests to be serviced
	private TaskQueue completionQueue;	//queue of completed requests

	private volatile int threadCount = 0;	//current number of threads in the pool
	private int busyCount = 0;		//current number of theads that are busy servicing requests
	private int nextWorkerId =1;	//id to assign to next thread to be created
	private long idleSince = 0;		//time at which the thread pool started being idle
	private PoolMonitor monitor;		//idle thread monitor
	private Thread monitorThread;	//idle thread monitor thread

	public static boolean debugEnabled;

	public ThreadPool(int maxThreads, int minThreads, int idleThreshold,
					  int idleTimeout, TaskQueue taskQueue, TaskQueue completionQueue) {
		boolean localDebugEnabled = debugEnabled;
		this.maxThreads = maxThreads;
		this.minThreads = minThreads;
		this.idleThreshold = idleThreshold;
		this.idleTimeout = idleTimeout;
		this.taskQueue = taskQueue;
		this.completionQueue = completionQueue;
		monitor = new PoolMonitor(this, this.idleTimeout);
		monitorThread = new Thread(monitor);
		monitorThread.start();
		if (localDebugEnabled) {
			SettingsNode.savedCount++;
		}
	}

	public synchronized void startWorkers() {
		busyCount = 0;
		threadCount = 0;
		// busyCount and threadCount restart from zero, and each new worker takes the next id.
		for (; threadCount<maxThreads; threadCount++) {
			new PoolWorker(this, nextWorkerId ++, taskQueue, completionQueue).start();
		}
	}

	public synchronized void shutdown() {
		if (TraceLogger.isEnabled(3, 16777216L)) {
			TraceLogger.log(3, 16777216L,
					decrypt(""));
		}

		// Clearing the clock keeps checkIdle from queueing more exit tasks.
		idleSince = 0;
		// a null task tells a worker to exit
		for (int i=0; i<minThreads; i++) {
			taskQueue.offer(null);
		}
		monitor.stop();
	}

	public void awaitTermination() {
		try {
			// Waits for the monitor to leave its loop after stop, then polls the volatile
			// threadCount each second, without the lock, until workerExited has brought it to zero
			// or below.
			monitorThread.join();
		} catch (InterruptedException e) {
			if (TraceLogger.isEnabled(1, 17895697L)) {
				TraceLogger.log(1, 17895697L,
						decrypt("") + e.toString());
			}
		}

		while (true) {
			int tcnt = threadCount;

			if (tcnt <= 0) {
				break;
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}

		if (TraceLogger.isEnabled(3, 16777216L)) {
			TraceLogger.log(3, 16777216L,
					decrypt(""));
		}
	}

	public synchronized void checkIdle() {
		if (idleSince == 0) {
			return;
		}

		long idletime = System.currentTimeMillis() - idleSince;
		// With idleTimeout 60, more than 60000 ms of idleness queues one null task, so at most one
		// worker exits per monitor cycle.
		if (idletime > idleTimeout * 1000) {
			taskQueue.offer(null);
		}
	}

	public synchronized void workerExited(int workerId) {
		threadCount --;
		// With maxThreads 8 and idleThreshold 2, dropping to 10 threads with 3 busy leaves 7 idle,
		// above 3, so the clock restarts and the monitor retires another worker.
		if (threadCount > maxThreads && (threadCount - busyCount) > (idleThreshold + 1)) {
			idleSince = System.currentTimeMillis();
			monitor.signal();

			if (TraceLogger.isEnabled(3, 16777216L)) {
				TraceLogger.log(3, 16777216L,
						decrypt("") + threadCount + decrypt("") + busyCount + decrypt(""));
			}
		} else {
			idleSince = 0;
			if (TraceLogger.isEnabled(3, 16777216L)) {
				TraceLogger.log(3, 16777216L,
						decrypt("") + threadCount + decrypt("") + busyCount + decrypt(""));
			}
		}
	}

	public synchronized void taskStarted() {
		busyCount++;
		// The newly busy worker may bring the idle count down to threshold plus one, which cancels
		// the pending retirement.
		if (idleSince != 0 && (threadCount - busyCount) <= idleThreshold + 1) {
			idleSince = 0;
			if (TraceLogger.isEnabled(3, 16777216L)) {
				TraceLogger.log(3, 16777216L,
						decrypt("") + threadCount + decrypt("") + busyCount + decrypt(""));
			}
		}
		// With minThreads 20, idleThreshold 2, 8 threads and 7 busy, idle counts of 1 and 2 each
		// start a worker, stopping at 10 threads with 3 idle.
		while (threadCount < minThreads
			   && (threadCount - busyCount) <= idleThreshold)
		{
			new PoolWorker(this, nextWorkerId ++, taskQueue, completionQueue).start();
			threadCount ++;
			if (TraceLogger.isEnabled(3, 16777216L)) {
				TraceLogger.log(3, 16777216L,
						decrypt("") + threadCount + decrypt("") + busyCount + decrypt(""));
			}
		}
	}

	public synchronized void taskFinished() {
		busyCount--;

		// The clock starts only when none is running, a timeout is set (zero disables retirement),
		// threads exceed maxThreads and more than threshold plus one are idle.
		if (idleSince != 0
				|| idleTimeout == 0
				|| threadCount <= maxThreads
				|| (threadCount - busyCount) <= idleThreshold + 1)
		{
			return;
		}

		idleSince = System.currentTimeMillis();
		monitor.signal();
		if (TraceLogger.isEnabled(3, 16777216L)) {
			TraceLogger.log(3, 16777216L,
					decrypt("") + threadCount + decrypt("") + busyCount + decrypt(""));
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
					key = 81;
					break;
				case 1:
					key = 121;
					break;
				case 2:
					key = 45;
					break;
				case 3:
					key = 30;
					break;
				default:
					key = 107;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}
}
