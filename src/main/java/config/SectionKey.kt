package config

/** A timeline section's grouping key and the start of its period in ms, used to order sections. */
data class SectionKey(val key: String, val time: Long)
