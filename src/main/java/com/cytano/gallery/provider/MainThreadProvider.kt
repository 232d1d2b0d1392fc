/*
 * Exposes the task id of the app's current top activity through a ContentProvider whose only
 * working call is getType, while every data operation returns null or 0. Callers pass the URI from
 * buildUri and read the id back as the returned string.
 */
package com.cytano.gallery.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor

class MainThreadProvider : ContentProvider() {

    /**
     * 获取当前的任务id
     */
    override fun getType(uri: Uri): String? {
        // Any exception while finding the top activity or its task id is swallowed and reported as
        // null.
        try {
            // buildUri sets action=current_activity_taskId, so that URI matches here, and any
            // other or missing action yields null.
            return if (uri.getQueryParameter(actionKey) == taskIdKey) {
                com.blankj.utilcode.util.ActivityUtils.getTopActivity().taskId.toString()
            } else null
        } catch (e: Exception) {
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
    ): Cursor? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }


    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = null


    companion object UriBuilder {

        val actionKey: String = "action"

        val taskIdKey: String = "current_activity_taskId"

        fun buildUri(): Uri {
            return Uri.parse("content://com.cytano.gallery.preview.mainprovider/activity/?$actionKey=$taskIdKey")

        }
    }
}
