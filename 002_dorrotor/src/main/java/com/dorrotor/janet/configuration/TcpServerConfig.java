package com.dorrotor.janet.configuration;

import com.dorrotor.util.settingsserialization.SettingsNode;

public class TcpServerConfig extends SettingsNode {

    public static final String DEFAULT_TCP_BACKLOG = Integer.toString(0);
    public static final String DEFAULT_MIN_THREAD_POOL_SIZE = Integer.toString(10);
    public static final String DEFAULT_MAX_THREAD_POOL_SIZE = Integer.toString(10);
    public static final String DEFAULT_MIN_TP_THREADS_AVAILABLE = Integer.toString(1);
    public static final String DEFAULT_TP_IDLE_INTERVAL_SECONDS  = Integer.toString(0);
    public static final String DEFAULT_TCP_REQUEST_QUEUE_INITIAL_SIZE = Integer.toString(100);
    public static final String DEFAULT_TCP_REQUEST_QUEUE_MAX_SIZE = Integer.toString(0);

    public TcpServerConfig () {
        super(unscramble(""));
    }

    public int getTcpBacklog() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_TCP_BACKLOG));
    }

    public void setTcpBacklog(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    /**
     *Minimum thread pool size<br>
     *
     */
    public int getMinThreadPoolSize() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_MIN_THREAD_POOL_SIZE));
    }

    /**
     *Minimum thread pool size<br>
     *
     */
    public void setMinThreadPoolSize(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    /**
     *Maximum size for thread pool<br>
     *
     */
    public int getMaxThreadPoolSize() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_MAX_THREAD_POOL_SIZE));
    }

    /**
     *Maximum size for thread pool<br>
     *
     */
    public void setMaxThreadPoolSize(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    public int getMinTPThreadsAvailable() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_MIN_TP_THREADS_AVAILABLE));
    }

    public void setMinTPThreadsAvailable(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    public int getTPIdleIntervalSeconds() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_TP_IDLE_INTERVAL_SECONDS));
    }

    public void setTPIdleIntervalSeconds(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    public int getTcpRequestQueueInitialSize() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_TCP_REQUEST_QUEUE_INITIAL_SIZE));
    }

    public void setTcpRequestQueueInitialSize(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    public int getTcpRequestQueueMaxSize() {
        return Integer.parseInt(getString(unscramble(""), DEFAULT_TCP_REQUEST_QUEUE_MAX_SIZE));
    }

    public void setTcpRequestQueueMaxSize(int p) {
        children.put(unscramble(""), Integer.toString(p));
    }

    // XOR-decodes an obfuscated string with a repeating five-character key
    private static String unscramble (String p) {
        char [] a = p.toCharArray();
        int i = 0;
        while (i < a.length) {
            a[i] = (char)(a[i] ^ "\u001D\u0007\u0036\u0013C".charAt(i % 5));
            i++;
        }
        return new String(a);
    }
}
