package app.album.move

import app.album.api.MediaFile

internal object StringIdMapper : Function1<MediaFile, String> {
    /**
     * Keys a media file by its id rendered as text.
     */
    override fun invoke(f: MediaFile): String {
        return f.id.toString()
    }
}
