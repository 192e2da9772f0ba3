/*
 * Creates threads in one of two static thread groups and checks whether the current thread
 * belongs, directly or through a parent group, to the worker group. McBatchInterruptedException
 * uses that check so it throws only on worker threads.
 */
package com.zalralix.coupling.service.batch.interrupt;

public final class McBatchThread {

	private static final ThreadGroup BATCH_WORKER_THREAD_GROUP = new ThreadGroup("BatchWorkerThreads");
	private static final ThreadGroup BATCH_SURVEILLANCE_THREAD_GROUP = new ThreadGroup("BatchSurveillanceThreads");

	private McBatchThread() {
	}

	/**
	 * The surveillance flag only picks the group; the thread is returned unstarted.
	 */
	public static Thread createBatchThread(final Runnable runnable, final String name, final boolean isSurveillanceThread) {
		final Thread thread;

		if (isSurveillanceThread) {
			thread = new Thread(BATCH_SURVEILLANCE_THREAD_GROUP, runnable, name);
		}
		else {
			thread = new Thread(BATCH_WORKER_THREAD_GROUP, runnable, name);
		}
		return thread;
	}

	private static boolean isBatchWorkerThread(final Thread thread) {
		// A thread counts as a batch worker if any ancestor group is the worker group
		for (ThreadGroup threadGroup = thread.getThreadGroup(); threadGroup != null; threadGroup = threadGroup.getParent()) {
			if (threadGroup == BATCH_WORKER_THREAD_GROUP) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Package-private, so only classes in this package can use it; it checks the calling thread.
	 */
	static boolean isBatchWorkerThread() {
		return isBatchWorkerThread(Thread.currentThread());
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("McBatchThread: ").append(super.toString());
		return sb.toString();
	}

}
