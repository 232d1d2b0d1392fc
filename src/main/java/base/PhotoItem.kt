package base

import app.album.api.MediaFile

/** One page of the history pager: the library photo as a MediaFile and the history record's uuid. */
class PhotoItem(val file: MediaFile, private var uuid: String = "") {
    fun photoId(): Long = file.id
    fun uuid(): String = uuid
    fun setUuid(uuid: String) { this.uuid = uuid }
    fun path(): String = file.currentPath
    fun setPath(path: String) { file.currentPath = path }
    fun setOriginalPath(path: String) { file.originPath = path }
    fun uriString(): String = file.uri
    fun mimeType(): String = file.mime
    fun dateModified(): Long = file.dateModified
}
