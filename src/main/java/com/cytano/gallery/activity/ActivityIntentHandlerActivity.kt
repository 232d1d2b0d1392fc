/*
 * Acts as an invisible trampoline. It reads an action extra from the launching intent, opens a
 * photo viewer or brings the privacy camera or file helper forward, then finishes itself with no
 * transition. With no action, it reuses a registered ViewPagerActivity for the given fileId, or
 * starts a new one in its own document task with the viewer extras copied across. For the camera
 * and the file helper, the resume methods ask a content provider for the running task id and move
 * that task to the front, falling back to the start methods. The file helper path also starts
 * HttpService when it is not running and passes Basic credentials and a loopback URL.
 */
package com.cytano.gallery.activity

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import app.album.api.LocalizedActivity
import app.album.move.AlbumHelper
import app.album.move.AppThemeUtil
import app.config.AppConfig
import app.core.AppConstants
import keys.IntentKeys
import app.preview.ViewPagerActivityRegistry
import com.blankj.utilcode.util.ServiceUtils

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.cytano.gallery.MyApplication
import com.cytano.gallery.activity.camera.PrivacyCameraActivity
import com.cytano.gallery.activity.setting.FileHelperActivity
import com.cytano.gallery.pagerview.ViewPagerActivity
import com.cytano.gallery.provider.PrivacyCameraThreadProvider
import com.cytano.gallery.provider.WebActivityThreadProvider
import com.cytano.gallery.service.HttpService

import java.nio.charset.StandardCharsets
import okhttp3.Credentials

class ActivityIntentHandlerActivity : LocalizedActivity() {
    /**
     * Passing 0, 0 suppresses the closing transition, so the trampoline never flashes on screen.
     */
    private fun finishWithoutAnimation() {
        overridePendingTransition(0, 0)
        finish()
    }

    private fun startPrivacyCamera() {
        val intent = Intent(this, PrivacyCameraActivity::class.java)
        // NEW_DOCUMENT with MULTIPLE_TASK gives the camera its own task, separate from the
        // gallery; it is kept out of recents only when the config asks for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        if (AppConfig.isHideFromRecentTask()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra(IntentKeys.extraKey, true)


        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        startActivity(intent)

    }

    private fun resumeFileHelper(context: Context) {
        // When this handler is the only activity in the list, the provider query is skipped and a
        // fresh start is made directly.
        if (ActivityUtils.getActivityList().size == 1) {
            startFileHelper(context)
            return
        }
        val fileHelperName = WebActivityThreadProvider.fileHelperName
        val uri: Uri =
            WebActivityThreadProvider.buildUri(fileHelperName)
        // the provider reports the running task's id as its type
        val type = context.contentResolver.getType(uri)
        // A null type means no task id was reported, so a fresh file helper is started instead of
        // moving a task.
        if (type != null) {
            val activityManager: ActivityManager =
                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.moveTaskToFront(type.toInt(), 2)
        } else {
            startFileHelper(context)
        }
    }

    private fun resumePrivacyCamera() {
        if (ActivityUtils.getActivityList().size == 1) {
            startPrivacyCamera()
            return
        }
        val uri: Uri =
            PrivacyCameraThreadProvider.uriBuilder.buildUri()
        // the provider reports the running task's id as its type
        val type = contentResolver.getType(uri)
        if (type != null) {
            val activityManager: ActivityManager =
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            activityManager.moveTaskToFront(type.toInt(), 2)
        } else {
            startPrivacyCamera()
        }
    }

    private fun startFileHelper(context: Context) {
        // The HTTP service is started only when it is not already running, so the toast appears
        // only on the launches that start it.
        val isRunning = ServiceUtils.isServiceRunning(HttpService::class.java)
        if (!isRunning) {
            AlbumHelper.startHttpService(MyApplication.app)
            ToastUtils.showShort("已开启文件传输服务")
        }
        val intent = Intent(
            context, FileHelperActivity::class.java

        )
        // The Basic authorization value travels as an extra under the authorization header key.
        putTokenExtra(intent)
        intent.putExtra(
            AppConstants.nightModeKey,
            AppThemeUtil.isNightMode(context) || AppThemeUtil.isDarkModeSelected()
        )

        // Assigning flags replaces any set earlier. CLEAR_TASK with NEW_TASK clears an existing
        // task for the activity before starting it, and NEW_DOCUMENT is added afterwards so it is
        // not overwritten.
        intent.flags =
            Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        intent.putExtra(AppConstants.openUrlKey, "http://127.0.0.1:" + AppConfig.fileHelperPort + "/ui")
        context.startActivity(intent)
    }

    private fun putTokenExtra(intent: Intent) {
        val username = AppConfig.fileHelperUsername
        val password = AppConfig.fileHelperPassword

        val credentials =
            Credentials.basic(username, password, StandardCharsets.UTF_8)
        intent.putExtra(AppConstants.authorizationHeader, credentials)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = intent.getStringExtra(AppConstants.actionKey)
        // A missing action means the intent came to open a photo in the viewer.
        if (action == null) {
            val fileId = intent.getStringExtra("fileId")
            // If a viewer for this fileId is already open, it is brought forward rather than
            // opening a duplicate.
            if (ViewPagerActivityRegistry.isActive(fileId)) {
                ViewPagerActivityRegistry.bringToFront(fileId)
                finishWithoutAnimation()
                return
            }

            // This local val shadows the activity's intent, which is why the source extras below
            // are read through getIntent().
            val intent = Intent(this, ViewPagerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            intent.putExtra("title", getIntent().getStringExtra("title"))
            intent.putExtra("fileId", getIntent().getStringExtra("fileId"))
            intent.putExtra("imageId", getIntent().getStringExtra("imageId"))
            intent.putExtra(
                IntentKeys.extraKey,
                getIntent().getStringExtra(IntentKeys.extraKey)
            )
            intent.putExtra("isPhoto", getIntent().getStringExtra("isPhoto"))
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            finishWithoutAnimation()
            return
        }
        if (action == AppConstants.privacyCameraKey) {
            resumePrivacyCamera()
        } else if (action == AppConstants.fileHelperKey) {
            resumeFileHelper(this)
        }
        // This runs for any non-null action, including unrecognised ones, so every path ends with
        // the handler closing itself.
        finishWithoutAnimation()

    }
}
