/*
 * Checks when the two static checks of McBatchInterruptedException throw. Across the tests,
 * mayThrow throws just for an interrupted worker batch thread and clears its interrupt. doThrow
 * throws in a worker batch thread and in a thread of a group below it, with or without an
 * interrupt. Neither throws in a surveillance batch thread or in a thread that was not made as a
 * batch thread.
 */
package com.zalralix.coupling.service.batch.interrupt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class McBatchInterruptedExceptionTest {

	/** Runs the body in a batch thread and returns what it threw, or null. */
	private static Throwable runInBatchThread(final boolean surveillance, final Runnable body) throws InterruptedException {
		// The thread reports what the body threw through this reference instead of letting it
		// escape.
		final AtomicReference<Throwable> thrown = new AtomicReference<>();
		final Thread thread = McBatchThread.createBatchThread(() -> {
			try {
				body.run();
			}
			catch (final Throwable t) {
				thrown.set(t);
			}
		}, "batch", surveillance);
		thread.start();
		// Joining for at most 10 seconds and then asserting that the thread has ended keeps a
		// stuck body from hanging the test.
		thread.join(10000);
		assertFalse(thread.isAlive());
		return thrown.get();
	}

	@Test
	void interruptedWorkerThreadStopsWithBatchInterruptedException() throws Exception {
		// The latch makes sure the worker is running before it is interrupted.
		final CountDownLatch started = new CountDownLatch(1);
		final AtomicReference<Boolean> interruptedAfter = new AtomicReference<>();
		final AtomicReference<Throwable> thrown = new AtomicReference<>();
		final Thread worker = McBatchThread.createBatchThread(() -> {
			started.countDown();
			try {
				while (true) {
					// Spins until the interrupt makes this call throw.
					McBatchInterruptedException.mayThrowBatchInterruptedException();
					Thread.onSpinWait();
				}
			}
			catch (final McBatchInterruptedException e) {
				thrown.set(e);
				// Read inside the catch, on the worker itself, to check that the interrupt flag
				// was cleared when the exception was thrown.
				interruptedAfter.set(Thread.currentThread().isInterrupted());
			}
		}, "worker", false);
		worker.start();
		assertTrue(started.await(10, TimeUnit.SECONDS));

		worker.interrupt();
		worker.join(10000);

		assertTrue(thrown.get() instanceof McBatchInterruptedException);
		assertTrue(thrown.get().getCause() instanceof InterruptedException);
		assertEquals(Boolean.FALSE, interruptedAfter.get());
	}

	@Test
	void surveillanceThreadKeepsItsInterrupt() throws Exception {
		final AtomicReference<Boolean> interruptedAfter = new AtomicReference<>();

		assertEquals(null, runInBatchThread(true, () -> {
			// The thread interrupts itself, yet neither call may throw in a surveillance thread,
			// and the flag must still be set afterwards.
			Thread.currentThread().interrupt();
			McBatchInterruptedException.mayThrowBatchInterruptedException();
			McBatchInterruptedException.doThrowBatchInterruptedException();
			interruptedAfter.set(Thread.currentThread().isInterrupted());
		}));
		assertEquals(Boolean.TRUE, interruptedAfter.get());
	}

	@Test
	void workerWithoutInterruptOnlyThrowsWhenForced() throws Exception {
		final AtomicReference<Throwable> fromSubgroup = new AtomicReference<>();

		final Throwable thrown = runInBatchThread(false, () -> {
			McBatchInterruptedException.mayThrowBatchInterruptedException();
			// ThreadGroup(String) makes the new group a child of the current thread's group, so
			// this plain thread runs in a subgroup of the batch thread's group.
			final Thread child = new Thread(new ThreadGroup("sub"), () -> {
				try {
					McBatchInterruptedException.doThrowBatchInterruptedException();
				}
				catch (final McBatchInterruptedException e) {
					fromSubgroup.set(e);
				}
			});
			child.start();
			try {
				child.join(10000);
			}
			catch (final InterruptedException e) {
				// join throws the checked InterruptedException, which a Runnable cannot, so it is
				// rethrown unchecked.
				throw new IllegalStateException(e);
			}
			McBatchInterruptedException.doThrowBatchInterruptedException();
		});

		assertTrue(thrown instanceof McBatchInterruptedException);
		assertTrue(fromSubgroup.get() instanceof McBatchInterruptedException);
	}

	@Test
	void otherThreadsAreNeverThrownAt() {
		Thread.currentThread().interrupt();
		McBatchInterruptedException.mayThrowBatchInterruptedException();
		McBatchInterruptedException.doThrowBatchInterruptedException();

		// Thread.interrupted both checks and clears the flag, so the test runner's thread is left
		// uninterrupted.
		assertTrue(Thread.interrupted());
	}
}
