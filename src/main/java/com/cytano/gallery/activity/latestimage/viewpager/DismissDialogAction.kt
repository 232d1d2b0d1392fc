package com.cytano.gallery.activity.latestimage.viewpager

import android.app.Dialog
import android.webkit.WebView
import kotlin.jvm.internal.Ref

/**
 * Called from the page through JsBridge; it clears the shared holder after dismissing the dialog.
 */
internal class DismissDialogAction constructor(
    private val dialog: Dialog,
    private val vfDialog: Ref.ObjectRef<WebView?>
) : () -> Unit {
    override fun invoke() {
        dialog.dismiss()
        vfDialog.element = null
    }
}
