package com.dorrotor.janet.channels.tcp;

import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ThreadPoolTest {

    @Test(timeout = 10000)
    public void aWorkerGoesOnAfterATaskThrows() throws Exception {
        TaskQueue tasks = new TaskQueue("tasks", 4, 0, 4);
        TaskQueue done = new TaskQueue("done", 4, 0, 4);
        ThreadPool pool = new ThreadPool(1, 1, 0, 60, tasks, done);
        pool.startWorkers();
        Runnable failing = new Runnable() {
            public void run() {
                throw new IllegalStateException("task failed");
            }
        };
        Runnable next = new Runnable() {
            public void run() {
            }
        };
        tasks.offer(failing);
        tasks.offer(next);
        assertSame(failing, done.take());
        assertSame(next, done.take());
        pool.shutdown();
    }
}
