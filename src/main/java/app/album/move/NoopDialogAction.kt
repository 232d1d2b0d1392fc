/*
 * Dialog callback that ignores the dialog it receives.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

val NoopDialogAction : (MaterialDialog) -> Unit = {d->}
