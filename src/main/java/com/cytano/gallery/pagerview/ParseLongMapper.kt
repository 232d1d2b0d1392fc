/*
 * Converts a String to Long with toLong; non-numeric input throws NumberFormatException.
 */
package com.cytano.gallery.pagerview

internal object ParseLongMapper : (String) -> Long {

    override fun invoke(it: String): Long {
        return it.toLong()
    }
}
