/*
 * Parses decimal text to Long: "12" gives 12, and "abc" throws NumberFormatException.
 */
package com.cytano.gallery.pagerview

object StringToLongMapper : (String) -> Long {
    fun asLong(text: String): Long = text.toLong()
    override fun invoke(text: String): Long = asLong(text)
}
