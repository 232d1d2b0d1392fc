/*
 * Hook for when the dialog is created; it takes the dialog and does nothing.
 */
package com.cytano.gallery

import com.afollestad.materialdialogs.MaterialDialog

object DialogCreatedCallback {
    fun onDialogCreated(dialog: MaterialDialog): Unit {
        // 不执行任何操作
    }
}
