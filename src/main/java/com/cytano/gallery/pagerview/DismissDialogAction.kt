package com.cytano.gallery.pagerview

import android.app.Dialog

import kotlin.jvm.internal.Ref

internal class DismissDialogAction(
    private val dialog: Dialog,
    private val ref: Ref.ObjectRef<android.webkit.WebView>
) : () -> Unit {

    override fun invoke() {
        // Dismisses first, then clears the ref, so later reads see null.
        dialog.dismiss()
        ref.element = null
    }
}
