/*
 * Dialog callback that accepts the MaterialDialog and does nothing.
 */
package com.cytano.gallery.pagerview

import com.afollestad.materialdialogs.MaterialDialog

object EmptyDialogAction : Function1<MaterialDialog, Unit> {
    override fun invoke(p1: MaterialDialog) {
        /* no-op */
    }
}
