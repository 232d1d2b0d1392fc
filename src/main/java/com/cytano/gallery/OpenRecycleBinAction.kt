/*
 * Starts RecycleBinActivity through the activity's result launcher, so the main activity can get a
 * result when that screen closes.
 */
package com.cytano.gallery

import android.content.Intent
import com.cytano.gallery.activity.recyclebin.RecycleBinActivity

class OpenRecycleBinAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        // 1. 跳转到RecycleBinActivity
        activity.activityResultLauncher.launch(
            Intent(
                activity,
                RecycleBinActivity::class.java
            )
        )
    }
}
