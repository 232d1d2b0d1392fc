/*
 * Once the page finishes loading, calls its aa function with the photo's file URL, width and
 * height.
 */
package com.cytano.gallery.activity.latestimage.viewpager

import android.webkit.WebChromeClient
import android.webkit.WebView
import app.album.api.Photo
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class ProgressJsChromeClient constructor(
    private val fileUrl: String,
    private val findPhoto: Photo,
    private val vfDialog: Ref.ObjectRef<WebView?>
) : WebChromeClient() {
    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        // Progress 100 marks a finished load, and lower values are ignored.
        if (newProgress == 100) {
            // 参数按 JS 字符串转义，避免文件名中的引号破坏脚本
            val js =
                "javascript:aa(${JSONObject.quote(fileUrl)},${JSONObject.quote(findPhoto.width.toString())},${JSONObject.quote(findPhoto.height.toString())})"
            // Posting queues the call on the WebView's thread. Both !! need the holder still set,
            // which holds until DismissDialogAction clears it.
            val webViewRef = vfDialog
            webViewRef.element!!.post(Runnable { webViewRef.element!!.loadUrl(js) })
        }
    }


}
