/*
 * Worker thread that takes tasks from the shared task queue, runs each one between the pool's
 * taskStarted and taskFinished calls, and hands it to the completion queue. A null task ends the
 * worker, which then tells the pool it exited so the pool can lower its thread count.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.util.logging.TraceLogger;

public class PoolWorker extends Thread {
	private TaskQueue taskQueue;
	private TaskQueue completionQueue;
	private ThreadPool pool;
	private int workerId;

	public PoolWorker(ThreadPool pool, int workerId, TaskQueue taskQueue, TaskQueue completionQueue) {
		this.pool = pool;
		this.workerId = workerId;
		this.taskQueue = taskQueue;
		this.completionQueue = completionQueue;
		setName(decrypt(""));
		// Daemon, so workers waiting on the queue do not keep the JVM running.
		setDaemon(true);
	}

	public void run() {
		if (TraceLogger.isEnabled(3, 16777216L)) {
			TraceLogger.log(3, 16777216L,
					decrypt("") + workerId + decrypt(""));
		}

		while (true) {
			try {
				while(true) {
					Runnable task = taskQueue.take();
					// a null task means this worker should exit
					if (task == null) {
						break;
					}

					pool.taskStarted();
					try {
						task.run();
					} finally {
						completionQueue.offer(task);
						pool.taskFinished();
					}
				}
			} catch (IllegalAccessException | InstantiationException | RuntimeException ex) {
				// A task failure, or one of the checked exceptions from take, goes back to the
				// inner loop, so the worker keeps serving instead of exiting.
				continue;
			}

			pool.workerExited(workerId);

			if (TraceLogger.isEnabled(3, 16777216L)) {
				TraceLogger.log(3, 16777216L,
						decrypt("") + workerId + decrypt(""));
			}
			return;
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
					key = 41;
					break;
				case 1:
					key = 11;
					break;
				case 2:
					key = 40;
					break;
				case 3:
					key = 19;
					break;
				default:
					key = 113;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		return new String(chars);
	}
}
