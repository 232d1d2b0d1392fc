/*
 * Describes one filter entry by its canonical path, with an enabled flag, size, rule count,
 * timing, version, rank and limit values, plus a mutable list of child entries. Numeric fields
 * default to -1 and the nullable ones to null when not given.
 */
package app.adblock.model

import filesystem.CanonicalFilePath

class FilterMeta(
    val canonicalPath: CanonicalFilePath,
    private val enabled: Boolean = false,

    private val comment: String = "",
    private val sizeBytes: Long = -1L,
    val ruleCount: Long = -1L,

    val downloadedAt: Long = -1L,
    val version: Int = -1,
    val lastAccessed: Long = -1L,

    private val rank: Int = -1,
    private val priority: Int = -1,
    private val installedAt: Long? = null,
    private val expiresAt: Long? = null,
    private val updatedAt: Long? = null,
    private val minVersion: Int? = null,
    private val maxVersion: Int? = null,
    private val ruleLimit: Int? = null,
) {
    /**
     * Each constructor call creates a new empty list, so children are never shared between
     * instances.
     */
    val children: MutableList<FilterMeta> = mutableListOf()

    /** Returns a copy in which only the last three values are replaced. */
    fun copyWith(
        minVersion: Int?,
        maxVersion: Int?,
        ruleLimit: Int?
    ): FilterMeta {
        // Children are not passed on, so the returned copy starts with an empty children list,
        // whatever this instance holds.
        return FilterMeta(
            canonicalPath = this.canonicalPath,
            enabled = this.enabled,
            comment = this.comment,
            sizeBytes = this.sizeBytes,
            ruleCount = this.ruleCount,
            downloadedAt = this.downloadedAt,
            version = this.version,
            lastAccessed = this.lastAccessed,
            rank = this.rank,
            priority = this.priority,
            installedAt = this.installedAt,
            expiresAt = this.expiresAt,
            updatedAt = this.updatedAt,
            minVersion = minVersion,
            maxVersion = maxVersion,
            ruleLimit = ruleLimit,
        )
    }
}
