/*
 * Shows local media in two ways: inside a full-screen NestedWebView that loads a bundled HTML page
 * and is then given the file path, and through Glide loads into an ImageView. For the WebView, the
 * asset page loads first. When progress reaches 100, the path is passed to the page's aa function,
 * and a request whose URL equals the decoded path is answered from the content resolver. The Glide
 * helpers turn String, Uri or File inputs into a load model and add an optional
 * MediaStoreSignature and the not-supported error drawable. Their private RequestListener classes
 * handle a failure themselves instead of leaving it to Glide.
 */
package app.album.move

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.net.toUri
import app.album.api.Refreshable
import app.preview.SelfCloseBridge
import selection.PhotoIdStore
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.MediaStoreSignature
import com.cytano.gallery.pagerview.NestedWebView
import com.cytano.gallery.preview.R
import kotlin.jvm.internal.Ref.BooleanRef
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import java.io.File
import java.io.InputStream
import java.net.URLDecoder

/**
 * 图片/GIF 加载工具，封装 Glide 通用配置（错误图、缓存策略等）。
 *
 * - 动图加载失败时改用普通加载并记录
 * - WebView 加载本地文件
 */
object ImageViewLoader {
    /**
     * Exposes the object to Java callers as a static field, so they can write
     * ImageViewLoader.instance instead of going through INSTANCE.
     */
    @JvmField val instance = this

    /** 创建显示本地文件的 NestedWebView，添加到 rootView 并返回。 */


    fun createWebView(
        context: Context,
        rootView: View,
        filePath: String,
        mime: String
    ): NestedWebView {
        val webView = NestedWebView(context)

        val webSettings = webView.settings
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccess = true
        webSettings.allowFileAccessFromFileURLs = false
        //启用js交互
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true;
        //滚动条
        webView.isHorizontalScrollBarEnabled = false
        webView.isVerticalScrollBarEnabled = false
        //自适应屏幕
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportZoom(true) // 支持缩放
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false

        webSettings.domStorageEnabled = true //打开本地缓存提供JS调用,至关重要

        webSettings.defaultTextEncodingName = "utf-8"//设置编码格式

        val isContent = BooleanRef()
        try {
            val file = filePath
            isContent.element = File(file).exists()
        } catch (e: Exception) {
        }
        webView.webViewClient = object : WebViewClient() {
            override fun shouldInterceptRequest(
                view: WebView?,
                request: WebResourceRequest?
            ): WebResourceResponse? {
                try {
                    // Only a request whose URL equals the URL-decoded filePath is served here, by
                    // opening filePath through the content resolver and labelling it with the
                    // caller's mime type. Every other request, and any exception such as a null
                    // request or a failed open, goes to the default WebView handling.
                    return if (request!!.url.toString() == URLDecoder.decode(filePath)) {
                        val contentProvider: InputStream? =
                            context.contentResolver.openInputStream(filePath.toUri())
                        WebResourceResponse(mime, "utf-8", contentProvider)

                    } else {
                        super.shouldInterceptRequest(view, request)
                    }
                } catch (e: Exception) {
                    return super.shouldInterceptRequest(view, request)
                }
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Waits until the asset page has fully loaded so that its aa function exists; the
                // javascript: URL is posted rather than loaded inside this callback.
                if (newProgress == 100) {
                    // 转义路径中的反斜杠和单引号，避免破坏脚本
                    val escapedPath = filePath.replace("\\", "\\\\").replace("'", "\\'")
                    val str = if (isContent.element) {
                        "javascript:aa('file://$escapedPath')"
                    } else {
                        "javascript:aa('$escapedPath')"
                    }
                     webView.post {
                        webView.loadUrl(str)
                    }

                }
            }
        }

        // rootView must be a FrameLayout, or this cast throws. The view is added before its params
        // are read because addView assigns default FrameLayout.LayoutParams, which the cast below
        // relies on.
        val relativeLayout = rootView as FrameLayout
        relativeLayout.addView(webView)

        val layoutParams = webView.layoutParams as FrameLayout.LayoutParams
        // Sized in pixels to the screen size reported by SystemBarHelper rather than to the
        // parent's size.
        layoutParams.width = SystemBarHelper.getScreenWidth(context)
        layoutParams.height = SystemBarHelper.getScreenHeight(context)
        webView.layoutParams = layoutParams

        // The page reaches the bridge as window.android, and HostCallbackAction is the action
        // handed to it.
        webView.addJavascriptInterface( SelfCloseBridge(HostCallbackAction(context, webView )), "android")
        // Loads the viewer page first; the media file itself arrives later through aa and
        // shouldInterceptRequest.
        webView.loadUrl("file:///android_asset/imageview.html")
        webView.setBackgroundColor(Color.TRANSPARENT) // 设置背景色
        return webView
    }

