/*
 * Answers getType with the task id of the running PrivacyCameraActivity as a decimal string, so a
 * caller holding the URI from buildUri can learn which task that activity is in. The other
 * provider operations do nothing and return null or 0.
 */
package com.cytano.gallery.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor

import com.cytano.gallery.activity.camera.PrivacyCameraActivity

import timber.log.Timber

class PrivacyCameraThreadProvider : ContentProvider() {

    /**
     * 获取当前的任务id
     */
    override fun getType(uri: Uri): String? {
        try {
            // 未使用reflect
            return if (uri.getQueryParameter(actionKey) == activityName) {
                // Yields null through the safe calls when getActivity returns no activity.
                PrivacyCameraActivity.getActivity()?.taskId?.toString()
            } else null
        } catch (e: Exception) {
            // Failures are logged under this provider's tag and turned into null.
            Timber.tag(tag).e("查询状态错误${e.message}")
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

    private val tag = "PrivacyCameraThreadProvider"

    companion object UriBuilder {
        /**
         * Gives Java callers a static field that points at this companion.
         */
        @JvmField val uriBuilder: UriBuilder = this

        val actionKey: String = "action"

        val activityName: String = PrivacyCameraActivity::class.java.simpleName

        fun buildUri(): Uri {
            return Uri.parse(
                "content://com.cytano.gallery.preview.privacy_camera_provider/activity" +
                        "?$actionKey=$activityName"
            )
        }
    }


}
