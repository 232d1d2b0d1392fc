package app.album.api

import android.app.Activity
import android.view.View

/** Switches a pager page to its load-error layout: image and play button hidden, error views shown. */
object PhotoViews {
    fun showLoadError(activity: Activity, root: View, playButton: View, image: View, errorView: View, errorImage: View, bottomText: View) {
        playButton.visibility = View.GONE
        image.visibility = View.GONE
        errorView.visibility = View.VISIBLE
        errorImage.visibility = View.VISIBLE
        bottomText.visibility = View.VISIBLE
    }

    fun reset(a: Activity, r: View, p: View, i: View, e: View, ei: View, b: View) = showLoadError(a, r, p, i, e, ei, b)
    fun bindViews(a: Activity, r: View, p: View, i: View, e: View, ei: View, b: View) = showLoadError(a, r, p, i, e, ei, b)
    fun setupErrorViews(a: Activity, r: View, p: View, i: View, e: View, ei: View, b: View) = showLoadError(a, r, p, i, e, ei, b)
}
