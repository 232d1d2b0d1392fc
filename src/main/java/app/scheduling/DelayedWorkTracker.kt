package app.scheduling

import androidx.work.impl.StartStopToken
import androidx.work.impl.WorkLauncher
import java.util.concurrent.TimeUnit
import androidx.work.RunnableScheduler

/**
 * Keeps one delayed runnable per token.
 *
 * If [cancel] is not called for a token before the delay has passed, the token is
 * handed to the launcher together with reason code 3.
 *
 * @param runnableScheduler Schedules and cancels delayed runnables
 * @param launcher Receives the token once its delay has passed
 * @param delayMillis Delay before the launcher is called (default: 90 minutes)
 */
class DelayedWorkTracker @JvmOverloads constructor(
    private val runnableScheduler: RunnableScheduler,
    private val launcher: WorkLauncher,
    private val delayMillis: Long = TimeUnit.MINUTES.toMillis(90)
) {
    private val lock = Any()
    private val pendingWork = LinkedHashMap<StartStopToken, Runnable>()

    /**
     * Cancels the delayed work for a token.
     */
    fun cancel(token: StartStopToken) {
        // The scheduler call happens outside the lock, so the lock is held only while the map
        // changes.
        val runnable: Runnable?
        synchronized(lock) {
            runnable = pendingWork.remove(token)
        }
        // A token that was never scheduled, or was already cancelled, has no entry, so nothing is
        // passed to the scheduler.
        runnable?.let { runnableScheduler.cancel(it) }
    }

    /**
     * Schedules the delayed work for a token.
     */
    fun schedule(token: StartStopToken) {
        val runnable = Runnable {
            launcher.stopWorkWithReason(token, 3)
        }
        synchronized(lock) {
            // Stored before the runnable is handed over, so a cancel that runs right after this
            // still finds it.
            pendingWork.put(token, runnable)
        }
        runnableScheduler.scheduleWithDelay(delayMillis, runnable)
    }
}
