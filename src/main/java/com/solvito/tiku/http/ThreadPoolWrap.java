package com.solvito.tiku.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's one pool for background work. A task still waiting in the queue can be removed.
 */
public class ThreadPoolWrap {

	private static final int POOL_SIZE = 5;

	private static ThreadPoolWrap sThreadPool;

	private ThreadPoolExecutor mExecutor;

	private ThreadPoolWrap() {
		// At most five threads. The queue is unbounded, so extra tasks wait rather than being
		// rejected.
		mExecutor = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 60, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Idle threads, core ones included, end after 60 seconds, so an idle app holds no pool
		// threads.
		mExecutor.allowCoreThreadTimeOut(true);
	}

	/**
	 * synchronized so that two threads asking at once still share one instance.
	 */
	public static synchronized ThreadPoolWrap getThreadPool() {
		if (sThreadPool == null) {
			sThreadPool = new ThreadPoolWrap();
		}
		return sThreadPool;
	}

	public void executeTask(Runnable runnable) {
		mExecutor.execute(runnable);
	}

	/**
	 * Only a task still in the queue is removed. A task already running keeps running.
	 */
	public void removeTask(Runnable runnable) {
		mExecutor.remove(runnable);
	}
}
