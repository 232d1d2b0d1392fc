/*
 * Answers getType with the task id of either FeedbackActivity or FileHelperActivity as a decimal
 * string, picked by the action query parameter. The action value is the activity's simple class
 * name, which buildUri places in the URI. The other provider operations return null or 0.
 */
package com.cytano.gallery.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.util.Log

import com.cytano.gallery.activity.FeedbackActivity
import com.cytano.gallery.activity.setting.FileHelperActivity

class WebActivityThreadProvider : ContentProvider() {

    /**
     * 获取当前的任务id
     */
    override fun getType(uri: Uri): String? {
        try {
            // 未使用reflect
            return when (uri.getQueryParameter(actionKey)) {
                // Yields null when the activity's instance field is null.
                feedbackName -> FeedbackActivity.instance?.taskId?.toString()
                fileHelperName -> FileHelperActivity.instance?.taskId?.toString()
                else -> null
            }
        } catch (e: Exception) {
            // Any exception is logged with its full stack trace and reported as null.
            Log.e("报错了", Log.getStackTraceString(e))
            return null
        }
    }

    override fun onCreate(): Boolean {
        return false
    }

    override fun query(
        uri: Uri,
        projection: Array<String>?,
        selection: String?,
        selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        return null
    }

    companion object UriBuilder {

        val actionKey: String = "action"

        private val feedbackName: String = FeedbackActivity::class.java.simpleName

        val fileHelperName: String = FileHelperActivity::class.java.simpleName

        /**
         * className should be one of the simple names matched in getType; for example,
         * fileHelperName gives a query of action=FileHelperActivity.
         */
        fun buildUri(className: String): Uri {
            return Uri.parse(
                "content://com.cytano.gallery.preview.subthreadprovider/activity" +
                        "?$actionKey=$className"
            )
        }

    }


}
