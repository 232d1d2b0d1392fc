package app.album.api

import android.app.Activity
import android.view.View
import app.file.FilePathUtils
import base.PhotoItem
import com.cytano.gallery.preview.R
import com.gyf.immersionbar.ImmersionBar

/** Switches a pager page to its load-error layout: image and play button hidden, error views shown. */
object PhotoViews {
    fun showLoadError(activity: Activity, root: View, playButton: View, image: View, errorView: View, errorImage: View, bottomText: View) {
        playButton.visibility = View.GONE
        image.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        errorImage.visibility = View.VISIBLE
        bottomText.visibility = View.VISIBLE
    }

    /** A history page for a library photo; MediaFile keeps the album id in addTime. */
    fun toPhotoItem(p: Photo) = PhotoItem(MediaFile(p.uri.toString(), p.id, p.size, p.dateToken, p.dateModified, FilePathUtils.getMimeType(p.name),
        p.orientation, p.dateAdd, p.albumId, p.mediaType, p.bitrate, p.originPath, p.currentPath, false, p.width, p.height))

    /** A tap on the screen outside the pages runs onToggle. */
    fun setOnToggleListener(activity: Activity, onToggle: () -> Unit) =
        activity.findViewById<View>(android.R.id.content).setOnClickListener { onToggle() }

    fun setupSystemBars(activity: Activity) =
        ImmersionBar.with(activity).statusBarColor(R.color.statusBar).navigationBarColor(R.color.tr).init()
}
