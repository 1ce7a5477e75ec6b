package com.valmeto.runtime.common.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtil {

	private ThreadUtil() {}

	/** Threads named prefix-1, prefix-2, ... */
	public static ThreadFactory createThreadFactory(String prefix) {
		return createThreadFactory(prefix, false);
	}

	/** The same, as daemon threads, so they don't keep the JVM alive. */
	public static ThreadFactory createDaemonThreadFactory(String prefix) {
		return createThreadFactory(prefix, true);
	}

	private static ThreadFactory createThreadFactory(String prefix, boolean daemon) {
		AtomicInteger count = new AtomicInteger();
		return r -> {
			Thread t = new Thread(r, prefix + "-" + count.incrementAndGet());
			t.setDaemon(daemon);
			return t;
		};
	}
}
