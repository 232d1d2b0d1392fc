package share

import android.app.Activity
import android.content.Intent
import android.net.Uri

/** Sends media through the system share sheet. */
object ShareHelper {
    @JvmStatic
    fun share(uris: List<Uri>, mime: String, activity: Activity) {
        val intent = if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        intent.type = mime.ifEmpty { "*/*" }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    @JvmStatic
    fun shareUris(uris: List<Uri>, mime: String, activity: Activity) = share(uris, mime, activity)
}
