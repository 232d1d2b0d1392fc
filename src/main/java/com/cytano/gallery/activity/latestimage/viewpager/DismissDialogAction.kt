package com.cytano.gallery.activity.latestimage.viewpager

import android.app.Dialog
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import kotlin.jvm.internal.Ref

/**
 * Called from the page through JsBridge; it dismisses the dialog, destroys the WebView on the main
 * thread and clears the shared holder.
 */
internal class DismissDialogAction constructor(
    private val dialog: Dialog,
    private val vfDialog: Ref.ObjectRef<WebView?>
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        val webView = vfDialog.element
        Handler(Looper.getMainLooper()).post { webView?.destroy() }
        vfDialog.element = null
    }
}
