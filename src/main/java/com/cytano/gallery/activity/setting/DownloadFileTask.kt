/*
 * Copies the content behind a URI into the public Downloads directory, naming the file from the
 * shared Ref read only when run executes, and creates missing parent directories before writing.
 */
package com.cytano.gallery.activity.setting

import android.net.Uri
import android.os.Environment
import app.file.FileUtils
import java.io.File
import kotlin.jvm.internal.Ref

internal class DownloadFileTask(
    private val name: Ref.ObjectRef<String>,
    private val activity: FileHelperActivity,
    private val uri: Uri
) {
    suspend fun run() {
        val file =
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name.element)
        if (!file.parentFile.exists()) {
            file.parentFile?.mkdirs() // 创建多级目录
        }
        FileUtils.writeUriToFile(activity, uri, file)
    }

}
