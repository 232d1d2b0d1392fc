/*
 * Dialog callback that takes the dialog and does nothing with it.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

val IgnoreDialogAction : (MaterialDialog) -> Unit = { ignore->}
