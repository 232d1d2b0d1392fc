/*
 * Stops an executor by interrupting its running tasks, then waits at most three seconds for them
 * to finish.
 */
package k3.ztproxy;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

final class ZtExecutorShutdown {
	private ZtExecutorShutdown() {
	}

	public static void shutdownAndAwait(ExecutorService executor) {
		executor.shutdownNow();
		try {
			executor.awaitTermination(3L, TimeUnit.SECONDS);
		} catch (InterruptedException error) {
			// Restores the interrupt flag so that callers can still see the interruption.
			Thread.currentThread().interrupt();
		}
	}
}
