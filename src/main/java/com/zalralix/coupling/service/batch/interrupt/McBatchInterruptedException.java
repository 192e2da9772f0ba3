/*
 * Turns a thread interrupt into an unchecked exception, but only on threads in the batch worker
 * group. Throwing clears the interrupt flag so the same interrupt is not reported twice.
 */
package com.zalralix.coupling.service.batch.interrupt;

public class McBatchInterruptedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public McBatchInterruptedException() {
		super(new InterruptedException());
	}

	/**
	 * Throws on any batch worker thread even if it has not been interrupted; on other threads it
	 * returns without doing anything.
	 */
	public static void doThrowBatchInterruptedException() throws McBatchInterruptedException {
		if (McBatchThread.isBatchWorkerThread()) {
			// Reset interrupted state for currentThread
			Thread.interrupted();
			throw new McBatchInterruptedException();
		}
	}

	public static void mayThrowBatchInterruptedException() throws McBatchInterruptedException {
		if (Thread.currentThread().isInterrupted() && McBatchThread.isBatchWorkerThread()) {
			// Reset interrupted state for currentThread
			Thread.interrupted();
			throw new McBatchInterruptedException();
		}
	}

}
