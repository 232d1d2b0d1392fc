/*
 * Dialog callback that only dismisses the dialog it is given and touches no config or events.
 */
package com.cytano.gallery

import com.afollestad.materialdialogs.MaterialDialog

object CancelDialogCallback {
    fun onCancel(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
