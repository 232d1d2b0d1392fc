/*
 * Maps a nullable Long to text; null yields the string "null".
 */
package com.cytano.gallery.pagerview

object LongToStringMapper : (Long?) -> String {
    fun longToString(value: Long?): String = value.toString()
    override fun invoke(value: Long?): String = longToString(value)
}
