/*
 * Collects up to a batch of elements from a blocking queue into a buffer. It takes whatever is
 * ready at once and waits for more only until one overall timeout, measured from the start of the
 * call, runs out.
 */
package app.album.move;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import nullsafe.NullChecks;

public abstract class QueueDrainer {
    public static int drainBatch(BlockingQueue queue, Collection buffer, int batchSize, long timeout, TimeUnit unit) {
        try {
            NullChecks.requireNonNull(buffer);

            int currentBatchSize = 0;

            long startTime = System.nanoTime();
            long timeoutNs = unit.toNanos(timeout);

            // A batchSize of 0 or less skips the loop and returns 0.
            while (currentBatchSize < batchSize) {
                currentBatchSize += queue.drainTo(buffer, batchSize - currentBatchSize);
                if (currentBatchSize < batchSize) {
                    // Remaining time shrinks with each wait, and once it reaches zero or below,
                    // poll returns immediately. Example: batchSize 10 with 4 queued drains 4, then
                    // waits for a fifth; if one arrives, the loop drains again.
                    Object next = queue.poll(timeoutNs - (System.nanoTime() - startTime), TimeUnit.NANOSECONDS);
                    if (next == null) {
                        break;
                    }
                    buffer.add(next);
                    ++currentBatchSize;
                }
            }

            return currentBatchSize;
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    // Rethrows checked exceptions (e.g. InterruptedException from poll) without declaring them
    private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
        // Type erasure makes this cast unchecked, so the original throwable passes through
        // unchanged. The RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }
}
