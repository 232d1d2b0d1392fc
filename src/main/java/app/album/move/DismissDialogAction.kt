/*
 * Dialog callback that dismisses the dialog passed to it.
 */
package app.album.move

import com.afollestad.materialdialogs.MaterialDialog

val DismissDialogAction: (d: MaterialDialog) -> Unit = { d -> d.dismiss() }
