package io.github.edsuns.adblockclient

/** Stands for adblock-client's MatchResult (edsuns, not served): the filter rule a request matched, or null. */
data class MatchResult(val matchedRule: String?)
