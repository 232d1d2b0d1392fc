/*
 * Hook for when the dialog is shown; it takes the dialog and does nothing.
 */
package com.cytano.gallery

import com.afollestad.materialdialogs.MaterialDialog

object DialogShownCallback {
    fun onDialogShown(dialog: MaterialDialog) {
        // 不执行任何操作
    }
}
