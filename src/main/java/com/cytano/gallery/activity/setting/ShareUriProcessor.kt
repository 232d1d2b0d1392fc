/*
 * Turns shared URIs into HTML for the web view: it resolves each URI's MIME type, copies the
 * content into the app's static_dir under a random name, and builds an image or link snippet per
 * file from the activity's templates. The joined snippets fill the script template, which is
 * evaluated on the UI thread before loading is hidden. A file with no display name or a failed
 * copy is skipped, the latter with a toast.
 */
package com.cytano.gallery.activity.setting

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import app.album.move.FileNameResolver
import app.file.FilePathUtils
import app.file.FileUtils
import log.Logger
import com.blankj.utilcode.util.ToastUtils
import com.cytano.gallery.preview.R
import kotlinx.coroutines.delay
import java.io.File
import java.util.UUID

internal class ShareUriProcessor(
        private val uris: List<Uri>,
    private val activity: FileHelperActivity,
    private val intent: Intent,
        private val webActivity: FileHelperActivity
) {
    suspend fun run() {
        val resultMap = linkedMapOf<Uri, String>()

        this.uris.forEach {
            val uriStr = it.toString()
            // Only content and file URIs get an entry; a content URI whose type comes back empty
            // is queried once more after 1 s, and an empty result is kept. Repeated URIs share one
            // map key.
            if (uriStr.startsWith("content://")) {
                var mimeType = this.activity.contentResolver.getType(it) ?: ""
                if (mimeType == "") {
                    // 获取不到文件类型时，等待后重新获取
                    delay(1000)
                    mimeType = this.activity.contentResolver.getType(it) ?: ""
                }
                resultMap[it] = mimeType
            } else if (it.toString().startsWith("file://")) {
                resultMap[it] = FilePathUtils.getMimeType(it.path ?: "")
            }
        }
        // A single URI of another scheme falls back to the intent's declared type.
        if (uris.size == 1 && resultMap.size == 0) {
            resultMap[uris[0]] = intent.type ?: ""
        }

        var html = ""
        val mapSize = resultMap.entries.size
        var mapIndex = 0
        resultMap.entries.forEach { entry ->
            mapIndex++
            val staticDir = this.activity.getExternalFilesDir("static_dir")
            val displayName = FileNameResolver.instance.getDisplayName(activity.contentResolver, entry.key) ?: ""
            if (displayName.isEmpty()) {
                Logger.tag("FileHelperActivity").log("处理分享文件的文件名为空")
                return@forEach
            }
            // Only the extension survives: photo.jpg becomes a random UUID plus .jpg, while a name
            // with no dot or an empty extension gets a bare UUID.
            val fileName = if (!displayName.contains(".")) {
                UUID.randomUUID().toString()
            } else {
                val suffix = FilePathUtils.getExtension(displayName)
                if (suffix == "") {
                    UUID.randomUUID().toString()
                } else {
                    UUID.randomUUID().toString() + "." + suffix
                }
            }
            val file = File(staticDir, fileName)
            if (!FileUtils.writeUriToFile(activity, entry.key, file)) {
                ToastUtils.showShort(R.string.save_files_failed)
                return@forEach
            }
            // Separators go between snippets: with three entries the first two are followed by one
            // and the third by nothing; an image entry uses the activity's empty-line HTML, others
            // a br tag.
            val split = if (mapSize == mapIndex) {
                ""
            } else {
                if (entry.value.startsWith("image/")) {
                    this.webActivity.emptyLineHtml
                } else {
                    "<br>"
                }
            }
            val htmlFileName = escapeHtml(fileName)
            val htmlDisplayName = escapeHtml(displayName)
            html += if (entry.value.startsWith("image/")) {
                String.format(this.webActivity.getImageHtmlTemplate(), htmlFileName, htmlDisplayName) + split
            } else {
                val length = file.length()
                String.format(
                    this.webActivity.getLinkHtmlTemplate(),
                    FileUtils.formatFileSize(length), htmlFileName, htmlDisplayName, htmlDisplayName
                ) + split
            }
        }
        // The script is posted to the web view after a 1 s pause, so evaluation runs on the UI
        // thread.
        delay(1000)
        this.webActivity.webView.post {
            this.postScriptToWebView(this.webActivity, html)
        }
    }

    /**
     * Encodes HTML special characters, then backslash, line feed and carriage return as numeric
     * references, so none of them reach the formatted script raw.
     */
    private fun escapeHtml(text: String): String {
        return TextUtils.htmlEncode(text)
            .replace("\\", "&#92;")
            .replace("\n", "&#10;")
            .replace("\r", "&#13;")
    }

    private fun postScriptToWebView(activity: FileHelperActivity, html: String) {
        val script = String.format(activity.getScriptTemplate(), html)
        activity.webView.post {
            evaluateScript(activity, script)
        }
    }

    private fun evaluateScript(activity: FileHelperActivity, script: String) {
        val webView = activity.webView
        webView.evaluateJavascript(script) {
            this.onScriptResult(it)
        }
        activity.hideLoading()
    }

    private fun onScriptResult(it: String) {
    }
}
