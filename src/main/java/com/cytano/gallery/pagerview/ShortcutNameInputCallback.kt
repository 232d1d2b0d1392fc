/*
 * Input callback that writes the dialog's text into nameRef, so any holder of the same ObjectRef
 * reads the latest entry.
 */
package com.cytano.gallery.pagerview

import com.afollestad.materialdialogs.MaterialDialog
import kotlin.jvm.internal.Ref.ObjectRef

class ShortcutNameInputCallback(private val nameRef: ObjectRef<String>) : Function2<MaterialDialog, CharSequence, Unit> {
    override fun invoke(p1: MaterialDialog, p2: CharSequence) {
        nameRef.element = p2.toString()
    }
}
