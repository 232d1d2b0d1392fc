/*
 * Checks that the pager's current file id still exists in the application's photo list, and shows
 * a not-found toast if it does not. It then launches the Photo held in the shared ref with a MIME
 * wildcard chosen from its media type. The launcher's completion lambda sets the activity's
 * resume-refresh flag and stores the photo's dateModified.
 */
package com.cytano.gallery.pagerview

import com.blankj.utilcode.util.ToastUtils
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R

import app.album.move.ExternalAppLauncher

import kotlin.jvm.internal.Ref

import app.album.api.Photo

// Opens the current photo or video in an external app, if it is still in the library.
internal class OpenMediaAction(
    private val activity: ViewPagerActivity,
    private val photo: Ref.ObjectRef<Photo?>,
    private val hostActivity: ViewPagerActivity
) : () -> Unit {

    override fun invoke() {
        val fileId = activity.getCurrentFileId()
        if (fileId == null) {
            return
        }
        val file = MyApplication.app.photos.find { it.id == fileId.toLong() }
        if (file == null) {
            ToastUtils.showShort(R.string.not_found)
            return
        }
        val type = if (photo.element!!.mediaType.toInt() == 3) "video/*" else "image/*"
        val lastModified = photo.element!!.size
        ExternalAppLauncher.openFile(hostActivity, photo.element!!.uri, type) {
            if (lastModified > 0) {
                activity.setResumeRefresh(true)
                activity.setLastModified(photo.element!!.dateModified)
            }
        }
    }
}
