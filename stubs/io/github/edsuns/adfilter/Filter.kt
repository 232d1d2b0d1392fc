package io.github.edsuns.adfilter

/** Stands for AdFilter's Filter (edsuns, not served): one filter list subscription and its download state. */
data class Filter(
    val id: String,
    val url: String,
    var name: String = "",
    var isEnabled: Boolean = false,
    var downloadState: DownloadState = DownloadState.NONE,
    var updateTime: Long = -1L,
    var filtersCount: Int = 0,
) {
    fun hasDownloaded(): Boolean = updateTime > 0
}
