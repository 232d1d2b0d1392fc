package com.cytano.gallery.pagerview

import android.app.Dialog
import android.os.Handler
import android.os.Looper

import kotlin.jvm.internal.Ref

internal class DismissDialogAction(
    private val dialog: Dialog,
    private val ref: Ref.ObjectRef<android.webkit.WebView>
) : () -> Unit {

    override fun invoke() {
        // Dismisses first, destroys the WebView on the main thread, then clears the ref, so later
        // reads see null.
        dialog.dismiss()
        val webView = ref.element
        Handler(Looper.getMainLooper()).post { webView.destroy() }
        ref.element = null
    }
}
