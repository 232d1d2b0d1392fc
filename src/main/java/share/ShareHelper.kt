package share

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri

/** Sends media through the system share sheet. */
object ShareHelper {
    /** The app's FileProvider (manifest), which serves the files it shares. */
    private const val FILE_AUTHORITY = "com.cytano.gallery.preview.fileprovider"

    /**
     * extras name the content authorities the uris come from; they label the ClipData that carries
     * the read grant to the receiving app.
     */
    @JvmStatic @JvmOverloads
    fun share(uris: List<Uri>, mimeType: String, activity: Activity, extras: List<String> = emptyList()) {
        val intent = if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        intent.type = mimeType.ifEmpty { "*/*" }
        if (uris.isNotEmpty()) {
            val clip = ClipData.newUri(activity.contentResolver, extras.joinToString(), uris[0])
            uris.drop(1).forEach { clip.addItem(ClipData.Item(it)) }
            intent.clipData = clip
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(Intent.createChooser(intent, null))
    }

    /** This app's own package prefix. */
    @JvmStatic
    fun getTargetPackage() = "com.cytano.gallery"

    @JvmStatic fun getFileAuthority(): String = FILE_AUTHORITY
}
