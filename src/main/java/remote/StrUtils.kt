package remote

import android.net.Uri
import android.os.Environment

/** Maps a local album folder to its URL-encoded path on the WebDAV disk ("/<root>/public/<path below storage>"), as WebDavClient uploads it. */
object StrUtils {
    private var root = ""

    @JvmStatic
    fun init(prefix: String) {
        root = "/" + prefix.trim('/')
    }

    @JvmStatic
    fun encode(path: String): String {
        val rel = path.removePrefix(Environment.getExternalStorageDirectory().absolutePath)
        return ("$root/public/" + rel.trim('/')).split('/').joinToString("/") { Uri.encode(it) } + "/"
    }
}
