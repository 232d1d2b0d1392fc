/*
 * Binds one pager page to a media Uri. showMedia first works out a MIME type through a chain of
 * fallbacks. It then picks a loader for GIF, WebP, AVIF or other images and shows the result in
 * the zoomable image view, or in a WebView for AVIF on newer WebViews. Load callbacks and thrown
 * exceptions go to resetViews, which hands every page view to PhotoViews.showLoadError. The Glide
 * request and any WebView belong to this holder, so call release when the page is discarded.
 */
package gallery.media.viewer

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.album.api.PhotoViews
import app.album.move.ImageViewLoader
import app.file.FilePathUtils
import app.preview.BaseItemHolder
import app.util.SdkVersionUtils
import com.bumptech.glide.Glide
import com.github.panpf.zoomimage.GlideZoomImageView
import com.cytano.gallery.activity.outer.OutterViewPagerActivity
import com.cytano.gallery.preview.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ImagePageHolder(
    val viewPagerActivity: OutterViewPagerActivity,
    val rootView: View
) : BaseItemHolder(rootView) {

    val zoomImageView: GlideZoomImageView = rootView.findViewById(R.id.sp_image)
    val playVideoView: ImageView = rootView.findViewById(R.id.play_video)
    val bottomTextView: TextView = rootView.findViewById(R.id.bottom_text)
    val loadErrorView: LinearLayout = rootView.findViewById(R.id.load_error_view)
    val loadErrorImageView: ImageView = rootView.findViewById(R.id.load_error_imageView)
    /**
     * Assigned only by the AVIF path or by setWebView, and destroyed by release; it stays null for
     * pages loaded through Glide.
     */
    private var webView: WebView? = null

    private fun resetViews() {
        PhotoViews.showLoadError(
            viewPagerActivity,
            rootView,
            playVideoView,
            zoomImageView,
            loadErrorView,
            loadErrorImageView,
            bottomTextView
        )
    }

    /**
     * Clears the Glide load bound to zoomImageView and destroys the WebView if one was created.
     */
    fun release() {
        Glide.with(viewPagerActivity).clear(zoomImageView)
        webView?.destroy()
    }

    fun showMedia(position: Int, uri: Uri) {
        // Runs on the activity's lifecycle scope, so the delay below suspends without blocking the
        // main thread, and the work is cancelled with the activity.
        viewPagerActivity.lifecycleScope.launch {
            zoomImageView.scrollBar = null
            zoomImageView.visibility = View.VISIBLE
            var mimeType = getMimeType(viewPagerActivity, uri) ?: ""
            if (mimeType == "") {
                // the type may not be known yet; ask once more after a short wait
                delay(2000)
                mimeType = getMimeType(viewPagerActivity, uri) ?: ""
            }
            // Fallback order is the resolver, the resolver again after 2000 ms, the activity's own
            // mimeType, then a type derived from the page title; each step runs only while the
            // type is still empty.
            if (mimeType == "") {
                mimeType = viewPagerActivity.mimeType
            }

            val pageTitle: String? = viewPagerActivity.pageTitle

            if (mimeType == "" && pageTitle != null && pageTitle != "") {
                mimeType = FilePathUtils.getMimeType(pageTitle)
            }
            try {
                zoomImageView.visibility = View.GONE
                zoomImageView.setOnClickListener {
                    viewPagerActivity.refresh()
                }
                playVideoView.visibility = View.GONE
                bottomTextView.visibility = View.GONE
                loadErrorImageView.visibility = View.GONE
                loadErrorView.visibility = View.GONE
                if (mimeType.contains("image/gif")) {
                    ImageViewLoader.loadGifWithCallback(uri, zoomImageView, null) {
                        resetViews()
                    }
                } else if (mimeType.contains("image/webp")) {
                    ImageViewLoader.loadGif(zoomImageView, uri, 0L, null)
                } else if (mimeType.contains("image/avif")) {
                    // AVIF is shown in a WebView from version 104 on
                    if (SdkVersionUtils.getWebViewMajorVersion(zoomImageView.context) >= 104) {
                        zoomImageView.visibility = View.GONE
                        // The created WebView is kept so release can destroy it, and zoomImageView
                        // stays hidden for this page.
                        webView = ImageViewLoader.createWebView(viewPagerActivity, rootView,
                            uri.toString(), mimeType)
                    } else {
                        // WebViews older than major version 104 fall back to the regular image
                        // loader.
                        ImageViewLoader.loadImageWithCallback(uri, zoomImageView, null) {
                            resetViews()
                        }
                    }
                } else {
                    ImageViewLoader.loadImageWithCallback(uri, zoomImageView, null) {
                        resetViews()
                    }
                }
            } catch (oom: Exception) {
                resetViews()
            }
        }
    }

    /**
     * May return null when the resolver has no type for the uri; showMedia maps null to an empty
     * string.
     */
    fun getMimeType(context: Context, uri: Uri): String? {
        val crv: ContentResolver = context.contentResolver
        return crv.getType(uri)
    }

    /**
     * Lets other code supply the WebView that release will destroy, replacing any one kept from
     * the AVIF path.
     */
    fun setWebView(webView: WebView?) {
        this.webView = webView
    }

}
