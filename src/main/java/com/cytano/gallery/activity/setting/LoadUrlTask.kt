/*
 * Loads the shared URL with the given request headers into the activity's web view, but only when
 * no bundle was supplied; otherwise it does nothing.
 */
package com.cytano.gallery.activity.setting

import android.os.Bundle
import kotlin.jvm.internal.Ref

internal class LoadUrlTask(
        private val bundle: Bundle?,
    private val activity: FileHelperActivity,
    private val url: Ref.ObjectRef<String>,
    private val headers: MutableMap<String, String>
) {

    suspend fun run() {
        if (bundle == null) {
            this.activity.webView.loadUrl(this.url.element.toString(), headers)
        }
    }
}
