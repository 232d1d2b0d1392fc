/*
 * Stores the dialog's typed text into the shared String ref, replacing any earlier value, for
 * later readers.
 */
package com.cytano.gallery.pagerview

import com.afollestad.materialdialogs.MaterialDialog

import kotlin.jvm.internal.Ref

internal class TextInputCallback(
    private val ref: Ref.ObjectRef<String>
) : (MaterialDialog, CharSequence) -> Unit {

    override fun invoke(dialog: MaterialDialog, text: CharSequence) {
        ref.element = text.toString()
    }
}
