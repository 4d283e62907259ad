/*
 * Accepts TCP connections either by handing off to NioTcpServer or, when 1.3-style IO is
 * configured or a probed class cannot be loaded, by a blocking ServerSocket loop on its own
 * thread. On the blocking path, start sizes two TaskQueues from TcpServerConfig, pre-fills the
 * handler pool with SocketHandlers each bound to a fresh sink from channel.createSink, and starts
 * ThreadPool workers. run pairs each accepted socket with a pooled handler and offers it to
 * requestQueue for the workers. stop sets stopRequested and closes the socket so accept fails and
 * run exits through release. The useNio choice made in start decides which path stop and
 * waitForThread take, so start must run first.
 */
package com.dorrotor.janet.channels.tcp;

import com.dorrotor.janet.JanetProperties;
import com.dorrotor.janet.channels.ChannelSink;
import com.dorrotor.janet.channels.tcp.nio.NioTcpServer;
import com.dorrotor.janet.configuration.TcpServerConfig;
import com.dorrotor.util.logging.TraceLogger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServer implements Runnable {

	private final static int DEFAULT_POOL_SIZE = 100;

	private int port;
	private String name;
	private ChannelSink channel;

	private int backlog;
	private int minThreads;
	private int maxThreads;
	private int minAvailableThreads;
	private int idleIntervalSeconds;
	private int requestQueueInitialSize;
	private int requestQueueMaxSize;
	private int handlerPoolInitialSize;
	private int handlerPoolMaxSize;
	private ServerSocket serverSocket = null;
	private ThreadPool threadPool = null;
	private TaskQueue requestQueue = null;
	private TaskQueue handlerPool = null;
	private Thread thread = null;
	private boolean stopped = true;
	private boolean useNio = true;
	private NioTcpServer nioServer = null;
	private volatile boolean stopRequested = false;

	public void start(int port, String name, ChannelSink channel,
			TcpServerConfig config) {
		if (JanetProperties.use13IO()) {
			useNio = false;
		} else {
			// the NIO server is used only if the probed class can be loaded
			useNio = true;
			try {
				Class.forName(decodeLiteral(""));
			} catch (Exception e) {
				useNio = false;
			}
		}
		try {
		// On the NIO path none of the fields below are set, and stop and waitForThread delegate to
		// nioServer instead.
		if (useNio) {
			nioServer = new NioTcpServer();
			nioServer.start(port, name, channel, config);
			return;
		}

		if (TraceLogger.isEnabled(3, 1L)) {
			TraceLogger.log(3, 1L, decodeLiteral("")
					+ name
					+ decodeLiteral("") + port);
			TraceLogger.log(3, 1L,
					decodeLiteral("")
							+ config.getTcpBacklog()
							+ decodeLiteral("")
							+ config.getMinThreadPoolSize()
							+ decodeLiteral("")
							+ config.getMaxThreadPoolSize()
							+ decodeLiteral("")
							+ config.getMinTPThreadsAvailable()
							+ decodeLiteral("")
							+ config.getTPIdleIntervalSeconds()
							+ decodeLiteral("")
							+ config.getTcpRequestQueueInitialSize()
							+ decodeLiteral("")
							+ config.getTcpRequestQueueMaxSize()
							+ decodeLiteral("")
							+ config.getTcpRequestQueueInitialSize()
							+ decodeLiteral("")
							+ config.getTcpRequestQueueMaxSize());
		}
		this.port = port;
		this.name = name;
		this.channel = channel;
		this.backlog = config.getTcpBacklog();
		this.minThreads = config.getMinThreadPoolSize();
		this.maxThreads = config.getMaxThreadPoolSize();
		this.minAvailableThreads = config.getMinTPThreadsAvailable();
		this.idleIntervalSeconds = config.getTPIdleIntervalSeconds();
		this.requestQueueInitialSize = config.getTcpRequestQueueInitialSize();
		this.requestQueueMaxSize = config.getTcpRequestQueueMaxSize();
		// The handler pool reuses the request queue sizes, so there are as many pre-built handlers
		// as queued requests the server starts with.
		this.handlerPoolInitialSize = this.requestQueueInitialSize;
		this.handlerPoolMaxSize = this.requestQueueMaxSize;

		// A backlog of zero or less falls back to the ServerSocket default.
		if (backlog > 0) {
			serverSocket = new ServerSocket(port, backlog);
		} else {
			serverSocket = new ServerSocket(port);
		}
		// Cleared so release knows it still has to close the socket itself.
		stopped = false;
		stopRequested = false;
		requestQueue = new TaskQueue(decodeLiteral(""), requestQueueInitialSize,
				requestQueueMaxSize, DEFAULT_POOL_SIZE);
		handlerPool = new TaskQueue(decodeLiteral(""), handlerPoolInitialSize,
				handlerPoolMaxSize, DEFAULT_POOL_SIZE, handlerClass == null ? (handlerClass = forName(decodeLiteral(""))) : handlerClass);
		for (int i = 0; i < handlerPoolInitialSize; i++) {
			SocketHandler handler = new SocketHandler(channel.createSink());
			handlerPool.offer(handler);
		}
		threadPool = new ThreadPool(minThreads, maxThreads,
				minAvailableThreads, idleIntervalSeconds, requestQueue,
				handlerPool);
		threadPool.startWorkers();
		thread = new Thread(this, name);
		thread.start();
		} catch (Throwable t) {
			if (TraceLogger.isEnabled(1, 17895697L)) {
				TraceLogger.log(1, 17895697L, decodeLiteral("")
						+ name + decodeLiteral("")
						+ t.toString());
			}
			release();
			throw new RuntimeException(decodeLiteral("") + name
					+ decodeLiteral("") + t.toString());
		}
	}

	public void run() {
		while (!stopRequested) {
			try {
				Socket socket = serverSocket.accept();
				SocketHandler handler = (SocketHandler) handlerPool.take();
				handler.setSocket(socket);
				// When the request queue refuses the handler, it goes back to the pool and the
				// client socket is closed, dropping that connection.
				if (!requestQueue.offer(handler)) {
					if (TraceLogger.isEnabled(1, 17895697L)) {
						TraceLogger.log(1, 17895697L,
								decodeLiteral(""));
					}
					handlerPool.offer(handler);
					socket.close();
				}
			} catch (IOException e) {
				// stop closes the server socket, which makes accept throw; the flag separates that
				// shutdown from an ordinary IO error, which is only logged before the loop accepts
				// again.
				if (stopRequested) {
					break;
				}
				if (TraceLogger.isEnabled(1, 17895697L)) {
					TraceLogger.log(1, 17895697L, decodeLiteral("")
									+ name + decodeLiteral("")
									+ e.toString());
				}
			} catch (Throwable t) {
				if (TraceLogger.isEnabled(1, 17895697L)) {
					TraceLogger.log(1, 17895697L, decodeLiteral("")
									+ name + decodeLiteral("")
									+ t.toString());
				}
				// Any other failure ends the accept thread after freeing the socket and thread
				// pool.
				release();
				throw new RuntimeException(decodeLiteral("") + name
						+ decodeLiteral("") + t.toString());
			}
		}
		release();
		if (TraceLogger.isEnabled(1, 17895697L)) {
			TraceLogger.log(3, 17895697L, decodeLiteral("")
					+ name + decodeLiteral(""));
		}
	}

	public void stop() {
		if (!useNio && TraceLogger.isEnabled(3, 17895697L)) {
			TraceLogger.log(3, 17895697L,
					decodeLiteral("") + name + decodeLiteral(""));
		}
		// Set before the socket is closed so run treats the resulting accept exception as a
		// shutdown.
		stopRequested = true;
		if (useNio) {
			nioServer.stop();
			return;
		}
		try {
			// Marks the socket as already closed here, so release does not close it a second time.
			stopped = true;

			serverSocket.close();

		} catch (IOException e) {
			if (TraceLogger.isEnabled(1, 17895697L)) {
				TraceLogger.log(1, 17895697L,
						decodeLiteral("") + name + decodeLiteral("")
								+ e.getMessage());
			}
		}
	}

	private void release() {
		if (serverSocket != null) {
			try {
				if (!stopped) {
					serverSocket.close();
				}
				// Left non-null if close throws, since the assignment is skipped.
				serverSocket = null;
			} catch (IOException e) {
				if (TraceLogger.isEnabled(1, 17895697L)) {
					TraceLogger.log(1, 17895697L, decodeLiteral("")
									+ name + decodeLiteral("")
									+ e.toString());
				}
			}
		}
		if (threadPool != null) {
			threadPool.shutdown();
			// Blocks until the pool's workers have ended after shutdown.
			threadPool.awaitTermination();
			threadPool = null;
		}
	}

	public void waitForThread() {
		if (useNio) {
			nioServer.interruptAndJoin();
			return;
		}
		try {
			// Waits at most 500 ms for the accept loop, then interrupts it whether or not it has
			// finished; an interrupted wait returns without that interrupt.
			thread.join(500);
		} catch (InterruptedException e) {
			if (TraceLogger.isEnabled(1, 17895697L)) {
				TraceLogger.log(1, 17895697L, decodeLiteral("")
						+ name + decodeLiteral("")
						+ e.toString());
			}
			return;
		}
		try {
			thread.interrupt();
		} catch (Exception e) {
			// ignore
		}
	}

    // reverses the XOR encoding applied to the string literals
    private static String decodeLiteral(String arg) {
        // Each char is XORed with a key char picked by its position modulo 5, so applying the
        // method twice gives back the input.
        char[] chars = arg.toCharArray();
        int length = chars.length;
        int i = 0;
        while (i < length) {
            chars[i] ^= "\016\030\\\036T".charAt(i % 5);
            i++;
        }
        return new String(chars);
    }

    /**
     * Cached class for the handler pool, set on the first start that needs it.
     */
    static Class handlerClass;
    static Class forName(String arg) {
        Class target;
        try {
            target = Class.forName(arg);
        }
        catch(ClassNotFoundException original) {
            // Turns the checked exception into an Error, which the Throwable handler in start
            // catches.
            throw new NoClassDefFoundError(original.getMessage());
        }
        return target;
    }
}
