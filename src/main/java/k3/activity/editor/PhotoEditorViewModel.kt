/*
 * Writes the editor's cropped work file either over the original uri or as a new MediaStore image,
 * on IO inside viewModelScope. Progress is published through state and the outcome through result.
 * When the provider refuses an overwrite with RecoverableSecurityException, the consent
 * IntentSender is stored and state moves to CONSENT. After the user agrees, save runs again with
 * consented set to true. Any other failure shows a toast and returns to IDLE.
 */
package k3.activity.editor

import android.app.Application
import android.app.RecoverableSecurityException
import android.content.ContentValues
import android.content.Intent
import android.content.IntentSender
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.widget.Toast
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.cytano.gallery.preview.R
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Saves the editor's cropped work file: over the original (kept as `<work>.original` until written) or as a copy beside it. */
class PhotoEditorViewModel(application: Application) : AndroidViewModel(application) {
    @JvmField var originalUri: Uri? = null
    @JvmField var outputFile: File? = null
    @JvmField val state = MutableStateFlow(EditorState.IDLE)
    @JvmField var consent: IntentSender? = null
    /** Set once saved: the saved image's uri, and whether it replaced the original. */
    @JvmField var result: Intent? = null

    /**
     * outputFile must be set before save is called.
     */
    fun workFile(): File = outputFile!!

    fun save(overwrite: Boolean, consented: Boolean) {
        state.value = EditorState.SAVING
        viewModelScope.launch {
            try {
                // originalUri must be set; a null value throws inside the try and ends in the
                // generic error.
                val uri = withContext(Dispatchers.IO) { if (overwrite) replace(originalUri!!) else copy(originalUri!!) }
                result = Intent().setData(uri).putExtra("replaced", overwrite)
                state.value = EditorState.IDLE
            } catch (e: RecoverableSecurityException) {
                // A refusal after consent was already given ends in an error, not in another
                // consent request.
                if (consented) return@launch showError(R.string.editor_save_failed)
                consent = e.userAction.actionIntent.intentSender
                state.value = EditorState.CONSENT
            } catch (e: Exception) {
                showError(R.string.editor_save_failed)
            }
        }
    }

    private fun replace(uri: Uri): Uri {
        val resolver = getApplication<Application>().contentResolver
        val work = workFile()
        val backup = File(work.parentFile, work.name + ".original")
        // The original is backed up first. If writing the work file fails, the backup is written
        // back, deleted only if that restore succeeds, and the first error is rethrown.
        resolver.openInputStream(uri)!!.use { i -> backup.outputStream().use { i.copyTo(it) } }
        try {
            // Mode "wt" truncates the target, so a shorter image leaves no old trailing bytes.
            resolver.openOutputStream(uri, "wt")!!.use { o -> work.inputStream().use { it.copyTo(o) } }
        } catch (e: Exception) {
            runCatching { resolver.openOutputStream(uri, "wt")!!.use { o -> backup.inputStream().use { it.copyTo(o) } } }.onSuccess { backup.delete() }
            throw e
        }
        backup.delete()
        // Only MediaStore uris get DATE_MODIFIED refreshed. The value is in seconds, the current
        // milliseconds divided by 1000.
        if (uri.authority == MediaStore.AUTHORITY) resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000) }, null, null)
        return uri
    }

    private fun copy(uri: Uri): Uri {
        val resolver = getApplication<Application>().contentResolver
        var name = "image"
        var folder = Environment.DIRECTORY_PICTURES + "/"
        resolver.query(uri, null, null, null, null)?.use { c ->
            if (c.moveToFirst()) {
                // The extension is dropped from the name, so "IMG_1.png" becomes a copy named
                // "IMG_1_edit_<millis>.jpg". Without the columns, the name stays "image" and the
                // folder "Pictures/".
                c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME).takeIf { it >= 0 }?.let { c.getString(it) }?.let { name = it.substringBeforeLast('.') }
                c.getColumnIndex(MediaStore.MediaColumns.RELATIVE_PATH).takeIf { it >= 0 }?.let { c.getString(it) }?.let { folder = it }
            }
        }
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "${name}_edit_${System.currentTimeMillis()}.jpg")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
            put(MediaStore.MediaColumns.RELATIVE_PATH, folder)
            // IS_PENDING 1 keeps the row pending until it is cleared below. If the write fails,
            // the row is deleted.
            put(MediaStore.MediaColumns.IS_PENDING, 1)
        }
        val copy = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
        try {
            resolver.openOutputStream(copy)!!.use { o -> workFile().inputStream().use { it.copyTo(o) } }
        } catch (e: Exception) {
            resolver.delete(copy, null, null)
            throw e
        }
        resolver.update(copy, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        return copy
    }

    fun showError(res: Int) {
        Toast.makeText(getApplication(), res, Toast.LENGTH_SHORT).show()
        state.value = EditorState.IDLE
    }
}
