package adblock

import android.graphics.Bitmap
import android.view.View
import db.AlbumPhoto

/** What the browser's WebView clients report to the browser screen. */
interface BrowserCallbacks {
    fun onPageStarted(url: String?, favicon: Bitmap?)
    fun onResultLoaded(result: AlbumPhoto)
    fun onPageProgress(progress: Int)
    fun enterFullScreen(videoView: View)
    fun onFullScreenExit()
}
