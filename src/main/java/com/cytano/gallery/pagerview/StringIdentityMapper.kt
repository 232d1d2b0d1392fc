/*
 * Returns the same string unchanged, since toString on a String returns itself.
 */
package com.cytano.gallery.pagerview

object StringIdentityMapper : (String) -> String {
    fun toText(s: String): String = s.toString()
    override fun invoke(s: String): String = toText(s)
}
