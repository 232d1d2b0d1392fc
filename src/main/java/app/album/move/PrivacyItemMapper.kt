/*
 * Converts a privacy photo item into a GridItem. The uri is built from the file path, the album
 * name is the name of the file's parent folder, and the same drawable is shared by every item.
 */
package app.album.move

import android.graphics.drawable.Drawable
import app.file.FilePathUtils
import com.blankj.utilcode.util.UriUtils
import com.cytano.gallery.activity.privacy.PrivacyPhotoItem
import java.io.File

class PrivacyItemMapper(private val drawable: Drawable) : (PrivacyPhotoItem) -> GridItem {
    override fun invoke(item: PrivacyPhotoItem) = toMediaItem(item)

    private fun toMediaItem(item: PrivacyPhotoItem): GridItem {
        val uri = UriUtils.file2Uri(File(item.filePath))
        val albumName = FilePathUtils.getFileName(FilePathUtils.getParentPath(item.filePath))
        // Two numeric fields are always set to 0 and 0L here.
        return GridItem(uri, albumName, item.mime, 0, drawable, 0L, item.filePath, item.timestamp, item.type)
    }
}
