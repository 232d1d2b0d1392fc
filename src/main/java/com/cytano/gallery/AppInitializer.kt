package com.cytano.gallery

import android.app.Application

/** Main-process start-up: keeps the library in step with the MediaStore (MediaSyncManager's observers and its 1 s / 30 s loops). */
object AppInitializer {
    @JvmStatic
    fun init(app: Application) = MediaSyncManager.instance.registerObservers(app)
}
