/*
 * Each call sets Timber's one-time tag right before logging, so the tag applies only to that one
 * message.
 */
package log

import timber.log.Timber

/** Tag-plus-message logger over Timber: `Logger.tag(t).log(msg)`, `.error(msg)`, `.error(e[, msg])`. */
object Logger {
    fun tag(tag: String): Tagged = Tagged(tag)

    class Tagged(private val tag: String) {
        // Logs at debug level; the error overloads log at error level and attach the throwable's
        // stack trace when one is given.
        fun log(message: String) = Timber.tag(tag).d(message)

        fun error(message: String) = Timber.tag(tag).e(message)

        fun error(e: Throwable) = Timber.tag(tag).e(e)

        fun error(e: Throwable, message: String) = Timber.tag(tag).e(e, message)
    }
}
