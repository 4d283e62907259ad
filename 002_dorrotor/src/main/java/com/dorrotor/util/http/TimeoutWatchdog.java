/*
 * A thread that sleeps for the pump's timeoutMillis and then interrupts the pump; any interrupt
 * during the sleep ends it silently.
 */
package com.dorrotor.util.http;

class TimeoutWatchdog extends Thread {
    StreamPump monitored;
    int spare;

    TimeoutWatchdog(StreamPump monitored) {
        this.monitored = monitored;
    }

    public void run() {
        try {
            sleep(monitored.timeoutMillis);

            this.monitored.interrupt();
        } catch (Exception e) {
        }
    }
}
