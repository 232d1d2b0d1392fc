package io.github.edsuns.adfilter

/** Stands for AdFilter's DownloadState (edsuns, not served): where a filter list's download stands. */
enum class DownloadState {
    NONE, ENQUEUED, DOWNLOADING, INSTALLING, SUCCESS, FAILED, CANCELLED;

    val isRunning: Boolean get() = this == ENQUEUED || this == DOWNLOADING || this == INSTALLING
}
