/*
 * Puts plain text or a content URI on the system clipboard and then confirms with a toast.
 * copyText also records each copied string in a private in-memory map and runs a caller-supplied
 * callback. copyUri flags its clip as sensitive before setting it.
 */
package app.album.move

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.PersistableBundle
import androidx.appcompat.app.AppCompatActivity
import com.cytano.gallery.preview.R
import toast.ToastUtils2

object ClipboardUtil {
    private val TAG = "ClipBoardUtil"
    /**
     * Keyed by the copied text, so copying the same string again overwrites its entry.
     */
    private val copiedTexts = mutableMapOf<String, Boolean>()

    fun copyText(activity: Activity, content: String, callback: () -> Unit = {
        ToastUtils2.showRes(R.string.copied)
    }) {
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE)
            as ClipboardManager
        val clip = ClipData.newPlainText("mtll_copy", content)
        clipboard.setPrimaryClip(clip)
        copiedTexts[content] = true
        callback()
    }

    fun copyUri(activity: AppCompatActivity, uri: Uri) {
        // newUri asks the content resolver for the URI's MIME types to fill the clip description.
        val clipData = ClipData.newUri(activity.contentResolver, "URI", uri)
        val clipboard =
            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The check is strictly greater, so API 33 itself takes the else branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
            clipData.description.extras = PersistableBundle().apply {
                putBoolean(ClipDescription.EXTRA_IS_SENSITIVE, true)
            }
        } else {
            clipData.description.extras = PersistableBundle().apply {
                putBoolean("android.content.extra.IS_SENSITIVE", true)
            }
        }
        clipboard.setPrimaryClip(clipData)
        ToastUtils2.showRes(R.string.copied)
    }
}