    /** 加载动图，失败时改用普通加载并记录。 */
    fun loadGif(imageView: ImageView, uri: Any, recordLong: Long, sign: MediaStoreSignature?) {
        imageView.visibility = View.VISIBLE

        // Decodes as WebpDrawable first. If that fails, GifLoadListener handles the failure, so
        // the error drawable below is not shown, and starts a plain load of the same uri.
        var request = Glide.with(imageView).`as`(WebpDrawable::class.java).load(uri)
            .listener(GifLoadListener(imageView, uri, sign, recordLong))

        // When given, the signature becomes part of Glide's cache key, so a changed media entry is
        // decoded again.
        sign?.let {
            request = request.signature(it)
        }
        request.error(R.drawable.outline_image_not_supported_24)
            .into(imageView)
    }

    /** GIF 加载带回调 */
    fun loadGifWithCallback(
        uri: Any, imageView: ImageView, sign: MediaStoreSignature?,
        callback: () -> Unit
    ) {
        imageView.visibility = View.VISIBLE
        val src = when (uri) {
            is Uri -> uri
            is String -> {
                if (uri.startsWith("content://")) {
                    uri.toUri()
                } else {
                    File(uri)
                }
            }

            is File -> uri
            else -> File(uri as String)
        }

        // callback runs only when the GIF load fails, never on success. DiskCacheStrategy.ALL
        // caches both the source data and the decoded result.
        var glide =
            Glide.with(imageView).asGif().load(src).addListener(GifCallbackListener(callback))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
        sign?.let {
            glide = glide.signature(it)
        }
        glide.error(R.drawable.outline_image_not_supported_24)
            .into(imageView)
    }

    /** 普通图片加载带回调 */
    fun loadImageWithCallback(
        source: Any?, imageView: ImageView, sign: MediaStoreSignature?,
        callback: () -> Unit
    ) {
        imageView.visibility = View.VISIBLE
        // Uses the same model resolution as loadGifWithCallback; a null source also lands in the
        // cast and throws.
        val src = when (source) {
            is Uri -> source
            is String -> {
                if (source.startsWith("content://")) {
                    source.toUri()
                } else {
                    File(source)
                }
            }

            is File -> source
            else -> File(source as String)
        }
        var glide = Glide.with(imageView).load(src)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
        sign?.let {
            glide = glide.signature(it)
        }
        // listener() replaces any earlier listeners, so DrawableCallbackListener is the only one
        // attached; because it handles failures, the error drawable is not shown when callback
        // runs.
        glide.error(R.drawable.outline_image_not_supported_24)
            .listener(DrawableCallbackListener(callback))
            .into(imageView)
    }

    /**
     * A no-argument function that refreshes the hosting activity; it does nothing unless the
     * context implements Refreshable.
     */
    private class HostCallbackAction(
        private val context: Context,
        private val webView: NestedWebView
    ) : () -> Unit {
        override fun invoke() {
            val activity = context
            if (activity is Refreshable) {
                // Posted to the WebView's message queue, so the refresh runs on the UI thread
                // after invoke has returned.
                webView.post(Runnable {
                    invokeHostCallback(activity)
                })
            }
        }

        private fun invokeHostCallback(activity: Context) {
            (activity as Refreshable).refresh()
        }
    }

    private class GifLoadListener(
        private val imageView: ImageView,
        private val source: Any,
        private val sign: MediaStoreSignature?,
        private val recordLong: Long
    ) : RequestListener<WebpDrawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<WebpDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Posted to the main looper so that the fallback request starts on the main thread
            // after this callback returns.
            Handler(Looper.getMainLooper()).post {
                loadAndRecord(imageView, source, sign, recordLong)
            }
            // Returning true marks the failure as handled, so Glide does not put the error
            // drawable on the target; the fallback load fills the view instead.
            return true
        }

        override fun onResourceReady(
            resource: WebpDrawable,
            model: Any,
            target: Target<WebpDrawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide set the decoded WebpDrawable on the ImageView as usual.
            return false
        }

        private fun loadAndRecord(
            imageView: ImageView,
            source: Any,
            sign: MediaStoreSignature?,
            recordLong: Long
        ) {
            // Uses Glide's default decoding of the same model, without the first request's error
            // drawable or listener.
            var glide = Glide.with(imageView).load(source)
            sign?.let {
                glide = glide.signature(it)
            }
            glide.into(imageView)
            // Only positive ids are recorded. The stored ids are read, the id is appended as a
            // string (42 adds "42"), and the whole set is written back.
            if (recordLong > 0) {
                val records = PhotoIdStore.getIds()
                records.add(recordLong.toString())
                PhotoIdStore.saveIds(records)
            }
        }
    }

    /**
     * Invokes callback on failure and returns true, which keeps Glide from applying the error
     * drawable; on success it does nothing and lets Glide show the GIF.
     */
    private class GifCallbackListener(
        private val callback: () -> Unit
    ) : RequestListener<GifDrawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<GifDrawable>,
            isFirstResource: Boolean
        ): Boolean {
            callback.invoke()
            return true
        }

        override fun onResourceReady(
            resource: GifDrawable,
            model: Any,
            target: Target<GifDrawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }

    /**
     * Same contract as GifCallbackListener, applied to plain Drawable requests.
     */
    private class DrawableCallbackListener(
        private val callback: () -> Unit
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            callback.invoke()
            return true
        }

        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }
    }
}
