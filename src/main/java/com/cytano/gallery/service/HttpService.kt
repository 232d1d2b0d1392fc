package com.cytano.gallery.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.cytano.gallery.MyApplication
import com.cytano.gallery.preview.R
import dallevan.Dallevan

/** Foreground service running the file-helper HTTP/WebDAV server (dallevan) over MyApplication.manager. */
class HttpService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val channel = "file_helper"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) getSystemService(NotificationManager::class.java)
            .createNotificationChannel(NotificationChannel(channel, getString(R.string.file_helper), NotificationManager.IMPORTANCE_LOW))
        startForeground(1, NotificationCompat.Builder(this, channel).setSmallIcon(android.R.drawable.stat_sys_upload)
            .setContentTitle(getString(R.string.file_helper)).setContentText("http://127.0.0.1:" + MyApplication.manager.port + "/ui")
            .setOngoing(true).build())
        // a second start (port changed) restarts the server with the stored settings
        if (Dallevan.isRunning()) Dallevan.shutdown()
        prepare()
        Thread { Dallevan.start(MyApplication.manager) }.start()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        Dallevan.shutdown()
        super.onDestroy()
    }

    companion object {
        /** Loads the stored user, password and port into the manager the server reads. */
        @JvmStatic
        fun prepare() = MyApplication.applyPreferences()
    }
}
