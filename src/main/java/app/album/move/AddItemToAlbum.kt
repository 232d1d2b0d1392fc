/*
 * Moves a photo file into a named album folder under the private album root and records it in
 * PrivacyMediaStore. Invoking it with a dialog reads the album name from the shared ref, creates
 * the folder if needed, and picks a file name that does not collide. It then renames the file and
 * adds a new record with the new path and album name, then calls onDone.
 */
package app.album.move

import android.app.Dialog
import app.backup.PrivacyMediaStore
import app.backup.PrivacyPhoto
import app.file.FilePathUtils
import java.io.File
import kotlin.jvm.internal.Ref

class AddItemToAlbum(private val nameRef: Ref.ObjectRef<String>, private val photo: PrivacyPhoto, private val onDone: () -> Unit) : (Dialog) -> Unit {
    override fun invoke(dialog: Dialog) {
        saveToAlbum(dialog)
    }

    private fun saveToAlbum(dialog: Dialog) {
        // 创建目录
        val albumRoot = PrivacyMediaStore.albumRoot!!
        val albumDir = File(albumRoot.absolutePath+"/" + nameRef.element)
        if (!albumDir.exists()) {
            albumDir.mkdirs()
        }

        // On a name clash the millisecond time is added before the extension, so "a.jpg" becomes
        // "a_<millis>.jpg".
        var toFile = File(albumDir, photo.name)
        if (toFile.exists()) {
            val newName = "${photo.name.substringBeforeLast(".")}_${System.currentTimeMillis()}.${FilePathUtils.getExtension(photo.name)}"
            toFile = File(albumDir, newName)
        }

        val photoPath = photo.path
        // If the rename fails, no record is added, onDone is skipped and the dialog is left as is.
        if (!File(photoPath).renameTo(toFile)) {
            return
        }

        // save to db
        PrivacyMediaStore.addMedia(PrivacyPhoto(photo.name, photo.mediaType, System.currentTimeMillis(),
            photo.size, photo.dateToken, photo.duration, photo.bitrate, photo.width, photo.height, photo.orientation,
            toFile.absolutePath, nameRef.element, photo.dateToken > 0))
        onDone.invoke()
    }
}
