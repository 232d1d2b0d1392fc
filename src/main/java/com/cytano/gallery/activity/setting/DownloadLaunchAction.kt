/*
 * Function0 wrapper that starts a DownloadFileTask on the IO dispatcher in a fresh MainScope;
 * invoke returns at once and the launched job is not kept.
 */
package com.cytano.gallery.activity.setting

import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

internal class DownloadLaunchAction(
        private val name: Ref.ObjectRef<String>,
        private val activity: FileHelperActivity,
    private val uri: Uri
) : Function0<Unit> {
    override fun invoke() {
        MainScope().launch(Dispatchers.IO) {
            DownloadFileTask(
                name = name,
                activity = activity,
                uri = uri
            ).run()
        }
    }
}
