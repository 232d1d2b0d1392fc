/*
 * Opens the camera screen, or brings a running one forward, by querying a content provider's type
 * for a built URI. A null result starts PrivacyCameraActivity. Any other value is parsed as a task
 * id, and that task is moved to the front without user action.
 */
package com.cytano.gallery

import android.app.ActivityManager
import android.content.Intent
import android.util.Log
import log.Logger
import com.cytano.gallery.activity.camera.PrivacyCameraActivity
import com.cytano.gallery.provider.PrivacyCameraThreadProvider

class OpenCameraAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // 1. 检查应用是否启动
        val uri = PrivacyCameraThreadProvider.uriBuilder.buildUri()
        var value = activity.contentResolver.getType(uri)
        if (value == null) {
            // 2. 没有就启动应用
            activity.startActivity(
                Intent(
                    activity,
                    PrivacyCameraActivity::class.java
                )
            )
        } else {
            // 3. 将已经启动的应用移动到前台
            try {
                val am = activity.getSystemService(ActivityManager::class.java)
                // A non-numeric value makes toInt throw, and the catch below logs it like any
                // other failure.
                am?.moveTaskToFront(value.toInt(), ActivityManager.MOVE_TASK_NO_USER_ACTION)
            } catch (e: Exception) {
                Logger.tag("MainActivity").error("将cameraActivity 移动到前台失败" + Log.getStackTraceString(e))
            }
        }
    }
}
