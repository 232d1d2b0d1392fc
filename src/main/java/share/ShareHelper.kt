package share

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.Uri

/** Sends media through the system share sheet. */
object ShareHelper {
    @JvmStatic
    @JvmOverloads
    fun share(uris: List<Uri>, mime: String, activity: Activity, extras: List<String> = emptyList()) {
        val intent = if (uris.size == 1) Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        else Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList(uris))
        intent.type = mime.ifEmpty { "*/*" }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        val chooser = Intent.createChooser(intent, null)
        // Handlers from packages starting with an extras entry are left out of the chooser.
        if (extras.isNotEmpty()) chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, activity.packageManager.queryIntentActivities(intent, 0)
            .filter { r -> extras.any { r.activityInfo.packageName.startsWith(it) } }.map { ComponentName(it.activityInfo.packageName, it.activityInfo.name) }.toTypedArray())
        activity.startActivity(chooser)
    }

    /** This app's own package prefix, kept out of its share sheet. */
    @JvmStatic
    fun getTargetPackage() = "com.cytano.gallery"

    @JvmStatic
    fun shareUris(uris: List<Uri>, mime: String, activity: Activity) = share(uris, mime, activity)
}
