/*
 * Holds mutable request counters and an insertion-ordered map of blocked URLs.
 */
package app.adblock.ui

internal data class BlockingInfo(
    var allRequests: Int = 0,
    var blockedRequests: Int = 0,
    val blockedUrlMap: LinkedHashMap<String, Any> = LinkedHashMap()
)
