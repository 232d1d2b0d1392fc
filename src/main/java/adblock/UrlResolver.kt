package adblock

import android.webkit.URLUtil

/** The URL the address bar text names, or null when the text is a search. */
object UrlResolver {
    fun resolve(text: String): String? {
        val t = text.trim()
        return when {
            URLUtil.isNetworkUrl(t) -> t
            t.isEmpty() || t.contains(' ') || !t.contains('.') || t.endsWith('.') -> null
            else -> "https://$t"
        }
    }
}
